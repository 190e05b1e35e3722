package transactions;

import android.view.SurfaceControl;

/**
 * Makes surface transactions.
 */
public final class Transactions {
    private Transactions() {
    }

    public static SurfaceControl.Transaction create() {
        return new SurfaceControl.Transaction();
    }
}
