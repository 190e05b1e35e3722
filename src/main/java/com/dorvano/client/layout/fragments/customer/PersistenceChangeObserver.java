package com.dorvano.client.layout.fragments.customer;

import com.dorvano.persistence.PersistenceTarget;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Lazy;

/**
 * The home screen's watch on the stored defaults (PersistenceStore.addObserver): a new default
 * company (onPrimary) or default customer (onSecondary) reaches the screen once it is ready, and
 * the lazy value is read only then.
 */
public final class PersistenceChangeObserver extends BaseObserver implements PersistenceTarget {
    public PersistenceChangeObserver(final Object home) {
        super(home);
    }

    @Override
    public final void onPrimary(final Lazy newValue, final Lazy oldValue) {
        v(new LazyBlock(newValue, 2), null);
    }

    @Override
    public final void onSecondary(final Lazy newValue, final Lazy oldValue) {
        v(new LazyBlock(newValue, 1), null);
    }
}
