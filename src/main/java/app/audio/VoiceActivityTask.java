package app.audio;

import com.dorvano.assistance.speech.VoiceDetector;

/**
 * Posted by the voice detector when voice starts or stops: kind 2 reports it.
 */
public final class VoiceActivityTask implements Runnable {
    public final VoiceDetector detector;
    public final boolean voice;
    public final int kind;

    public VoiceActivityTask(VoiceDetector detector, boolean voice, int kind) {
        this.detector = detector;
        this.voice = voice;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                VoiceDetector.setActive(detector, voice);
                return;
            default:
                return;
        }
    }
}
