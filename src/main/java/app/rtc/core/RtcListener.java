/*
 * Callbacks that RtcClient makes into the call side: stop, commands, mute changes and remote ICE
 * candidates.
 */
package app.rtc.core;

import org.webrtc.IceCandidate;

public interface RtcListener {
    public abstract void onStopped();

    public abstract void onCommand(String subtype, String action);

    public abstract void onMuteChanged(boolean flag);

    public abstract void onIceCandidate(IceCandidate candidate);
}
