package com.dorvano.client.layout.fragments.expert.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.fragments.customer.CustomerCallbackHandler;
import com.dorvano.data.ChannelMember;

import java.util.List;

/**
 * {@link RemovableListAdapter}
 * implementation for binding channel members,
 * aware of the current user.
 */

public final class CurrentUserRemovableAdapter extends RemovableListAdapter {

    private final boolean canRemove;
    private final boolean showRightIcon;
    private final String currentUserId;

    /**
     * Initializes a new {@link CurrentUserRemovableAdapter
     * instance}.
     *
     * @param ctx Caller context.
     * @param rslv {@code true} to enable removing members and
     * toggling admin rights, {@code false} otherwise.
     * @param showRightIcon {@code true} to show the admin icon,
     * {@code false} otherwise.
     * @param usrId ID of the current user.
     * @param items Member items.
     * @param handler {@link ItemActionHandler Action
     * handler}, to handle delete actions.
     * @param accessor Handler used when the admin icon is clicked.
     * @param resId Icon resource for the right icon,
     * or {@code null}.
     * @param callbacks Handler used when the right icon is clicked.
     */

    public CurrentUserRemovableAdapter(final Context ctx, final boolean rslv, final boolean showRightIcon, final String usrId, final List<Object> items,
                                       final ItemActionHandler handler, final CustomerCallbackHandler accessor,
                                       final Integer resId, final CustomerCallbackHandler callbacks) {
        super(ctx, items, handler, accessor, resId, callbacks);
        this.canRemove = rslv;
        this.showRightIcon = showRightIcon;
        currentUserId = usrId;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder root, final int position) {
        // bindItem sets the title and icon image first. The rest sets enabled and visible state on
        // every bind, because holders are recycled.
        final RemovableViewHolder holder = (RemovableViewHolder) root;
        super.bindItem(holder, position);
        final ChannelMember mem = (ChannelMember) items.get(position);
        // getUserId must not be null. A null currentUserId only means that no row counts as the
        // current user.
        final boolean isMe = mem.getUserId().equals(currentUserId);
        // Delete is disabled and INVISIBLE (space kept) when removal is off or the row is the
        // current user. Example: canRemove true and isMe true hide it.
        holder.deleteIcon.setEnabled(canRemove && !isMe);
        int action = View.VISIBLE;
        if(canRemove == false || isMe){
            action = View.INVISIBLE;
        }
        holder.deleteIcon.setVisibility(action);
        // The selected state shows the member's admin flag even when the icon is disabled.
        // showRightIcon false removes the admin icon with GONE.
        holder.adminIcon.setEnabled(canRemove && !isMe);
        holder.adminIcon.setSelected(mem.isAdmin());
        action = View.VISIBLE;
        if(showRightIcon == false){
            action = View.GONE;
        }
        holder.adminIcon.setVisibility(action);
        // The right icon needs a non-empty contact ID and another user. When disabled it is also
        // INVISIBLE.
        holder.rightIcon.setEnabled(!TextUtils.isEmpty(mem.getContactId()) && !isMe);
        action = View.VISIBLE;
        if (holder.rightIcon.isEnabled() == false) {
            action = View.INVISIBLE;
        }
        holder.rightIcon.setVisibility(action);
    }

}
