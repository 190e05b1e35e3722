package session;

import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

/**
 * Applies surface transactions to a view tree.
 */
public final class SurfaceTransactions {
    private SurfaceTransactions() {
    }

    public static void apply(AttachedSurfaceControl surfaceControl, SurfaceControl.Transaction transaction) {
        surfaceControl.applyTransactionOnDraw(transaction);
    }
}
