/*
 * Decides how an incoming chat message is presented, based on the activity and fragment on screen
 * and on whether the message's company is the user's default one. onMessageReceived does not
 * present anything itself: it passes the message, company, log tag and pushed flag to a
 * RoomJoinBlock posted through Dialogs. createAlert is static and takes the handler as self. It
 * sorts the current activity into a TransferResult and picks a WeakActivityBlock. It then either
 * builds an AlertConfig through runOperation or queues an asynchronous operation through
 * runDirectOperation. The handlingPush flag, set by markPushHandled, carries state from one call
 * to the next. pendingOperation holds an operation that cancelPendingOperation can stop.
 */
package com.dorvano.client.core;

import androidx.fragment.app.Fragment;

import com.dorvano.client.application.AppConstantsProvider;
import com.dorvano.client.application.ViewMode;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.client.layout.activities.BaseDrawerActivity;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.MessageType;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AudioComponent;
import com.dorvano.roots.BaseActivity;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Hook;

import alerts.AlertConfig;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import runtime.Dialogs;

import java.util.Objects;
import java.util.Optional;

public abstract class NotificationHandler extends AudioComponent {

    /**
     * Set by markPushHandled. It is read and reset to false only in the CONTEXT_HOME branch of
     * createAlert, so one mark affects at most one home-screen message.
     */
    private boolean handlingPush;

    /**
     * Package-visible. In this class only cancelPendingOperation uses it, stopping the stored
     * operation and then clearing the reference.
     */
    AsynchronousBlockOperation pendingOperation;

    /**
     * Returns null when no activity is presenting, when a direct operation handles the message,
     * and when a branch only logs. pushed says the message arrived as a notification; it changes
     * the result only in the home context, and only when handlingPush is also set.
     */
    public static AlertConfig createAlert(NotificationHandler self, Company company, ChatRoomMessage message, LogTagSupplier logTag, boolean pushed) {
        BaseActivity presentActivity = Dialogs.currentActivity();
        // With no presenting activity nothing can be shown, so this returns before any persistence
        // lookups.
        if (presentActivity == null)
            return null;

        AlertConfig alert = null;
        String companyCode = company.code;
        // True for every company in expert mode. Otherwise it is true only when the stored default
        // company's code equals this company's code; a missing stored company maps to null, which
        // matches only a null code. Example: not expert, default code "A", message company "B"
        // gives false.
        boolean defaultCompany = PersistenceStore.isExpertModeActive() || Objects.equals(Optional.ofNullable(PersistenceStore.getDefaultCompany()).map(storedCompany -> storedCompany.code).orElse(null), companyCode);

        // Where the message arrives decides how it is presented.
        android.app.Activity currentActivity = Dialogs.currentActivity();
        TransferResult result;
        if (currentActivity == null) {
            result = TransferResult.NO_CONTEXT;
        } else if (currentActivity instanceof CallActivity) {
            result = TransferResult.CONTEXT_ASSISTANCE;
        } else if (!(currentActivity instanceof CustomerActivity) && !(currentActivity instanceof ExpertActivity)) {
            result = TransferResult.CONTEXT_OTHER;
        } else {
            // The cast relies on CustomerActivity and ExpertActivity, the only types reaching this
            // branch, both being BaseDrawerActivity subclasses.
            Fragment fragment = ((BaseDrawerActivity) currentActivity).fragmentStack.getTopFragment();
            // An empty fragment stack falls back to NO_CONTEXT, so the message is only logged. A
            // chat-room fragment on top gives CONTEXT_CHAT and any other fragment gives
            // CONTEXT_HOME.
            result = fragment == null ? TransferResult.NO_CONTEXT : fragment instanceof CustomerChatRoomFragment ? TransferResult.CONTEXT_CHAT : TransferResult.CONTEXT_HOME;
        }

        switch (result) {
            case NO_CONTEXT:
                Logger2.error(logTag, "annot manage message with no presenting activity ");
                break;
            case CONTEXT_ASSISTANCE:
                // During a call the checks run in order and the first match wins. An image opens
                // as an image, then a message with a range opens as a file, then one with
                // translation text gets a direct dialog and no alert. Anything else gets a reply
                // box only for the default company.
                if (message.getType() == MessageType.IMAGE) {
                    alert = self.runOperation(message, company, WeakActivityBlock.ALERT_DIALOG_WITH_OPEN_IMAGE);
                } else if (message.getRange() != null) {
                    alert = self.runOperation(message, company, WeakActivityBlock.ALERT_DIALOG_WITH_OPEN_FILE);
                } else if (message.getTranslationText() != null) {
                    self.runDirectOperation(message, company, WeakActivityBlock.DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG);
                } else {
                    WeakActivityBlock blockType = defaultCompany ? WeakActivityBlock.ALERT_DIALOG_WITH_REPLY : WeakActivityBlock.ALERT_DIALOG_SIMPLE;
                    alert = self.runOperation(message, company, blockType);
                }
                break;

            case CONTEXT_CHAT:
                // The open chat belongs to the default company, so no alert is needed; a message
                // from another company offers to switch.
                if (defaultCompany) {
                    Logger2.info(logTag, "Already in chat - skipping alert");
                } else {
                    Logger2.info(logTag, "Received in chat - Changing company");
                    alert = self.runOperation(message, company, WeakActivityBlock.ALERT_DIALOG_WITH_CHANGE_COMPANY);
                }
                break;

            case CONTEXT_HOME: {
                // Read and cleared at once, so a mark from markPushHandled is used up by the next
                // home-screen message whichever branch follows.
                boolean wasHandledFromPush = self.handlingPush;
                self.handlingPush = false;
                Logger2.info(logTag,  "Sent as notification: " + pushed + "; Handling push notification: " + wasHandledFromPush);
                if (!PersistenceStore.isExpertModeActive()) {
                    // The returned constants are not needed here.
                    AppConstantsProvider.getInstance();
                }

                // Applies only when the message came as a push and a push was marked handled. The
                // default company then opens the chat directly with no alert, and another company
                // still asks to change.
                if (wasHandledFromPush && pushed) {
                    if (defaultCompany) {
                        Logger2.info(logTag, "Notification on default company - forcing open chat");
                        self.runDirectOperation(message, company, WeakActivityBlock.DIRECT_OPERATION_OPEN_CHAT);
                    } else {
                        Logger2.info(logTag, "normal on other company - asking for chat ");
                        alert = self.runOperation(message, company, WeakActivityBlock.ALERT_DIALOG_WITH_CHANGE_COMPANY);
                    }
                    break;
                }

                // Normal arrival: experts reply in place, customers are asked to open the chat,
                // and other companies get a change-company prompt. Example: customer, default
                // company, no push mark leads to ALERT_DIALOG_WITH_OPEN_CHAT.
                if (defaultCompany) {
                    if (PersistenceStore.isExpertModeActive()) {
                        Logger2.info(logTag, "normal on default company - reply in-place ");
                        alert = self.runOperation(message, company, WeakActivityBlock.ALERT_DIALOG_WITH_REPLY);
                    } else {
                        Logger2.info(logTag, "normal on default company - asking for chat ");
                        alert = self.runOperation(message, company, WeakActivityBlock.ALERT_DIALOG_WITH_OPEN_CHAT);
                    }
                } else {
                    Logger2.info(logTag, "normal on other company - asking for chat ");
                    alert = self.runOperation(message, company, WeakActivityBlock.ALERT_DIALOG_WITH_CHANGE_COMPANY);
                }
                break;
            }

            case CONTEXT_OTHER:
                if (!PersistenceStore.isExpertModeActive()) {
                    AppConstantsProvider.getInstance();
                }
                Logger2.info(logTag, "other activity - normal on default company - asking for chat ");
                // Same choice as the home case for customers, but with no push check and no
                // reply-in-place option.
                if (defaultCompany) {
                    alert = self.runOperation(message, company, WeakActivityBlock.ALERT_DIALOG_WITH_OPEN_CHAT);
                } else {
                    alert = self.runOperation(message, company, WeakActivityBlock.ALERT_DIALOG_WITH_CHANGE_COMPANY);
                }
                break;
        }

        // Only a built alert triggers the follow-up: a MultiActionBlock with action 1 wrapping the
        // message is queued through Dialogs. Direct operations and log-only paths return null and
        // skip it.
        if (alert != null) {
            AppConstantsProvider.getInstance();
            if (ViewMode.DEFAULT != ViewMode.WEB) {
                BlockOperation operation = new BlockOperation(new MultiActionBlock(1, message));
                operation.setQueuePriority(Dialogs.executor);
                Dialogs.enqueue(operation);
            }
        }

        return alert;
    }

