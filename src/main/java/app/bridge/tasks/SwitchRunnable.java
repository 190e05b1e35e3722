/*
 * Each instance holds one deferred action: run() switches on classId, casts target to the type
 * that branch expects and acts on it. Branches cover React timer frame posting, network-type
 * changes for an audio tracker, surface and camera teardown, camera open and close transitions,
 * capture queue flushing and video recorder retries. Instances share no state with each other.
 * Each branch touches only target, what target reaches, and static singletons such as
 * Choreographer.instance and QuirkRegistry.quirks. Because the branch is fixed when the instance
 * is built, the creator must pair each classId with a target of the matching type.
 */
package app.bridge.tasks;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;

import androidx.camera.video.internal.compat.quirk.DeactivateEncoderSurfaceBeforeStopEncoderQuirk;

import availability.CameraAccessPriorities;

import camera.CameraCaptureQueue;
import camera.CameraController;
import camera.CameraListener;
import camera.CameraOpenState;
import camera.CameraSession;
import camera.ProcessingSession;
import camera.Strings2;

import capture.CaptureSetup;
import capture.RequestQueue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.modules.debug.DevSettingsModule;
import com.facebook.react.modules.devloading.DevLoadingModule;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.jackfelle.jfkit.core.operations.Operation;

import connectivity.AudioRoute;
import connectivity.ConnectionConstants;

import app.player.DispatchTask;

import encoder.RecorderSource;

import exposure.ExposureController;

import future.CameraFuture;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;

import lifecycle.Lifecycle;

import metering.AudioTracker;
import metering.SampleWindow;
import metering.TrackerHolder;

import app.bridge.Recorder;

import quirks.QuirkRegistry;

import recording.VideoPipeline;
import recording.VideoRecorder;

import registry.CameraKey;
import registry.CameraManagerImpl;

import scheduling.Choreographer;
import scheduling.TimerEvent;

import surface.ProcessorStage;
import surface.SurfaceRequest;

import tasks.TaskHolder;

import text.CountryCodes;

import threading.ListenerOwner;
import threading.ThreadCounter;

import timers.FrameCallback;
import timers.ReactContext2;
import timers.ReactHost;

import support.Log2;
import util.Preconditions;

import video.SurfaceHolder;

