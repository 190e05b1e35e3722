/*
 * Runs AR input through ARCore by native calls. resume asks ArCoreApk to install ARCore if needed,
 * then starts the native session and the video source, or records why it could not in
 * sessionError, which the next setActiveCamera passes to its listener. createTracker stores an
 * ArListener, which must be an ArTrackingController, and returns a tracker whose methods reach the
 * backend's private state through the static helpers. The onTracking methods have no Java caller
 * in this class; each returns at once while no tracker exists, so stopTracking, which clears the
 * tracker and listener, silences them.
 */
package com.dorvano.video.backend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;

import com.dorvano.client.dependencies.webrtc.activities.ArTrackingController;
import com.dorvano.video.ArListener;
import com.dorvano.video.CameraChangeListener;
import com.dorvano.video.InputBackend;
import com.dorvano.video.InputManager;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;

@SuppressWarnings({"JniMissingFunction", "WeakerAccess"})
public class ARCoreBackend extends InputBackend {
  private static final String LOGTAG = "ARCoreBackend";

  // Non-null from createTracker until the tracker's stopTracking; every onTracking callback checks
  // it first.
  private InputBackendTracker tracker = null;

  // installRequested stays false until requestInstall returns INSTALL_REQUESTED, and init resets
  // it, so the install prompt is offered only on the first resume after init.
  private boolean backendActive = false, installRequested;

  private native void nativeStart(Context context);
  private native void nativeStop();

  private native void nativeImmersePoint(final float x, final float y,
    final InputBackendTracker.PointImmersionListener listener);

  // Index of the active camera.
  private int activeCamera = -1;
  // Notified once the active camera has been set.
  private CameraChangeListener cameraChangeListener = null;

  // One-shot: the listener is cleared after its call, so a second call without a new
  // setActiveCamera does nothing.
  private void cameraNotifyCallback(final String msg) {
    if (cameraChangeListener == null) {
      return;
    }
    cameraChangeListener.onCameraChanged(activeCamera, msg);
    cameraChangeListener = null;
  }

  private boolean trackingStarted = false;
  private ArListener arListener = null;
  // Why the last resume started no session, reported to the next camera request; null once it did.
  private String sessionError = null;


  // Only this callback sets trackingStarted, which lets onTrackingUpdate pass real poses.
  private void onTrackingStarted() {
    if (tracker == null) {
      return;
    }
    trackingStarted = true;
    ((ArTrackingController) arListener).markReady();
    Log.d(LOGTAG,"onTrackingStarted()");
  }

  private void onTrackingStopped() {
    if (tracker == null) {
      return;
    }
    trackingStarted = false;
    ((ArTrackingController) arListener).updatePose(null, null);
    ((ArTrackingController) arListener).updatePose(null, null);
    Log.d(LOGTAG,"onTrackingStopped()");
  }

  private void onTrackingUpdate(final float[] trackingPose) {
    if (tracker == null) {
      return;
    }
    // Until tracking has started, each update sends a null pose and matrix instead of the native
    // pose.
    if (!trackingStarted) {
      ((ArTrackingController) arListener).updatePose(null, null);
    } else {
      final float[] projectionMatrix = InputManager.getDisplayProjectionMatrix();
      InputManager.getDisplayWidth();
      InputManager.getDisplayHeight();
      ((ArTrackingController) arListener).updatePose(trackingPose, projectionMatrix);
    }
  }

  public void init() {
    installRequested = false;
    Display display = activity.get().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getRealSize(size);
  }

