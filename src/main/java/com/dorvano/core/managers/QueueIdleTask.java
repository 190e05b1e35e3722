package com.dorvano.core.managers;

import com.jackfelle.jfkit.utilities.Executor;

/**
 * Runs on the customer's manager before a reload of the company: kind 3 marks the manager as
 * loading, until the reload stores the company.
 */
public final class QueueIdleTask implements Executor.ExecutorBlock {
    public final Executor executor;
    public final int kind;

    public QueueIdleTask(Executor executor, int kind) {
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public final void a_5(Object target) {
        ((AppLifecycleManager) target).setLoading(true);
    }
}
