/*
 * Backs a RecyclerView of chat sessions for an expert screen with one mutable list of ChatSession.
 * replaceChats fills the list wholesale, and updateChat merges a single room update into it, then
 * re-sorts newest first and redraws everything. Binding gives each row's username area a
 * TaggedClickListener that holds the session. openChat refuses the signed-in expert's own chat and
 * otherwise starts a storage-permission request that continues in an ActivityResultBlock.
 * formatDate uses one static formatter shared by every instance.
 */
package com.dorvano.client.layout.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.BaseUserItemBinding;
import com.dorvano.client.layout.activities.ActivityResultBlock;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.expert.ChatRoomListListener;
import com.dorvano.core.utilities.PermissionUtils;
import com.dorvano.data.ChatRoom;
import com.dorvano.data.ChatSession;
import com.dorvano.data.Expert;
import com.dorvano.data.ExpertTask;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Dates;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public final class ChatListAdapter extends RecyclerView.Adapter {
    /**
     * Built once in the static block and shared by every adapter instance.
     */
    private static final DateFormat dateTimeFormat;
    /**
     * Reassigned from the most recent parent each time onCreateViewHolder runs.
     */
    private LayoutInflater inflater;
    /**
     * Kept newest first by updateChat; replaceChats keeps whatever order the caller passes in.
     */
    private final List<ChatSession> items;
    /**
     * May be null, in which case openChat does nothing.
     */
    private final ChatRoomListListener host;

    static {
        // 2 is DateFormat.MEDIUM for the date part and 3 is DateFormat.SHORT for the time part.
        DateFormat format = DateFormat.getDateTimeInstance(2, 3, Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        dateTimeFormat = format;
    }

    public ChatListAdapter(ChatRoomListListener chatRoomListListener) {
        ArrayList arrayList = new ArrayList();
        this.items = arrayList;
        this.host = chatRoomListListener;
    }

    public static void openChat(ChatListAdapter chatListAdapter, ChatSession chatSession) {
        ChatRoomListListener host = chatListAdapter.host;
        if (host != null) {
            // The host must be an ExpertActivity, or this cast throws ClassCastException.
            ExpertActivity expertActivity = (ExpertActivity) host;
            // With no default expert stored, the own-chat check is skipped and the permission
            // request goes ahead.
            Expert defaultExpert = PersistenceStore.getDefaultExpert();
            if (defaultExpert != null) {
                String userId = defaultExpert.uniqueID;
                // The signed-in expert cannot browse their own chat.
                if (userId != null && userId.equals(chatSession.getUserId())) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(expertActivity);
                    builder.setTitle(R.string.cannot_browse_chat_alert_title);
                    builder.setMessage(R.string.cannot_browse_chat_alert_message);
                    builder.setPositiveButton(R.string.general_ok, null);
                    builder.create().show();
                    return;
                }
            }
            // What happens after the permission result is decided by the ActivityResultBlock built
            // from the activity and this session.
            PermissionUtils.requestPermission(expertActivity, "android.permission.READ_EXTERNAL_STORAGE", new ActivityResultBlock(expertActivity, chatSession, 10));
        }
    }

    public static String formatDate(ChatListAdapter chatListAdapter, Date date) {
        // Throws NullPointerException for a null adapter; the adapter is not otherwise used.
        chatListAdapter.getClass();
        if (date != null) {
            return Dates.stringFromDate(date, dateTimeFormat);
        }
        // A null date shows as "00:00" instead of a formatted date.
        return "00:00";
    }

    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ChatItemViewHolder chatItemViewHolder = (ChatItemViewHolder) holder;
        ChatSession chatSession = this.items.get(i);
        chatItemViewHolder.bind(chatSession);
        // The listener is replaced on every bind so that a recycled holder always carries the
        // session it now shows.
        ChatItemViewHolder.getBinding(chatItemViewHolder).usernameContainer.setOnClickListener(new TaggedClickListener(this, 2, chatSession));
    }

    @Override // RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new ChatItemViewHolder(this, (BaseUserItemBinding) androidx.databinding.DataBindingUtil.inflate(this.inflater, R.layout.fragment_user, parent, false));
    }

    public final void updateChat(ChatRoom chatRoom) {
        // chatRoom.getExpertTask() must not be null here, or this throws NullPointerException.
        String expertTaskId = chatRoom.getExpertTask().getId();
        ChatSession chatSession = null;
        // A null task id skips the search, so the room is always added as a new session.
        if (expertTaskId != null) {
            Iterator<ChatSession> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                ChatSession candidate = iterator.next();
                ExpertTask expertTask = candidate.getExpertTask();
                // The first session with a matching task id wins; any later duplicates are left
                // unchanged.
                if (expertTask != null && Objects.equals(expertTask.getId(), expertTaskId)) {
                    chatSession = candidate;
                    break;
                }
            }
        }
        if (chatSession != null) {
            // An existing session only takes the date, last message and operator username; its
            // user, task and operator stay as they were.
            chatSession.setDate(chatRoom.getDate());
            chatSession.setLastMessage(chatRoom.getLastMessage());
            chatSession.setOperatorUsername(chatRoom.getOperatorUsername());
        } else {
            ChatSession newSession = new ChatSession();
            newSession.setUserId(chatRoom.getUserId());
            newSession.setExpertTask(chatRoom.getExpertTask());
            newSession.setDate(chatRoom.getDate());
            newSession.setLastMessage(chatRoom.getLastMessage());
            newSession.setOperator(chatRoom.getOperator());
            newSession.setOperatorUsername(chatRoom.getOperatorUsername());
            // Inserting at the front has no effect on the final position, because the sort that
            // follows decides it.
            this.items.add(0, newSession);
        }
        // Kind 0 orders by date with the latest first; any pair where either date is null compares
        // as equal.
        Collections.sort(this.items, new SortComparator(0));
        // Refreshes every row, so no per-item change animations run.
        notifyDataSetChanged();
    }

    public final void replaceChats(ArrayList arrayList) {
        this.items.clear();
        this.items.addAll(arrayList);
        notifyDataSetChanged();
    }
}
