package com.dorvano.client.core;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;

import alerts.AlertConfig;
import app.dispatch.LogTagSupplier;

/**
 * Decides, on the main thread, how an incoming chat message is presented, and shows the alert
 * when one is built.
 */
public final class RoomJoinBlock implements Runnable {
    public final NotificationHandler handler;
    public final Company company;
    public final ChatRoomMessage message;
    public final LogTagSupplier logTag;
    public final boolean pushed;

    public RoomJoinBlock(NotificationHandler handler, Company company, ChatRoomMessage message, LogTagSupplier logTag, boolean pushed) {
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
