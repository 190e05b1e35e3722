package com.dorvano.client.layout.fragments.expert.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.data.ChannelMember;

import java.util.List;

/**
 * Base adapter for member rows. Subclasses implement onBindViewHolder and call bindItem for the
 * title and right icon.
 */
public abstract class RemovableListAdapter extends RecyclerView.Adapter {

    private final Context context;
    public final List<Object> items;
    private final ItemMarker itemAccessor;
    private final Integer actionIconResId;
    private final ItemActionHandler actionHandler;
    private final ListHooks callbacks;

    /**
     * Initializes a new {@link RemovableListAdapter
     * instance}.
     *
     * @param ctx Caller context.
     * @param items Item data.
     * @param accessor {@link ItemMarker Handler}
     * used when the admin icon is clicked.
     * @param resId Icon resource for the right icon,
     * or {@code null}.
     * @param handler {@link ItemActionHandler Action
     * handler}, to handle delete actions.
     * @param callbacks {@link ListHooks Handler} used when
     * the right icon is clicked.
     */

    public RemovableListAdapter(final Context ctx, final List<Object> items, final ItemActionHandler handler,final ItemMarker accessor, final Integer resId,
                                final ListHooks callbacks) {
        // The constructor takes the handler before the accessor. The accessor serves admin clicks,
        // the handler delete clicks, and the callbacks right-icon clicks.
        this.context = ctx;
        this.items = items;
        this.itemAccessor = accessor;
        this.actionHandler = handler;
        this.callbacks = callbacks;
        // A null icon becomes transparent, so bindItem always sets an image and clears one left on
        // a recycled row.
        actionIconResId = (resId != null ? resId : android.R.color.transparent);
    }

    /**
     * Static access to private handlers. RowClickListener checks each one for null before acting.
     */
    public static ItemMarker getItemAccessor(RemovableListAdapter adapter){
        return adapter.itemAccessor;
    }
    public static ItemActionHandler getActionHandler(RemovableListAdapter adapter){
        return adapter.actionHandler;
    }
    public static ListHooks getCallbacks(RemovableListAdapter adapter){
        return adapter.callbacks;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View root = LayoutInflater.from(context).inflate(R.layout.removable_view_item, parent, false);
        final RemovableViewHolder holder = new RemovableViewHolder(RemovableListAdapter.this, root);
        return holder;
    }

    public void bindItem(final RemovableViewHolder holder, final int position) {
        final Object obj = items.get(position);
        // Items must be ChannelMember; any other type throws ClassCastException.
        holder.titleView.setText(((ChannelMember) obj).getTitle());
        holder.rightIcon.setImageResource(actionIconResId);
    }
}
