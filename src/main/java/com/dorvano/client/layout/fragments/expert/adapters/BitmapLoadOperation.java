/*
 * Holds static lookup tables that turn MessageType and MessageStatus constants into small case
 * numbers for switch statements.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessageType;

/**
 * Lookup tables mapping enum ordinals to switch cases.
 */

public abstract class BitmapLoadOperation {

    /**
     * Indexed by ordinal: IMAGE maps to 1, TEXT to 2 and LEGACY_LINK to 3, and any other type
     * stays 0, which reaches the default case.
     */
    static final int[] $SwitchMap$com$acty$data$MessageType = new int[MessageType.values().length];
    static final int[] $SwitchMap$com$acty$data$MessageStatus;

    static {
        // Each assignment sits in its own try. A constant missing from the enum at run time then
        // fails only its own entry, and the rest of the table still fills in.
        try {
            $SwitchMap$com$acty$data$MessageType[MessageType.IMAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageType[MessageType.TEXT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageType[MessageType.LEGACY_LINK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Filled the same way, from DOUBLE_VIEWED as 1 through VIEWED as 6; statuses not listed
        // stay 0.
        $SwitchMap$com$acty$data$MessageStatus = new int[MessageStatus.values().length];
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.DOUBLE_VIEWED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.NOT_SENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.SENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.SERVER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$data$MessageStatus[MessageStatus.VIEWED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }

}
