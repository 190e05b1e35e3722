/*
 * Stand-in for WebRTC's org.webrtc.Logging (the Android WebRTC SDK, which no registry serves).
 * Only the members the app calls. Peer connections of one process reach each other through
 * LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

import android.util.Log;

/** WebRTC's log output, sent to the Android log from the chosen severity on. */
public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Severity minimum = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity severity) {
        minimum = severity;
    }

    /** Used by this stand-in for its own log lines. */
    static void log(Severity severity, String tag, String message) {
        if (minimum == Severity.LS_NONE || severity.ordinal() < minimum.ordinal()) {
            return;
        }
        Log.println(severity == Severity.LS_ERROR ? Log.ERROR : severity == Severity.LS_WARNING ? Log.WARN : Log.INFO, tag, message);
    }
}
