package app.gl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Checks made before GL work: the renderer is in the expected state, on its own thread.
 */
public final class GlChecks {
    private GlChecks() {
    }

    public static void checkInitialized(AtomicBoolean initialized, boolean expected) {
        if (initialized.get() != expected) {
            throw new IllegalStateException(expected ? "OpenGlRenderer is not initialized" : "OpenGlRenderer is already initialized");
        }
    }

    public static void checkThread(Thread thread) {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Method call must be made on the GL thread");
        }
    }
}
