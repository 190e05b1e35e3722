/*
 * Holds two unrelated jobs in one class, chosen by which constructor built it: type 0 from the
 * first and type 1 from the second. The second constructor stores a persist task, an executor, a
 * message and an order id in fields named for the first use, so timer, service, callback and
 * companyCode must be read according to type. Type 0 wraps the timer in a DeferredAction for
 * BackgroundExecutor, logs the failure and calls the Deep Link callback. Type 1 calls the persist
 * task and then submits an ActionBlock to the given executor.
 */
package com.dorvano.client.layout.activities;

import android.os.CountDownTimer;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import text.Strings2;
import app.chat.requests.StringPersistTask;
import utils.BackgroundExecutor;

import com.dorvano.client.core.DeepLinkBlock;
import com.dorvano.data.ChatMessage2;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Locale;

/**
 * Block that either reports a failed default company request from a Deep Link, or runs a persist
 * task and then schedules a follow-up action on the given executor.
 */
public final class DeepLinkCompanyBlock implements Blocks.Block {

    public final Object callback;
    public final String companyCode;
    public final Object service;
    public final Object timer;
    /**
     * Type 0 uses it to choose "update" or "set" in the log line; type 1 passes the isCustomer
     * value on to ActionBlock.
     */
    public final boolean isUpdate;
    public final int type;

    public DeepLinkCompanyBlock(CountDownTimer timer, LogTagSupplier service, boolean isUpdate,
                                String companyCode, Throwable cause, DeepLinkBlock callback) {
        this.type = 0;
        this.timer = timer;
        this.service = service;
        this.isUpdate = isUpdate;
        this.companyCode = companyCode;
        this.callback = callback;
    }

    public DeepLinkCompanyBlock(StringPersistTask task, Executor executor, ChatMessage2 message,
                                String orderId, boolean isCustomer) {
        this.type = 1;
        this.timer = task;
        this.service = executor;
        this.callback = message;
        this.companyCode = orderId;
        this.isUpdate = isCustomer;
    }

    @Override
    public final void b() {
        switch (type) {
            case 0: {
                CountDownTimer timer = (CountDownTimer) this.timer;
                LogTagSupplier service = (LogTagSupplier) this.service;
                DeepLinkBlock callback = (DeepLinkBlock) this.callback;
                BackgroundExecutor.execute(new DeferredAction(1, timer));
                Locale locale = Locale.US;
                // For isUpdate false and companyCode ABC, the logged text is: Failed to set
                // default company from Deep Link: request failed. [companyCode = 'ABC'].
                final String type = isUpdate ? "update" : "set";
                final String message = Strings2.concat("Failed to ", type, " default company from " +
                        "Deep Link: request failed. [companyCode = '", companyCode, "']");
                Logger2.error(service, message);
                callback.b();
                break;
            }
            default: {
                final StringPersistTask persistTask = (StringPersistTask) this.timer;
                final Executor executor = (Executor) this.service;
                final ChatMessage2 chatMessage2 = (ChatMessage2) this.callback;
                // persistTask.b is called on the current thread before the ActionBlock is handed
                // to the executor, with null as the second argument.
                persistTask.b();
                ActionBlock block = new ActionBlock(chatMessage2, companyCode, isUpdate);
                executor.execute(block, null);
                break;
            }
        }
    }
}
