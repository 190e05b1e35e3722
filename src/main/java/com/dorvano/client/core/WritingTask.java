package com.dorvano.client.core;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.MessageType;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AppContext;
import com.dorvano.roots.BaseActivity;

import java.util.Locale;
import java.util.Objects;

import alerts.AlertConfig;
import dialogs.DialogButton;

/**
 * Builds what an incoming chat message shows: the alert's title, text and buttons, and the
 * actions behind them. The default company is the one the chat of the app is bound to; in expert
 * mode every company counts as the default.
 */
public final class WritingTask {
    public final NotificationHandler handler;
    public final ChatRoomMessage message;
    public final Company company;
    private final Context context;

    public WritingTask(NotificationHandler handler, ChatRoomMessage message, Company company) {
        this.handler = handler;
        this.message = message;
        this.company = company;
        this.context = AppContext.getContext();
    }

    /**
     * The direct operations build no alert and give null.
     */
    public static AlertConfig buildAlert(WritingTask task, WeakActivityBlock block) {
        if (block == WeakActivityBlock.DIRECT_OPERATION_OPEN_CHAT || block == WeakActivityBlock.DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG) {
            return null;
        }
        AlertConfig alert = new AlertConfig();
        alert.title = task.getAlertTitle();
        alert.message = task.getAlertMessage();
        alert.negativeButton = block == WeakActivityBlock.ALERT_DIALOG_SIMPLE ? null : new DialogButton(task.context.getString(R.string.general_cancel), null);
        DialogButton positive = task.getPositiveButton(block);
        alert.positiveButton = positive != null ? positive : task.getNeutralButton(block);
        return alert;
    }

    public final boolean isDefaultCompany() {
        if (PersistenceStore.isExpertModeActive()) {
            return true;
        }
        Company defaultCompany = PersistenceStore.getDefaultCompany();
        return Objects.equals(defaultCompany == null ? null : defaultCompany.code, company.code);
    }

    public final String getAlertTitle() {
        // setSenderName fills the field that getSenderAvatar reads: the sender's name.
        String sender = message.getSenderAvatar();
        if (isDefaultCompany()) {
            return sender;
        }
        // For another company the title has two lines: the company, then the sender.
        return String.format(Locale.US, "%s\n%s", company.name, sender);
    }

    /**
     * A translated text shows both languages, e.g. "(it) Ciao\n(en) Hello".
     */
    public final String getAlertMessage() {
        if (message.getType() == MessageType.IMAGE) {
            return context.getString(R.string.chat_message_alert_picture_text);
        }
        String text = message.getText();
        String translation = message.getTranslationText();
        if (translation == null) {
            return text;
        }
        return "(" + message.getTranslationFrom() + ") " + text + "\n(" + message.getTranslationTo() + ") " + translation;
    }

    private DialogButton getPositiveButton(WeakActivityBlock block) {
        switch (block) {
            case ALERT_DIALOG_WITH_OPEN_CHAT:
            case ALERT_DIALOG_WITH_CHANGE_COMPANY:
                // Smart glasses in focusable mode offer no reply.
                return AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE ? null
                        : new DialogButton(context.getString(R.string.general_reply), () -> openChat(block == WeakActivityBlock.ALERT_DIALOG_WITH_CHANGE_COMPANY));
            case ALERT_DIALOG_WITH_REPLY:
                return AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE ? null
                        : new DialogButton(context.getString(R.string.general_reply), this::reply);
            case ALERT_DIALOG_WITH_OPEN_FILE:
                return new DialogButton(context.getString(R.string.push_notification_button_open_url), this::openFile);
            case ALERT_DIALOG_WITH_OPEN_IMAGE:
                return new DialogButton(context.getString(R.string.chat_message_alert_picture_open), this::openChat);
            default:
                return null;
        }
    }

    private DialogButton getNeutralButton(WeakActivityBlock block) {
        switch (block) {
            case ALERT_DIALOG_SIMPLE:
                return new DialogButton(context.getString(R.string.general_ok), null);
            case ALERT_DIALOG_WITH_OPEN_CHAT:
            case ALERT_DIALOG_WITH_REPLY:
            case ALERT_DIALOG_WITH_CHANGE_COMPANY:
                return message.getType() == MessageType.IMAGE
                        ? new DialogButton(context.getString(R.string.chat_message_alert_picture_open), this::openChat)
                        : null;
            default:
                return null;
        }
    }

    /**
     * Makes the sender's company the default one first when asked, then opens the chat.
     */
    public final void openChat(boolean changeCompany) {
        if (changeCompany) {
            PersistenceStore.saveDefaultCompany(company);
            String name = company.name;
            String text = (name == null || name.isEmpty())
                    ? context.getString(R.string.chat_company_changed_no_name, company.code)
                    : context.getString(R.string.chat_company_changed, name);
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        openChat();
    }

    public final void openChat() {
        BaseActivity activity = runtime.Dialogs.currentActivity();
        if (activity instanceof CustomerActivity) {
            CustomerActivity customerActivity = (CustomerActivity) activity;
            customerActivity.runOnUiThread(customerActivity::presentChatFragment);
        }
    }

    private void reply() {
        runtime.Dialogs.presentReply(context, handler);
    }

    private void openFile() {
        if (message.getRange() != null) {
            AppDelegate.getInstance().openUrl(message.getRange().toString());
        }
    }

    /**
     * Hands the translated text to the assistance screen, which shows it and then finishes the
     * pending operation of the handler.
     */
    public final void showSpeechEnhancedDialog() {
        Intent intent = new Intent("TRANSLATION_RECEIVED_ACTION");
        intent.putExtra("TRANSLATION", message.getTranslationText());
        intent.putExtra("SOURCE_MESSAGE", message);
        intent.putExtra("TITLE", getAlertTitle());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
