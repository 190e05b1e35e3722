/*
 * Merges a batch of chat messages into the list passed to apply, changing that list in place.
 * Every existing message whose client id matches one in the batch is removed, and the whole batch
 * is appended at the end. It always returns Boolean.TRUE.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.data.ChatRoomMessage;

import functions.MessageFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MergeListFunction implements MessageFilter
{
    public final List newItems;
    /**
     * Used only as the initial size of the id set.
     */
    public final int capacity;
    public MergeListFunction(int atomicCount, List claimedCart)
    {
        capacity = atomicCount;
        newItems = claimedCart;
    }
    @Override
    public final Object apply(Object obj)
    {
        List items = (List)obj;

        final int MatterMerge = ChatRoomFragment.TYPE_TEXT;

        // Existing entries sharing a client id with a new item are replaced by it.
        Set<String> ids = new HashSet<>(capacity);
        // Duplicate ids within newItems are all appended later; only messages already in the list
        // are removed.
        for(int i = 0; i < newItems.size(); i++)
        {
            ids.add(((ChatRoomMessage)newItems.get(i)).getClientId());
        }

        for(int i = 0; i < items.size(); i++)
        {
            String s = ((ChatRoomMessage)items.get(i)).getClientId();
            if(ids.contains(s))
            {
                items.remove(i);
                // Steps back after a removal, so the element that shifts into slot i is also
                // checked. With [a1, b1, c1] and a new b2, the result is [a1, c1, b2].
                i--;
            }
        }

        items.addAll(newItems);

        return Boolean.TRUE;
    }
}
