package com.dorvano.client.layout.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.BaseUserItemBinding;
import com.dorvano.client.layout.helpers.BadgeView;
import com.dorvano.data.OperatorInfo;
import com.dorvano.data.ChatSession;

/**
 * Binds one ChatSession to a chat list row; the adapter supplies the date formatting.
 */
public final class ChatItemViewHolder extends RecyclerView.ViewHolder {
    final ChatListAdapter adapter;
    private final BaseUserItemBinding binding;

    public ChatItemViewHolder(ChatListAdapter chatListAdapter, BaseUserItemBinding baseUserItemBinding) {
        super(baseUserItemBinding.getRoot());
        this.adapter = chatListAdapter;
        this.binding = baseUserItemBinding;
    }

    public static BaseUserItemBinding getBinding(ChatItemViewHolder holder) {
        return holder.binding;
    }

    public final void bind(ChatSession message) {
        if (!TextUtils.isEmpty(message.getUsername())) {
            this.binding.username.setText(message.getUsername());
        }
        if (!TextUtils.isEmpty(message.getCompany())) {
            this.binding.company.setText(message.getCompany());
            // 0 and 8 are View.VISIBLE and View.GONE, so a missing company frees the row's space.
            this.binding.company.setVisibility(0);
        } else {
            this.binding.company.setVisibility(8);
        }
        this.binding.userDateMessage.setText(ChatListAdapter.formatDate(this.adapter, message.getDate()));
        this.binding.lastMessage.setText(message.getLastMessage());
        String operatorUsername = message.getOperatorUsername();
        OperatorInfo operator = message.getOperator();
        if (operator != null) {
            // The operator block is hidden only when there is neither an image nor a username to
            // show.
            if (operator.getImage() == null && TextUtils.isEmpty(operatorUsername)) {
                this.binding.operatorImageContainer.setVisibility(8);
                this.binding.operatorInitials.setVisibility(8);
                this.binding.operatorImage.setVisibility(8);
            } else {
                this.binding.operatorImageContainer.setVisibility(0);
            }
            if (operator.getImage() != null) {
                Resources resources = this.binding.getRoot().getResources();
                Bitmap bitmap = operator.getImage();
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
                float radius = (float) operator.getImage().getWidth() * operator.getImage().getWidth() / 2.0F;
                // Applies the corner radius; the shader is only used for a visible radius.
                drawable.setCornerRadius(radius);
                this.binding.operatorImage.setImageDrawable(drawable);
                this.binding.operatorInitials.setVisibility(8);
                this.binding.operatorImage.setVisibility(0);
            } else {
                // Without an image, the initials are drawn over a round black background.
                this.binding.operatorImage.setImageResource(R.drawable.button_bg_round_black);
                this.binding.operatorInitials.setText(operator.getInitials());
                this.binding.operatorInitials.setVisibility(0);
                this.binding.operatorImage.setVisibility(0);
            }
            if (!TextUtils.isEmpty(operatorUsername)) {
                this.binding.operatorUsername.setText(operatorUsername);
                this.binding.operatorUsername.setVisibility(0);
            } else {
                this.binding.operatorUsername.setVisibility(8);
            }
        } else {
            // A session without an operator hides the whole operator area, including the username.
            this.binding.operatorImageContainer.setVisibility(8);
            this.binding.operatorUsername.setVisibility(8);
        }
        BadgeView badgeView = this.binding.badgeUnread;
        // A count of zero hides the badge; any other count is shown as text.
        if (message.getUnreadCount() == 0) {
            badgeView.hide();
        } else {
            badgeView.setText(String.valueOf(message.getUnreadCount()));
            badgeView.setTypeface(Typeface.DEFAULT_BOLD);
            badgeView.setBadgePosition(1);
            badgeView.bringToFront();
            badgeView.show();
        }
        this.binding.executePendingBindings();
        synchronized (this.binding) {
            return;
        }
    }
}
