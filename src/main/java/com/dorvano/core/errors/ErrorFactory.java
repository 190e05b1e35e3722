package com.dorvano.core.errors;

import com.jackfelle.jfkit.data.Error;

/**
 * Errors built here carry the domain "Core" and the ErrorCode's numeric value. Receivers tell them
 * apart from LocationManager errors by domain.
 */
public abstract class ErrorFactory
{
    // region Public Constants
    public static final String DOMAIN = "Core";
    // endregion

    /**
     * Constructs and returns a new error with the specified error code.
     * @param errorCode
     * The error code.
     * @return
     * A new error.
     */
    public static Error newError(final ErrorCode errorCode)
    {
        return ErrorFactory.newError(errorCode, null, null);
    }

    /**
     * Constructs and returns a new error with the specified error code and cause.
     * @param errorCode
     * The error code.
     * @param cause
     * The error's cause.
     * @return
     * A new error.
     */
    public static Error newError(final ErrorCode errorCode, final Throwable cause)
    {
        return ErrorFactory.newError(errorCode, null, cause);
    }

    /**
     * Constructs and returns a new error with the specified error code and message.
     * @param errorCode
     * The error code.
     * @param message
     * The error's message.
     * @return
     * A new error.
     */
    public static Error newError(final ErrorCode errorCode, final String message)
    {
        return ErrorFactory.newError(errorCode, message, null);
    }

    /**
     * Constructs and returns a new error with the specified error code, message, and cause.
     * @param errorCode
     * The error code.
     * @param message
     * The error's message.
     * @param cause
     * The error's cause.
     * @return
     * A new error.
     */
    public static Error newError(final ErrorCode errorCode, final String message, final Throwable cause)
    {
        // errorCode must not be null because getValue is called on it directly. The message and
        // cause may be null and are passed through unchanged.
        return new Error(DOMAIN, errorCode.getValue(), message, cause);
    }

    public static Error create(final ErrorCode errorCode, final String message)
    {
        return ErrorFactory.newError(errorCode, message, null);
    }

    public static Error create(final ErrorCode errorCode, final String message, final Throwable cause)
    {
        return ErrorFactory.newError(errorCode, message, cause);
    }

    public static Error build(final ErrorCode errorCode, final String message, final Throwable cause)
    {
        return ErrorFactory.newError(errorCode, message, cause);
    }

    /**
     * Shorthand for UNKNOWN_ERROR (code 7) with no message and no cause.
     */
    public static Error newUnknownError()
    {
        return ErrorFactory.newError(ErrorCode.UNKNOWN_ERROR);
    }
}
