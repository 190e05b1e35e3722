package telephony;

/**
 * Codes of the errors in the "Telephony" domain.
 */
public enum TelephonyErrorCode {
    TELEPHONY_CALLS_NOT_AVAILABLE(1);

    private final int code;

    TelephonyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
