package com.dorvano.client.layout.fragments.expert.adapters.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.expert.ExpertClickListener;
import com.dorvano.data.ChatChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its sections one after the other: each one a header with a title and a button, then one
 * row per channel.
 */
public final class ChannelSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CHANNEL = 1;

    /**
     * A titled list of channels whose header button reaches handleClick.
     */
    public abstract static class Section {
        public final String title;
        public final List<ChatChannel> channels;

        protected Section(String title, List<ChatChannel> channels) {
            this.title = title;
            this.channels = channels == null ? new ArrayList<>() : new ArrayList<>(channels);
        }

        /**
         * ExpertClickListener kind that handles the header button.
         */
        protected abstract int getHeaderClickKind();

        protected abstract int getHeaderButtonTitle();

        protected abstract void onChannelSelected(ChatChannel channel);
    }

    private static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleLabel;
        final TextView actionButton;

        ViewHolder(View view) {
            super(view);
            this.titleLabel = view.findViewById(R.id.tvTitle);
            this.actionButton = view.findViewById(R.id.tvAction);
        }
    }

    private final List<Section> sections = new ArrayList<>();

    public final void clear() {
        this.sections.clear();
        notifyDataSetChanged();
    }

    public final void addSection(Section section) {
        this.sections.add(section);
    }

    public final void notifyChanged() {
        notifyDataSetChanged();
    }

    /**
     * The section and, for a channel row, the channel index; -1 marks the header.
     */
    private int[] locate(int position) {
        for (int i = 0; i < this.sections.size(); i++) {
            int size = this.sections.get(i).channels.size() + 1;
            if (position < size) {
                return new int[] {i, position - 1};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        for (Section section : this.sections) {
            count += section.channels.size() + 1;
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        return locate(position)[1] < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CHANNEL;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == VIEW_TYPE_HEADER ? R.layout.row_expert_channel_section_header : R.layout.row_expert_channel;
        return new ViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        int[] location = locate(position);
        final Section section = this.sections.get(location[0]);
        if (location[1] < 0) {
            viewHolder.titleLabel.setText(section.title);
            viewHolder.actionButton.setText(section.getHeaderButtonTitle());
            viewHolder.actionButton.setOnClickListener(new ExpertClickListener(section.getHeaderClickKind(), section));
        } else {
            final ChatChannel channel = section.channels.get(location[1]);
            viewHolder.titleLabel.setText(channel.getName());
            viewHolder.itemView.setOnClickListener(view -> section.onChannelSelected(channel));
        }
    }
}
