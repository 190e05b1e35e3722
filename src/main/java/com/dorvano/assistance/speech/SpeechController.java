/*
 * Connects an AssistanceSession to a voice detector, a speech recorder and a speech player.
 * Session callbacks and settings changes create or tear down the detector and recorder. Each such
 * change rebuilds one ChunkRelay sink that feeds audio chunks to whichever of the two exist, and
 * observers are told the old and new sink. Recorder callbacks move the session's speech state from
 * READY to RECORDING_AUDIO to CONVERTING_TO_TEXT, or back to READY. Text-to-speech requests are
 * queued as operations, and playback is delegated to the player.
 */
package com.dorvano.assistance.speech;

import com.dorvano.assistance.AssistanceListener;
import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.VideoFrameListener;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.data.Language;
import com.dorvano.data.TranslationSettings;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import app.blocks.SwitchBlock;
import app.dispatch.CallbackRouter;
import app.dispatch.Logger2;
import app.functions.MessageConsumer;
import app.runtime.TaskRunnable;

import java.io.File;

public final class SpeechController extends AudioComponent implements AssistanceListener, SpeechStateListener, SpeechMarker {
    public static final String NAME = "Speech";

    private static final int NONE = -1;

    /**
     * Registered as a listener in the constructor and removed in finalize; every callback checks
     * that it comes from this session.
     */
    private final AssistanceSession assistant;
    private final Observers<SpeechObserver> observers = new Observers<>();
    private final SpeechPlayer player = new SpeechPlayer();

    /**
     * The detector and recorder exist only while the session's settings enable them, and the sink
     * is rebuilt from them after every change.
     */
    private VoiceDetector detector;
    private SpeechRecorder recorder;
    private VideoFrameListener sink;

    /**
     * Queue that speak() adds text-to-speech operations to.
     */
    private final OperationQueue queue = OperationQueue.n(1, "Speech.player");

    public SpeechController(AssistanceSession assistant) {
        this.assistant = assistant;
        assistant.addListener(this);
    }

    /**
     * The field is cleared before updateSink so the rebuilt sink leaves the detector out. Voice
     * detection is reported as false because no detector remains to clear it later.
     */
    public static void teardownDetector(SpeechController controller, VoiceDetector detector) {
        Logger2.info(controller, "Tearing down detector.");
        detector.setListener(null);
        detector.enabled = false;
        controller.detector = null;
        controller.assistant.setVoiceDetected(false);
        controller.updateSink();
    }

    /**
     * Speech state goes to DISABLED first, so the session never shows a recording state for a
     * recorder that is being removed. Recording is aborted only if it is still running.
     */
    public static void teardownRecorder(SpeechController controller, SpeechRecorder recorder) {
        Logger2.info(controller, "Tearing down recorder.");
        controller.assistant.setSpeechState(SpeechState.DISABLED);
        recorder.setListener(null);
        if (recorder.isRunning()) { recorder.abortRecording(); }
        controller.recorder = null;
        controller.updateSink();
    }

    public static void startPlayback(SpeechController controller, File file, long f, TaskRunnable completion) {
        controller.player.play(file, f, completion);
    }

    /**
     * Callbacks from a replaced recorder fail the identity check and are ignored. Example: in
     * RECORDING_AUDIO, active=true moves to CONVERTING_TO_TEXT, while any other state or
     * active=false leaves the state unchanged.
     */
    public final void onRecorderActiveChanged(SpeechRecorder recorder, boolean active) {
        if (recorder != this.recorder || !active) { return; }
        var assistant = this.assistant;
        if (assistant.getSpeechState() != SpeechState.RECORDING_AUDIO) { return; }
        assistant.setSpeechState(SpeechState.CONVERTING_TO_TEXT);
    }

    /**
     * Moves READY to RECORDING_AUDIO only when the current recorder reports ready=true.
     */
    public final void onRecorderReady(SpeechRecorder recorder, boolean ready) {
        if (recorder != this.recorder || !ready) { return; }
        var assistant = this.assistant;
        if (assistant.getSpeechState() != SpeechState.READY) { return; }
        assistant.setSpeechState(SpeechState.RECORDING_AUDIO);
    }

