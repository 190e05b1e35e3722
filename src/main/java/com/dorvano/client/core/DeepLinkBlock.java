/*
 * A Block whose constructor chooses a mode, and b() branches on that mode. The untyped fields hold
 * different objects in each mode. Mode 0 posts an incoming chat message to the main thread for
 * CustomerIncomingChatHandler. Mode 1 logs a Deep Link default-company request that timed out and
 * then runs another DeepLinkBlock. Mode 2 saves a placeholder default company and sends
 * credentials when the flag is false, and then always runs its Runnable.
 */
package com.dorvano.client.core;

import com.dorvano.client.layout.activities.ActivityDispatchBlock;

import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.chat.requests.CustomerNetworkManager;
import text.Strings2;
import utils.BackgroundExecutor;

public final class DeepLinkBlock implements Blocks.Block {
    public final int mode;
    /**
     * Holds the handler in mode 0 and the log tag supplier in modes 1 and 2.
     */
    public final Object company;
    /**
     * In mode 0 this carries the flag given to onMessageReceived. In mode 1 it chooses "update" or
     * "set" in the log, and in mode 2, when true, it skips the placeholder and request.
     */
    public final boolean isDefaultCompany;
    /**
     * Holds the ChatRoomMessage in mode 0 and the company code string in modes 1 and 2.
     */
    public final Object companyCode;
    /**
     * Holds the Company in mode 0, the next DeepLinkBlock in mode 1 and the callback Runnable in
     * mode 2.
     */
    public final Object next;

    public DeepLinkBlock(final CustomerIncomingChatHandler incomingChatHandler, final ChatRoomMessage message, final boolean isDefaultCompany, final Company company) {
        this.mode = 0;
        this.company = incomingChatHandler;
        this.companyCode = message;
        this.isDefaultCompany = isDefaultCompany;
        this.next = company;
    }

    public DeepLinkBlock(final LogTagSupplier tagSupplier, final boolean isDefaultCompany, final String companyCode, final DeepLinkBlock next) {
        this.mode = 1;
        this.company = tagSupplier;
        this.isDefaultCompany = isDefaultCompany;
        this.companyCode = companyCode;
        this.next = next;
    }

    public DeepLinkBlock(final boolean isDefaultCompany, final LogTagSupplier tagSupplier, final String companyCode, final Runnable next) {
        this.mode = 2;
        this.isDefaultCompany = isDefaultCompany;
        this.company = tagSupplier;
        this.companyCode = companyCode;
        this.next = next;
    }

    @Override
    public final void b() {
        switch (this.mode) {
            case 0: {
                final CustomerIncomingChatHandler incomingChatHandler = (CustomerIncomingChatHandler) this.company;
                final ChatRoomMessage message = (ChatRoomMessage) this.companyCode;
                final Company company = (Company) this.next;

                BackgroundExecutor.runOnMain(new CustomerActivityTask(incomingChatHandler, company, message, incomingChatHandler.getLogTag(), this.isDefaultCompany));
                break;
            }
            case 1: {
                final LogTagSupplier tagSupplier = (LogTagSupplier) this.company;
                final String companyCode = (String) this.companyCode;
                final DeepLinkBlock next = (DeepLinkBlock) this.next;

                Logger2.error(tagSupplier, Strings2.concat("Failed to ", this.isDefaultCompany ? "update" : "set", " default company from Deep Link: request timed out. [companyCode = '", companyCode, "']"));
                // The next block runs even after the timeout, so the flow continues.
                next.b();
                break;
            }
            default: {
                final LogTagSupplier tagSupplier = (LogTagSupplier) this.company;
                final String companyCode = (String) this.companyCode;
                final Runnable callback = (Runnable) this.next;

                if (!this.isDefaultCompany) {
                    Logger2.info(tagSupplier, "Setting default company placeholder from Deep Link. [companyCode = '" + companyCode + "']");
                    // A Company holding only the code is saved before the request is sent.
                    PersistenceStore.saveDefaultCompany(new Company(companyCode));

                    final CustomerNetworkManager api = (CustomerNetworkManager) CustomerCoreManager.getInstance().getNetworkManager();
                    final Blocks.Completion completion = new Blocks.Completion<>((Blocks.SuccessBlock) new ActivityDispatchBlock(11));
                    api.sendCredentials(completion, companyCode, null);
                }

                // The callback runs whether or not the placeholder was saved.
                callback.run();
                break;
            }
        }
    }
}
