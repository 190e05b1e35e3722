/*
 * Within a list of chat room messages, finds the first entry whose client id equals the key and,
 * when the predicate accepts that entry's attachment, replaces the entry with a copy of the
 * attachment. It reports through a Boolean whether it did, and the list is changed in place.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.client.layout.fragments.expert.MessageStatusMapper;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.List;
import java.util.Objects;

import functions.MessageFilter;

public final class ReplaceMatchingFunction
        implements MessageFilter {

    public final String       key;

    public final MessageStatusMapper predicate;

    public ReplaceMatchingFunction(String key, MessageStatusMapper predicate)
    {
        this.key        = key;
        this.predicate  = predicate;
    }

    @Override
    public final Object apply(Object o)
    {
        List<ChatRoomMessage> itemsList = (List<ChatRoomMessage>) o;
        int i = 0;
        while (i < itemsList.size())
        {
            ChatRoomMessage value = itemsList.get(i);
            // Objects.equals lets a null key match a message with a null client id.
            if (!Objects.equals(
                    value.getClientId(),
                    this.key
            ))
            {
                i++;
                continue;
            }
            // Replaces the matching item with a copy of its updated attachment.
            ChatMessage2 message2 = value.getAttachment();
            // The predicate's result is unboxed, so it must return a non-null Boolean.
            if ((Boolean) predicate.apply(message2))
            {
                ChatRoomMessage po = Utilities.copy(
                        message2,
                        ChatRoomMessage.CREATOR
                );
                itemsList.set(i, po);
                // Example: for entries with ids a, b and c and key b, index 1 is replaced and TRUE
                // is returned.
                return Boolean.TRUE;
            }
            // Only the first match is examined: if the predicate rejects it, the search stops, and
            // later entries with the same id are left as they are.
            break;
        }
        return Boolean.FALSE;
    }
}
