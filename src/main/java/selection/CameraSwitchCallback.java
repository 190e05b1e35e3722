package selection;

import com.dorvano.client.dependencies.webrtc.activities.LocationCallback;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcMeetingActivity;
import com.dorvano.video.CameraChangeListener;

import java.lang.ref.WeakReference;

import app.dispatch.Logger2;

/**
 * Hears the switch to the capture camera: once it is active, frames of it go to the frame
 * processing that hands its result to the given callback. A failed switch is logged with the
 * camera that was active before.
 */
public final class CameraSwitchCallback implements CameraChangeListener {
    public final WebRtcMeetingActivity source;
    public final WeakReference<WebRtcMeetingActivity> activityRef;
    public final int previousCamera;
    public final LocationCallback callback;

    public CameraSwitchCallback(WebRtcMeetingActivity source, WeakReference<WebRtcMeetingActivity> activityRef, int previousCamera, LocationCallback callback) {
        this.source = source;
        this.activityRef = activityRef;
        this.previousCamera = previousCamera;
        this.callback = callback;
    }

    @Override
    public void onCameraChanged(int cameraId, String error) {
        WebRtcMeetingActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (error != null) {
            Logger2.error(source, "Failed to switch to the capture camera. [previous = '" + previousCamera + "'; error = '" + error + "']");
            return;
        }
        WebRtcMeetingActivity.startFrameProcessing(activity, callback);
    }
}
