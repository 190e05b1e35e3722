/*
 * Runnable that raises the current thread's priority to -16 and then runs the wrapped task on that
 * thread. Every kind value takes this one branch, and the raised priority stays after the task
 * returns.
 */
package com.google.firebase.messaging;

public final class t_2 implements Runnable {
    public final int a;
    public final Object b;

    public t_2(int kind, Object target) {
        a = kind;
        b = target;
    }

    @Override
    public final void run() {
        switch (this.a) {
            default:
                {
                    Runnable task = (Runnable) b;
                    android.os.Process.setThreadPriority(-16);
                    task.run();
                    return;
                }
        }
    }
}
