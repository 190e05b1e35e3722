/*
 * Bundles eight fixed actions and a fallback behind one MessageConsumer. The constructor captures
 * two values and a kind, and accept casts those values and its argument to the types that kind
 * expects before acting. The actions hand speech components to a consumer, look up or check chat
 * messages, tear down surfaces, schedule delayed background work, react to picture-in-picture
 * changes, drop camera output surfaces and record a video recorder failure. A kind paired with
 * values of the wrong type fails with a ClassCastException when accept runs, not at construction.
 */
package com.dorvano.assistance.speech;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.camera.video.internal.encoder.EncodeException;
import androidx.lifecycle.Lifecycle;

import app.activity.LifecycleActivity;
import app.activity.PictureInPictureInfo;
import app.chat.expert.ExpertChatRoomTranslationSettingsFragment;
import app.compat.CompatActivity;
import app.dualprocessing.DualSurfaceProcessor;
import app.encoder.IndexedRunnable;
import app.functions.MessageConsumer;
import app.gl.GlChecks;
import app.player.ExoPlayerView;
import app.processing.CameraFuture;
import app.processing.SurfaceOutput;
import app.processing.SurfaceProcessor;
import app.recorder.VideoRecorder;
import app.surface.SurfaceEvent;
import app.surface.SurfaceResult;
import utils.BackgroundExecutor;

import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.TimeInterval;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

// Consumer whose action is selected by kind and works on two captured values.
public final class ActionConsumer implements MessageConsumer{
    public final Object first;
    public final Object second;
    public final int kind;

    /**
     * The kind sits between the two values in the argument order, so callers pass first, kind,
     * second.
     */
    public ActionConsumer(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object argument) {
        switch(this.kind) {
            case 0: {
                VoiceDetector voiceDetector = (VoiceDetector)this.first;
                SpeechRecorder speechRecorder = (SpeechRecorder)this.second;
                MessageConsumer messageConsumer = (MessageConsumer)argument;
                // The detector is delivered before the recorder, so the receiving consumer sees
                // them in that order.
                messageConsumer.accept(voiceDetector);
                messageConsumer.accept(speechRecorder);
                return;
            }
            case 1: {
                Hook hook = (Hook)this.first;
                String key = (String)this.second;
                Map map = (Map)argument;
                int mode = CustomerChatRoomFragment.MODE_DEFAULT;
                // A key that is absent from the map stores null in the hook, since Map.get returns
                // null for a missing key.
                hook.set((ChatRoomMessage)map.get(key));
                return;
            }
            case 2: {
                boolean[] contained = (boolean[])this.first;
                ChatRoomMessage chatRoomMessage = (ChatRoomMessage)this.second;
                List list = (List)argument;
                int mode = CustomerChatRoomFragment.MODE_DEFAULT;
                // The one-element array works as an out parameter: the caller reads index 0 after
                // accept returns.
                contained[0] = list.contains((Object)chatRoomMessage);
                return;
            }
            case 3: {
                Surface surface = (Surface)this.first;
                SurfaceTexture surfaceTexture = (SurfaceTexture)this.second;
                SurfaceResult surfaceResult = (SurfaceResult)argument;
                // The Surface is released before the SurfaceTexture it was built on, and the
                // result argument is not consulted.
                surface.release();
                surfaceTexture.release();
                return;
            }
            case 4: {
                ExpertChatRoomTranslationSettingsFragment expertChatRoomTranslationSettingsFragment = (ExpertChatRoomTranslationSettingsFragment)this.first;
                TimeInterval timeInterval = (TimeInterval)this.second;
                Runnable runnable = (Runnable)argument;
                // The interval is turned into milliseconds for the delay; for example, a
                // two-second interval schedules the wrapped runnable 2000 ms later.
                BackgroundExecutor.runDelayed(new IndexedRunnable(expertChatRoomTranslationSettingsFragment, 27, runnable), timeInterval.toMilliseconds());
                return;
            }
            case 5: {
                ExoPlayerView playerView = (ExoPlayerView)this.first;
                LifecycleActivity activity = (CompatActivity)this.second;
                PictureInPictureInfo info = (PictureInPictureInfo)argument;
                boolean inPictureInPicture = info.inPictureInPicture;
                playerView.setIsInPictureInPicture(inPictureInPicture);
                // Playback is paused only when all three hold: the view is leaving
                // picture-in-picture, the lifecycle check matches CREATED, and the player is not
                // already paused. Entering picture-in-picture only updates the view flag.
                if (!inPictureInPicture && activity.getLifecycleRegistry().c == Lifecycle.State.CREATED && !playerView.paused) {
                    playerView.setPausedModifier(true);
                }
                return;
            }
            case 6: {
                SurfaceProcessor surfaceProcessor = (SurfaceProcessor)this.first;
                SurfaceOutput surfaceOutput = (SurfaceOutput)this.second;
                SurfaceEvent surfaceEvent = (SurfaceEvent)argument;
                surfaceOutput.close();
                // Only an output that is still mapped to a surface is unregistered from the
                // renderer. A second event for the same output finds no entry and only closes it.
                Surface surface = surfaceProcessor.outputSurfaces.remove(surfaceOutput);
                if (surface != null) {
                    CameraFuture cameraFuture = surfaceProcessor.renderer;
                    // The renderer must be initialized, and this must run on its GL thread, before
                    // a surface is unregistered.
                    GlChecks.checkInitialized(cameraFuture.initialized, true);
                    GlChecks.checkThread(cameraFuture.glThread);
                    cameraFuture.unregisterSurface(surface, true);
                }
                return;
            }
            case 7: {
                // These are the same steps as kind 6, applied to the dual processor's output map
                // and renderer.
                DualSurfaceProcessor surfaceProcessor = (DualSurfaceProcessor)this.first;
                SurfaceOutput surfaceOutput = (SurfaceOutput)this.second;
                SurfaceEvent surfaceEvent = (SurfaceEvent)argument;
                surfaceOutput.close();
                Surface surface = surfaceProcessor.outputSurfaces.remove(surfaceOutput);
                if (surface != null) {
                    CameraFuture cameraFuture = surfaceProcessor.renderer;
                    GlChecks.checkInitialized(cameraFuture.initialized, true);
                    GlChecks.checkThread(cameraFuture.glThread);
                    cameraFuture.unregisterSurface(surface, true);
                }
                return;
            }
        }
        // Any kind outside 0 to 7 is handled here as a recording failure. Only the first error is
        // kept, so once errorCause is set, later throwables are ignored.
        VideoRecorder videoRecorder = (VideoRecorder)this.first;
        androidx.concurrent.futures.b_2 completer = (androidx.concurrent.futures.b_2)this.second;
        Throwable throwable = (Throwable)argument;
        if (videoRecorder.errorCause == null) {
            // An EncodeException selects one failure state and any other throwable selects
            // another, and this happens before the cause is stored and status is notified.
            if (throwable instanceof EncodeException) {
                videoRecorder.setState(5);
            } else {
                videoRecorder.setState(6);
            }
            videoRecorder.errorCause = throwable;
            videoRecorder.notifyStatus();
            completer.b(null);
        }
    }
}
