/*
 * Maps each SocketEvent ordinal to a case number from 1 to 47, with 0 for any event it does not
 * list. The 47 listed events are exactly those named by the cases of ExpertSocketEmitter.onEvent,
 * and the numbers fall into the same groups as that switch's branches. 1 to 13 and 35 to 40 are
 * the successes, 14 to 29 the generic failures, and 30 to 34 and 41 to 47 the failures with codes
 * of their own. All entries are written in the static initializer when the class is first
 * initialized.
 */
package com.dorvano.network.socket;

/**
 * Ordinal lookup table for switches over SocketEvent in the expert emitter.
 */
public abstract class MessageTypeSwitchMapA {
    /**
     * Indexed by SocketEvent ordinal and sized from values(), so every constant has a slot.
     * A slot holds the case number of its branch in the switch. Slots left at 0 belong to types
     * with no branch here and match no case.
     */
    static final int[] $SwitchMap$com$acty$network$socket$SocketEvent = new int[SocketEvent.values().length];

    static {
        // Each assignment has its own try. If a constant is absent from the SocketEvent
        // loaded at run time, only that entry raises NoSuchFieldError and stays 0, and the
        // remaining entries are still filled.
        try {
            // Case numbers run from 1 to 47 with no gaps or repeats. They are not ordinals, so
            // adding or reordering SocketEvent constants changes no number here.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Looking up EXPERT_CHAT_CHANNEL_CREATE_OK's ordinal gives 2, while an event listed
            // nowhere here, such as EXPERT_CUSTOMER_QUEUE_UPDATED, gives 0.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_CREATE_OK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_OK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_INFO_OK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_OK.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_OK.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_INVITE_OK.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // RENAME_OK is 8 and KICK_OK 9, the reverse of their order among onEvent's cases; only
            // distinctness matters.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_RENAME_OK.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_KICK_OK.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_SEARCH_OK.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_UPDATE_OK.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_ROOM_CUSTOMER_UPDATED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            // 13 closes the data-carrying successes; in onEvent all thirteen pass result.getData()
            // on unchanged.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_SIGN_IN_OK.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        // EXPERT_ASSISTANCE_MEETING_ERROR through EXPERT_CHAT_CHANNEL_UPDATE_FAILED take the consecutive numbers 14 to 29.
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_ASSISTANCE_MEETING_ERROR.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            // Every number from 14 to 29 corresponds to the single REQUEST_FAILED branch in
            // onEvent.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_CREATE_FAILED.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_DELETE_FAILED.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_ENTER_FAILED.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_EXIT_FAILED.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_FAILED.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_INFO_FAILED.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_FAILED.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_FAILED.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_INVITE_FAILED.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            // JOIN_FAILED sits at 24, between INVITE_FAILED and KICK_FAILED, following the name
            // order used throughout this group.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_JOIN_FAILED.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_KICK_FAILED.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_QUIT_FAILED.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_RENAME_FAILED.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_SEARCH_FAILED.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_UPDATE_FAILED.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            // 30 to 34 are the assistance-start refusals, listed here alphabetically by suffix; in
            // onEvent each has its own branch and ErrorCode.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_BANNED.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_BUSY.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_DENIED.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_INVALID.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_ASSISTANCE_START_FAILED_LICENSE_INVALID.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            // 35 to 40 are the successes that onEvent answers with null data.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_DELETE_OK.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_ENTER_OK.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_EXIT_OK.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_QUIT_OK.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        // EXPERT_CHAT_CHANNEL_JOIN_OK is numbered before EXPERT_CHAT_ROOM_EXIT_DONE (39, then 40). Numbers only have to
        // stay distinct; they need not follow the suffix order.
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_CHANNEL_JOIN_OK.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_ROOM_EXIT_DONE.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            // EXPERT_SIGN_IN_FAILED_LICENSE_INVALID and EXPERT_CHAT_ROOM_ENTER_FAILED share one branch in the expert switch, yet
            // they keep separate numbers, 41 and 42.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_SIGN_IN_FAILED_LICENSE_INVALID.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_CHAT_ROOM_ENTER_FAILED.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            // 43 to 47 are the remaining sign-in failures, each with its own ErrorCode and message
            // in onEvent.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_SIGN_IN_FAILED_ALREADY_SIGNED_IN.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_SIGN_IN_FAILED_LICENSE_EXPIRED.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_SIGN_IN_FAILED_WAITING_VALIDATION.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_SIGN_IN_FAILED_WRONG_DEVICE_LICENSE.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            // When every listed constant exists, exactly 47 slots are non-zero; each
            // NoSuchFieldError lowers that count by one.
            $SwitchMap$com$acty$network$socket$SocketEvent[SocketEvent.EXPERT_SIGN_IN_FAILED_WRONG_PASSWORD.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
    }
}
