/*
 * Bundles one deferred action into a single Runnable: kind picks which static runPostedTask
 * receives target, so one class can post work for Camera2FBBackend$1, Camera2OESBackend$1 or
 * UsbUvcBackend, or simply run target.
 */
package com.dorvano.video.backend;

public final class DispatchRunnable
        implements Runnable {

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Camera2FBBackend$1.runPostedTask((Camera2FBBackend$1) target);
                return;
            case 1:
                Camera2OESBackend$1.runPostedTask((Camera2OESBackend$1) target);
                return;
            case 2:
                UsbUvcBackend.runPostedTask((UsbUvcBackend) target);
                return;
            // Every kind other than 0, 1 and 2 lands here, so target must then be a Runnable or
            // the cast throws ClassCastException.
            default:
                ((Runnable) target).run();
                return;
         }
    }

    public DispatchRunnable(final int kind, final Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    public final int kind;
    public final Object target;
}
