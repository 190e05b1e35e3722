// Stands in for an AppCompat internal (appcompat 1.3.1 keeps it under another name): t_2 is the
// short name of its serial executor, which runs queued tasks one at a time on another executor;
// a() hands on the next queued task.
package androidx.appcompat.app;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import app.runtime.TaskRunnable;

public final class t_2 implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public t_2(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable runnable) {
        tasks.add(new TaskRunnable(this, 1, runnable));
        if (active == null) {
            a();
        }
    }

    public synchronized void a() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
