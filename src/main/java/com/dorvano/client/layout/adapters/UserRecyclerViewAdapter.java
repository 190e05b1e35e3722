package com.dorvano.client.layout.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.UserItemBinding;
import com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragment.OnListFragmentInteractionListener;
import com.dorvano.data.OperatorClientsItem;
import com.dorvano.data.WaitingMessage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The operator's customer chats, most recent first: name, company, last message, its date and
 * the unread count. A tap hands the item to the listener.
 */
public class UserRecyclerViewAdapter extends RecyclerView.Adapter<UserRecyclerViewAdapter.ViewHolder> {

    private final List<OperatorClientsItem> items = new ArrayList<>();
    private final OnListFragmentInteractionListener listener;

    public UserRecyclerViewAdapter(List<OperatorClientsItem> items, OnListFragmentInteractionListener listener) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.listener = listener;
    }

    public void updateData(List<OperatorClientsItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Applies a waiting-message update to the customer's row, matched by the customer's numeric id.
     */
    public void refreshListView(WaitingMessage.UpdatedChat updatedChat) {
        for (int i = 0; i < this.items.size(); i++) {
            OperatorClientsItem item = this.items.get(i);
            if (TextUtils.equals(item.getClientNumericID(), updatedChat.getId())) {
                if (updatedChat.getUnreadMessages() != null) {
                    item.setUnreadMessagesCount(updatedChat.getUnreadMessages());
                }
                if (updatedChat.getLastMessageText() != null) {
                    item.setLastMessageText(updatedChat.getLastMessageText());
                }
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user, parent, false);
        return new ViewHolder(new UserItemBinding(view));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final OperatorClientsItem item = this.items.get(position);
        UserItemBinding binding = holder.binding;
        binding.username.setText(item.getClientDisplayName());
        String companyName = item.getCompanyName();
        binding.company.setText(companyName);
        binding.company.setVisibility(TextUtils.isEmpty(companyName) ? View.GONE : View.VISIBLE);
        binding.lastMessage.setText(item.getLastMessageText());
        binding.userDateMessage.setText((item.getLastMessageDate() == null) ? null
                : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(item.getLastMessageDate()));
        binding.operatorUsername.setText(item.getOperatorDisplayName());
        int unreadCount = item.getUnreadMessagesCount();
        if (unreadCount > 0) {
            binding.badgeUnread.setText(String.valueOf(unreadCount));
            binding.badgeUnread.show();
        } else {
            binding.badgeUnread.hide();
        }
        holder.itemView.setOnClickListener(view -> {
            if (this.listener != null) {
                this.listener.onListFragmentInteraction(item);
            }
        });
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final UserItemBinding binding;

        ViewHolder(UserItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
