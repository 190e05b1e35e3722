package com.dorvano.network.socket;

/**
 * Ordinal lookup table for switches over SocketMessageType in the customer emitter.
 */
public abstract class MessageTypeSwitchMapB {
    /**
     * Indexed by SocketMessageType ordinal. Slots left at 0 match no case in the customer
     * emitter's switch.
     */
    static final int[] $SwitchMap$com$acty$network$socket$SocketMessageType = new int[SocketMessageType.values().length];

    static {
        // ERROR_RESPONSE_1 has no entry, so unlike ERROR_RESPONSE_2 to 16 (numbers 1 to 15) it
        // matches no case here. Each entry sits in its own try, so a constant missing at run time
        // leaves only that slot at 0.
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_2.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_3.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_4.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_5.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_6.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_7.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_8.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_9.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_10.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_11.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_12.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_13.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_14.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_15.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.ERROR_RESPONSE_16.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EXPERT_CHAT_CHANNEL_CREATE_OK.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        // Of the empty-response types, only EMPTY_RESPONSE_1 and EMPTY_RESPONSE_6 are listed.
        // EMPTY_RESPONSE_2 to 5 stay 0 on the customer side.
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EMPTY_RESPONSE_1.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_1.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_2.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_3.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        // DATA_RESPONSE_7 takes 21, ahead of DATA_RESPONSE_4 to 6 (22 to 24). Numbers need only be
        // distinct, not follow the suffix order.
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_7.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_4.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_5.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_6.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            // CUSTOMER_EVENT_1 to 4 appear only in this table, never in the expert one.
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.CUSTOMER_EVENT_1.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.CUSTOMER_EVENT_2.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EMPTY_RESPONSE_6.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        // DATA_RESPONSE_10 has no entry here, so it matches no case on the customer side.
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_8.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.DATA_RESPONSE_9.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.CUSTOMER_EVENT_3.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.CUSTOMER_EVENT_4.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            // Numbers run from 1 to 32 with no gaps or repeats.
            $SwitchMap$com$acty$network$socket$SocketMessageType[SocketMessageType.EXPERT_SIGN_IN_OK.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
    }
}
