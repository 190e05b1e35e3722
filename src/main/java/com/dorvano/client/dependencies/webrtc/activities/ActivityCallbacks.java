/*
 * Callbacks for several interfaces that forward to an activity held only through a WeakReference,
 * so a pending callback does not keep the activity alive. Each entry point reads selector on its
 * own and casts the referenced object to CallActivity, WebRtcMeetingActivity or
 * ExpertAssistanceActivity to suit that selector; a mismatch throws ClassCastException. Once the
 * activity has been collected, most branches do nothing. The exception is onBlockResult, which
 * then runs the completion itself. The timer entry point g ignores selector.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.persistence.ImportedPicture;
import com.dorvano.video.VideoListener;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import app.dialog.IdBlock;
import app.dispatch.Logger2;
import app.rtc.core.BlockCallback;

import java.lang.ref.WeakReference;

/**
 * Callbacks that forward to a weakly held activity; {@code selector} picks the handler.
 */
public final class ActivityCallbacks implements VideoListener, Blocks.CompletionBlock, Blocks.SuccessBlock, Timers.OnFinishBlock, Blocks.BlockWithObject, BlockCallback {
    /**
     * Each callback method decodes this value separately, so the same number can mean different
     * things in d, a_5 and onBlockResult; an unmatched value takes that method's default branch.
     */
    public final int selector;
    /**
     * A raw reference; each branch casts what get returns to the activity type it expects.
     */
    public final WeakReference activityRef;

    public ActivityCallbacks(WeakReference activityRef, int selector) {
        this.selector = selector;
        this.activityRef = activityRef;
    }

    @Override
    public void d(boolean success, Object object, Throwable error) {
        switch (selector) {
            case 1: {
                // Selectors 1 and 3 pass the weak reference itself, not a resolved activity, to
                // static CallActivity helpers.
                CallActivity.handleStringResult(activityRef, (String) object);
                break;
            }
            case 3: {
                CallActivity.handleTextResult(activityRef, (String) object);
                break;
            }
            case 4: {
                ImportedPicture picture = (ImportedPicture) object;
                CallActivity activity = (CallActivity) activityRef.get();
                if (activity != null) {
                    // Only a successful import with a non-null picture is uploaded; a failure or a
                    // null picture posts ActivityActionRunnable2 action 12 to the UI thread and
                    // logs an error.
                    if (success && picture != null) {
                        Bitmap bitmap = picture.getBitmap();
                        WeakReference<CallActivity> activityRef = new WeakReference<>(activity);
                        // DispatchCallback kind 1 encodes the bitmap to JPEG bytes on request, and
                        // LocationCallback kind 6 keeps the bitmap for the completion.
                        activity.uploadPicture(new DispatchCallback(1, bitmap), new Blocks.Completion<>((Blocks.CompletionBlock) new LocationCallback(activityRef, 6, bitmap)));
                    } else {
                        activity.runOnUiThread(new ActivityActionRunnable2(activity, 12));
                        Logger2.logError(activity, "Failed to import photo from gallery for photo sharing.");
                    }
                }
                break;
            }
            default: {
                // Every other selector, 0 and 2 included, treats the result object as a String.
                CallActivity.handleCompletion(activityRef, success, (String) object);
            }
        }
    }

    @Override
    public void a_5(@NonNull Object parameter) {
        WeakReference activityRef = this.activityRef;
        switch (this.selector) {
            // Selectors 7 and 9 send the message through WebRtcMeetingActivity, while 12 and the
            // default send it through ExpertAssistanceActivity.
            case 7: {
                AssistanceOutgoingMessage message = (AssistanceOutgoingMessage) parameter;
                WebRtcMeetingActivity activity = (WebRtcMeetingActivity) activityRef.get();
                if (activity != null) {
                    activity.sendOutgoingMessage(message);
                }
                break;
            }
            case 2: {
                CallActivity.handleImageResult(activityRef, (Image) parameter);
                break;
            }
            case 9: {
                AssistanceOutgoingMessage message = (AssistanceOutgoingMessage) parameter;
                WebRtcMeetingActivity activity = (WebRtcMeetingActivity) activityRef.get();
                if (activity != null) {
                    activity.sendOutgoingMessage(message);
                }
                break;
            }
            case 11: {
                Location location = (Location) parameter;
                // DispatchCallback kind 4 is the branch that turns a Location into a "position"
                // message.
                Utilities.q(activityRef, new DispatchCallback(4, location));
                break;
            }
            case 12: {
                AssistanceOutgoingMessage message = (AssistanceOutgoingMessage) parameter;
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) activityRef.get();
                if (activity != null) {
                    activity.sendOutgoingMessage(message);
                }
                break;
            }
            default: {
                AssistanceOutgoingMessage message = (AssistanceOutgoingMessage) parameter;
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) activityRef.get();
                if (activity != null) {
                    activity.sendOutgoingMessage(message);
                }
            }
        }
    }

    @Override
    public void g(CountDownTimer timer) {
        CallActivity activity = (CallActivity) activityRef.get();
        // The resolved activity, which may be null once collected, is passed to ifLet with
        // IdBlock(21), whatever the selector.
        Utilities.ifLet(activity, new IdBlock(21), null);
    }

    @Override
    public void onBlockResult(boolean changed, Blocks.Block completion) {
        WeakReference activityRef = this.activityRef;
        switch (selector) {
            case 13: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) activityRef.get();
                if (activity != null) {
                    activity.handleBlockResult(changed, completion);
                } else {
                    // When the activity is gone, the completion is run here directly, so it is
                    // still called.
                    completion.b();
                }
                break;
            }
            // Selectors 8 and 10 go to WebRtcMeetingActivity; 13 and every other value go to
            // ExpertAssistanceActivity.
            case 8: {
                WebRtcMeetingActivity meetingActivity = (WebRtcMeetingActivity) activityRef.get();
                if (meetingActivity != null) {
                    meetingActivity.handleBlockResult(changed, completion);
                } else {
                    completion.b();
                }
                break;
            }
            case 10: {
                WebRtcMeetingActivity meetingActivity = (WebRtcMeetingActivity) activityRef.get();
                if (meetingActivity != null) {
                    meetingActivity.handleBlockResult(changed, completion);
                } else {
                    completion.b();
                }
                break;
            }
            default: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) activityRef.get();
                if (activity != null) {
                    activity.handleBlockResult(changed, completion);
                } else {
                    completion.b();
                }
            }
        }
    }
}
