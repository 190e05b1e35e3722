/*
 * Reacts to audio focus changes in one of two modes fixed by the constructor used. In mode 0 it
 * updates a VideoPlayerView's hasAudioFocus flag and emits a Boolean through the view's event
 * emitter. It also queues UI-thread tasks through the current React activity, and on permanent
 * loss it abandons focus. In mode 1 it hands each change, together with a Handler it built on the
 * caller's looper, to z_2.R.
 */
package app.player;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Handler;

import com.facebook.react.uimanager.p0_2;

import u3.z_2;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Either 0 (the player-view constructor) or 1 (the forwarding constructor); onAudioFocusChange
     * switches on it.
     */
    public final int kind;
    /**
     * Holds the VideoPlayerView in mode 0 and a Handler in mode 1, so each branch casts it to a
     * different type.
     */
    public final Object target;
    public final Object listener;

    public AudioFocusHandler(p0_2 store, VideoPlayerView op) {
        this.kind = 0;
        this.target = op;
        this.listener = store;
    }

    /**
     * A new Handler is built on the looper of handler2 rather than keeping handler2 itself.
     */
    public AudioFocusHandler(AudioManager.OnAudioFocusChangeListener listener, Handler handler2) {
        this.kind = 1;
        this.listener = listener;
        Handler handler = handler2;
        int code = z_2.a;
        this.target = new Handler(handler.getLooper(), null);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (this.kind) {
            case 0:
                VideoPlayerView op = (VideoPlayerView) this.target;
                l8.s_2 eventEmitter = op.eventEmitter;
                // A null activity is allowed: the status events below are still sent, but the
                // UI-thread tasks are skipped.
                Activity activity = ((p0_2) this.listener).a.getCurrentActivity();
                switch (focusChange) {
                    // AUDIOFOCUS_LOSS_TRANSIENT only reports the loss; hasAudioFocus stays as it
                    // was.
                    case -2:
                        eventEmitter.s.c(Boolean.FALSE);
                        break;
                    // AUDIOFOCUS_LOSS clears the flag and gives focus up, so no further focus
                    // callbacks reach this listener until focus is requested again.
                    case -1:
                        op.hasAudioFocus = false;
                        eventEmitter.s.c(Boolean.FALSE);
                        if (activity != null) {
                            activity.runOnUiThread(new PlayerViewTask(op, 4));
                        }
                        op.audioManager.abandonAudioFocus(this);
                        break;
                    case 1:
                        op.hasAudioFocus = true;
                        eventEmitter.s.c(Boolean.TRUE);
                        break;
                }
                // The -3 case (AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) is handled only here. It and
                // the gain case both need a player and an activity, and are skipped while muted.
                if (op.player != null && activity != null) {
                    if (focusChange == -3) {
                        if (!op.muted) {
                            activity.runOnUiThread(new VolumeDuckTask(this, 0));
                        }
                    } else if (focusChange == 1 && !op.muted) {
                        activity.runOnUiThread(new VolumeDuckTask(this, 1));
                    }
                }
                return;
            default:
                // Mode 1 does not act on the change itself.
                z_2.R((Handler) this.target, new c1.l_2(this, focusChange, 11));
                return;
        }
    }
}