    /**
     * Acts only when idle is false and the state is RECORDING_AUDIO, and returns the state to
     * READY.
     */
    public final void onRecorderIdle(SpeechRecorder recorder, boolean idle) {
        if (recorder != this.recorder || idle) { return; }
        var assistant = this.assistant;
        if (assistant.getSpeechState() != SpeechState.RECORDING_AUDIO) { return; }
        assistant.setSpeechState(SpeechState.READY);
    }

    /**
     * Null while neither a detector nor a recorder exists.
     */
    public final VideoFrameListener getSink() {
        return sink;
    }

    public final void onDetectorActiveChanged(VoiceDetector detector, boolean active) {
        if (detector != this.detector) { return; }
        assistant.setVoiceDetected(active);
    }

    /**
     * The hook is filled with the operation before the operation is queued, so the text-to-speech
     * block and the completion block can both reach the operation through it.
     */
    public final void speak(String text, Language language1, Language language2, long time, Runnable completion) {
        var handle = new Hook<>();
        var operation = new AsynchronousBlockOperation(new TextToSpeechBlock(this, handle, text, language1, language2, time));
        handle.set(operation);
        operation.setCompletion(new TaskBlock(handle, 0, completion));
        queue.addOperation(operation, false);
    }

    /**
     * Removes the fragment from the sink-change observers.
     */
    public final void dispatchFragment(AssistanceFragment fragment) {
        observers.removeObserver(fragment);
    }

    @Override
    public final void onAssistantEnabled(AssistanceSession assistant, boolean enabled) {
        if (assistant != this.assistant) { return; }
        updateDetectorState();
        // Turning the assistant off while audio is being recorded interrupts the recording.
        if (!enabled) {
            if (assistant.getSpeechState() == SpeechState.RECORDING_AUDIO) { notifyRecorder(); }
        }
    }

    /**
     * Re-run on every session change, because any of the three session flags can flip. Example:
     * mic active and not busy, but playback active, gives enabled=false.
     */
    public final void updateDetectorState() {
        VoiceDetector detector = this.detector;
        if (detector == null) { return; }
        var assistant = this.assistant;
        // Detection only runs while the microphone is live and nothing else is using the audio.
        detector.enabled = assistant.isMicActive() && !assistant.isBusy() && !assistant.isPlaybackActive();
    }

    /** The screen's speech state (a recognised text shown, for example) is the session's. */
    public final void setState(SpeechState state) { assistant.setSpeechState(state); }

    public final void setTranslationSettings(TranslationSettings settings) { assistant.setTranslationSettings(settings); }

    /** Listening is the live microphone that voice detection waits on. */
    public final void setListening(boolean listening) { assistant.setMicActive(listening); }

    /** Busy while a recognised message is on its way; detection pauses meanwhile. */
    public final void setBusy(boolean busy) { assistant.setSendingMessage(busy); }

    public final void resumePlayback() { player.restart(); }

    public final boolean isRecording() {
        var recorder = this.recorder;
        return recorder != null && recorder.startRecording();
    }

    /**
     * Called by the session handlers when recording has to be interrupted during RECORDING_AUDIO.
     */
    public final void notifyRecorder() {
        Utilities.ifLet(recorder, new SwitchBlock(9), null);
    }

    public final void stopPlayback() { player.stop(); }

    /**
     * With no recorder, the completion gets an IllegalStateException at once, on the caller's
     * thread.
     */
    public final void transcribe(Language language, Blocks.Completion completion) {
        var recorder = this.recorder;
        if (recorder != null) { recorder.stopAndTranscribe(language, completion); }
        else { completion.executeWithError((new IllegalStateException("Recorder not available.")), false); }
    }

    /**
     * Idempotent: a detector is created only when none exists. It starts with enabled false until
     * updateDetectorState runs after the sink is rebuilt.
     */
    public final void updateDetector() {
        if (assistant.getTranslationSettings().detectionEnabled) {
            if (detector == null) {
                Logger2.info(this, "Setting up detector.");
                VoiceDetector detector = this.detector = new VoiceDetector();
                detector.setListener(this);
                updateSink();
                updateDetectorState();
            }
        }
        else {
            var currentDetector = detector;
            if (currentDetector != null) { teardownDetector(this, currentDetector); }
        }
    }

