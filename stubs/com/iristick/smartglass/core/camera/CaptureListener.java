/*
 * Stand-in for the Iristick smart-glasses SDK's
 * com.iristick.smartglass.core.camera.CaptureListener (a device SDK that no registry serves). A
 * plain stand-in that lets the app's code run: no glasses are connected unless a test connects
 * them through IristickManager.connect(...); then the SDK's callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core.camera;

/** Told of finished captures. */
public interface CaptureListener {
    void onCaptureCompleted(CaptureSession session, CaptureRequest request, CaptureResult result);

    void onPostProcessCompleted(CaptureSession session, CaptureRequest request, CaptureResult result);
}
