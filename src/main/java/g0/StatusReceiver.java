package g0;

/**
 * Told each status a camera reports.
 */
public interface StatusReceiver {
    void onError(CaptureError status);
}
