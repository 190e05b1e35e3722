/*
 * Drives recording from touches on a push-to-talk button, holding its fragment weakly. With
 * FeatureFlags.tapToTalk off, a press starts recording when the session is READY, and a release,
 * cancel or outside event stops it. With the flag on, a release starts recording when READY, and a
 * release while recording stops it. Unhandled events and a collected fragment return false,
 * leaving the event to the view.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dorvano.assistance.speech.SpeechState;

import utils.FeatureFlags;

import java.lang.ref.WeakReference;

public final class PushToTalkTouchListener implements View.OnTouchListener {
    public final WeakReference fragmentRef;

    public PushToTalkTouchListener(WeakReference

                                           weakReference) {
        this.fragmentRef = weakReference;
    }

    @Override
    public final boolean  onTouch(View v, MotionEvent event) {
        AssistanceFragment fragment = ( AssistanceFragment )this.fragmentRef.get();

        if (fragment != null) {
            ImageButton imageButton = (ImageButton) v;
            // 0 = down, 1 = up, 3 = cancel, 4 = outside
            int action = event.getAction() & 255;
            if (action == 0) {

                // A press in tap mode, or while not READY, is not consumed.
                if (!FeatureFlags.tapToTalk && fragment.session.getSpeechState() == SpeechState.READY) {
                    fragment.startRecording(false);
                    return true;
                }
            } else {
                if (action == 1) {
                    SpeechState speechState = fragment. session.getSpeechState();
                    // In tap mode, a release while not recording is consumed even when nothing
                    // starts, as in any state other than READY.
                    if (FeatureFlags.tapToTalk && speechState != SpeechState.RECORDING_AUDIO) {
                        if (speechState == SpeechState.READY) {
                            fragment.startRecording(false);
                        }
                        return true;
                    } else {
                        fragment.stopRecording();
                        return true;
                    }
                } else {
                    // In tap mode, cancel and outside events leave a recording running.
                    if ((action == 3 || action == 4) && !FeatureFlags.tapToTalk) {
                        fragment.stopRecording();

                        return true;
                    }
                }
            }
        }
        return false;
    }
}
