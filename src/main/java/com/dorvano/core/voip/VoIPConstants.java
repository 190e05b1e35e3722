package com.dorvano.core.voip;

/**
 * The prefix of the VoIP module's intent actions and extras.
 */
public final class VoIPConstants {
    public static final String prefix = "com.dorvano.client.voip";

    private VoIPConstants() {
    }
}
