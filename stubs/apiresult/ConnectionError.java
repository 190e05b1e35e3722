package apiresult;

/**
 * Stand-in for the Google API client's connection result (Google Play services, not shipped
 * here): the error code and message of a failed connection.
 */
public final class ConnectionError {
    public final int errorCode;
    public final String errorMessage;

    public ConnectionError(final int errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
