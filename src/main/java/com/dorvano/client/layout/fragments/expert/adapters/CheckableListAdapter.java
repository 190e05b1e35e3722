/*
 * Shows channel members as check boxes and tracks which are ticked. selectedItems is shared with
 * each row's SelectionChangeListener, which adds or removes the bound item on each toggle. Binding
 * reads the same set to restore a recycled row's state.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.data.ChannelMember;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CheckableListAdapter extends RecyclerView.Adapter {

    private final Context context;
    public final List<Object> items;
    private final Integer iconResId;
    private final View.OnClickListener iconClickListener;
    private SelectionCallback selectionTask;

    /**
     * Membership uses the items' equals and hashCode, so two equal items count as one selection.
     */
    public final Set<Object> selectedItems = new HashSet<>();

    /**
     * Initializes a new {@link CheckableListAdapter
     * instance}.
     *
     * @param ctx Caller context.
     * @param items Item data.
     */

    public CheckableListAdapter(final Context ctx, final List<Object> items) {
        this.context = ctx;
        this.items = items;
        // Both stay null in this constructor, so the icon branch in onBindViewHolder is skipped.
        iconResId = null;
        iconClickListener = null;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder root, final int position) {
        final CheckBoxViewHolder holder = (CheckBoxViewHolder) root;
        final Object item = items.get(position);
        final boolean selected = selectedItems.contains(item);
        // The checked state is set from the set on every bind, so a recycled check box does not
        // keep the previous row's tick.
        holder.checkBox.setChecked(selected);
        // Every item must be a ChannelMember, or this cast throws ClassCastException.
        holder.checkBox.setText(((ChannelMember) item).getTitle());
        if (iconResId != null) {
            CheckBoxViewHolder.getIconView(holder).setImageResource(iconResId);
            CheckBoxViewHolder.getIconView(holder).setOnClickListener(iconClickListener);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        final View root = LayoutInflater.from(context).inflate(R.layout.checkbox_view_item, parent, false);
        final CheckBoxViewHolder holder = new CheckBoxViewHolder(CheckableListAdapter.this, root);
        return holder;
    }
}
