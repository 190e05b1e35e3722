/*
 * Bundles one of twenty-one actions into a single Runnable. The three Object fields hold that
 * action's arguments, and run casts them back by taskType. Cases 0 to 20 cover player
 * initialization, renderer helpers, a one-shot condition signal, state-dependent branching, future
 * completion, camera focus, zoom and flash, image-cache writes and video-recorder surface setup;
 * every other taskType falls through to surface-update cancellation. Callers must pair each
 * taskType with arguments of the types its case expects, or run fails with a ClassCastException.
 */
package app.player;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Rational;
import android.view.Surface;

import androidx.camera.core.CameraControl;

import app.bridge.a0_2;
import app.bridge.d0_2;

import com.dorvano.client.dependencies.webrtc.activities.ExpertSessionCallback;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.dialog.DialogModule;

import e0.o1_2;
import e0.r0_2;
import e0.x_2;

import g0.g2_2;
import g0.h2;
import g0.s2_2;

import hh.z_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

import q0.k_2;

import x.a2_2;
import x.f1_2;
import x.h1_2;
import x.i1_2;
import x.n0_2;
import x.z1_2;

import xf.ab;
import xf.af_2;
import xf.ce_2;
import xf.jf_2;

import yf.f0_2;

import z0.k0_2;

// Runs one of several small tasks, selected by taskType.
public final class DispatchTask implements Runnable {
    /**
     * Read only inside run, so a mismatched taskType shows up at run time rather than at
     * construction.
     */
    public final int taskType;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The general constructor. The argument order must follow the casts of the chosen case in run.
     */
    public DispatchTask(int taskType, Object first, Object second, Object third) {
        this.taskType = taskType;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The arguments are stored crossed: desiredPlayer goes into third and opFlags into second,
     * which matches the casts in case 0.
     */
    public DispatchTask(VideoPlayerView op, k8.j desiredPlayer, VideoPlayerView opFlags) {
        this.taskType = 0;
        this.first = op;
        this.third = desiredPlayer;
        this.second = opFlags;
    }

    /**
     * Only for case 7. Case 9 below has the same shape, but it takes an r0.e_2.
     */
    public DispatchTask(q0.e_2 lifeCycle, x_2 executor, androidx.concurrent.futures.b_2 completer) {
        this.taskType = 7;
        Map capacity = Collections.EMPTY_MAP;
        this.first = lifeCycle;
        this.second = executor;
        this.third = completer;
    }

    public DispatchTask(r0.e_2 lifeCycle, x_2 executor, androidx.concurrent.futures.b_2 completer) {
        this.taskType = 9;
        Map capacity = Collections.EMPTY_MAP;
        this.first = lifeCycle;
        this.second = executor;
        this.third = completer;
    }

    @Override
    public final void run() {
        int i = this.taskType;
        switch (i) {
            case 0:
                VideoPlayerView op = (VideoPlayerView) this.first;
                k8.j desiredPlayer = (k8.j) this.third;
                VideoPlayerView opFlags = (VideoPlayerView) this.second;
                // Initialization runs when no player has been set up yet or the requested source
                // differs from the initialized one. A repeat request for the same source does
                // nothing.
                if (!op.playerInitialized || desiredPlayer != op.initializedSource) {
                    try {
                        op.initializePlayerCore(desiredPlayer);
                        return;
                    } catch (Exception e) {
                        // On failure the flag is set on opFlags, not op. The error goes out
                        // through the emitter with code "1001" and is not rethrown.
                        opFlags.initFailed = true;
                        jf_2.b("ReactExoplayerView", "Failed to initialize Player! 1");
                        jf_2.b("ReactExoplayerView", e.toString());
                        e.printStackTrace();
                        op.eventEmitter.c.b(e.toString(), e, "1001");
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                ((nh.h_2) this.first).a((z_2) this.second, (k4.f_2) this.third);
                return;
            case 2:
                // Cases 2 to 4 only forward their three arguments to static helpers of the WebRTC
                // renderer classes.
                EglRenderer.f((EglRenderer) this.first, (CountDownLatch) this.second, (EglRenderer.FrameListener) this.third);
                return;
            case 3:
                EglRenderer.b((EglRenderer) this.first, (CountDownLatch) this.second, (EglRenderer.RenderListener) this.third);
                return;
            case 4:
                VideoFileRenderer.d((VideoFileRenderer) this.first, (VideoFrame.I420Buffer) this.second, (VideoFrame) this.third);
                return;
            case 5:
                ReentrantLock lock = (ReentrantLock) this.first;
                cn.n_2 signalState = (cn.n_2) this.second;
                Condition cond = (Condition) this.third;
                // The lock must be held around the check and the signal. The a flag makes the
                // condition signal at most once, however often this task runs. The finally block
                // unlocks even on the early return.
                lock.lock();
                try {
                    if (!signalState.a) {
                        signalState.a = true;
                        cond.signal();
                    }
                    return;
                } finally {
                    lock.unlock();
                }
            case 6:
                q0.e_2 stateOwner = (q0.e_2) this.first;
                Runnable ifActive = (Runnable) this.second;
                Runnable otherwise = (Runnable) this.third;
                // Exactly one of the two runnables runs, on the calling thread, chosen by the j
                // flag read at run time rather than at construction.
                if (stateOwner.j) {
                    ifActive.run();
                    return;
                } else {
                    otherwise.run();
                    return;
                }
            case 7:
                q0.e_2 lifecycleOwner = (q0.e_2) this.first;
                x_2 executor = (x_2) this.second;
                Map capacity = Collections.EMPTY_MAP;
                androidx.concurrent.futures.b_2 completer = (androidx.concurrent.futures.b_2) this.third;
                try {
                    // A RuntimeException from f fails the completer instead of escaping run;
                    // otherwise the completer finishes with null. Case 9 repeats this for r0.e_2.
                    lifecycleOwner.a.f(executor);
                    completer.b(null);
                    return;
                } catch (RuntimeException e) {
                    completer.d(e);
                    return;
                }
            case 8:
                ((j1.b_2) this.first).l((k_2) this.second, (Map.Entry) this.third);
                return;
            case 9:
                r0.e_2 lifecycleOwner2 = (r0.e_2) this.first;
                x_2 executor4 = (x_2) this.second;
                Map capacity2 = Collections.EMPTY_MAP;
                androidx.concurrent.futures.b_2 completer2 = (androidx.concurrent.futures.b_2) this.third;
                try {
                    lifecycleOwner2.a.f(executor4);
                    completer2.b(null);
                    return;
                } catch (RuntimeException e) {
                    completer2.d(e);
                    return;
                }
            case 10:
                r0.e_2 stateOwner2 = (r0.e_2) this.first;
                Runnable ifActive2 = (Runnable) this.second;
                Runnable otherwise2 = (Runnable) this.third;
                // Same branching as case 6, but here the f flag of r0.e_2 decides.
                if (stateOwner2.f) {
                    ifActive2.run();
                    return;
                } else {
                    otherwise2.run();
                    return;
                }
            case 11:
                d4.k_2 bridge = (d4.k_2) this.first;
                r3.o_2 state = (r3.o_2) this.second;
                b4.g_2 callback = (b4.g_2) this.third;
                a0_2 recorder = bridge.b;
                int code = u3.z_2.a;
                d0_2 sessionCore = recorder.a;
                // The state is stored on the session before the batch is dispatched, so work
                // queued by U can already see it in a1.
                sessionCore.a1 = state;
                c4.s_2 dispatcher = sessionCore.z0;
                c4.a_2 batch = dispatcher.T();
                dispatcher.U(batch, 1017, new c4.o_2(batch, state, callback, 0));
                return;
            case 12:
                vb.d_2 dialogListener = (vb.d_2) this.first;
                Bundle dialogArgs = (Bundle) this.second;
                Callback callback2 = (Callback) this.third;
                DialogModule.a(dialogListener, dialogArgs, callback2);
                return;
            case 13:
                x.l_2 manager = (x.l_2) this.first;
                Executor executor2 = (Executor) this.second;
                g0.o_2 listener = (g0.o_2) this.third;
                j1.c_2 ic = manager.y;
                ((HashSet) ic.b).add(listener);
                ((ArrayMap) ic.c).put(listener, executor2);
                return;
            case 14:
                n0_2 adapter = (n0_2) this.first;
                AtomicReference flashMode = (AtomicReference) this.second;
                androidx.concurrent.futures.b_2 completer3 = (androidx.concurrent.futures.b_2) this.third;
                ab.a("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi");
                r0_2 queue = adapter.d;
                // The deadline is three seconds after the current wall-clock time: at now = 1000
                // ms, queue.a gets 4000 with the flash mode read at this moment.
                long now = System.currentTimeMillis();
                queue.a(TimeUnit.SECONDS.toMillis(3L) + now, (m0.g_2) flashMode.get());
                // The completer finishes right after queue.a returns, without waiting for that
                // deadline.
                completer3.b(null);
                return;
            case 15:
                i1_2 focusControl = (i1_2) this.first;
                androidx.concurrent.futures.b_2 completer4 = (androidx.concurrent.futures.b_2) this.second;
                ao.p_2 point2 = (ao.p_2) this.third;
                boolean success = false;
                // With the camera inactive the request fails at once and none of the focus state
                // below is touched.
                if (!focusControl.d) {
                    completer4.d(new CameraControl.OperationCanceledException("Camera is not active."));
                    return;
                }
                Rect cropRect = ((z1_2) focusControl.a.i.f).h();
                Rational aspectRatio;
                // With no stored ratio, the crop rectangle's own shape is used: a 1920x1080 crop
                // gives 1920/1080.
                if (focusControl.e != null) {
                    aspectRatio = focusControl.e;
                } else {
                    Rect fullRect = ((z1_2) focusControl.a.i.f).h();
                    aspectRatio = new Rational(fullRect.width(), fullRect.height());
                }
                List af = (List) point2.c;
                Integer m2 = (Integer) focusControl.a.e.a(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                // A missing maximum-regions value counts as 0. Flags 1, 2 and 4 tell d which of
                // AF, AE and AWB it is converting.
                List meteringRectangleListAF = focusControl.d(af, m2 == null ? 0 : m2.intValue(), aspectRatio, cropRect, 1);
                List ae = (List) point2.d;
                Integer m3 = (Integer) focusControl.a.e.a(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                List meteringRectangleListAE = focusControl.d(ae, m3 == null ? 0 : m3.intValue(), aspectRatio, cropRect, 2);
                List awb = (List) point2.e;
                Integer m4 = (Integer) focusControl.a.e.a(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
                List meteringRectangleListAWB = focusControl.d(awb, m4 == null ? 0 : m4.intValue(), aspectRatio, cropRect, 4);
                // The request is rejected only when all three lists are empty; partial support
                // still goes ahead with the lists that have regions.
                if (meteringRectangleListAF.isEmpty() && meteringRectangleListAE.isEmpty() && meteringRectangleListAWB.isEmpty()) {
                    completer4.d(new IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."));
                    return;
                }

                focusControl.a.y(focusControl.o);

                // Any earlier caller still waiting is failed before the new completer is stored,
                // so only one completer is pending at a time.
                if (focusControl.s != null) {
                    focusControl.s.d(new CameraControl.OperationCanceledException("Cancelled by another startFocusAndMetering()"));
                    focusControl.s = null;
                }

                focusControl.a.y(null);

                if (focusControl.i != null) {
                    focusControl.i.cancel(true);
                    focusControl.i = null;
                }

                focusControl.s = completer4;

                // i1_2.v serves as the typed template array, so each toArray call returns a
                // MeteringRectangle[].
                MeteringRectangle[] meteringRectangleArrayAF = (MeteringRectangle[]) meteringRectangleListAF.toArray(i1_2.v);

                MeteringRectangle[] meteringRectangleArrayAE = (MeteringRectangle[]) meteringRectangleListAE.toArray(i1_2.v);

                MeteringRectangle[] meteringRectangleArrayAWB = (MeteringRectangle[]) meteringRectangleListAWB.toArray(i1_2.v);

                k0.d_2 executorScheduled = focusControl.c;
                x.l_2 camera2CameraControlImpl = focusControl.a;

                // Cancel currently scheduled re-focusing task.
                camera2CameraControlImpl.y(focusControl.o);

                // Cancel currently scheduled cancelling tasks
                if (focusControl.i != null) {
                    focusControl.i.cancel(true);
                    focusControl.i = null;
                }
                // j holds the 5-second task from a previous call; it is replaced below.
                if (focusControl.j != null) {
                    focusControl.j.cancel(true);
                    focusControl.j = null;
                }

                focusControl.p = meteringRectangleArrayAF;
                focusControl.q = meteringRectangleArrayAE;
                focusControl.r = meteringRectangleArrayAWB;

                long timestamp;
                // With AF regions, g is set and g(true) is called. Without them, l starts true and
                // g(true) is skipped. Both paths take the timestamp from B().
                if (focusControl.p.length > 0) {
                    focusControl.g = true;
                    focusControl.l = false;
                    focusControl.m = false;

                    timestamp = camera2CameraControlImpl.B();

                    focusControl.g(true);
                } else {
                    focusControl.g = false;
                    focusControl.l = true;
                    focusControl.m = false;
                    timestamp = camera2CameraControlImpl.B();
                }

                focusControl.h = 0;

                // success is true only when u(1) returns 1, and it is captured in the h1_2 below.
                if (camera2CameraControlImpl.u(1) == 1) {
                    success = true;
                }

                // The new h1_2 is kept in o so that a later call can pass it to y again, as
                // happens at the top of this case.
                camera2CameraControlImpl.p(focusControl.o = new h1_2(focusControl, success, timestamp));

                // Both scheduled tasks carry the same value of k, and the next call increments k
                // again: k = 3 becomes 4, and both tasks receive 4.
                long count = focusControl.k + 1L;
                focusControl.k = count;
                focusControl.j = executorScheduled.schedule(new f1_2(focusControl, count, 1), 5000L, TimeUnit.MILLISECONDS);

                // Optional second task, scheduled after the action's own duration.
                long timeoutDurationMillis = point2.b;
                // A duration of zero or less schedules no second task, so i stays null after being
                // cleared above. A duration of 3000 runs the type-2 task 3000 ms after scheduling.
                if (timeoutDurationMillis > 0) {
                    focusControl.i = executorScheduled.schedule(new f1_2(focusControl, count, 2), timeoutDurationMillis, TimeUnit.MILLISECONDS);
                }
                return;
            case 16:
                el.p_2 control = (el.p_2) this.first;
                androidx.concurrent.futures.b_2 completer5 = (androidx.concurrent.futures.b_2) this.second;
                m0.b_2 zoom = (m0.b_2) this.third;
                // When the camera is inactive, the zoom state is reset to 1.0 and snapshotted
                // under the state object's lock. That snapshot, not the requested zoom, goes to e,
                // and then the request fails.
                if (!control.d) {
                    synchronized ((a2_2) control.c) {
                        ((a2_2) control.c).e(1.0f);
                        zoom = m0.b_2.e((a2_2) control.c);
                    }
                    control.e(zoom);
                    completer5.d(new CameraControl.OperationCanceledException("Camera is not active."));
                    // break leaves the switch and reaches the final return, the same effect as
                    // returning here.
                    break;
                }
                ((z1_2) control.f).c(zoom.a, completer5);
                ((x.l_2) control.a).B();
                return;
            case 17:
                y.e_2 sessionCallback = (y.e_2) this.first;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) this.second;
                Surface option = (Surface) this.third;
                sessionCallback.a.onSurfacePrepared(cameraCaptureSession, option);
                return;
            case 18:
                y9.b_2 imageCache = (y9.b_2) this.first;
                r8.a_2 cacheKey = (r8.a_2) this.second;
                fa.g_2 encodedImage = (fa.g_2) this.third;
                y9.m_2 tracker = imageCache.g;
                // The key is checked first, so a bad key stops the task before anything is
                // written.
                cn.h_2.f(cacheKey, "$key");
                try {
                    // Whether e returns or throws, the same three steps run afterwards. On a throw
                    // they run in a finally block and the original throwable is then rethrown.
                    imageCache.e(cacheKey, encodedImage);
                } catch (Throwable throwable) {
                    try {
                        throw throwable;
                    } finally {
                        cn.h_2.c(encodedImage);
                        tracker.Q(cacheKey, encodedImage);
                        encodedImage.close();
                    }
                }
                cn.h_2.c(encodedImage);
                tracker.Q(cacheKey, encodedImage);
                encodedImage.close();
                return;
            case 19:
                z0.a0_2 video = (z0.a0_2) this.first;
                o1_2 captureSetup = (o1_2) this.second;
                s2_2 setRequest = (s2_2) this.third;
                o1_2 previousCaptureSetup = video.y;
                // The previous setup gets d() only if a() reports false for it. It is then
                // replaced, and h is called with true.
                if (previousCaptureSetup != null && !previousCaptureSetup.a()) {
                    video.y.d();
                }
                video.y = captureSetup;
                video.z = setRequest;
                video.h(captureSetup, setRequest, true);
                return;
            case 20:
                androidx.recyclerview.widget.o_2 setupState = (androidx.recyclerview.widget.o_2) this.first;
                o1_2 captureSetup2 = (o1_2) this.second;
                s2_2 setRequest2 = (s2_2) this.third;
                z0.a0_2 recorder2 = (z0.a0_2) setupState.g;
                // A setup for which a() already returns true skips all encoder work and is only
                // logged.
                if (!captureSetup2.a()) {
                    q0.f_2 encoderSession = recorder2.a0;
                    k0.h_2 executor3 = recorder2.d;

                    // Mapped states 0, 2 and 4 always go on to a new session. States 1 and 3 are
                    // ignored only when the current session already holds this same setup and o()
                    // is false. Any other value throws.
                    int state2 = x.u_2.m(encoderSession.c);
                    switch (state2) {
                        case 0:
                        case 2:
                        case 4:
                            break;
                        case 1:
                        case 3:
                            if ((o1_2) encoderSession.h != captureSetup2 || recorder2.o()) {
                                break;
                            } else {
                                ab.g("Recorder", "Ignore the SurfaceRequest " + captureSetup2 + " isServiced: " + captureSetup2.a() + " VideoEncoderSession: " + encoderSession + " has been configured with a persistent in-progress recording.");
                                return;
                            }
                        default:
                            throw new IllegalStateException("State " + ul.g_2.y(encoderSession.c) + " is not handled");
                    }

                    q0.f_2 videoEncoderSession = new q0.f_2(recorder2.e, executor3, recorder2.c);
                    z0.e_2 videoEncoderConfigVideoProfileResolver = (z0.e_2) z0.a0_2.l(recorder2.D);
                    b1.a_2 outputOptions = recorder2.u;
                    int currentStateInt = x.u_2.m(videoEncoderSession.c);
                    vh.p_2 future;
                    // configure runs only when the new session reports state 0. Otherwise the
                    // future fails with an IllegalStateException naming that state.
                    if (currentStateInt != 0) {
                        IllegalStateException error = new IllegalStateException("configure() shouldn't be called in ".concat(ul.g_2.y(videoEncoderSession.c)));
                        future = new l0.n_2(1, error);
                    } else {
                        // The session moves to state 2 and records the setup before its futures
                        // are created.
                        videoEncoderSession.c = 2;
                        videoEncoderSession.h = captureSetup2;

                        ab.a("VideoEncoderSession", "Create VideoEncoderSession: " + videoEncoderSession);
                        videoEncoderSession.k = f0_2.a(new k0_2(videoEncoderSession, 0));
                        videoEncoderSession.m = f0_2.a(new k0_2(videoEncoderSession, 1));
                        r1.i_2 videoEncoderReleaseFuture = f0_2.a(new ExpertSessionCallback(videoEncoderSession, captureSetup2, setRequest2, outputOptions, videoEncoderConfigVideoProfileResolver, 7));
                        // The release callback runs on the session's own executor e, not on the
                        // recorder's executor.
                        l0.l_2.a(videoEncoderReleaseFuture, new ha.m_2(videoEncoderSession), (Executor) videoEncoderSession.e);
                        future = l0.l_2.f(videoEncoderReleaseFuture);
                    }
                    // The recorder switches to the new session before configuration completes; the
                    // q3.a_2 callback on executor3 handles the outcome.
                    recorder2.a0 = videoEncoderSession;
                    l0.l_2.a(future, new q3.a_2(setupState, videoEncoderSession, false, 19), executor3);

                    return;
                }

                ab.g("Recorder", "Ignore the SurfaceRequest " + captureSetup2 + " isServiced: " + captureSetup2.a() + " VideoEncoderSession: " + recorder2.a0 + " has been configured with a persistent in-progress recording.");
                return;
            // Surface update cancellation: mark it cancelled and detach the setter.
            default:
                AtomicBoolean currentCancelled = (AtomicBoolean) this.first;
                g2_2 surfaceUpdater = (h2) this.second;
                z0.f0_2 currentSurfaceRequestSetter = (z0.f0_2) this.third;
                // The check must pass on the main thread. The cancelled flag is set before the
                // setter is removed from both collections.
                af_2.f("Surface update cancellation should only occur on main thread.", ce_2.b());
                currentCancelled.set(true);
                ((ArrayList) surfaceUpdater.b.f).remove(currentSurfaceRequestSetter);
                surfaceUpdater.e.remove(currentSurfaceRequestSetter);
                return;
        }

        // Reached only through the break in case 16.
        return;
    }
}
