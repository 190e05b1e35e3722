package com.dorvano.network.socket;

import com.dorvano.data.DataKind;

// Ordinal-to-case table for switches over DataKind; constants missing at runtime are skipped.
public abstract class DataKindSwitchMap
{
    /**
     * Sized from values() so every ordinal has a slot. Constants not assigned below keep 0, which
     * matches no case.
     */
    static final int[] $SwitchMap$com$acty$data$DataKind = new int[DataKind.values().length];

    static {
        try {
            // The stored values 1 to 3 are case labels, not ordinals.
            $SwitchMap$com$acty$data$DataKind[DataKind.AUDIO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$DataKind[DataKind.IMAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$DataKind[DataKind.TEXT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
