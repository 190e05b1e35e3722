/*
 * Maps SocketEvent ordinals to case numbers 1 to 32, with 0 for every event not listed. It has the
 * same layout as MessageTypeSwitchMapA but a different numbering and coverage. It lists four
 * events that table lacks. It leaves out the translation-settings, customer-updated and room-exit
 * events, the channel enter, exit and quit successes, and all assistance-start and sign-in
 * failures. A number means something only within its own table: EXPERT_SIGN_IN_OK is 32 here and
 * 13 there.
 */
package com.dorvano.network.socket;

/**
 * Ordinal lookup table for switches over SocketEvent in the customer emitter.
 */
public abstract class MessageTypeSwitchMapB {
    /**
     * Indexed by SocketEvent ordinal. Slots left at 0 match no case in the customer
     * emitter's switch.
     */
    static final int[] $SwitchMap$com$acty$network$socket$SocketEvent = new int[SocketEvent.values().length];

    static {
        // EXPERT_ASSISTANCE_MEETING_ERROR has no entry, so unlike EXPERT_CHAT_CHANNEL_CREATE_FAILED to 16 (numbers 1 to 15) it
        // matches no case here. Each entry sits in its own try, so a constant missing at run time
        // leaves only that slot at 0.
        try {
            // 1 to 15 are the same fifteen channel failures that take 15 to 29 in
            // MessageTypeSwitchMapA, in the same order and shifted down by 14, so INVITE_FAILED is
            // 23 there and 9 here.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_CREATE_FAILED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_DELETE_FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_ENTER_FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_EXIT_FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_FAILED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_INFO_FAILED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_FAILED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_FAILED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_INVITE_FAILED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_JOIN_FAILED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_KICK_FAILED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_QUIT_FAILED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_RENAME_FAILED.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_SEARCH_FAILED.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_UPDATE_FAILED.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            // CREATE_OK is 16 here but 2 in MessageTypeSwitchMapA, which is why numbers must never
            // be compared across the two tables.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_CREATE_OK.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        // Of the empty-response types, only EXPERT_CHAT_CHANNEL_DELETE_OK and EXPERT_CHAT_CHANNEL_JOIN_OK are listed.
        // EXPERT_CHAT_CHANNEL_ENTER_OK to 5 stay 0 on the customer side.
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_DELETE_OK.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_OK.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_INFO_OK.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_OK.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        // EXPERT_CHAT_CHANNEL_KICK_OK takes 21, ahead of EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_OK to 6 (22 to 24). Numbers need only be
        // distinct, not follow the suffix order.
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_KICK_OK.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_OK.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_INVITE_OK.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_RENAME_OK.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            // EXPERT_CHAT_CHANNEL_MESSAGE_AVAILABLE to 4 appear only in this table, never in the expert one.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_MESSAGE_AVAILABLE.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_MESSAGE_RECEIVED.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            // JOIN_OK takes 27, after the two message events, rather than sitting beside DELETE_OK
            // at 17.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_JOIN_OK.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        // EXPERT_CHAT_ROOM_CUSTOMER_UPDATED has no entry here, so it matches no case on the customer side.
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_SEARCH_OK.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_UPDATE_OK.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            // CUSTOMER_QUEUE_UPDATED and CHAT_ROOM_MESSAGES_WAITING, at 30 and 31, are named by no
            // case of ExpertSocketEmitter.onEvent, so there they fall through to
            // SocketEmitter.onEvent.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CUSTOMER_QUEUE_UPDATED.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_ROOM_MESSAGES_WAITING.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            // SIGN_IN_OK closes the table at 32; with all constants present, 32 slots are
            // non-zero.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_SIGN_IN_OK.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
    }
}
