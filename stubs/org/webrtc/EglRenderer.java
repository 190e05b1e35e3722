/*
 * Stand-in for WebRTC's org.webrtc.EglRenderer (the Android WebRTC SDK, which no registry
 * serves). Only the members the app calls: its frame and render listener lists and the
 * minified bodies f and b that take a listener off them.
 */
package org.webrtc;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Renders frames into an EGL surface; here it only keeps its listeners. */
public class EglRenderer {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    public interface RenderListener {
        void onFrameRendered(VideoFrame frame);
    }

    final List<FrameListener> frameListeners = new CopyOnWriteArrayList<>();
    final List<RenderListener> renderListeners = new CopyOnWriteArrayList<>();

    /** Removing a frame listener on the render thread: the waiting caller is released first. */
    public static void f(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        latch.countDown();
        renderer.frameListeners.removeIf(entry -> entry == listener);
    }

    /** Removing a render listener on the render thread: the waiting caller is released first. */
    public static void b(EglRenderer renderer, CountDownLatch latch, RenderListener listener) {
        latch.countDown();
        renderer.renderListeners.removeIf(entry -> entry == listener);
    }
}
