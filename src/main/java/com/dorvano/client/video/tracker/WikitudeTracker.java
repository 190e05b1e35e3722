/*
 * Runs Wikitude instant (SLAM) tracking on the SDK owned by a WikitudeBackend and forwards state
 * changes and per-frame view matrices to an ARListener. startTracking asks the SDK about
 * platform-assisted tracking support and creates the InstantTracker only inside that asynchronous
 * answer, and only if tracking is still requested and no tracker exists. stopTracking clears the
 * request and destroys the tracker, so a late answer creates nothing. Most listener calls are
 * posted to a main-looper handler. trackerFailTime switches the tracker from initializing to
 * tracking once starting has been possible for more than a second.
 */
package com.dorvano.client.video.tracker;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvano.client.video.ARListener;
import com.dorvano.client.video.InputManager;
import com.dorvano.client.video.backend.WikitudeBackend;
import com.wikitude.common.WikitudeError;
import com.wikitude.common.util.Vector2;
import com.wikitude.tracker.InitializationPose;
import com.wikitude.tracker.InstantTarget;
import com.wikitude.tracker.InstantTracker;
import com.wikitude.tracker.InstantTrackerConfiguration;
import com.wikitude.tracker.InstantTrackerListener;
import com.wikitude.tracker.InstantTrackingState;
import com.wikitude.tracker.Plane;
import com.wikitude.tracker.SmartAvailability;

/**
 * Provides a tracking backend for the Wikitude SLAM system.
 */
public class WikitudeTracker extends TrackingBackend {
    private static final String TAG = WikitudeTracker.class.getName();


    /**
     * Reference to the active Wikitude backend.
     */
    private final WikitudeBackend inputBackend;


    /**
     * Posts listener calls and point conversion results so they run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private InstantTracker instantTracker;

    /**
     * Set from the support answer but forced false before it reaches the listener.
     */
    private boolean showTrackerOverlay = false;

    /**
     * Lets the asynchronous support answer know whether stopTracking ran in the meantime.
     */
    private boolean trackingRequested = false;


    public WikitudeTracker(ARListener listener, WikitudeBackend inputBackend) {
        super(listener);
        this.inputBackend = inputBackend;
    }


    @Override
    public boolean isStarted() {
        // Started means a tracker object exists, not that it is in the Tracking state.
        return this.instantTracker != null;
    }


    /**
     * Converts the given screen point into a point cloud coordinate.
     */
    @Override
    public void immersePoint(float px, float py, TrackingBackend.PointImmersionListener immersionListener) {
        Vector2<Float> coord = new Vector2<Float>(px, py);
        Log.d(TAG, "immersePoint() " + coord);

        // Requires a started tracker. The listener gets x, y, z on the handler thread, or null
        // when the conversion fails.
        this.instantTracker.convertScreenCoordinateToPointCloudCoordinate(coord, (success, coord3D) -> {
            if (!success) {
                Log.w(TAG, "immersePoint() failed");
            }
            immersionListener.onPoint3D(success
                    ? new float[]{coord3D.x, coord3D.y, coord3D.z}
                    : null);
        }, this.handler);
    }


    /**
     * Creates the instant tracker once the platform assisted tracking query has finished.
     */
    @Override
    public void startTracking() {
        if (this.instantTracker != null) {
            Log.w(TAG, "startTracking() ignored... already running.");
            return;
        }

        this.showTrackerOverlay = false;
        this.trackingRequested = true;

        WikitudeTracker self = this;
        this.inputBackend.getWikitudeSDK().getTrackerManager().isPlatformAssistedTrackingSupported(availability -> {
                // An ongoing-query answer returns without creating anything or reporting to the
                // listener.
                if (availability == SmartAvailability.CHECKING_QUERY_ONGOING) {
                    return;
                }
                if (availability == SmartAvailability.SUPPORTED || availability == SmartAvailability.SUPPORTED_UPDATE_REQUIRED) {
                    // SMART indicates support
                    self.showTrackerOverlay = true;
                }

                // Abort here, when a tracker was already created or tracking was stopped
                if (self.instantTracker != null || !self.trackingRequested) {
                    return;
                }

                InstantTrackerConfiguration config = new InstantTrackerConfiguration();
                config.setTrackingPlaneOrientation(0.0F);
                // SMART is disabled and the overlay forced off, so onTrackingInitalized is always
                // passed false.
                config.setSMARTEnabled(false);
                self.showTrackerOverlay = false; // never display
                self.instantTracker = self.inputBackend.getWikitudeSDK().getTrackerManager().createInstantTracker(self.wttListener, config);
                // Zero makes the first pose callback start the timing window afresh.
                self.trackerFailTime = 0L;
                self.inputBackend.nativeSetTrackingStatus(true);

                self.listener.onTrackingInitalized(self.showTrackerOverlay);
                Log.d(TAG, "startTracking() tracker initialized");
        });
    }