    /**
     * Creating the recorder puts the session in READY. Tearing it down puts the session in
     * DISABLED.
     */
    public final void updateRecorder() {
        if (assistant.getTranslationSettings().recordingEnabled) {
            if (recorder == null) {
                Logger2.info(this, "Setting up recorder.");
                var recorder = this.recorder = new SpeechRecorder();
                recorder.setListener(this);
                updateSink();
                assistant.setSpeechState(SpeechState.READY);
            }
        }
        else {
            var currentRecorder = recorder;
            if (currentRecorder != null) {
                teardownRecorder(this, currentRecorder);
            }
        }
    }

    @Override
    public final void onAssistantSettingsChanged(AssistanceSession assistant, TranslationSettings settings) {
        if (assistant != this.assistant) { return; }
        // The detector is updated before the recorder, and each rebuilds the sink, so enabling
        // both at once can notify observers twice.
        updateDetector();
        updateRecorder();
    }

    @Override
    public final void onAssistantSpeakingChanged(AssistanceSession assistant, boolean speaking) {
        if (assistant != this.assistant) { return; }
        updateDetectorState();
        if (speaking && assistant.getSpeechState() == SpeechState.RECORDING_AUDIO) {
            notifyRecorder();
        }
    }

    /**
     * Example: detector and recorder both present gives one ActionConsumer over both. Only a
     * detector gives ValueConsumer(0, detector), only a recorder gives ValueConsumer(1, recorder),
     * and neither gives a null sink.
     */
    public final void updateSink() {
        VoiceDetector detector = this.detector;
        var recorder = this.recorder;
        // Audio chunks go to whichever of the detector and the recorder exist.
        MessageConsumer sink = null;
        if (detector != null && recorder != null) {
            sink = new ActionConsumer(detector, 0, recorder);
        }
        else if (detector != null) {
            sink = new ValueConsumer(0, detector);
        }
        else if (recorder != null) {
            sink = new ValueConsumer(1, recorder);
        }
        VideoFrameListener relay = null;
        if (sink != null) {
            relay = new ChunkRelay(this, sink);
        }
        VideoFrameListener original = this.sink;
        // A relay is always a new object or null, so this early return happens only when the old
        // and new sinks are both null.
        if (original == relay) { return; }
        this.sink = relay;
        // Observers receive the new relay together with the previous one, so they can switch from
        // one to the other.
        observers.notifyObservers(new CallbackRouter(this, relay, original, 16), false);
    }

    @Override
    public final void onAssistantActiveChanged(AssistanceSession assistant, boolean active) {
        if (assistant != this.assistant) { return; }
        updateDetectorState();
        // Activation during RECORDING_AUDIO interrupts the recording.
        if (active && assistant.getSpeechState() == SpeechState.RECORDING_AUDIO) {
            notifyRecorder();
        }
    }

    public final void addObserver(SpeechObserver observer) { observers.addObserver(observer); }

    @Override
    public final void onAssistantReadyChanged(AssistanceSession assistant, boolean ready) {
        if (assistant != this.assistant) { return; }
        updateDetectorState();
        // Becoming ready during RECORDING_AUDIO interrupts the recording.
        if (ready && assistant.getSpeechState() == SpeechState.RECORDING_AUDIO) { notifyRecorder(); }
    }

    @Override
    public final void onAssistantMuteChanged(AssistanceSession assistant, boolean mute) {
        if (assistant != this.assistant) { return; }
        updateDetectorState();
        // Muting during RECORDING_AUDIO interrupts the recording.
        if (mute && assistant.getSpeechState() == SpeechState.RECORDING_AUDIO) { notifyRecorder(); }
    }

    @Override
    public final void finalize() throws Throwable {
        assistant.removeListener(this);
        var detector = this.detector;
        if (detector != null) { teardownDetector(this, detector); }
        var recorder = this.recorder;
        if (recorder != null) { teardownRecorder(this, recorder); }
        super.finalize();
    }

    @Override
    public final String getName() { return NAME; }
}
