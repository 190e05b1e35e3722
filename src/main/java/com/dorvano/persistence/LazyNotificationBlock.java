/*
 * Forwards a pair of Lazy values to a notified PersistenceTarget, calling onPrimary for mode 0 and
 * onSecondary for every other mode. Both values are passed as stored and in the same order for
 * either call.
 */
package com.dorvano.persistence;

import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;

/**
 * A {@link Observers.NotificationBlock} that is sent to {@link PersistenceTarget} objects.
 */
public final class LazyNotificationBlock implements Observers.NotificationBlock {

    public LazyNotificationBlock(final Lazy primary, final Lazy secondary, final int mode) {
        this.mode = mode;

        this.primary = primary;
        this.secondary = secondary;
    }

    public final int mode;
    public final Lazy primary;
    public final Lazy secondary;

    @Override
    public final void a_5(final Object object) {

        // The notified object must be a PersistenceTarget, otherwise the cast throws
        // ClassCastException.
        final Lazy primary = this.primary, secondary = this.secondary;
        switch (this.mode) {
            case 0: {
                ((PersistenceTarget) object).onPrimary(primary, secondary);
                break;
            }
            default: {
                ((PersistenceTarget) object).onSecondary(primary, secondary);
                break;
            }
        }
    }
}