  public void resume() {
    backendActive = true;
    // requestInstall may prompt for the install only until it has; on the resume after the
    // prompt it reports whether the user installed ARCore or declined.
    String errorMessage = null;
    Exception e = null;
    try {
      // On INSTALL_REQUESTED this returns before touching sessionError or the video source, so a
      // camera request then still sees the previous resume's result.
      switch (ArCoreApk.getInstance().requestInstall(activity.get(), !installRequested)) {
        case INSTALL_REQUESTED:
          installRequested = true;
          return;
        case INSTALLED:
          break;
      }
      nativeStart(activity.get());
    } catch (UnavailableUserDeclinedInstallationException unavailableUserDeclinedInstallationException) {
      errorMessage = "Please install ARCore";
      e = unavailableUserDeclinedInstallationException;
    } catch (UnavailableDeviceNotCompatibleException unavailableDeviceNotCompatibleException) {
      errorMessage = "This device does not support AR";
      e = unavailableDeviceNotCompatibleException;
    } catch (Exception exception) {
      errorMessage = "Failed to create AR session";
      e = exception;
    }

    // A failure leaves the video source stopped; the next camera request reports its message.
    sessionError = errorMessage;
    if (errorMessage != null) {
      Log.e(LOGTAG, "Exception creating session", e);
      return;
    }
    startVideoSource();
  }

  public void pause() {
    // The video source is stopped before the native session, the reverse of the order in resume.
    stopVideoSource();
    backendActive = false;
    nativeStop();
  }

  public void destroy() {
    // Only clears the flag; in this class the native session is stopped only by pause.
    backendActive = false;
  }

  public Activity setActivity(Activity activity) {
    Activity prev = super.setActivity(activity);

    // Setting the same activity again returns it, and the first activity returns null; any change
    // from a non-null activity to another value throws.
    if (prev == activity) {
      return prev;
    }
    if (prev != null) {
      throw new RuntimeException("ARCoreBackend doesn't support activity change :-/");
    }
    return null;
  }

  public int getCameraCount() {
    return 1;
  }

  public int getActiveCamera() {
    return activeCamera;
  }

  public void setActiveCamera(int id, final CameraChangeListener listener) {
    // ARCore always uses camera 0.
    cameraChangeListener = listener;
    // The requested id is ignored. The listener is called at once with camera 0 and a null
    // message, or, when resume started no session, with no camera and resume's error.
    activeCamera = sessionError == null ? 0 : -1;
    cameraNotifyCallback(sessionError);
  }

  public void setCameraZoomLevel(float zoomLevel) {
  }

  public void reconfigureStream() {
  }

  public boolean isTorchActive() {
    return false;
  }

  public boolean toggleTorch(boolean on) {
    return false;
  }

  public InputBackendTracker createTracker(ArListener listener) {
    arListener = listener;

    tracker = new InputBackendTracker(arListener) {
      @Override
      public boolean isStarted() {
        return isTrackingStarted(ARCoreBackend.this);
      }

      @Override
      public void startTracking() {
        // Resetting the flag makes updates carry null poses until onTrackingStarted runs again.
        resetTrackingStarted(ARCoreBackend.this);

        Log.d(LOGTAG, "startTracking() tracker initialized");
        ((ArTrackingController) listener).scheduleCalibration(true);
      }

      public void immersePoint(float x, float y,
        final PointImmersionListener pointImmersionListener) {
        immerseFromTracker(ARCoreBackend.this, x, y, pointImmersionListener);
      }

      @Override
      public void stopTracking() {
        resetTrackingStarted(ARCoreBackend.this);
        ((ArTrackingController) listener).beginCalibration();
        // With the tracker and listener cleared, later tracking callbacks return early;
        // createTracker must run again before tracking resumes.
        clearTracker(ARCoreBackend.this);
        clearArListener(ARCoreBackend.this);
        Log.d(LOGTAG, "stopTracking() tracker destroyed");
      }
    };
    return tracker;
  }

  // These static helpers give the anonymous tracker access to private fields and to the private
  // native method.
  public static void clearTracker(final ARCoreBackend backend) {
    backend.tracker = null;
  }

  public static boolean isTrackingStarted(final ARCoreBackend backend) {
    return backend.trackingStarted;
  }

  public static void resetTrackingStarted(final ARCoreBackend backend) {
    backend.trackingStarted = false;
  }

  public static void clearArListener(final ARCoreBackend backend) {
    backend.arListener = null;
  }

  public static void immerseFromTracker(final ARCoreBackend backend, final float x, final float y,
      final InputBackendTracker.PointImmersionListener pointImmersionListener) {
    backend.nativeImmersePoint(x, y, pointImmersionListener);
  }
}
