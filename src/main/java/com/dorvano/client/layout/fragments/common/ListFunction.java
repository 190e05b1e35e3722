/*
 * A MessageFilter whose apply edits the list it is given in place and returns, as a Boolean,
 * whether anything changed; kind picks the edit and argument supplies its input.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.utilities.Utilities;
import functions.MessageFilter;

import java.util.List;
import java.util.Objects;

public final class ListFunction implements MessageFilter {
    public final int kind;
    public final Object argument;

    public ListFunction(final int kind, final Object argument) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public Object apply(final Object ignored) {
        switch ( this.kind ) {
            case 0: {
                final List userList = (List) this.argument;
                final List list = (List) ignored;
                final Boolean result;
                // Kind 0: when the two lists already compare equal, nothing is touched and FALSE
                // is returned.
                if ( Objects.equals(list, userList) ) result = Boolean.FALSE;
                else {
                    Utilities.replaceContents(list, userList);
                    result = Boolean.TRUE;
                }
                return result;
            }
            default:{
                final String avatar = (String) this.argument;
                final List list = (List) ignored;
                boolean removed = false;
                int iter = 0;
                while ( iter < list.size() ) {
                    final ChatRoomMessage message = (ChatRoomMessage) list.get(iter);
                    // Objects.equals lets a null avatar argument match, and remove, messages whose
                    // sender avatar is null.
                    if (Objects.equals(message.getSenderAvatar(), avatar)) {
                        // The int index selects List.remove(int), not remove(Object); stepping
                        // iter back cancels the ++ below, so the element that shifts into this
                        // slot is checked next. With avatar A and [A, B, A]: slot 0 is removed, B
                        // stays at slot 0, then the last A at slot 1 is removed, leaving [B] and
                        // returning true.
                        list.remove(iter--);
                        removed = true;
                    }
                    ++iter;
                }
                return removed;
            }
        }
    }
}
