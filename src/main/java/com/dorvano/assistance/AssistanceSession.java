/*
 * Keeps the live status of an assistance session and broadcasts each change of it to registered
 * AssistanceListener observers. Every setter first compares against the stored value, so repeated
 * calls with the same value neither log nor notify; a real change updates the field, writes a log
 * line and then notifies. Boolean flags go out as StatusChangeEvent objects tagged with a numeric
 * code per flag, while speech state, translation settings and viewport ratio use their own event
 * objects carrying both new and old values. Starting to send a message also arms a five-second
 * timer, which is cancelled when sending stops.
 */
package com.dorvano.assistance;

import android.os.CountDownTimer;

import app.dialog.DialogInsetsListener;
import app.dispatch.CallbackRouter;
import app.dispatch.Logger2;
import app.dispatch.ViewActionRouter;

import com.dorvano.assistance.speech.SpeechState;
import com.dorvano.data.TranslationSettings;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Timers;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class AssistanceSession extends AudioComponent {
    /**
     * Five seconds, the length of the timer armed when message sending begins.
     */
    private static final long speechTimeoutMillis = TimeUnit.SECONDS.toMillis(5);

    private final Observers<AssistanceListener> listeners = new Observers<>();
    /**
     * Non-null only while a send timer is held; cancelTimer clears it.
     */
    private CountDownTimer  speechTimer;
    private float           viewportRatio;
    /**
     * Starts at the default so reads before the first set get a real value rather than null.
     */
    private TranslationSettings translationSettings = TranslationSettings.DEFAULT;

    private boolean micActive;
    private boolean playbackActive;
    private boolean ready;
    private boolean sendingMessage;
    private boolean speaking;
    private boolean translating;
    private boolean videoActive;
    private boolean videoEnabled;
    private boolean voiceDetected;

    /**
     * Starts DISABLED and changes only through setSpeechState.
     */
    private SpeechState speechState = SpeechState.DISABLED;

    /* boolean */
    public final boolean isMicActive() {
        return micActive;
    }

    public final boolean isVoiceDetected() {
        return voiceDetected;
    }

    public final boolean isVideoEnabled() {
        return videoEnabled;
    }

    public final boolean isVideoActive() {
        return videoActive;
    }

    public final boolean isSpeaking() {
        return speaking;
    }

    public final boolean isTranslating() {
        return translating;
    }

    public final boolean isSendingMessage() {
        return sendingMessage;
    }

    public final boolean isPlaybackActive() {
        return playbackActive;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * True when speaking, translating or sending a message is set; microphone, playback, voice and
     * video flags do not count.
     */
    public final boolean isBusy() {
        return speaking || translating || sendingMessage;
    }

    /* SpeechState */
    public final SpeechState getSpeechState() {
        return speechState;
    }

    /* TranslationSettings */
    public final TranslationSettings getTranslationSettings() {
        return translationSettings;
    }


    public final void addListener(AssistanceListener listener) {
        listeners.addObserver(listener);
    }

    public final void setMicActive(boolean active) {
        if (micActive != active) {
            micActive = active;
            Logger2.log(this, String.format(Locale.US, "Microphone status changed. [isActive = '%s']", active));
            // Code 1 marks the microphone flag; the other setters use 0 speaking, 2 voice, 3
            // playback, 4 video active, 5 video enabled, 6 translating and 7 sending.
            listeners.notifyObservers(new StatusChangeEvent(this, active, 1), false);
        }
    }

    public final void setSendingMessage(boolean sending) {
        if (sendingMessage != sending) {
            sendingMessage = sending;
            Logger2.log(this, "Speech peer status changed. [isSendingMessage = '" + sending + "']");

            // A timer already held is cancelled before a new one starts, so the field never loses
            // track of a running timer.
            if (sending) {
                if (speechTimer != null) {
                    cancelTimer(this, speechTimer);
                }

                // The started timer is stored in speechTimer so a later stop or restart can cancel
                // it.
                speechTimer = Timers.b(speechTimeoutMillis, new ViewActionRouter(14, this)).start();
            } else {
                // Stopping cancels a held timer; with none held only the notification follows.
                if (speechTimer != null) {
                    cancelTimer(this, speechTimer);
                }
            }

            // Listeners hear of the change only after the timer has been started or cancelled.
            listeners.notifyObservers(new StatusChangeEvent(this, sending, 7), false);
        }
    }

    public final void setSpeaking(boolean speaking) {
        if (this.speaking != speaking) {
            this.speaking = speaking;
            Logger2.log(this, String.format(Locale.US, "Speech peer status changed. [isSpeaking = '%s']", speaking));
            listeners.notifyObservers(new StatusChangeEvent(this, speaking, 0), false);
        }
    }

    public final void setTranslating(boolean translating) {
        if (this.translating != translating) {
            this.translating = translating;
            Logger2.log(this, String.format(Locale.US, "Speech peer status changed. [isTranslating = '%s']", translating));
            listeners.notifyObservers(new StatusChangeEvent(this, translating, 6), false);
        }
    }

    public final void setPlaybackActive(boolean active) {
        if (this.playbackActive != active) {
            playbackActive = active;
            Logger2.log(this, String.format(Locale.US, "Speech playback status changed. [isActive = '%s']", active));
            listeners.notifyObservers(new StatusChangeEvent(this, active, 3), false);
        }
    }

    public final void setSpeechState(SpeechState speechState) {
        // The old state is captured before the field changes so the log and the event carry both
        // old and new.
        SpeechState prev = this.speechState;

        if (prev != speechState) {
            this.speechState = speechState;
            Logger2.log(this, String.format(Locale.US, "Speech recording status changed. [new = '%s'; old = '%s']", speechState, prev));
            // Speech state changes use a d_2 event built with 2, this session, the new state and
            // the old state, not a StatusChangeEvent.
            listeners.notifyObservers(new androidx.camera.extensions.d_2(2, this, speechState, prev), false);
        }
    }

    public final void setVoiceDetected(boolean detected) {
        if (voiceDetected != detected) {
            voiceDetected = detected;
            Logger2.log(this, String.format(Locale.US, "Speech voice detection status changed. [isDetected = '%s']", detected));
            listeners.notifyObservers(new StatusChangeEvent(this, detected, 2), false);
        }
    }

    public final void setTranslationSettings(TranslationSettings settings) {
        TranslationSettings prev = translationSettings;

        // Objects.equals compares by value and accepts null on either side, so an equal but
        // different instance causes no event.
        if (!Objects.equals(prev, settings)) {
            translationSettings = settings;
            Logger2.log(this, String.format(Locale.US, "Translation settings changed. [new = '%s'; old = '%s']", settings, prev));
            // The event carries the new settings first, then the previous ones, with code 12.
            listeners.notifyObservers(new CallbackRouter(this, settings, prev, 12), false);
        }
    }


    /** Video */
    public final void setVideoActive(boolean active) {
        if (videoActive != active) {
            videoActive = active;
            Logger2.log(this, String.format(Locale.US, "Video status changed. [isActive = '%s']", active));
            listeners.notifyObservers(new StatusChangeEvent(this, active, 4), false);
        }
    }

    public final void setVideoEnabled(boolean enabled) {
        if (videoEnabled != enabled) {
            videoEnabled = enabled;
            Logger2.log(this, String.format(Locale.US, "Video status changed. [isEnabled = '%s']", enabled));
            listeners.notifyObservers(new StatusChangeEvent(this, enabled, 5), false);
        }
    }

    @Override
    public final String getTagName() {
        return "AssistanceStatus";
    }

    public final void setViewportRatio(float ratio) {
        float prev = viewportRatio;

        // Plain float comparison; the ratio starts at 0.0, so the first nonzero ratio always fires
        // an event.
        if (prev != ratio) {
            viewportRatio = ratio;
            Logger2.log(this, String.format(Locale.US, "Viewport ratio changed. [new = '%g'; old = '%g']", ratio, prev));
            listeners.notifyObservers(new DialogInsetsListener(this, ratio, prev), false);
        }
    }

    public final void removeListener(AssistanceListener listener) {
        listeners.removeObserver(listener);
    }

    /**
     * Cancels the given timer and clears the session's timer field; every caller here passes the
     * session's own speechTimer.
     */
    public static void cancelTimer(AssistanceSession session, CountDownTimer countDownTimer) {
        countDownTimer.cancel();
        session.speechTimer = null;
    }
}
