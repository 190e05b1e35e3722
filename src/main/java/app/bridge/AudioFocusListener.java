package app.bridge;

import android.media.AudioManager;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

/**
 * Logs the audio focus changes of a call's audio (kind 1).
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;
    public final LogTagSupplier logTag;

    public AudioFocusListener(int kind, LogTagSupplier logTag) {
        this.kind = kind;
        this.logTag = logTag;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        String change;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: change = "AUDIOFOCUS_GAIN"; break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: change = "AUDIOFOCUS_GAIN_TRANSIENT"; break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE: change = "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE"; break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: change = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK"; break;
            case AudioManager.AUDIOFOCUS_LOSS: change = "AUDIOFOCUS_LOSS"; break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: change = "AUDIOFOCUS_LOSS_TRANSIENT"; break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: change = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"; break;
            default: change = "AUDIOFOCUS_INVALID"; break;
        }
        Logger2.debug(logTag, "onAudioFocusChange: " + change);
    }
}
