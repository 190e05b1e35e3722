/*
 * Builds Error objects for network failures, each in the "Network" domain with the ErrorCode's
 * number as its code. Every overload, create and newUnknownError included, funnels into the
 * four-argument newError.
 */
package com.dorvano.network.errors;

import com.jackfelle.jfkit.data.Error;

public abstract class ErrorFactory {

    // -------------------------------------------------------------------------
    // Static items

    public static final String DOMAIN = "Network";
    public static final String NEXMO_DOMAIN = "Nexmo";
    /**
     * HTTPController puts this domain on the inner Error that carries an HTTP status and the
     * server's reply when a request fails.
     */
    public static final String SERVER_DOMAIN = "Server";

    // -------------------------------------------------------------------------
    // Static methods

    // Access

    public static Error newError(ErrorCode errorCode) {
        return newError(errorCode, null, null);
    }

    public static Error newError(ErrorCode errorCode, Throwable underlyingError) {
        return newError(errorCode, null, underlyingError);
    }

    public static Error newError(ErrorCode errorCode, String message) {
        return newError(errorCode, message, null);
    }

    public static Error newError(ErrorCode errorCode, String message,
                                 Throwable underlyingError) {
        // The message and underlying error may be null; newError(HTTP_ERROR, "HTTP call failed.",
        // e) yields domain "Network" with code 7.
        return new Error(DOMAIN, errorCode.getValue(), message, underlyingError);
    }

    /**
     * Alias of newError with a message and no underlying error.
     */
    public static Error create(ErrorCode errorCode, String message) {
        return newError(errorCode, message, null);
    }

    public static Error create(ErrorCode errorCode, String message, Throwable underlyingError) {
        return newError(errorCode, message, underlyingError);
    }

    public static Error newUnknownError() {
        return newError(ErrorCode.UNKNOWN_ERROR);
    }

}
