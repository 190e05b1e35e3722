/*
 * Lists joinable chat channels by name. Each bound row gets a StartAssistanceBlock click listener
 * that holds its channel. showJoinConfirmation asks the user to confirm before a SwitchingBlock
 * acts on the chosen channel in the join fragment.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.customer.CustomerCallbackHandler;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelJoinFragment;
import com.dorvano.client.layout.fragments.expert.SwitchingBlock;
import com.dorvano.data.ChatChannel;
import dialogs.DialogBuilder;
import dialogs.DialogButton;

import java.util.List;

public final class JoinableChannelAdapter extends RecyclerView.Adapter {

    private final List<ChatChannel> channels;
    private final Context context;
    /**
     * Stored as ItemMarker but must be a CustomerCallbackHandler whose weak reference holds an
     * ExpertChatChannelJoinFragment, because showJoinConfirmation casts it back.
     */
    private final ItemMarker listener;

    public JoinableChannelAdapter(final Context context, final List<ChatChannel> channels, final CustomerCallbackHandler callback) {
        this.context = context;
        this.channels = channels;
        listener = callback;
    }

    public static void showJoinConfirmation(final JoinableChannelAdapter adapter, final ChatChannel ch) {
        final Fragment outer = (ExpertChatChannelJoinFragment) ((CustomerCallbackHandler) adapter.listener).weakRef.get();
        // No dialog appears when the fragment has been collected or is not attached to a context.
        final Context ctx = outer == null ? null : outer.getContext();
        if (ctx != null) {
            // Only OK carries a block; cancel has none, so choosing it starts no join.
            final DialogButton ok = new DialogButton(ctx.getString(R.string.general_ok), new SwitchingBlock(outer, 5, ch));
            final DialogButton cancel = new DialogButton(ctx.getString(R.string.general_cancel), null);
            DialogBuilder.show(ctx, ctx.getString(R.string.channel_join_confirmation), null, ok, cancel);
        }
    }

    @Override
    public final int getItemCount() {
        return channels.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder root, final int position) {
        final ChatChannel ch = channels.get(position);
        final TitleViewHolder holder = (TitleViewHolder) root;
        TitleViewHolder.getTitleView(holder).setText(ch.getName());
        // A new listener on every bind ties a recycled row to its current channel.
        holder.itemView.setOnClickListener(new StartAssistanceBlock(this, ch));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View root = LayoutInflater.from(context).inflate(R.layout.textview_view_item, parent, false);
        final TitleViewHolder holder = new TitleViewHolder(root);
        return holder;
    }

}
