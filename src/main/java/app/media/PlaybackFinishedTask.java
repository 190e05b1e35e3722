package app.media;

import com.dorvano.assistance.speech.SpeechPlayer;

/**
 * Posted when a player has played its file to the end: kind 15 stops the speech player, which
 * runs the playback's completion.
 */
public final class PlaybackFinishedTask implements Runnable {
    public final int kind;
    public final Object target;

    public PlaybackFinishedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 15:
                ((SpeechPlayer) target).stop();
                return;
            default:
                return;
        }
    }
}
