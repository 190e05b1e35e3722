package com.dorvano.client.layout.fragments.operator.adapters.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.data.ChatChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The operator's channel list: each section shows a header with its title and one button, then
 * one row per channel.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<SectionedRecyclerViewAdapter.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CHANNEL = 1;

    /**
     * A titled list of channels; the header button and the rows report to the section.
     */
    public abstract static class Section {
        private final String title;
        private final List<ChatChannel> channels;

        protected Section(String title, List<ChatChannel> channels) {
            this.title = title;
            this.channels = (channels == null) ? new ArrayList<>() : new ArrayList<>(channels);
        }

        protected abstract int getHeaderButtonTitle();

        protected abstract void onHeaderButtonClick();

        protected abstract void onChannelClick(int position, @NonNull ChatChannel channel);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleLabel;
        final TextView actionButton;

        ViewHolder(View view) {
            super(view);
            this.titleLabel = view.findViewById(R.id.tvTitle);
            this.actionButton = view.findViewById(R.id.tvAction);
        }
    }

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        this.sections.add(section);
    }

    public void removeAllSections() {
        this.sections.clear();
    }

    /**
     * The section index and, for a channel row, the channel index; -1 marks the header.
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
    public int getItemCount() {
        int count = 0;
        for (Section section : this.sections) {
            count += section.channels.size() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return (locate(position)[1] < 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_CHANNEL;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = (viewType == VIEW_TYPE_HEADER) ? R.layout.row_expert_channel_section_header : R.layout.row_expert_channel;
        return new ViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int[] location = locate(position);
        final Section section = this.sections.get(location[0]);
        if (location[1] < 0) {
            holder.titleLabel.setText(section.title);
            holder.actionButton.setText(section.getHeaderButtonTitle());
            holder.actionButton.setOnClickListener(view -> section.onHeaderButtonClick());
        } else {
            final int index = location[1];
            final ChatChannel channel = section.channels.get(index);
            holder.titleLabel.setText(channel.getName());
            holder.itemView.setOnClickListener(view -> section.onChannelClick(index, channel));
        }
    }
}
