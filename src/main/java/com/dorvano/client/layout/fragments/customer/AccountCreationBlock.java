/*
 * Builds a pending text chat message from stored values and adds it to a chat room fragment held
 * by a weak reference. The hook receives the message first, and nothing happens once the fragment
 * has been collected.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.StringPair;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class AccountCreationBlock implements Blocks.Block {

    public final WeakReference fragment;
    public final String code;
    public final Date date;
    public final String firstName;
    public final String lastName;
    public final StringPair settings;
    public final Hook hook;

    public AccountCreationBlock(final WeakReference fragment, final String code,
            final Date date, final String firstName, final String lastName, final StringPair settings,
            final Hook hook) {
        super();
        this.fragment = fragment;
        this.code = code;
        this.date = date;
        this.firstName = firstName;
        this.lastName = lastName;
        this.settings = settings;
        this.hook = hook;
    }

    @Override
    public final void b() {
        // The referent must be a CustomerChatRoomFragment or the cast throws, and get() yields
        // null after collection.
        final ChatRoomFragment chatRoom = (CustomerChatRoomFragment) fragment.get();
        if (chatRoom != null) {
            // code becomes the text, and firstName, lastName and settings go into the quote ID,
            // company code and participant. The client ID comes from the same date stored on the
            // message.
            final ChatMessage2 message = ChatMessage2.createTextContent(code);
            message.setDate(date);
            message.setQuoteId(firstName);
            message.setCompanyCode(lastName);
            message.setParticipant(settings);
            message.setChatMsgId(ChatRoomMessage.buildClientId(date));
            // The hook is given the message before it is added to the room.
            hook.set(message);
            chatRoom.addTemporaryMessage(message);
        }
    }

}
