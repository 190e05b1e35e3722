/*
 * Runs one deferred UI action chosen by type, reading the untyped context and data fields with the
 * casts that case needs. Which field holds which object differs by case: type 1 reads the future
 * from context and the activity from data, whereas types 7 to 11 read the model from data and the
 * ExpertActivity from context. Type 0 shows a session-start error dialog, type 1 binds the scanner
 * camera, and types 2 to 6 act on a CustomerActivity. Types 7 to 11 act on an ExpertActivity, and
 * any other value signs in through ExpertSignInActivity. The casts happen only in run, so a
 * mismatched field surfaces as a ClassCastException when the runnable runs, not when it is built.
 */
package com.dorvano.client.layout.activities;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;
import com.dorvano.network.errors.ErrorCode;

import com.dorvano.client.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.AddToListFunction;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomStatus;
import com.dorvano.data.ChatSession;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.ExpertRecord;
import com.dorvano.data.MessageType;
import com.dorvano.data.QueueLeaveInfo;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Runnable that performs one of several activity actions, selected by its type.
 */
public final class ActivityDispatchRunnable implements Runnable {

    /**
     * Holds an activity, future, message or model object depending on type; only run gives it a
     * concrete type.
     */
    public final Object context;
    public final Object data;
    /**
     * Selects the branch in run; values 0 to 11 have their own case, and every other value,
     * negative ones included, goes to the default sign-in branch.
     */
    public final int type;

    /**
     * Typed entry point that stores the ExpertActivity in context, the field that cases 0 and 7 to
     * 11 cast to ExpertActivity.
     */
    public ActivityDispatchRunnable(ExpertActivity context, Object data, int type) {
        this.type = type;
        this.context = context;
        this.data = data;
    }

    /**
     * Generic entry point with the argument order data, type, context, unlike the first
     * constructor; callers must place each object in the field its case reads.
     */
    public ActivityDispatchRunnable(Object data, int type, Object context) {
        this.type = type;
        this.data = data;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                com.jackfelle.jfkit.data.Error error = (com.jackfelle.jfkit.data.Error) data;
                Context activity = (ExpertActivity) context;
                int number = ExpertActivity.RESULT_NONE;
                // The result of ErrorCode.get is checked for null; for an unrecognised code, or
                // for any ordinal not listed below such as 2, message stays null and the dialog is
                // built with a title and no message text.
                ErrorCode reason = ErrorCode.get(error.getCode());
                String message = null;
                if (reason != null) {
                    // Matched by ErrorCode ordinal.
                    switch (reason.ordinal()) {
                        // These case numbers follow the declaration order of ErrorCode, so
                        // reordering its constants changes which message appears.
                        case 1:
                            message = activity.getString(R.string.error_acd_start_session_failure_reason_denied);
                            break;
                        case 3:
                            message = activity.getString(R.string.error_acd_start_session_failure_reason_user_banned);
                            break;
                        case 4:
                            message = activity.getString(R.string.error_acd_start_session_failure_reason_user_busy);
                            break;
                        case 8:
                            message = activity.getString(R.string.error_acd_start_session_failure_reason_no_user);
                            break;
                        case 9:
                            message = activity.getString(R.string.error_acd_start_session_failure_reason_nolicense);
                            break;
                        default:
                            break;
                    }
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(R.string.error_acd_start_session_description);
                builder.setMessage(message);
                // The OK button has no listener, so pressing it only dismisses the dialog.
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
                break;
            }
            case 1: {
                ListenableFuture future = (ListenableFuture) context;
                ScannerActivity activity = (ScannerActivity) data;
                ScannerActivity.bindCamera(activity, future);
                break;
            }
            case 2: {
                String message = (String) context;
                CustomerActivity activity = (CustomerActivity) data;
                int number = CustomerActivity.NONE;
                activity.showMessage(null, message);
                break;
            }
            case 3: {
                Customer customer = (Customer) context;
                Reference<?> reference = (WeakReference<?>) data;
                int number = CustomerActivity.NONE;
                // The activity is reachable only through a WeakReference; if it has already been
                // collected, get yields null and the customer is not connected.
                CustomerActivity activity = (CustomerActivity) reference.get();
                if (activity != null) {
                    activity.connectWhenReady(customer);
                }
                break;
            }
            case 4: {
                QueueLeaveInfo info = (QueueLeaveInfo) context;
                CustomerActivity activity = (CustomerActivity) data;
                CustomerActivity.showQueueLeaveDialog(activity, info);
                break;
            }
            case 5: {
                AssistanceStarted session = (AssistanceStarted) context;
                CustomerActivity activity = (CustomerActivity) data;
                CustomerActivity.launchAssistance(activity, session);
                break;
            }
            case 6: {
                CustomerActivity activity = (CustomerActivity) data;
                QueueOwner item = (QueueOwner) context;
                // The same QueueOwner is stored as the pending session before requestAssistance is
                // called with it.
                CustomerActivity.setPendingSession(activity, item);
                activity.requestAssistance(item);
                break;
            }
            case 7: {
                ChatRoomStatus status = (ChatRoomStatus) data;
                ExpertActivity activity = (ExpertActivity) context;
                ExpertActivity.updateUsersBadge(activity, status);
                break;
            }
            case 8: {
                ChatSession session = (ChatSession) data;
                ExpertActivity activity = (ExpertActivity) context;
                int number = ExpertActivity.RESULT_NONE;
                ExpertChatRoomFragment fragment = activity.tabFragments().chatRoom.get();
                fragment.setSession(session);
                FragmentStackController stack = activity.fragmentStack;
                // If the chat room fragment is already in the stack, the stack is popped back to
                // it; otherwise it is pushed, and on both paths setSession has already run.
                if (stack.containsFragment(fragment)) {
                    stack.popUntil(fragment, false);
                } else {
                    stack.pushFragment(fragment);
                }
                break;
            }
            case 9: {
                ExpertRecord expert = (ExpertRecord) data;
                ExpertActivity activity = (ExpertActivity) context;
                ExpertActivity.updateChatRoomStatus(activity, expert);
                break;
            }
            case 10: {
                ChatRoomMessage message = (ChatRoomMessage) data;
                ExpertActivity activity = (ExpertActivity) context;
                int number = ExpertActivity.RESULT_NONE;
                // Unlike case 8, the fragment comes from a(), and a null result means the message
                // is silently dropped.
                ChatRoomFragment fragment = activity.tabFragments().chatRoom.a();
                if (fragment != null) {
                    int number2 = ExpertActivity.RESULT_NONE;
                    // A WRITING message goes only to startWriting; any other type first calls
                    // cancelWriting with the sender avatar and then adds the message through
                    // AddToListFunction with the argument 2.
                    if (message.getType() == MessageType.WRITING) {
                        fragment.startWriting(message);
                    } else {
                        fragment.cancelWriting(message.getSenderAvatar());
                        fragment.updateMessages(new AddToListFunction(message, 2));
                    }
                }
                break;
            }
            case 11: {
                ExpertCoreManager manager = (ExpertCoreManager) data;
                ExpertActivity activity = (ExpertActivity) context;
                // Recounts unread items over the manager's current chat channels on each run, so
                // the badge reflects the channels at that moment.
                activity.updateBadgeCount(ExpertActivity.countUnread(manager.getChatChannels()));
                break;
            }
            default: {
                Expert expert = (Expert) context;
                ExpertSignInActivity activity = (ExpertSignInActivity) data;
                ExpertSignInActivity.proceedLoginOnce(activity, expert);
                break;
            }
        }
    }
}
