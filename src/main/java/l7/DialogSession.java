package l7;

import android.app.AlertDialog;

/**
 * An input dialog on screen, until it is closed.
 */
public final class DialogSession {
    public AlertDialog dialog;

    public void close() {
        AlertDialog shown = dialog;
        dialog = null;
        if (shown != null) {
            shown.dismiss();
        }
    }
}
