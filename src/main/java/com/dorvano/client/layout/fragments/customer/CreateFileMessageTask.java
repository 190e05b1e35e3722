package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.ChatMessage2;
import com.dorvano.data.StringPair;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * First step of a customer file send: builds the local message that stands for the file (its name
 * as text) in the customer's chat room, hands it on through messageHook and shows it in the room as
 * a temporary message until the upload is done.
 */
public final class CreateFileMessageTask implements Blocks.Block {
    public final WeakReference<CustomerChatRoomFragment> fragmentRef;
    public final String fileName;
    public final Date date;
    public final String quoteID;
    public final String companyCode;
    public final StringPair chatRoomID;
    public final Hook messageHook;

    public CreateFileMessageTask(WeakReference<CustomerChatRoomFragment> fragmentRef, String fileName, Date date, String quoteID, String companyCode, StringPair chatRoomID, Hook messageHook) {
        this.fragmentRef = fragmentRef;
        this.fileName = fileName;
        this.date = date;
        this.quoteID = quoteID;
        this.companyCode = companyCode;
        this.chatRoomID = chatRoomID;
        this.messageHook = messageHook;
    }

    @Override
    public final void b() {
        ChatMessage2 message = ChatMessage2.createTextContent(fileName);
        message.setDate(date);
        message.setQuoteId(quoteID);
        message.setCompanyCode(companyCode);
        message.setParticipant(chatRoomID);
        messageHook.set(message);
        Utilities.ifLet(fragmentRef.get(), new HookCallback(messageHook, 0), null);
    }
}
