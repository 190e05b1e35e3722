/*
 * Stand-in for WebRTC's org.webrtc.EglBase (the Android WebRTC SDK, which no registry serves).
 * Only the members the app calls. Peer connections of one process reach each other through
 * LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

/**
 * An EGL context holder. There is no GL under the JVM: the context is a plain object that
 * renderers and codec factories share.
 */
public interface EglBase {
    interface Context {
        long getNativeEglContext();
    }

    static EglBase create() {
        return new Plain();
    }

    Context getEglBaseContext();

    void release();

    /** The context of this stand-in: a handle counted per process. */
    final class Plain implements EglBase {
        private static long next = 1;
        private final long handle;
        private final Context context;
        private volatile boolean released;

        Plain() {
            synchronized (Plain.class) {
                handle = next++;
            }
            context = () -> released ? 0 : handle;
        }

        @Override
        public Context getEglBaseContext() {
            return context;
        }

        @Override
        public void release() {
            released = true;
        }
    }
}