// Runs one of several deferred tasks; classId selects which task runs against target.
public final class SwitchRunnable implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 27 each have their own case, and every other value
     * falls to the default branch.
     */
    public final int classId;
    /**
     * Cast inside run() to the type the chosen branch needs. A target of another type fails with
     * ClassCastException only when the task runs, not when it is built.
     */
    public final Object target;

    public SwitchRunnable(int i, Object obj) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Every branch returns or throws, so no case falls through into the next one.
        switch (this.classId) {
            case 0:
                DevSettingsModule.a((DevSettingsModule) this.target);
                return;
            case 1:
                MaterialButton.a((MaterialButton) this.target);
                return;
            case 2:
                ReactHost reactHost = (ReactHost) this.target;
                // Cancelling only sets a flag on the host's timer callback. The assertion makes
                // this branch fail on any thread other than the UI thread.
                UiThreadUtil.assertOnUiThread();
                reactHost.timerFrameCallback.cancelled = true;
                return;
            case 3:
                FrameCallback frameCallback = (FrameCallback) this.target;
                // This branch only sets posted and never clears it, so a second run with the same
                // FrameCallback posts nothing.
                if (!frameCallback.posted) {
                    frameCallback.posted = true;
                    Choreographer choreographer = Choreographer.instance;
                    if (choreographer != null) {
                        // The owner is cast to ReactHost here, while case 4 casts it to
                        // ReactContext2. The two cases differ only in whose callback is posted
                        // under TIMERS_EVENTS.
                        choreographer.postFrameCallback(TimerEvent.TIMERS_EVENTS, ((ReactHost) frameCallback.owner).timerFrameCallback);
                        return;
                    }
                    // Reached when Choreographer.instance is still null. By this point posted is
                    // already true, so a later run with the same FrameCallback skips posting
                    // instead of retrying.
                    throw new IllegalStateException("ReactChoreographer needs to be initialized.");
                }
                return;
            case 4:
                FrameCallback frameCallback2 = (FrameCallback) this.target;
                if (!frameCallback2.posted) {
                    frameCallback2.posted = true;
                    Choreographer choreographer2 = Choreographer.instance;
                    if (choreographer2 != null) {
                        choreographer2.postFrameCallback(TimerEvent.TIMERS_EVENTS, ((ReactContext2) frameCallback2.owner).frameCallback);
                        return;
                    }
                    throw new IllegalStateException("ReactChoreographer needs to be initialized.");
                }
                return;
            case 5:
                ((CarouselLayoutManager) this.target).n0();
                return;
            case 6:
                DevLoadingModule.b((DevLoadingModule) this.target);
                return;
            case 7:
                ((Callback) this.target).invoke(Boolean.TRUE);
                return;
            case 8:
                AudioRoute audioRoute = (AudioRoute) this.target;
                // If the holder is null, the network change is ignored and nothing else in this
                // branch runs.
                TrackerHolder trackerHolder = (TrackerHolder) audioRoute.trackerRef.get();
                if (trackerHolder != null) {
                    int mapToRouteType = audioRoute.networkMonitor.getNetworkType();
                    AudioTracker audioTracker = trackerHolder.tracker;
                    // The whole update holds the tracker's monitor, so the type, estimate,
                    // counters and window change together.
                    synchronized (audioTracker) {
                        int currentType = audioTracker.networkType;
                        // Continues only when no type is recorded yet (0) or the tracker allows
                        // resets. Even then, it needs the type to have changed or the country code
                        // to still be unknown.
                        if (currentType == 0 || audioTracker.resetOnNetworkChange) {
                            if (currentType != mapToRouteType || audioTracker.countryCode == null) {
                                // The new type is stored before the checks below. Types 1, 0 and 8
                                // are therefore recorded but leave the estimate, counters and
                                // window untouched.
                                audioTracker.networkType = mapToRouteType;
                                if (mapToRouteType != 1) {
                                    if (mapToRouteType != 0) {
                                        if (mapToRouteType != 8) {
                                            String device_country_iso = audioTracker.countryCode;
                                            if (device_country_iso == null) {
                                                Context context = audioTracker.context;
                                                int apiLevel = ConnectionConstants.apiLevel;
                                                TelephonyManager telephonyManager;
                                                String networkCountryIso;
                                                // The country comes from the telephony network
                                                // country ISO when the context, the service and a
                                                // non-empty value all exist. Otherwise it comes from
                                                // the default locale. The result is cached on the
                                                // tracker, so later changes skip this lookup.
                                                if (context != null
                                                        && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                                                        && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                                    device_country_iso = CountryCodes.normalize(networkCountryIso);
                                                } else {
                                                    device_country_iso = CountryCodes.normalize(Locale.getDefault().getCountry());
                                                }
                                                audioTracker.countryCode = device_country_iso;
                                            }
                                            // The estimate is reseeded for the new type before the
                                            // old sample is reported, so the report carries the
                                            // new estimate.
                                            audioTracker.estimate = audioTracker.initialEstimate(mapToRouteType);
                                            long realtime_ms = SystemClock.elapsedRealtime();
                                            int total_duration_ms = 0;
                                            // Duration counts only while transfers are active. For
                                            // example, sampleStartMs 1000, now 4500 and
                                            // activeCount 1 give 3500, while activeCount 0 reports
                                            // 0.
                                            if (audioTracker.activeCount > 0) {
                                                total_duration_ms = (int) (realtime_ms - audioTracker.sampleStartMs);
                                            }
                                            audioTracker.reportSample(audioTracker.sampleBytes, total_duration_ms, audioTracker.estimate);
                                            // The sample clock restarts now, and the byte totals,
                                            // time totals and sample window are all cleared. This
                                            // keeps figures from the old network out of the new
                                            // one.
                                            audioTracker.sampleStartMs = realtime_ms;
                                            audioTracker.sampleBytes = 0L;
                                            audioTracker.totalBytes = 0L;
                                            audioTracker.totalElapsedMs = 0L;
                                            SampleWindow sampleWindow = audioTracker.sampleWindow;
                                            sampleWindow.entries.clear();
                                            sampleWindow.order = -1;
                                            sampleWindow.nextIndex = 0;
                                            sampleWindow.total = 0;
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    return;
                }
                return;
            case 9:
                MessageQueueThreadImpl.Companion.a((SimpleSettableFuture) this.target);
                return;
            case 10:
                ((ListenerOwner) this.target).listener.onEvent();
                return;
            case 11:
                ((ThreadCounter) this.target).pendingCount--;
                return;
            case 12:
                ((Operation) this.target).start();
                return;
            case 13:
                SurfaceHolder surfaceHolder = (SurfaceHolder) this.target;
                Surface surface = surfaceHolder.surface;
                // Each Recorder's player is detached before the surface is released, so no player
                // is left holding a released Surface.
                if (surface != null) {
                    Iterator recorders = surfaceHolder.listeners.iterator();
                    while (recorders.hasNext()) {
                        ((Recorder) recorders.next()).player.setSurface(null);
                    }
                }
                // The texture is released before the surface, and both fields are nulled
                // afterwards. Running this branch again therefore finds nothing to release.
                SurfaceTexture surfaceTexture = surfaceHolder.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                surfaceHolder.surfaceTexture = null;
                surfaceHolder.surface = null;
                return;
            case 14:
                ((Lifecycle) this.target).dispose();
                return;
            case 15:
                CameraController cameraController = (CameraController) this.target;
                // Both flags are cleared first, so the calls below see no configure-and-close
                // operation in progress.
                cameraController.openConfigAndClosePending = false;
                cameraController.configAndCloseInProgress = false;
                cameraController.debugLog("OpenCameraConfigAndClose is done, state: ".concat(Strings2.stateName(cameraController.state)), null);
                int stateIndex = Strings2.stateIndex(cameraController.state);
                // A stateIndex of 1 or 4 finishes closing, and 6 either reopens or reports an
                // error. Any other index is only logged.
                if (stateIndex != 1 && stateIndex != 4) {
                    if (stateIndex != 6) {
                        cameraController.debugLog("OpenCameraConfigAndClose finished while in state: ".concat(Strings2.stateName(cameraController.state)), null);
                        return;
                    }
                    int errorCode = cameraController.errorCode;
                    // A nonzero error code is reported through the notifier instead of opening the
                    // camera again.
                    if (errorCode != 0) {
                        cameraController.debugLog("OpenCameraConfigAndClose in error: ".concat(CameraController.errorName(errorCode)), null);
                        cameraController.errorNotifier.notifyError();
                        return;
                    }
                    // With no error the camera is opened again, passing false where case 17 passes
                    // true.
                    cameraController.tryOpen(false);
                    return;
                }
                // Closing requires that no open sessions remain; checkState throws before
                // finishClose runs if any do.
                Preconditions.checkState(null, cameraController.openSessions.isEmpty());
                cameraController.finishClose();
                return;
            case 16:
                ((CameraDevice) this.target).close();
                return;
            case 17:
                androidx.fragment.app.h_2 createOpenCameraCallable = (androidx.fragment.app.h_2) this.target;
                // When b is false, the controller must be in state 7 or 6. The open state then
                // chooses between a forced open and a regular open.
                if (!createOpenCameraCallable.b) {
                    Preconditions.checkState(null, ((CameraOpenState) createOpenCameraCallable.d).controller.state == 7 || ((CameraOpenState) createOpenCameraCallable.d).controller.state == 6);
                    if (((CameraOpenState) createOpenCameraCallable.d).shouldForceOpen()) {
                        ((CameraOpenState) createOpenCameraCallable.d).controller.tryForceOpen(true);
                        return;
                    } else {
                        ((CameraOpenState) createOpenCameraCallable.d).controller.tryOpen(true);
                        return;
                    }
                }
                return;
            case 18:
                ((CameraSession) this.target).listener.notifyChanged();
                return;
            case 19:
                ((RequestQueue) this.target).clear();
                return;
            case 20:
                CameraCaptureQueue cameraCaptureQueue = (CameraCaptureQueue) this.target;
                // Submitting and clearing both happen under the queue's lock. Any code taking the
                // same lock sees either the full batch or an empty list.
                synchronized (cameraCaptureQueue.lock) {
                    if (!cameraCaptureQueue.pending.isEmpty()) {
                        try {
                            cameraCaptureQueue.submit(cameraCaptureQueue.pending);
                        } finally {
                            cameraCaptureQueue.pending.clear();
                        }
                    }
                }
                return;
            case 21:
                Iterator listeners = ((LinkedHashSet) this.target).iterator();
                while (listeners.hasNext()) {
                    CameraListener cameraListener = (CameraListener) listeners.next();
                    // Each listener receives itself as the argument.
                    cameraListener.notifyClosed(cameraListener);
                }
                return;
            case 22:
                ProcessingSession processingSession = (ProcessingSession) this.target;
                // Teardown logs, calls b(), and then, under lock e, closes every ProcessorStage in
                // d. It then clears the collections and resets h to -1.
                Log2.debug("ProcessingCaptureSession", "== deInitSession (id=" + processingSession.sessionId + ")");
                androidx.camera.extensions.internal.sessionprocessor.x_2 sessionProcessorBase = processingSession.sessionProcessor;
                StringBuilder sb = new StringBuilder("deInitSession: cameraId=");
                sb.append(sessionProcessorBase.f);
                Log2.info("SessionProcessorBase", sb.toString());
                sessionProcessorBase.b();
                synchronized (sessionProcessorBase.e) {
                    Iterator<ProcessorStage> stages = sessionProcessorBase.d.iterator();
                    while (stages.hasNext()) {
                        stages.next().close();
                    }
                    sessionProcessorBase.d.clear();
                    sessionProcessorBase.a.clear();
                    sessionProcessorBase.b.clear();
                    sessionProcessorBase.h = -1;
                }
                // quitSafely lets messages that are already due finish before the thread exits.
                // The field is nulled, so a repeated teardown skips this step.
                HandlerThread handlerThread = sessionProcessorBase.c;
                if (handlerThread != null) {
                    handlerThread.quitSafely();
                    sessionProcessorBase.c = null;
                    return;
                }
                return;
            case 23:
                ((CameraAccessPriorities) this.target).callback.onCameraAccessPrioritiesChanged();
                return;
            case 24:
                ExposureController exposureController = (ExposureController) this.target;
                // The exposure state is reset before any camera is detached.
                exposureController.reset();
                CameraManagerImpl cameraManagerImpl = (CameraManagerImpl) exposureController.cameraManager;
                synchronized (cameraManagerImpl.lock) {
                    // Iterating a HashSet copy of the keys keeps the loop valid even if detach
                    // changes the entries map.
                    Iterator keys = new HashSet(cameraManagerImpl.entries.keySet()).iterator();
                    while (keys.hasNext()) {
                        cameraManagerImpl.detach(((CameraKey) keys.next()).id);
                    }
                }
                return;
            case 25:
                RecorderSource recorderSource = (RecorderSource) this.target;
                Log2.debug("Recorder", "The source didn't become non-streaming before timeout. Waited 1000ms");
                // On timeout the encoder surface is deactivated only when this quirk is
                // registered; otherwise the branch only logs.
                if (QuirkRegistry.quirks.get(DeactivateEncoderSurfaceBeforeStopEncoderQuirk.class) != null) {
                    VideoRecorder.deactivateEncoderSurface(recorderSource);
                    return;
                }
                return;
            case 26:
                androidx.recyclerview.widget.o_2 setupState = (androidx.recyclerview.widget.o_2) ((TaskHolder) this.target).state;
                if (!setupState.b) {
                    Log2.debug("Recorder", "Retry setupVideo #" + setupState.c);
                    CaptureSetup captureSetup = (CaptureSetup) setupState.d;
                    SurfaceRequest surfaceRequest = (SurfaceRequest) setupState.e;
                    VideoRecorder videoRecorder = (VideoRecorder) setupState.g;
                    // The retry is added as a listener on the recorder's pending future. It runs
                    // on the recorder's executor after that future completes, not immediately.
                    videoRecorder.pendingFuture().addListener(new DispatchTask(20, setupState, captureSetup, surfaceRequest), videoRecorder.executor);
                    return;
                }
                return;
            case 27:
                ((VideoPipeline) this.target).release();
                return;
            // Any classId outside 0 to 27, including negative values, lands here. It needs target
            // to be a CameraFuture and passes null to b of its completer.
            default:
                ((androidx.concurrent.futures.b_2) ((CameraFuture) this.target).completer).b(null);
                return;
        }
    }
}
