/*
 * Singleton that handles incoming chat messages on the customer side. While it is ready, each
 * message is handed on immediately. Otherwise the messages are held in a list and replayed in
 * arrival order on the background queue when setReady(true) is called, which onConnectedChanged
 * does on connect. onStatus turns non-blank text into a ChatMessage2 from the default company to
 * the default customer and saves it through ChatRoomsStore.
 */
package com.dorvano.client.core;

import android.text.TextUtils;

import com.dorvano.core.utilities.UserStatusListener;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.StringPair;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Lazy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dialog.IdBlock;

public final class CustomerIncomingChatHandler extends NotificationHandler implements UserStatusListener {
    private static final Lazy<CustomerIncomingChatHandler> instance = Lazy.newSynchronizedInstance(new IdBlock(19));

    /**
     * Holds messages received while the handler is not ready. Locking this list also guards ready.
     */
    private final List<Blocks.Block> pendingBlocks = new ArrayList<>();
    private boolean ready;

    public static CustomerIncomingChatHandler getInstance() {
        return CustomerIncomingChatHandler.instance.get();
    }

    @Override
    public final String getTagName() {
        return "CustomerIncomingChatMessageHandler";
    }

    public final void setReady(final boolean ready) {
        final List<Blocks.Block> pendingBlocks = this.pendingBlocks;

        // ready and the list change together under the list lock. This means onMessageReceived,
        // which checks ready under the same lock, cannot add a block after the flush and leave it
        // unsent.
        synchronized (pendingBlocks) {
            if (this.ready == ready) {
                return;
            } else {
                this.ready = ready;
            }

            // Going not-ready only flips the flag, and held messages wait for the next true.
            if (!ready) {
                return;
            }

            // The list is copied and then cleared, so the background operation replays a fixed
            // snapshot. MultiActionBlock mode 0 runs its blocks in list order.
            final ArrayList<Blocks.Block> list = new ArrayList<>(this.pendingBlocks);
            this.pendingBlocks.clear();
            OperationQueue.getBackgroundQueue().addOperation(new BlockOperation(new MultiActionBlock(0, list)), false);
        }
    }

    @Override
    public final void onConnectedChanged(final boolean connected) {
        this.setReady(connected);
    }

    @Override
    public final void onMessageReceived(final ChatRoomMessage message, final boolean shouldShowGroupChatDeepLink, final Company company) {
        final List<Blocks.Block> pendingBlocks = this.pendingBlocks;
        synchronized (pendingBlocks) {
            final DeepLinkBlock block = new DeepLinkBlock(this, message, shouldShowGroupChatDeepLink, company);
            if (this.ready) {
                // Runs on the calling thread inside the lock, but the block only posts its work to
                // the main thread.
                block.b();
            } else {
                this.pendingBlocks.add(block);
            }
        }
    }

    @Override
    public final void onStatus(final String string) {
        // string must be non-null. Text that is only whitespace is ignored.
        final String sanitized = string.trim();
        if (TextUtils.isEmpty(sanitized)) {
            return;
        }

        final Company defaultCompany = PersistenceStore.getDefaultCompany();
        if (defaultCompany == null) {
            return;
        }

        final String defaultCustomer;
        // In expert mode the customer code comes from the default expert. Otherwise it comes from
        // the stored default_customer value, and if neither exists nothing is saved.
        if (PersistenceStore.isExpertModeActive()) {
            final Expert defaultExpert = PersistenceStore.getDefaultExpert();
            defaultCustomer = (defaultExpert == null ? null : defaultExpert.customerCode);
        } else {
            defaultCustomer = PersistenceManager.getString("default_customer");
        }

        if (defaultCustomer == null) {
            return;
        }

        final String companyCode = defaultCompany.code;
        final ChatMessage2 message = ChatMessage2.createTextContent(sanitized);
        message.setParticipant(new StringPair(companyCode, defaultCustomer));

        final Date now = new Date();
        message.setDate(now);
        message.setCompanyCode(companyCode);
        // The message id is built from the same timestamp as the message date.
        message.setChatMsgId(ChatRoomMessage.buildClientId(now));

        ChatRoomsStore.saveMessageAsync(message, null);
    }
}