    /**
     * Must run before createAlert handles the message so the home branch sees the flag.
     */
    public final void markPushHandled() {
        handlingPush = true;
    }

    public abstract void onStatus(String action);

    /**
     * Does nothing when no operation is stored. Otherwise it calls f() on the operation and drops
     * the reference, so a repeated call is a no-op.
     */
    public final void cancelPendingOperation() {
        Operation operation = pendingOperation;
        if (operation == null)
            return;

        operation.f();
        pendingOperation = null;
    }

    /**
     * Only the two DIRECT_OPERATION blocks queue anything: opening the chat passes 1 to
     * DirectOperationTask and the speech dialog passes 0. Any other block returns without queuing.
     * The task and the completion block, a MultiActionBlock with action 2, both receive the same
     * hook.
     */
    public final void runDirectOperation(ChatRoomMessage message, Company company, WeakActivityBlock block) {
        WritingTask task = new WritingTask(this, message, company);
        Hook operationHook = new Hook<>();

        AsynchronousBlockOperation operation = null;
        switch (block) {
            case DIRECT_OPERATION_OPEN_CHAT:
                AppConstantsProvider.getInstance();
                operation = new AsynchronousBlockOperation(new DirectOperationTask(task, operationHook, 1));
                break;
            case DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG:
                operation = new AsynchronousBlockOperation(new DirectOperationTask(task, operationHook, 0));
                break;
        }
        if (operation == null)
            return;

        operation.setQueuePriority(Dialogs.executor);
        operation.setCompletion(new MultiActionBlock(2, operationHook));

        // Filled before Dialogs.enqueue, so the hook already holds the operation by the time it is
        // queued.
        operationHook.set(operation);
        Dialogs.enqueue(operation);
    }

    /**
     * Builds the alert synchronously through WritingTask.buildAlert and queues nothing, unlike
     * runDirectOperation.
     */
    public final AlertConfig runOperation(ChatRoomMessage message, Company company, WeakActivityBlock block) {
        WritingTask task = new WritingTask(this, message, company);
        return WritingTask.buildAlert(task, block);
    }

    public void onMessageReceived(ChatRoomMessage message, boolean pushed, Company company) {
        LogTagSupplier logTag = getLogTag();

        // The log tag is captured now, and createAlert's arguments (company, message, tag, pushed)
        // travel inside the posted block.
        Dialogs.postRunnable(new RoomJoinBlock(this, company, message, logTag, pushed));
    }

}
