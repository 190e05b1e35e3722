/*
 * Runs one deferred action on one of several activity types, with taskId fixing both the cast of
 * target and the meaning of payload. Ids 0 to 2 bind translation settings to a presenter. Ids 3 to
 * 6 update shapes, the preview and chat on a CallActivity. Ids 7, 8 and 11 route ICE candidates, 9
 * updates connection quality and 10 shows the AR calibration hint. Any other id sets the expert
 * HUD preview thumbnail. A wrong pairing of id and object types fails with ClassCastException when
 * run, not when constructed.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.graphics.Bitmap;

import app.dispatch.Logger2;
import app.drawing.Shape;
import app.rtc.core.RtcClient;
import app.shapes.ShapeType;

import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.TranslationSettings;
import com.jackfelle.jfkit.data.Image;

import org.webrtc.IceCandidate;

public final class AssistanceTaskRunnable2 implements Runnable {

    public final int taskId;
    /**
     * An activity or controller whose class is fixed by taskId. In case 10 it is the
     * ArTrackingController, and the activity comes as payload.
     */
    public final Object target;
    /**
     * Cast per case. A null passes the casts but fails where it is dereferenced, as in the default
     * branch's getThumbnail call.
     */
    public final Object payload;

    public AssistanceTaskRunnable2(Object target, int taskId, Object payload) {
        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (taskId) {

            /* CustomerAssistanceActivity */
            case 0: {
                // Cases 0 to 2 differ only in activity class; each passes the settings to that
                // activity's presenter.
                CustomerAssistanceActivity activity = (CustomerAssistanceActivity) target;
                TranslationSettings settings = (TranslationSettings) payload;

                int defaultMode = CustomerAssistanceActivity.DEFAULT_MODE;
                activity.presenter.bindSettings(settings);
                break;
            }

            /* ExpertAsCustomerAssistanceActivity */
            case 1: {
                ExpertAsCustomerAssistanceActivity activity = (ExpertAsCustomerAssistanceActivity) target;
                TranslationSettings settings = (TranslationSettings) payload;

                int defaultMode = ExpertAsCustomerAssistanceActivity.DEFAULT_MODE;
                activity.presenter.bindSettings(settings);
                break;
            }

            /* ExpertAssistanceActivity */
            case 2: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) target;
                TranslationSettings settings = (TranslationSettings) payload;

                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                activity.presenter.bindSettings(settings);
                break;
            }

            /* CallActivity */
            case 3: {
                CallActivity.setShape((CallActivity) target, (Shape) payload);
                break;
            }

            /* CallActivity */
            case 4: {
                ((CallActivity) target).setShapeType((ShapeType) payload);
                break;
            }

            /* CallActivity */
            case 5: {
                ((CallActivity) target).showPreview((Bitmap) payload);
                break;
            }

            /* CallActivity */
            case 6: {
                CallActivity activity = (CallActivity) target;
                ChatRoomMessage roomMessage = (ChatRoomMessage) payload;
                activity.showChatMessage(roomMessage);
                break;
            }

            /* CallActivity */
            case 7: {
                CallActivity activity = (CallActivity) target;
                IceCandidate candidate = (IceCandidate) payload;

                RtcClient client;
                // The candidate is queued as a local candidate on the RtcClient. With no client it
                // is dropped without a log.
                if ((client = activity.getRtcClient()) != null) {
                    client.queueLocalIceCandidate(candidate);
                }
                break;
            }

            /* WebRtcMeetingActivity */
            case 8: {
                WebRtcMeetingActivity activity = (WebRtcMeetingActivity) target;
                IceCandidate candidate = (IceCandidate) payload;

                // The peer connection is fetched twice, once for the null check and once for the
                // add. With no connection the candidate is logged as an error and dropped.
                if(activity.getPeerConnection() == null) {
                    Logger2.error(activity, "Received ICE candidate for non-initialized peer connection.");
                } else {
                    activity.getPeerConnection().addIceCandidate(candidate);
                }
                break;
            }

            /* WebRtcMeetingActivity */
            case 9: {
                WebRtcMeetingActivity.updateFragmentQuality((WebRtcMeetingActivity) target, (ConnectionQuality) payload);
                break;
            }

            /* ArTrackingController */
            case 10: {
                // Here target and payload are reversed compared with the other cases: the
                // controller is the target and the activity is the argument.
                ArTrackingController.showCalibrationHint((ArTrackingController) target, (WebRtcMeetingActivity) payload);
                break;
            }

            /* ExpertAssistanceActivity */
            case 11: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) target;
                IceCandidate candidate = (IceCandidate) payload;

                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                // Same handling as case 8, for the expert activity.
                if(activity.getPeerConnection() == null) {
                    Logger2.error(activity, "Received ICE candidate for non-initialized peer connection.");
                } else {
                    activity.getPeerConnection().addIceCandidate(candidate);
                }
                break;
            }

            /* ExpertAssistanceActivity */
            default: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) target;
                Image image = (Image) payload;

                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                // Reached from AssistanceSuccessBlock with id 12. A missing fragment skips the
                // update, but the payload must be a non-null Image.
                ExpertAssistanceHudFragment fragment = activity.getVideoFragment();
                if(fragment != null) {
                    fragment.setPreviewBitmap(image.getThumbnail());
                }
            }
        }
    }
}
