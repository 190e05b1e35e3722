/*
 * An observer whose fetchData queues a TaskRunnable, with mode 24 and the given Lazy, on
 * BackgroundExecutor, so the call returns without doing the fetch on the caller's thread.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.persistence.PersistenceTarget;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Lazy;

import app.runtime.TaskRunnable;
import utils.BackgroundExecutor;

public final class DataObserver extends BaseObserver implements PersistenceTarget {

    public DataObserver(final Object self) {
        super(self);
    }

    @Override
    public final void fetchData(final Lazy ptr) {
        BackgroundExecutor.execute(new TaskRunnable(DataObserver.this, 24, ptr));
    }

}
