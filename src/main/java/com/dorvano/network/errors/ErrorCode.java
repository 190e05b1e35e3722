/*
 * Lists the network error codes and gives each one a fixed integer, its position in declaration
 * order counted from 1. ErrorFactory stores that integer in the Error objects it builds, and get
 * maps an integer back to its constant.
 */
package com.dorvano.network.errors;

import com.jackfelle.jfkit.utilities.Utilities;

public enum ErrorCode {

    // -------------------------------------------------------------------------
    // Values

    ALREADY_SIGNED_IN,
    ASSISTANCE_DENIED,
    ASSISTANCE_STOP_FAILED,
    CUSTOMER_BANNED,
    CUSTOMER_BUSY,
    FILE_WRITE_ERROR,
    HTTP_ERROR,
    INSTANCE_FINALIZED,
    INVALID_CUSTOMER,
    INVALID_LICENSE,
    INVALID_SERVER_HOST,
    JSON_CONVERSION_ERROR,
    LICENSE_EXPIRED,
    MISSING_DATA,
    PLACEHOLDER_ERROR,
    REQUEST_FAILED,
    SIGN_IN_FAILED,
    SIGN_OUT_FAILED,
    SIGN_UP_FAILED,
    SOCKET_EMITTER_OPERATION_CANCELED,
    SOCKET_EMITTER_OPERATION_ERROR,
    SOCKET_EMITTER_OPERATION_FAILED,
    SOCKET_EMITTER_OPERATION_TIMED_OUT,
    SOCKET_MISSING,
    SOCKET_OPEN_FAILED,
    UNEXPECTED_ERROR,
    UNKNOWN_ERROR,
    WAITING_VALIDATION,
    WRONG_CODE,
    WRONG_DEVICE_LICENSE,
    WRONG_PASSWORD,
    WRONG_TYPE,
    // Added after WRONG_TYPE, so the codes above stay.
    FEATURE_UNSUPPORTED,
    INVITATION_EXPIRED,
    INVITATION_NOT_FOUND,
    MEETING_INVITATION_EXPIRED,
    MEETING_INVITATION_TOO_EARLY,
    OPERATION_CANCELED,
    WORKFLOWS_JWT_TOKEN_EXPIRED,
    WORKFLOWS_JWT_TOKEN_INVALID_SIGNATURE;

    // -------------------------------------------------------------------------
    // Items

    private int _value;

    /**
     * getValue, getCode and b all return the same number, so a caller may use any of them.
     */
    public int getValue() {
        return _value;
    }

    public int getCode() {
        return _value;
    }

    public int b() {
        return _value;
    }

    // -------------------------------------------------------------------------
    // Lifecycle

    // Values are numbered from 1 in declaration order.
    static {
        // Numbering starts at 1, not at ordinal 0: ALREADY_SIGNED_IN gets 1, WRONG_TYPE 32 and
        // WORKFLOWS_JWT_TOKEN_INVALID_SIGNATURE 40, so get(32) returns WRONG_TYPE.
        int value = 1;
        for (ErrorCode errorCode : values()) {
            // The number follows position only, so inserting, removing or reordering a constant
            // shifts every code after it. Codes already stored or exchanged would then map to
            // different constants.
            errorCode._value = value++;
        }
    }

    // -------------------------------------------------------------------------
    // Methods

    // Access

    public static ErrorCode get(int value) {
        // Linear scan over values(). A value outside 1..40 matches no constant.
        return Utilities.seekEnumValue(values(), (errorCode) -> errorCode.getValue() == value);
    }

}
