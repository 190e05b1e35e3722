/*
 * Holds the ICE servers, label and enabled flag for a peer connection; the only constructor leaves
 * the session description and candidate list null. equals and hashCode cover all five fields, and
 * toString prints them under single-letter names taken from a fixed list.
 */
package app.rtc.core;

import app.model.DataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public final class PeerConfig extends DataModel {
    private final List<PeerConnection.IceServer> iceServers;
    private final String label;
    private final boolean enabled;
    private final SessionDescription description;
    private final List<IceCandidate> candidates;

    public PeerConfig(ArrayList iceServerList, String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
        // The caller's list object itself is stored, so later changes to it show through
        // getIceServers, equals and hashCode.
        this.iceServers = iceServerList;
        this.candidates = null;
        this.description = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PeerConfig) {
            PeerConfig peerConfig = (PeerConfig) obj;
            return enabled == peerConfig.enabled && Objects.equals(iceServers, peerConfig.iceServers) && Objects.equals(label, peerConfig.label) && Objects.equals(description, peerConfig.description) && Objects.equals(candidates, peerConfig.candidates);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the order enabled, iceServers, label, description, candidates,
        // multiplying the running value by 31 before each next field is added.
        return Objects.hashCode(candidates) + ((Objects.hashCode(description) + ((Objects.hashCode(label) + ((Objects.hashCode(iceServers) + (Boolean.hashCode(enabled) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        String[] fieldNames;
        List serverList = iceServers;
        String labelValue = label;
        Boolean enabledValue = Boolean.valueOf(enabled);
        SessionDescription sessionDescription = description;
        List candidateList = candidates;
        Object[] values = new Object[]{serverList, labelValue, enabledValue, sessionDescription, candidateList};
        StringBuilder sb = new StringBuilder();
        sb.append(PeerConfig.class.getSimpleName()).append("[");
        // The literal is not empty, so the split branch is taken and yields five names that match
        // the five values by position.
        if ("a;b;c;d;e".length() == 0) {
            fieldNames = new String[0];
        } else {
            fieldNames = "a;b;c;d;e".split(";");
        }
        // Names and values are paired by index, so adding a field means extending both the name
        // list and the values array.
        for (int i = 0; i < fieldNames.length; i++) {
            sb.append(fieldNames[i]).append("=").append(values[i]);
            if (i != fieldNames.length - 1) {
                sb.append(", ");
            }
        }
        return sb.append("]").toString();
    }

    public final List getIceServers() {
        return iceServers;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
