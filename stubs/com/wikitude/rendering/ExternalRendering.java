/*
 * Stand-in for the Wikitude SDK's com.wikitude.rendering.ExternalRendering (an AR engine that no
 * registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer or
 * SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them, with
 * no image behind them.
 */
package com.wikitude.rendering;

import com.wikitude.common.rendering.RenderExtension;

/** Given the SDK's render extension when the SDK makes it, for rendering in the app's own view. */
public interface ExternalRendering {
    void onRenderExtensionCreated(RenderExtension renderExtension);
}
