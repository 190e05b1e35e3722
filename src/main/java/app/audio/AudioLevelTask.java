package app.audio;

import com.dorvano.assistance.speech.VoiceDetector;

/**
 * Posted by the voice detector with its averaged audio level: kind 1 stores it.
 */
public final class AudioLevelTask implements Runnable {
    public final VoiceDetector detector;
    public final int level;
    public final int kind;

    public AudioLevelTask(VoiceDetector detector, int level, int kind) {
        this.detector = detector;
        this.level = level;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                VoiceDetector.setLevel(detector, level);
                return;
            default:
                return;
        }
    }
}
