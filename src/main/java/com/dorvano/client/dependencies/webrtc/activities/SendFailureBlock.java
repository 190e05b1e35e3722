package com.dorvano.client.dependencies.webrtc.activities;

import androidx.annotation.NonNull;

import com.dorvano.data.ChatMessage2;
import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Reports a failed send back to the activity on the UI thread.
 */
public final class SendFailureBlock implements Blocks.FailureBlock {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    /**
     * For kind 0, owner is an ExpertAssistanceActivity, first is the assistance id and second is
     * the attachment id of a picture that failed to download. Otherwise owner is the ChatMessage2, first a LogTagSupplier and second a WeakReference
     * to the activity.
     */
    public SendFailureBlock(Object owner, Object first, Object second, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public void i(@NonNull Throwable throwable) {
        switch (kind) {
            case 0: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) owner;
                String assistanceId = (String) first;
                String attachmentId = (String) second;
                // Failure handling is posted to the UI thread rather than run on the calling
                // thread.
                activity.runOnUiThread(new AssistanceTaskRunnable(activity, assistanceId, attachmentId, throwable));
                break;
            }
            default: {
                ChatMessage2 message = (ChatMessage2) owner;
                LogTagSupplier logger = (LogTagSupplier) first;
                WeakReference activityRef = (WeakReference) second;
                String messageText = message.getText();
                Logger2.logError(logger, String.format(Locale.US, "Failed to send message. [text = '%s']", messageText));
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) activityRef.get();
                // If the activity has been collected, the failure is only logged.
                if (activity != null) {
                    activity.runOnUiThread(new AssistanceTaskRunnable(6, message, activity, messageText));
                }
            }
        }
    }
}
