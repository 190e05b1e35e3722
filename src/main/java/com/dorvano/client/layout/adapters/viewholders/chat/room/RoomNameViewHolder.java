/*
 * Keeps a room name on a container holder. setRoomName writes to the label only when the new name
 * differs from the stored one, null included. refreshName puts the stored name into the binding's
 * label, so that binding must be a LabelBindingBase.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.ViewGroup;

import com.dorvano.client.databinding.LabelBindingBase;

import java.util.Objects;

public final class RoomNameViewHolder extends BaseContainerViewHolder {
    
    private String roomName;
    
    
    
    public RoomNameViewHolder(ViewGroup parent, int viewType) {
        super(parent, viewType);
    }
    
    
    
    public final void refreshName() {
        ((LabelBindingBase) binding).label.setText(roomName);
    }
    
    public final void setRoomName(String name) {
        boolean changed = !Objects.equals(roomName, name);
        if (changed) {
            roomName = name;
            refreshName();
        }
    }
}
