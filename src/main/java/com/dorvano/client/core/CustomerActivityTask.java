package com.dorvano.client.core;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;

import alerts.AlertConfig;
import app.dispatch.LogTagSupplier;

/**
 * Presents a chat message that reached the customer's handler, on the UI thread.
 */
public final class CustomerActivityTask implements Runnable {
    public final CustomerIncomingChatHandler handler;
    public final Company company;
    public final ChatRoomMessage message;
    public final LogTagSupplier logTag;
    public final boolean pushed;

    public CustomerActivityTask(CustomerIncomingChatHandler handler, Company company, ChatRoomMessage message, LogTagSupplier logTag, boolean pushed) {
        this.handler = handler;
        this.company = company;
        this.message = message;
        this.logTag = logTag;
        this.pushed = pushed;
    }

    @Override
    public final void run() {
        AlertConfig alert = NotificationHandler.createAlert(handler, company, message, logTag, pushed);
        runtime.Dialogs.present(alert);
    }
}
