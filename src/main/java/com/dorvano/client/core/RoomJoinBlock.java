package com.dorvano.client.core;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.network.socket.SocketCommand;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import alerts.AlertConfig;
import app.chat.requests.CustomerNetworkManager;
import app.dispatch.LogTagSupplier;
import auth.SignUpResult;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three roles, one per constructor. The notification constructor decides, on the main thread, how
 * an incoming chat message is presented and shows the alert when one is built. The sign-up
 * constructor is the payload of a customer's email sign-up. The SMS constructor, run by the
 * customer network manager's executor, sends the SMS sign-up of a customer code and user name.
 */
public final class RoomJoinBlock implements Runnable, JsonEventCallback, Executor.ExecutorBlock {
    public final NotificationHandler handler;
    public final Company company;
    public final ChatRoomMessage message;
    public final LogTagSupplier logTag;
    public final boolean pushed;
    public final String email;
    public final String password;
    public final String firstName;
    public final String lastName;
    public final Blocks.Completion completion;

    public RoomJoinBlock(NotificationHandler handler, Company company, ChatRoomMessage message, LogTagSupplier logTag, boolean pushed) {
        this.handler = handler;
        this.company = company;
        this.message = message;
        this.logTag = logTag;
        this.pushed = pushed;
        this.email = null;
        this.password = null;
        this.firstName = null;
        this.lastName = null;
        this.completion = null;
    }

    public RoomJoinBlock(boolean marketing, String firstName, String email, String lastName, String password) {
        this.handler = null;
        this.company = null;
        this.message = null;
        this.logTag = null;
        this.pushed = marketing;
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.completion = null;
    }

    public RoomJoinBlock(String customerCode, String userName, boolean marketing, LogTagSupplier logTag, Blocks.Completion completion) {
        this.handler = null;
        this.company = null;
        this.message = null;
        this.logTag = logTag;
        this.pushed = marketing;
        this.email = userName;
        this.password = customerCode;
        this.firstName = null;
        this.lastName = null;
        this.completion = completion;
    }

    @Override
    public final void run() {
        AlertConfig alert = NotificationHandler.createAlert(handler, company, message, logTag, pushed);
        runtime.Dialogs.present(alert);
    }

    @Override
    public final void onEvent(String name, JSONObject json) throws JSONException {
        Locale locale = Locale.getDefault();
        json.put("country", locale.getCountry());
        json.put("language", locale.getLanguage());
        json.put("appid", "com.dorvano.client");
        json.put("marketing", this.pushed);
        if (this.completion != null) {
            // SMS sign-up: the customer code and the user name the SMS goes to.
            json.put("numeriqid", this.password);
            json.put("username", this.email);
            return;
        }
        json.put("email", this.email);
        json.put("password", this.password);
        json.putOpt("firstname", this.firstName);
        json.putOpt("lastname", this.lastName);
    }

    @Override
    public final void a_5(Object manager) {
        ((CustomerNetworkManager) manager).getSocketClient().sendOperation(SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SMS, this, SignUpResult.class, null, completion);
    }
}
