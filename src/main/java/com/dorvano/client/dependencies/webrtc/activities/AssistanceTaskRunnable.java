/*
 * Carries up to three untyped values and an integer type, so work for CallActivity,
 * ExpertAssistanceActivity, ArTrackingController and notification logging can be posted as a plain
 * Runnable. The typed constructors fix the type and place each argument in first, second or third.
 * The general constructor takes the type explicitly, and its second value can be any Cloneable,
 * such as a ChatRoomMessage, a float array or a ChatMessage2. run reads the slots back with the
 * casts that match the type, so a mismatched type and payload fails with ClassCastException.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;

import dialogs.DialogBuilder;
import dialogs.DialogButton;
import app.dispatch.Logger2;
import text.Strings2;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AssistanceTaskRunnable implements Runnable {

    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Used for types 0 and 4 and the default branch. LocationCallback type 9 builds a type-0
     * instance from the message, the activity and the intent's TITLE.
     */
    public AssistanceTaskRunnable(int type, Cloneable cloneable, Object first, Object third) {
        this.type = type;
        this.first = first;
        this.second = cloneable;
        this.third = third;
    }

    public AssistanceTaskRunnable(CallActivity callActivity, String message, ActivityIndicatorView activityIndicatorView) {
        this.type = 1;
        this.first = callActivity;
        this.third = message;
        this.second = activityIndicatorView;
    }

    public AssistanceTaskRunnable(List list, Map map, CallActivity callActivity) {
        this.type = 2;
        this.second = list;
        this.third = map;
        this.first = callActivity;
    }

    /**
     * The assistance ID goes in third and the attachment ID in second, the order that case 5 reads
     * them back in.
     */
    public AssistanceTaskRunnable(ExpertAssistanceActivity expertAssistanceActivity, String assistanceId, String attachmentId, Throwable throwable) {
        this.type = 5;
        this.first = expertAssistanceActivity;
        this.third = assistanceId;
        this.second = attachmentId;
    }

    /**
     * The body goes in first and the title in third, matching the reads in case 3.
     */
    public AssistanceTaskRunnable(String title, String body, Uri uri) {
        this.type = 3;
        this.third = title;
        this.first = body;
        this.second = uri;
    }

    @Override
    public final void run() {
        int type = this.type;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (type) {
            case 0: {
                CallActivity activity = (CallActivity) first;
                CallActivity.showChatMessage(activity, (ChatRoomMessage) second, (String) third);
                // The speech controller is marked not busy only after the chat message has been
                // shown.
                activity.speechController.setBusy(false);
                return;
            }
            case 1:
                CallActivity.showActivityMessage((CallActivity) first, (String) third, (ActivityIndicatorView) second);
                return;
            case 2: {
                List list = (List) second;
                Map map = (Map) third;
                CallActivity activity = (CallActivity) first;
                // Every listed permission must map to TRUE, and a missing entry counts as denied.
                // For example, the list [CAMERA, RECORD_AUDIO] with the map {CAMERA=true} stops at
                // RECORD_AUDIO, sets result 0 (RESULT_CANCELED) and finishes. An empty list goes
                // straight to onPermissionsGranted.
                for (String permission : (List<String>) list) {
                    Boolean bool = (Boolean) map.get(permission);
                    if (bool == null) {
                        bool = Boolean.FALSE;
                    }
                    if (!bool.booleanValue()) {
                        Logger2.warnFormat(activity, "%s: permission not granted.", new Object[]{permission});
                        Logger2.warn(activity, "Cancelling the activity.");
                        activity.setResult(0);
                        activity.finish();
                        return;
                    }
                }
                activity.onPermissionsGranted();
                return;
            }
            case 3: {
                String title = (String) third;
                String body = (String) first;
                Uri uri = (Uri) second;
                // A null uri is passed on as a null string instead of being converted.
                AppDelegate.getInstance().logNotificationReceived(title, body, uri != null ? uri.toString() : null);
                return;
            }
            case 4:
                ArTrackingController.applyPose((ArTrackingController) first, (float[]) second, (WebRtcMeetingActivity) third);
                return;
            case 5: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) first;
                String assistanceId = (String) third;
                String attachmentId = (String) second;
                // Logs both IDs with the error, then tells the user with a long toast.
                Logger2.error(activity, Strings2.concat("Failed to download assistance picture. [assistanceID = '", assistanceId, "'; attachmentID = '", attachmentId, "']"));
                Toast.makeText((Context) activity, R.string.assistance_image_download_failed, Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                ExpertAssistanceActivity expertAssistanceActivity = (ExpertAssistanceActivity) first;
                ChatMessage2 chatMessage2 = (ChatMessage2) second;
                Object[] formatArgs = {(String) third};
                // Cancel has no action. Retry carries a DeferredActionBlock of type 5 holding the
                // failed ChatMessage2, and third is the single argument for the localized failure
                // format string.
                DialogButton dialogButton = new DialogButton(expertAssistanceActivity.getString(R.string.general_cancel), null);
                DialogButton dialogButton2 = new DialogButton(expertAssistanceActivity.getString(R.string.general_retry), new DeferredActionBlock(expertAssistanceActivity, 5, chatMessage2));
                DialogBuilder.show(expertAssistanceActivity, expertAssistanceActivity.getString(R.string.general_error), String.format(Locale.getDefault(), expertAssistanceActivity.getString(R.string.operator_assistance_send_chat_message_failure), formatArgs), dialogButton2, dialogButton);
                return;
            }
        }
    }
}
