package com.dorvano.core.errors;

import com.jackfelle.jfkit.utilities.Utilities;

public enum ErrorCode
{
    /**
     * Codes follow declaration order, so CHAT_CHANNEL_ERROR is 1 and UNKNOWN_ERROR is 7.
     * Reordering or inserting a constant changes numbers already handed out.
     */
    CHAT_CHANNEL_ERROR,
    CONNECT_FAILED,
    ENTER_QUEUE_FAILED,
    MISSING_DATA,
    SIGN_IN_FAILED,
    SIGN_OUT_FAILED,
    UNKNOWN_ERROR,
    // Added after the first seven, so their numbers stay.
    CHAT_ROOM_ERROR,
    FEATURE_UNSUPPORTED,
    INVALID_DATA,
    OPERATION_CANCELED,
    SERVICE_UNAVAILABLE,
    UNEXPECTED_ERROR;

    private int _value;

    // region Getters/Setters
    public int getValue()
    {
        return _value;
    }

    public int getCode()
    {
        return _value;
    }
    // endregion

    // region Public Methods
    public static ErrorCode get(int value)
    {
        return Utilities.seekEnumValue(ErrorCode.values(), errorCode -> errorCode.getValue() == value);
    }
    // endregion

    // Assigns each enum value its 1-based position as the associated value.
    static {
        int currentValue = 1;
        for (ErrorCode errorCode : ErrorCode.values()) {
            errorCode._value = currentValue++;
        }
    }
}
