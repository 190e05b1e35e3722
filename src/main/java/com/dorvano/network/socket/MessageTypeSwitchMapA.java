package com.dorvano.network.socket;

/**
 * Ordinal lookup table for switches over SocketMessageType in the expert emitter.
 */
public abstract class MessageTypeSwitchMapA {
    /**
     * Indexed by SocketMessageType ordinal and sized from values(), so every constant has a slot.
     * A slot holds the case number of its branch in the switch. Slots left at 0 belong to types
     * with no branch here and match no case.
     */
    static final int[] $SwitchMap$com$acty$network$socket$SocketMessageType = new int[SocketMessageType.values().length];

    static {
        // Each assignment has its own try. If a constant is absent from the SocketMessageType
        // loaded at run time, only that entry raises NoSuchFieldError and stays 0, and the
        // remaining entries are still filled.
        try {
            // Case numbers run from 1 to 47 with no gaps or repeats. They are not ordinals, so
            // adding or reordering SocketMessageType constants changes no number here.
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EXPERT_CHAT_CHANNEL_CREATE_OK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_1.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_2.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_3.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_4.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_5.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_6.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_7.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_8.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_9.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_10.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EXPERT_SIGN_IN_OK.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        // ERROR_RESPONSE_1 through ERROR_RESPONSE_16 take the consecutive numbers 14 to 29.
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_1.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_2.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_3.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_4.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_5.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_6.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_7.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_8.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_9.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_10.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_11.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_12.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_13.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_14.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_15.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_16.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.CUSTOMER_BANNED.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.CUSTOMER_BUSY.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ASSISTANCE_DENIED.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.CUSTOMER_INVALID.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.NO_ASSISTANCE_LICENSE.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        // The empty-response types take 35 to 40.
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EMPTY_RESPONSE_1.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EMPTY_RESPONSE_2.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EMPTY_RESPONSE_3.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EMPTY_RESPONSE_4.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        // EMPTY_RESPONSE_6 is numbered before EMPTY_RESPONSE_5 (39, then 40). Numbers only have to
        // stay distinct; they need not follow the suffix order.
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EMPTY_RESPONSE_6.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EMPTY_RESPONSE_5.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            // INVALID_LICENSE and LICENSE_NOT_VALID share one branch in the expert switch, yet
            // they keep separate numbers, 41 and 42.
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.INVALID_LICENSE.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.LICENSE_NOT_VALID.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ALREADY_SIGNED_IN.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.LICENSE_EXPIRED.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.WAITING_VALIDATION.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.WRONG_DEVICE_LICENSE.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.WRONG_CREDENTIAL.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
    }
}
