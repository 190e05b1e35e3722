package com.dorvano.client.layout.fragments.expert.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.MessageAuthor;
import com.dorvano.data.MessageType;
import com.jackfelle.jfkit.data.Image;

import app.dispatch.LogTagSupplier;
import app.dispatch.LogTagged;
import app.dispatch.Logger2;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Messages of a chat channel, oldest first, with a title row before the first message of each day.
 */
public final class ExpertMessageAdapter extends RecyclerView.Adapter<MessageViewHolder> implements LogTagged {
    private static final LogTagSupplier LOG_TAG = new LogTagSupplier("ExpertMessageAdapter");

    private List<ChatMessage> messages = Collections.emptyList();
    private final List<Object> rows = new ArrayList<>();
    private MessageAuthor user;
    private WeakReference<ExpertAdapterListener> listener;
    private RecyclerView recyclerView;

    public static void updateItems(ExpertMessageAdapter adapter, ArrayList list) {
        adapter.setMessages(list);
    }

    /**
     * Tapping a title row does nothing; tapping a picture offers the expert screen's picture options
     * (open it, or edit it and send the result).
     */
    public static void onMessageClicked(ExpertMessageAdapter adapter, MessageViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !(adapter.rows.get(position) instanceof ChatMessage)) {
            return;
        }
        ChatMessage message = (ChatMessage) adapter.rows.get(position);
        if (message.getType() == MessageType.IMAGE && holder.itemView.getContext() instanceof ExpertActivity) {
            ((ExpertActivity) holder.itemView.getContext()).showImageOptions(message);
            return;
        }
        ExpertAdapterListener listener = adapter.listener == null ? null : adapter.listener.get();
        if (listener != null) {
            listener.onMessageClicked((ChatMessage) adapter.rows.get(position));
        }
    }

    public final MessageAuthor getUser() {
        return this.user;
    }

    public final void setUser(MessageAuthor user) {
        this.user = user;
    }

    public final void setListener(ExpertAdapterListener listener) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    public final List<ChatMessage> getMessages() {
        return this.messages;
    }

    public final void setMessages(List<ChatMessage> messages) {
        // The store hands loaded messages over on its own queue: the list is applied on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> setMessages(messages));
            return;
        }
        this.messages = messages == null ? Collections.emptyList() : messages;
        this.rows.clear();
        Calendar lastDay = null;
        for (ChatMessage message : this.messages) {
            Calendar day = Calendar.getInstance();
            day.setTime(message.getDate());
            if (lastDay == null || lastDay.get(Calendar.YEAR) != day.get(Calendar.YEAR) || lastDay.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR)) {
                this.rows.add(DateFormat.getDateInstance(DateFormat.MEDIUM).format(message.getDate()));
                lastDay = day;
            }
            this.rows.add(message);
        }
        notifyDataSetChanged();
        scrollToLatest();
    }

    public final void scrollToLatest() {
        if (this.recyclerView != null && !this.rows.isEmpty()) {
            this.recyclerView.scrollToPosition(this.rows.size() - 1);
        }
    }

    @Override
    public final LogTagSupplier getLogTag() {
        return LOG_TAG;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public final int getItemCount() {
        return this.rows.size();
    }

    @Override
    public final int getItemViewType(int position) {
        Object row = this.rows.get(position);
        if (!(row instanceof ChatMessage)) {
            return TitleMessageViewHolder.VIEW_TYPE_TITLE;
        }
        return ((ChatMessage) row).getType() == MessageType.IMAGE ? ChatCellViewHolder.VIEW_TYPE_IMAGE : ChatCellViewHolder.VIEW_TYPE_TEXT;
    }

    @Override
    public final MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TitleMessageViewHolder.VIEW_TYPE_TITLE:
                return new TitleMessageViewHolder(inflater.inflate(R.layout.row_expert_channel_title, parent, false));
            case ChatCellViewHolder.VIEW_TYPE_IMAGE:
                return new ChatCellViewHolder(inflater.inflate(R.layout.row_expert_channel_image, parent, false));
            default:
                return new ChatCellViewHolder(inflater.inflate(R.layout.row_expert_channel_text, parent, false));
        }
    }

    @Override
    public final void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.setOwner(this);
        Object row = this.rows.get(position);
        if (!(row instanceof ChatMessage)) {
            holder.setText((String) row);
            return;
        }
        ChatMessage message = (ChatMessage) row;
        MessageAuthor author = message.getAuthor();
        boolean local = author != null && this.user != null && author.getId() != null && author.getId().equals(this.user.getId());
        // Only the peers' messages carry a name.
        holder.setPeerName(local || author == null ? null : author.getName());
        holder.setDate(message.getDate());
        holder.setText(message.getText());
        TextView textLabel = holder.itemView.findViewById(R.id.cell_text_label);
        if (textLabel != null) {
            textLabel.setText(message.getText() == null ? "" : message.getText());
        }
        Image image = message.getImage();
        if (image != null) {
            try {
                holder.setThumbnail(image.getThumbnail());
            } catch (RuntimeException e) {
                Logger2.logWarning(this, "Failed to load message thumbnail.");
                holder.setThumbnail(null);
            }
        } else {
            holder.setThumbnail(null);
        }
        View messageView = holder.itemView.findViewById(R.id.message_view);
        if (messageView != null) {
            messageView.setActivated(local);
        }
    }
}
