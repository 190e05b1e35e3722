/*
 * Stand-in for the Wikitude SDK's com.wikitude.common.rendering.RenderExtension (an AR engine that
 * no registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer
 * or SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them,
 * with no image behind them.
 */
package com.wikitude.common.rendering;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** The SDK's renderer, driven by the app's GL surface. */
public interface RenderExtension {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    void onPause();

    void onResume();

    void useSeparatedRenderAndLogicUpdates();
}
