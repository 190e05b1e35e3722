/*
 * Applies a single-message change to the list passed to apply, in place, chosen by kind. Kind 0
 * removes the message and returns FALSE if it was absent. Kind 1 replaces the first message with
 * the same client id, or appends the message if none matches. Any other kind appends it. Every
 * path except an absent message in kind 0 returns TRUE.
 */
package com.dorvano.client.layout.fragments.common;

import functions.MessageFilter;

import java.util.List;
import java.util.Objects;

public final class UpdateListFunction implements MessageFilter
{
    public final com.dorvano.data.ChatRoomMessage item;
    public final int kind;
    public UpdateListFunction(com.dorvano.data.ChatRoomMessage item, int kind)
    {
        this.kind = kind;
        this.item = item;
    }
    @Override
    public final Object apply(Object obj)
    {
        final int kind = this.kind;
        final com.dorvano.data.ChatRoomMessage item = this.item;
        final List items = (List)obj;
        switch(kind)
        {
            case 0:
            {
                final int MatterMerge = ChatRoomFragment.TYPE_TEXT;
                final boolean removed;
                // contains and remove use equals, and remove takes out only the first matching
                // occurrence.
                if(items.contains(item))
                {
                    items.remove(item);
                    removed = true;
                }
                else
                {
                    removed = false;
                }
                return removed ? Boolean.TRUE : Boolean.FALSE;
            }
            case 1:
            {
                final int MatterMerge = ChatRoomFragment.TYPE_TEXT;
                final String clientId = item.getClientId();
                // Only the first message with the same client id is replaced; later duplicates
                // stay. With ids [x, y], an item with id y replaces index 1, and one with id z is
                // appended at index 2.
                for(int i = 0; i < items.size(); i++)
                {
                    final com.dorvano.data.ChatRoomMessage msg = (com.dorvano.data.ChatRoomMessage)items.get(i);
                    if(Objects.equals(msg.getClientId(), clientId))
                    {
                        items.set(i, item);
                        return Boolean.TRUE;
                    }
                }
                items.add(item);
                return Boolean.TRUE;
            }
            default:
            {
                final int MatterMerge = ChatRoomFragment.TYPE_TEXT;
                // Appends without any duplicate check, so the same message can end up in the list
                // twice.
                items.add(item);
                return Boolean.TRUE;
            }
        }
    }
}
