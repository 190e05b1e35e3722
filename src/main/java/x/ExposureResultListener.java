package x;

import androidx.concurrent.futures.b_2;

/**
 * Waits for the capture results that show a new exposure index applied; the completer ends the
 * request.
 */
public final class ExposureResultListener {
    public final int index;
    public final b_2 completer;

    public ExposureResultListener(int index, b_2 completer) {
        this.index = index;
        this.completer = completer;
    }
}
