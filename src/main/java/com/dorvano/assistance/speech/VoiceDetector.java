/*
 * Receives audio frames and turns them into voice-activity and audio-level reports, posted through
 * BackgroundExecutor. While enabled, levels are averaged and a task is posted only when the voice
 * flag changes. While disabled, zero levels are averaged and voice is forced off once. setActive
 * tells the controller, held weakly, only when the active status actually changes.
 */
package com.dorvano.assistance.speech;

import com.dorvano.assistance.VideoFrameListener;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.Utilities;

import app.audio.AudioLevelTask;
import app.audio.VoiceActivityTask;
import utils.BackgroundExecutor;
import app.dispatch.Logger2;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class VoiceDetector extends AudioComponent implements VideoFrameListener {
    private static final int REPORT_INTERVAL_MS = 5000;
    private boolean active;
    /**
     * Volatile because the controller sets it while frames arrive on another thread.
     */
    public volatile boolean enabled;
    private int level;
    private boolean lastVoice;
    private long lastReportTime;
    private long levelSum;
    private long sampleCount;
    /**
     * Weak, so the detector does not keep its controller alive.
     */
    private WeakReference<SpeechStateListener> listener;

    /**
     * The cast holds because setListener accepts only a SpeechController.
     */
    public static void setActive(VoiceDetector component, boolean isActive) {
        if (component.active == isActive) { return; }
        component.active = isActive;
        Logger2.verbose(component, String.format(Locale.US, "Voice status changed. [isActive = '%b']", isActive));
        SpeechStateListener stateListener = Utilities.unwrapObject(component.listener);
        if (stateListener == null) { return; }
        ((SpeechController) stateListener).onDetectorActiveChanged(component, isActive);
    }

    public static void setLevel(VoiceDetector detector, int value) {
        int old = detector.level;
        if (old == value) { return; }
        detector.level = value;
        Logger2.verbose(detector, String.format(Locale.US, "Audio level changed. [new = '%d'; old = '%s']", value, old));
        Utilities.unwrapObject(detector.listener);
    }

    public final void setListener(SpeechController controller) {
        this.listener = Utilities.weakWrapObject(controller);
    }

    // Averages the reported levels and publishes the average at most every five seconds.
    public final void accumulateLevel(int level) {
        ++sampleCount;
        levelSum += level;
        long currentTime = System.currentTimeMillis();
        // Reports when at least 5000 ms have passed since the last report, and lastReportTime
        // starts at 0, so the first call reports at once. Example: levels 30 and 50 average to 40,
        // and then the sums reset.
        if (!(currentTime - REPORT_INTERVAL_MS < lastReportTime)) {
            level = Math.round((float) levelSum / (float) sampleCount);
            BackgroundExecutor.post(new AudioLevelTask(this, level, 1));
            sampleCount = 0;
            lastReportTime = currentTime;
            levelSum = 0;
        }
    }

    @Override
    public final void onFrame(byte[] buffer, int length, int sampleRate, int level, boolean voice) {
        if (enabled) {
            accumulateLevel(level);
            if (lastVoice == voice) { return; }
            lastVoice = voice;
            BackgroundExecutor.post(new VoiceActivityTask(this, voice, 2));
        }
        else {
            // Zero levels are still counted so the reported average falls while detection is off,
            // and a remembered voice is cleared exactly once.
            accumulateLevel(0);
            if (!lastVoice) { return; }
            lastVoice = false;
            BackgroundExecutor.post(new VoiceActivityTask(this, false, 2));
        }
    }

    @Override
    public final String getName() { return "SpeechDetector"; }
}
