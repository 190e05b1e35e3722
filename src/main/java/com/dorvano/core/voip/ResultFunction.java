package com.dorvano.core.voip;

import android.telecom.Connection;

/**
 * Sets up a new VoIP connection: the app shows the call itself and the audio is a VoIP one.
 */
public final class ResultFunction {
    private ResultFunction() {
    }

    public static void apply(VoIPConnection call) {
        call.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
        call.setAudioModeIsVoip(true);
    }
}
