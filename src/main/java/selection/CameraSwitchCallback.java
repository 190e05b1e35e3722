package selection;

import com.dorvano.client.dependencies.webrtc.activities.LocationCallback;
import com.dorvano.client.dependencies.webrtc.activities.ScannerStartBlock;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcMeetingActivity;
import com.dorvano.video.CameraChangeListener;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * Hears the switch to the capture camera: the scanner starts on it (ScannerStartBlock), whose
 * frames go to the frame processing that hands its result to the given callback. A failed switch
 * is logged there with the camera asked for.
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
        Utilities.q(activityRef, new ScannerStartBlock(source, previousCamera, cameraId, error, callback));
    }
}
