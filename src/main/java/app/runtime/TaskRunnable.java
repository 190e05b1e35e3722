/*
 * Bundles a kind number, a target object and an argument into a single Runnable whose run method
 * switches on the kind, casts target and argument to the types that branch expects, and performs
 * that branch's work. Because all three fields are final, each instance does one fixed job and can
 * be handed to any executor or thread. A target or argument of the wrong type for its kind only
 * fails when run is called, with a ClassCastException. NamedThreadFactory creates kind 0
 * instances, with itself as target, to wrap the Runnable each new thread runs.
 */
package app.runtime;

import android.content.Context;
import android.content.Intent;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.os.Process;

import androidx.appcompat.app.t_2;
import androidx.camera.video.internal.audio.AudioSourceAccessException;
import androidx.concurrent.futures.b_2;
import androidx.recyclerview.widget.l0_2;

import app.bridge.PositionInfo;
import app.bridge.SessionCore;
import app.bridge.TimelineHolder;
import app.bridge.TimelineSnapshot;

import app.dialog.PlaybackReporter;

import app.dispatch.Logger2;

import trackables.Trackable;

import audio.AudioSourceController;
import audio.ReleaseHelper;
import audio.ReleaseTask;

import audiocallbacks.AudioSourceCallback;

import cameracontrol.TaggedCallback;

import checks.Assertions;

import com.dorvano.assistance.ActionBlock;
import app.functions.MessageConsumer;
import com.dorvano.assistance.speech.SpeechRecorder;
import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.VideoCaptureFormat;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.layout.fragments.customer.CustomerChangeObserver;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.client.layout.fragments.customer.DataObserver;
import com.dorvano.client.layout.fragments.customer.LazyBlock;
import com.dorvano.core.managers.AppLifecycleManager;
import com.google.android.material.datepicker.d0_2;
import com.google.android.material.datepicker.h0;
import com.google.android.material.textfield.TextInputLayout;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;

import failures.FailureTarget;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import support.Log2;

import mediasource.PeriodId;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

import playback.Timeline;
import playback.WindowInfo;

import providers.MultiValueProvider;
import providers.SingleValueProvider;

import recording.AudioRecordHolder;

import text.Strings2;

import valuecallbacks.ValueListener;
import valuecallbacks.ValueResult;

import app.recorder.VideoRecorder;

