package com.dorvano.data;

/**
 * Why the server ended a customer's queue session ("reason" of the kicked event).
 */
public enum SessionEndReason {

    KICKED ("kicked");

    public final String code;

    SessionEndReason(String code) {

        this.code = code;
    }
}
