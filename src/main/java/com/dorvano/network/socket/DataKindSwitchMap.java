package com.dorvano.network.socket;

import com.dorvano.data.ChatO2OMessage;

// Ordinal-to-case table for switches over ChatO2OMessage.Type (the message data kind); constants missing at runtime are skipped.
public abstract class DataKindSwitchMap
{
    /**
     * Sized from values() so every ordinal has a slot. Constants not assigned below keep 0, which
     * matches no case.
     */
    static final int[] $SwitchMap$com$acty$data$DataKind = new int[ChatO2OMessage.Type.values().length];

    static {
        try {
            // The stored values 1 to 3 are case labels, not ordinals.
            $SwitchMap$com$acty$data$DataKind[ChatO2OMessage.Type.AUDIO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$DataKind[ChatO2OMessage.Type.IMAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$DataKind[ChatO2OMessage.Type.TEXT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