/**
 * {@link Runnable} that performs one of several small tasks, selected by {@code kind},
 * on a target object with an argument.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch in run: 0 to 28 have their own cases, and any other value falls to the
     * default branch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Stores the three values only; no type checks happen here, so a mismatched kind, target and
     * argument is only detected when run casts them.
     */
    public TaskRunnable(final Object target, final int kind, final Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Runs the task selected by {@code kind}.
     */
    @Override
    public void run() {
        switch (kind){
            case 0:{
                // For this kind, target is not read; only the wrapped Runnable in argument is
                // used.
                final Runnable runnable=(Runnable) argument;

                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable throwable) {
                    // The priority change is best-effort; the task runs anyway.
                }
                // Exceptions from the wrapped task are not caught and propagate out of run to the
                // thread.
                runnable.run();

                break;
            }
            case 1:{
                final t_2 self=(t_2)target;
                final Runnable runnable=(Runnable) argument;

                try {
                    runnable.run();
                } finally {
                    // Runs in finally, so self.a() is reached even when the task throws, and the
                    // exception still propagates afterwards.
                    self.a();
                }

                break;
            }
            case 2:{
                final SessionCore self=(SessionCore)target;
                final l0_2 result=(l0_2) argument;

                // Results are counted down against pendingOps, and only the one that brings it to
                // zero applies its state. For example, with pendingOps at 3, a result with c of 2
                // leaves 1 and nothing more happens; a later result with c of 1 leaves 0 and takes
                // the branch below. A seek flag raised by any earlier result in the batch stays
                // set until then.
                int f = (self.pendingOps -= result.c);
                if (result.d) {
                    self.pendingSeekPos = result.e;
                    self.pendingSeek = true;
                }
                if (f == 0) {
                    final PositionInfo newPositionInfo = ((PositionInfo) result.f);
                    Timeline newTimeline = newPositionInfo.timeline;
                    final boolean previousWasEmpty = self.playbackInfo.timeline.isEmpty();
                    // Only the change from a non-empty to an empty timeline resets the pending
                    // window to -1 and the position to 0; an empty timeline that stays empty
                    // leaves them as they are.
                    if (!previousWasEmpty && newTimeline.isEmpty()) {
                        self.pendingWindowIndex = -1;
                        self.pendingPositionUs = 0L;
                    }
                    if (!newTimeline.isEmpty()) {
                        List<?> timelines = Arrays.asList((((TimelineSnapshot) newTimeline).timelines));
                        // The snapshot must hold exactly one timeline per window holder, because
                        // each holder is given the timeline at its own index below.
                        Assertions.checkArgument(timelines.size() == self.windowHolders.size());
                        for (int i = 0; i < timelines.size(); i++) {
                            ((TimelineHolder) self.windowHolders.get(i)).timeline = (Timeline) timelines.get(i);
                        }
                    }
                    final boolean wasSeeking = self.pendingSeek;
                    final long advancedPositionUs;
                    final boolean positionDiscontinuity;
                    if (wasSeeking) {
                        // A discontinuity is reported only while a seek is pending, and only if
                        // the period or the content position differs from the current playback
                        // info.
                        positionDiscontinuity = !((PositionInfo) result.f).periodId.equals(self.playbackInfo.periodId) ||
                                ((PositionInfo) result.f).positionUs != self.playbackInfo.contentPositionUs;
                        if (positionDiscontinuity) {
                            if (newTimeline.isEmpty() || ((PositionInfo) result.f).periodId.isAd()) {
                                advancedPositionUs = (((PositionInfo) result.f).positionUs);
                            } else {
                                PositionInfo newPeriodPositionInfo = ((PositionInfo) result.f);
                                PeriodId periodId = newPeriodPositionInfo.periodId;
                                long positionUs = newPeriodPositionInfo.positionUs;
                                Object periodUid = periodId.periodUid;
                                final WindowInfo window = self.window;
                                newTimeline.getWindowInfo(periodUid, window);
                                // For a non-ad period in a non-empty timeline, the new position is
                                // shifted by the window's durationUs. For example, positionUs
                                // 5,000,000 and durationUs 10,000,000 give 15,000,000.
                                advancedPositionUs = positionUs + window.durationUs;
                            }
                        } else {
                            // Both branches without a discontinuity pass the same fixed value,
                            // -9223372036854775807 (one above Long.MIN_VALUE).
                            advancedPositionUs = -9223372036854775807L;
                        }
                    } else {
                        positionDiscontinuity = false;
                        advancedPositionUs = -9223372036854775807L;
                    }
                    // Cleared before updatePosition, so the next batch starts without a pending
                    // seek; pendingSeekPos is left unchanged here.
                    self.pendingSeek = false;
                    self.updatePosition((PositionInfo) result.f,
                            1,
                            positionDiscontinuity,
                            self.pendingSeekPos,
                            advancedPositionUs,
                            -1,
                            false);
                }

                break;
            }
            case 3:{
                final AudioRecordHolder self=(AudioRecordHolder)target;
                final Throwable error=(Throwable) argument;

                // Every error is logged, but only an AudioSourceAccessException is also passed on
                // to the consumer.
                Log2.error("Recorder", "Error occurred after audio source started.", error);
                if (error instanceof AudioSourceAccessException) {
                    ((MessageConsumer) self.consumer).accept(error);
                }

                break;
            }
            case 4:{
                final AudioSourceController self=(AudioSourceController)target;
                final AudioSourceCallback callback=(AudioSourceCallback) argument;

                // States with ordinal 0 or 1 accept a callback, ordinal 2 is rejected with an
                // AssertionError, and any other ordinal does nothing.
                switch (Strings2.ordinal(self.state)) {
                    case 0:
                    case 1:
                        // Skips the dispatch when the same callback is already the last one
                        // dispatched, so repeated posts do not notify it twice.
                        if (self.lastCallback != callback) {
                            self.dispatchCallback(callback);
                        }
                        break;
                    case 2:
                        throw new AssertionError("AudioSource is released");
                }

                break;
            }
            case 5:{
                final AudioSourceController self=(AudioSourceController)target;
                final b_2 completer=(b_2) argument;

                try {
                    // Only ordinals 0 and 1 do the release steps; for any other state the
                    // completer is still reached, with null.
                    switch (Strings2.ordinal(self.state)) {
                        case 0:
                        case 1:
                            self.dispatchCallback(null);
                            // The callback is cleared first and the released flag is set, before
                            // the stop and the state change.
                            self.stopFlag.released.getAndSet(true);
                            final ReleaseHelper releaseHelper = self.releaseHelper;
                            // getAndSet lets only the first caller see false, so at most one
                            // ReleaseTask is ever scheduled on the helper's executor, even if this
                            // branch runs more than once.
                            if (!releaseHelper.closed.getAndSet(true)) {
                                releaseHelper.executor.execute(new ReleaseTask(releaseHelper, 3));
                            }
                            self.stopInternal();
                            self.setState(3);
                            break;
                    }
                    completer.b(null);
                } catch (Throwable t) {
                    // Any Throwable from the release steps, or from completer.b, is handed to
                    // completer.d instead of escaping run.
                    completer.d(t);
                }

                break;
            }
            case 6:{
                final AudioSourceController self=(AudioSourceController)target;
                final AudioRecordHolder recordHolder=(AudioRecordHolder) argument;
                // Copies the controller's current timestamp into the recorder; the recorder held
                // by the holder must be a VideoRecorder or the cast fails.
                final double recordingTimeUs = self.timestamp;
                ((VideoRecorder) recordHolder.recorder).frameTime = recordingTimeUs;
                break;
            }
            case 7:{
                final PlaybackReporter self=(PlaybackReporter)target;
                final TrackChangeEvent event =(TrackChangeEvent) argument;

                // Kinds 7 to 11 each forward one event type to the matching metricsManager method:
                // track change, network, playback error, playback metrics and playback state.
                self.metricsManager.reportTrackChangeEvent(event);

                break;
            }
            case 8:{
                final PlaybackReporter self=(PlaybackReporter)target;
                final NetworkEvent event =(NetworkEvent) argument;

                self.metricsManager.reportNetworkEvent(event);

                break;
            }
            case 9:{
                final PlaybackReporter self=(PlaybackReporter)target;
                final PlaybackErrorEvent event =(PlaybackErrorEvent) argument;

                self.metricsManager.reportPlaybackErrorEvent(event);

                break;
            }
            case 10:{
                final PlaybackReporter self=(PlaybackReporter)target;
                final PlaybackMetrics event =(PlaybackMetrics) argument;

                self.metricsManager.reportPlaybackMetrics(event);

                break;
            }
            case 11:{
                final PlaybackReporter self=(PlaybackReporter)target;
                final PlaybackStateEvent event =(PlaybackStateEvent)argument;

                self.metricsManager.reportPlaybackStateEvent(event);

                break;
            }
            case 12:{
                final SingleValueProvider self=(SingleValueProvider)target;
                final ValueResult result=(ValueResult) argument;

                // The check reads value before taking the lock, so a second call fails here once
                // value is set.
                if (self.value != SingleValueProvider.UNSET) {
                    throw new IllegalStateException(
                            "provide() can be called only once.");
                }
                ValueListener l;
                {
                    // The listener is taken and cleared and the value stored under one lock, so a
                    // listener is handed at most one result through this path.
                    synchronized (self)
                    {
                        l = self.listener;
                        self.listener = null;
                        self.value = result;
                    }
                }
                // Called after leaving the synchronized block, so the listener runs without
                // holding the provider's monitor.
                l.onValue(result);

                break;
            }
            case 13:{
                final MultiValueProvider self=(MultiValueProvider)target;
                final ValueResult result=(ValueResult)argument;

                synchronized (self)
                {
                    // Under the lock, a result is unwrapped into values once that list exists;
                    // before then the ValueResult itself is queued in pending.
                    if (self.values != null)
                    {
                        self.values.add(result.get());
                    }
                    else
                    {
                        self.pending.add(result);
                    }
                }

                break;
            }
            case 14:{
                final File self=(File)target;
                final Hook result=(Hook) argument;

                // The operation is finished whether or not the file was deleted, since the boolean
                // from delete is not checked.
                self.delete();
                AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation) result.get());

                break;
            }
            case 15:{
                final SpeechRecorder self=(SpeechRecorder)target;
                final ActionBlock result=(ActionBlock)argument;

                Logger2.info(self, "Speech-to-text conversion phase completed.");
                // The converting flag is cleared before result.b() is called.
                self.setConverting(false);
                result.b();

                break;
            }
            case 16:{
                final PeerConnectionClient self=(PeerConnectionClient)target;
                final PeerConnectionFactory.Options result=(PeerConnectionFactory.Options) argument;
                PeerConnectionClient.createPeerConnectionFactory2(self, result);
                break;
            }
            case 17:{
                final PeerConnectionClient self=(PeerConnectionClient)target;
                final VideoCaptureFormat result=(VideoCaptureFormat) argument;
                self.applyCaptureFormat(result);
                break;
            }
            case 18:{
                final PeerConnectionClient self=(PeerConnectionClient)target;
                final PeerConnection.SignalingState result=(PeerConnection.SignalingState) argument;
                // The signaling state is forwarded unchanged to the client's event listener.
                PeerConnectionClient.getEventListener(self)
                        .onSignalingChange(result);
                break;
            }
            case 19:{
                final PeerConnectionClient self=(PeerConnectionClient)target;
                final DataChannel result=(DataChannel) argument;
                // The observer is registered on the channel before the client stores it.
                self.registerDataChannelObserver(result);
                PeerConnectionClient.setDataChannel(self, result);
                break;
            }
            case 20:{
                final TaggedCallback self=(TaggedCallback)target;
                final Trackable result=(Trackable) argument;
                // Kinds 20 and 21 call a_5 on the same target; Java picks the overload from the
                // argument's static type, Trackable here and Geometry.Point3D below.
                self.a_5(result);
                break;
            }
            case 21:{
                final TaggedCallback self=(TaggedCallback)target;
                final Geometry.Point3D result=(Geometry.Point3D) argument;
                self.a_5(result);
                break;
            }
            case 22:{
                final CustomerAssistanceQueueSelectionFragment self=(CustomerAssistanceQueueSelectionFragment)target;
                final String result=(String) argument;

                // Only logs the failure with the company code; no other state changes.
                Logger2.error(self, "Failed to fetch queue lists. [companyCode = '" + result + "']");
                break;
            }
            case 23:{
                final CustomerCompanySelectionFragment self=(CustomerCompanySelectionFragment)target;
                final String result=(String) argument;

                Logger2.error(self, "Search companies failed. [filter = '" + result + "']");
                // Unlike kind 22, this also reports the finished search with the same filter after
                // logging.
                self.onSearchFinished(result);

                break;
            }
            case 24:{
                final DataObserver self=(DataObserver) target;
                final Lazy result=(Lazy) argument;
                // Kinds 24 and 25 differ only in the target type and in the mode given to
                // LazyBlock, 0 here and 3 below; both pass null as the second argument to v.
                self.v(new LazyBlock(result, 0), null);
                break;
            }
            case 25:{
                final CustomerChangeObserver self=(CustomerChangeObserver) target;
                final Lazy result=(Lazy) argument;
                self.v(new LazyBlock(result, 3), null);
                break;
            }
            case 26:{
                final CustomerWebHomeFragment wV=(CustomerWebHomeFragment)target;
                final String result=(String) argument;
                // The string is passed unchanged to evaluateScript for this fragment.
                CustomerWebHomeFragment.evaluateScript(wV,result);
                break;
            }
            case 27:{
                final AppLifecycleManager self = (AppLifecycleManager)target;
                final Observers.NotificationBlock result=(Observers.NotificationBlock) argument;
                // The notification block is passed unchanged to notifyObservers.
                AppLifecycleManager.notifyObservers(self,result);
                break;
            }
            case 28:{
                final d0_2 self = (d0_2) target;
                final String result=(String) argument;

                TextInputLayout textInputLayout = self.a;
                DateFormat format = self.c;
                Context context = textInputLayout.getContext();
                // Builds a three-line error for the text field: an invalid-format line, the
                // expected pattern, and an example date formatted with self.c.
                String yearMonthFormat = context.getString(R.string.mtrl_picker_invalid_format);
                String dateFormat = context.getString(R.string.mtrl_picker_invalid_format_use);
                String formattedDateFormat =
                        String.format(
                                dateFormat, new Object[] {result.replace(' ', '\u00a0')});
                String exampleFormat = context.getString(R.string.mtrl_picker_invalid_format_example);
                String exampleFormatted =
                        String.format(
                                exampleFormat,
                                new Object[] {format.format(new Date(h0.d().getTimeInMillis())).replace(' ', '\u00a0')});

                textInputLayout.setError(
                        yearMonthFormat + "\n" + formattedDateFormat + "\n" + exampleFormatted);
                // The value returned by getError is not used; the calls run only for their
                // effects.
                self.j.getError();
                self.i.a();

                break;
            }
            // Any kind outside 0 to 28 lands here, and the argument must then be an Intent.
            default:
                ((com.google.firebase.messaging.j) target).a((Intent) argument);
        }
    }

    /**
     * Keeps the failure target as target and the string as argument, so run sees the same three
     * fields as with the other constructor.
     */
    public TaskRunnable(final FailureTarget target, final Throwable error, final String argument, final int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
