/*
 * Abstract binding holder for one user row in a list. It holds the user and operator names, the
 * company, the last message and its date, the operator image or initials inside their container,
 * and an unread-count BadgeView. UserItemBinding supplies the views from each inflated row; this
 * class only stores them.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvano.client.layout.helpers.BadgeView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BaseUserItemBinding extends ViewDataBinding {

    public final BadgeView badgeUnread;

    public final TextView company;

    public final TextView lastMessage;

    public final ImageView operatorImage;

    public final RelativeLayout operatorImageContainer;

    public final TextView operatorInitials;

    public final TextView operatorUsername;

    public final TextView userDateMessage;

    public final RelativeLayout usernameContainer;

    public final TextView username;

    /**
     * Copies each argument into its field with no checks. The 0 declares no observed local fields,
     * so nothing rebinds on data changes.
     */
    public BaseUserItemBinding(DataBindingComponent _bindingComponent, View _root,
                               BadgeView badgeUnread, TextView company, TextView lastMessage,
                               ImageView operatorImage, RelativeLayout operatorImageContainer,
                               TextView operatorInitials, TextView operatorUsername,
                               TextView userDateMessage, RelativeLayout usernameContainer,
                               TextView username) {
        super(_bindingComponent, _root, 0);
        this.badgeUnread = badgeUnread;
        this.company = company;
        this.lastMessage = lastMessage;
        this.operatorImage = operatorImage;
        this.operatorImageContainer = operatorImageContainer;
        this.operatorInitials = operatorInitials;
        this.operatorUsername = operatorUsername;
        this.userDateMessage = userDateMessage;
        this.usernameContainer = usernameContainer;
        this.username = username;
    }
}