    /**
     * Stops any running tracking.
     */
    @Override
    public void stopTracking() {
        // Clearing the flag first makes a pending support answer abort. The listener is notified
        // even when no tracker existed.
        this.inputBackend.nativeSetTrackingStatus(false);
        this.trackingRequested = false;

        if (this.instantTracker != null) {
            this.inputBackend.getWikitudeSDK().getTrackerManager().destroyInstantTracker(this.instantTracker);
            this.instantTracker = null;
        }
        this.listener.onTrackingDestroyed();
        Log.d(TAG, "stopTracking() tracker destroyed");
    }


    private final InstantTrackerListener wttListener = new InstantTrackerListener() {

        private InstantTrackingState currentTrackingState = InstantTrackingState.Initializing;

        @Override
        public void onStateChanged(InstantTracker instantTracker, final InstantTrackingState instantTrackingState) {
            Log.d(TAG, "onStateChanged()");
            this.currentTrackingState = instantTrackingState;
            // Only the Tracking state is forwarded, and on the main thread.
            WikitudeTracker.this.handler.post(() -> {
                if (instantTrackingState == InstantTrackingState.Tracking) {
                    WikitudeTracker.this.listener.onTrackingStarted();
                }
            });
        }

        @Override
        public void onStateChangeFailed(InstantTracker instantTracker, InstantTrackingState instantTrackingState, WikitudeError wikitudeError) {
            Log.d(TAG, "onStateChangeFailed()");
            // Called directly on the SDK's callback thread, unlike the posted notifications.
            WikitudeTracker.this.listener.onTrackingFailed("wikitude onStateChangeFailed " + wikitudeError.getDescription());
        }

        @Override
        public void onInitializationPoseChanged(InstantTracker track, InitializationPose ip) {
            Log.d(TAG, "onInitializationPoseChanged()");
            // This is the outer tracker field; the callback's own tracker argument is named track.
            if (instantTracker == null) {
                return;
            }
            // Example: the first call sets the time to t. At t+500 with start possible nothing
            // happens, and at t+1200 the switch to Tracking is posted. Any call where starting is
            // not possible resets the time to now.
            if (WikitudeTracker.this.trackerFailTime != 0L && instantTracker.canStartTracking()) {
                if (System.currentTimeMillis() - WikitudeTracker.this.trackerFailTime > 1000L) {
                    WikitudeTracker.this.handler.post(() -> {
                        // Rechecked because stopTracking may have destroyed the tracker before the
                        // post runs.
                        if (WikitudeTracker.this.instantTracker != null) {
                            WikitudeTracker.this.instantTracker.setState(InstantTrackingState.Tracking);
                        }
                    });
                }
            } else {
                WikitudeTracker.this.trackerFailTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onTrackingStarted(InstantTracker track, InstantTarget it) {
            Log.d(TAG, "onTrackingStarted()");
            updateMatricesFromTarget(it);
        }

        @Override
        public void onTracked(InstantTracker track, InstantTarget it) {
            Log.d(TAG, "onTracked()");
            updateMatricesFromTarget(it);
        }

        @Override
        public void onTrackingStopped(InstantTracker instantTracker) {
            Log.d(TAG, "onTrackingStopped()");
            WikitudeTracker.this.handler.post(WikitudeTracker.this.listener::onTrackingStopped);
        }

        @Override
        public void onPlaneTracked(InstantTracker instantTracker, Plane plane) {
        }

        @Override
        public void onPlaneRecognized(InstantTracker instantTracker, Plane plane) {
        }

        @Override
        public void onPlaneLost(InstantTracker instantTracker, Plane plane) {
        }

        public void updateMatricesFromTarget(InstantTarget it) {
            // The view matrix is read on the callback thread. The projection and display size are
            // read later, when the posted runnable runs.
            float[] viewMatrix = it.getViewMatrix();
            WikitudeTracker.this.handler.post(() -> {
                WikitudeTracker.this.listener.onTracked(viewMatrix, InputManager.getDisplayProjectionMatrix(), InputManager.getDisplayWidth(), InputManager.getDisplayHeight());
            });
        }
    };


    /**
     * Time in milliseconds of the last pose callback where tracking could not start; 0 means no
     * window has begun.
     */
    private long trackerFailTime;

}
