/*
 * Stand-in for the Wikitude SDK's com.wikitude.WikitudeSDK (an AR engine that no registry serves).
 * A plain stand-in that lets the app's code run: there is no camera, renderer or SLAM engine under
 * the JVM, so cameras open and trackers start as the SDK would report them, with no image behind
 * them.
 */
package com.wikitude;

import android.app.Activity;
import android.content.Context;

import com.wikitude.camera.CameraManager;
import com.wikitude.common.plugins.PluginManager;
import com.wikitude.common.rendering.RenderExtension;
import com.wikitude.rendering.ExternalRendering;
import com.wikitude.tracker.TrackerManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The SDK's entry point. onCreate hands the render extension to the app; the camera opens on
 * onResume (it must be one the device has) and is released on onPause.
 */
public class WikitudeSDK {
    private final ExternalRendering externalRendering;
    private CameraManager cameraManager;
    private TrackerManager trackerManager;
    private PluginManager pluginManager;

    public WikitudeSDK(ExternalRendering externalRendering) {
        this.externalRendering = externalRendering;
    }

    public void onCreate(Context applicationContext, Activity activity, NativeStartupConfiguration configuration) {
        cameraManager = new CameraManager(applicationContext, configuration.cameraPosition);
        trackerManager = new TrackerManager(cameraManager);
        pluginManager = new PluginManager();
        externalRendering.onRenderExtensionCreated(new Renderer());
        if (configuration.ensureRunningCameraOnStartup) {
            cameraManager.open();
        }
    }

    public void onResume() {
        cameraManager.open();
    }

    public void onPause() {
        cameraManager.release();
    }

    public void onDestroy() {
        trackerManager.destroyAll();
        cameraManager.release();
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public TrackerManager getTrackerManager() {
        return trackerManager;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The render extension. Without GL there is nothing to draw: each call does nothing. */
    private static final class Renderer implements RenderExtension {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void useSeparatedRenderAndLogicUpdates() {
        }
    }
}
