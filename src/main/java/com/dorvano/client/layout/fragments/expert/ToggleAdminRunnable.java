/*
 * Sets a channel member's admin flag and refreshes the member list adapter. If the join result's
 * member map already holds that member's ID, a short "Toggle admin exception." toast is shown
 * instead and the member is left unchanged.
 */
package com.dorvano.client.layout.fragments.expert;

import android.widget.Toast;

import com.dorvano.client.layout.fragments.expert.adapters.CurrentUserRemovableAdapter;

import java.util.Map;

public final class ToggleAdminRunnable implements Runnable {
    public final boolean admin;
    public final com.dorvano.data.ChannelMember user;
    public final ExpertChatChannelInfoFragment owner;
    public final com.dorvano.data.ChannelJoinResult data;
    public final CurrentUserRemovableAdapter adapter;

    public ToggleAdminRunnable(ExpertChatChannelInfoFragment expertChatChannelInfoFragment, com.dorvano.data.ChannelJoinResult channelJoinResult, com.dorvano.data.ChannelMember channelMember, boolean z, CurrentUserRemovableAdapter channelAdapter) {
        this.owner = expertChatChannelInfoFragment;
        this.data = channelJoinResult;
        this.user = channelMember;
        this.admin = z;
        this.adapter = channelAdapter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A null member map counts as no conflict, so the flag is applied.
        Map tmp = this.data.getMembers();
        com.dorvano.data.ChannelMember channelMember = this.user;
        if (tmp != null && tmp.containsKey(channelMember.getId())) {
            Toast.makeText(this.owner.t(), "Toggle admin exception.", 0).show();
            return;
        }
        channelMember.setAdmin(this.admin);
        // notifyDataSetChanged redraws every row, since the adapter is not told which member
        // changed.
        this.adapter.notifyDataSetChanged();
    }
}
