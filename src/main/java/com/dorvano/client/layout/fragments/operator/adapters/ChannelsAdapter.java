/*
 * Shows a list of chat channels as one-line text rows in a RecyclerView and passes the channel of
 * a tapped row to the listener given at construction. The adapter reads the list it was handed at
 * bind and count time, so the rows follow that list's contents whenever RecyclerView refreshes.
 */
package com.dorvano.client.layout.fragments.operator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.data.ChatChannel;

import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ViewHolder> {

    private List<ChatChannel> channelList;

    public interface OnChannelSelectionListener { void onItemSelected(ChatChannel channel); }

    private OnChannelSelectionListener onChannelSelectionListener;

    private Context context;

    /**
     * The list is stored by reference. A caller that changes it must notify the adapter before the
     * rows will update.
     */
    public ChannelsAdapter(Context context, List<ChatChannel> channelList,
                           OnChannelSelectionListener onChannelSelectionListener) {
        this.context = context;
        this.channelList = channelList;
        this.onChannelSelectionListener = onChannelSelectionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.textview_view_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        ChatChannel channel = channelList.get(position);
        viewHolder.title.setText(channel.getName());

        // The click handler captures the channel bound at this moment and is replaced on each
        // rebind, so a recycled row reports the channel it shows now. The listener must be
        // non-null when a row is tapped.
        viewHolder.itemView.setOnClickListener(view -> onChannelSelectionListener.onItemSelected(channel));
    }

    @Override
    public int getItemCount() { return channelList.size(); }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
        }
    }
}
