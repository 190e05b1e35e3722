package com.dorvano.assistance;

import com.jackfelle.jfkit.utilities.Observers;

/**
 * Tells each listener of a session that one of its flags changed. The code names the flag:
 * speaking 0, mic 1, voice 2, playback 3, video active 4, video enabled 5, translating 6,
 * sending 7.
 */
public final class StatusChangeEvent implements Observers.NotificationBlock {
    public final AssistanceSession session;
    public final boolean value;
    public final int code;

    public StatusChangeEvent(AssistanceSession session, boolean value, int code) {
        this.session = session;
        this.value = value;
        this.code = code;
    }

    @Override
    public void a_5(Object object) {
        AssistanceListener listener = (AssistanceListener) object;
        switch (code) {
            case 0:
                listener.onAssistantSpeakingChanged(session, value);
                return;
            case 1:
                listener.onAssistantEnabled(session, value);
                return;
            case 2:
                listener.onAssistantVoiceDetectedChanged(session, value);
                return;
            case 3:
                listener.onAssistantActiveChanged(session, value);
                return;
            case 4:
                listener.onAssistantVideoActiveChanged(session, value);
                return;
            case 5:
                listener.onAssistantVideoEnabledChanged(session, value);
                return;
            case 6:
                listener.onAssistantReadyChanged(session, value);
                return;
            case 7:
                listener.onAssistantMuteChanged(session, value);
                return;
            default:
                return;
        }
    }
}
