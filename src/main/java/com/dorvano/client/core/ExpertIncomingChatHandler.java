/*
 * Singleton handler for the expert side. It turns non-blank status text into a chat message for
 * the customer of the session given to setSession, and sends it through ExpertNetworkManager.
 * Success and failure both reach one SimpleCompletion built on SendMessageFailureBlock, which
 * shows a retry dialog on failure. A missing session, customer code, default expert or company
 * drops the text silently. Missing data on the ExpertCoreManager expert fails the completion with
 * an Error instead.
 */
package com.dorvano.client.core;

import android.text.TextUtils;

import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ActionData;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.StringPair;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Lazy;

import java.util.Date;


import app.dialog.IdBlock;
import app.chat.requests.ExpertNetworkManager;

public final class ExpertIncomingChatHandler extends NotificationHandler {
    private static final Lazy<ExpertIncomingChatHandler> instance = Lazy.newSynchronizedInstance(new IdBlock(20));

    /**
     * Read and written under this object's lock. While it is null, onStatus does nothing.
     */
    private ActionData session;

    public static ExpertIncomingChatHandler getInstance() {
        return ExpertIncomingChatHandler.instance.get();
    }

    public final synchronized void setSession(final ActionData session) {
        this.session = session;
    }

    @Override
    public final void onStatus(final String string) {
        // string must be non-null. Whitespace-only text is ignored.
        final String sanitized = string.trim();
        if (TextUtils.isEmpty(sanitized)) {
            return;
        }

        final ActionData session;
        synchronized (this) {
            session = this.session;
        }

        if (session == null) {
            return;
        }

        final String customerCode = session.customerCode;
        if (customerCode == null) {
            return;
        }

        final Expert expert = PersistenceStore.getDefaultExpert();
        if (expert == null) {
            return;
        }

        final Company company = expert.company;
        if (company == null) {
            return;
        }

        final String companyId = company.code;
        final Date now = new Date();

        final ChatMessage2 message = ChatMessage2.createTextContent(sanitized);
        message.setDate(now);
        // The message's company code is the customer code, while the participant pairs the
        // expert's company code with that customer.
        message.setCompanyCode(customerCode);
        message.setParticipant(new StringPair(companyId, customerCode));
        message.setChatMsgId(ChatRoomMessage.buildClientId(now));

        AppContext.getContext();
        final Blocks.SimpleCompletion sendCompletion = new Blocks.SimpleCompletion(new SendMessageFailureBlock(this, message));

        // These checks use the ExpertCoreManager expert, which is a separate lookup from the
        // PersistenceStore default expert read above.
        final Expert defaultExpert = ExpertCoreManager.getInstance().getExpert();
        if (defaultExpert == null) {
            // Every failure uses Integer.MAX_VALUE with this class's tag name, and it reaches
            // SendMessageFailureBlock, which shows the dialog.
            sendCompletion.executeWithError(new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE, "ExpertIncomingChatMessageHandler", null, null), true);
            return;
        }

        final String defaultCompanyCode = defaultExpert.getCompanyCode();
        if (TextUtils.isEmpty(defaultCompanyCode)) {
            sendCompletion.executeWithError(new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE, "ExpertIncomingChatMessageHandler", null, null), true);
            return;
        }

        // The expert's customerCode is used as the chat room id.
        final String defaultChatRoomId = defaultExpert.customerCode;
        if (TextUtils.isEmpty(defaultChatRoomId)) {
            sendCompletion.executeWithError(new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE, "ExpertIncomingChatMessageHandler", null, null), true);
            return;
        }

        final ExpertNetworkManager api = (ExpertNetworkManager) ExpertCoreManager.getInstance().getNetworkManager();
        // The same adapter class handles both outcomes, so success and failure both end in
        // sendCompletion.
        final Blocks.Completion completion = new Blocks.Completion<>(new CompletionAdapter(sendCompletion), new CompletionAdapter(sendCompletion));
        api.sendChatRoomMessage(defaultCompanyCode, defaultChatRoomId, message, completion);
    }

    @Override
    public final String getTagName() {
        return "ExpertIncomingChatMessageHandler";
    }
}
