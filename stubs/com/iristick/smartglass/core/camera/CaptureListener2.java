/*
 * Stand-in for the Iristick smart-glasses SDK's
 * com.iristick.smartglass.core.camera.CaptureListener2 (a device SDK that no registry serves). A
 * plain stand-in that lets the app's code run: no glasses are connected unless a test connects
 * them through IristickManager.connect(...); then the SDK's callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core.camera;

/** A CaptureListener whose callbacks do nothing unless overridden. */
public abstract class CaptureListener2 implements CaptureListener {
    @Override
    public void onCaptureCompleted(CaptureSession session, CaptureRequest request, CaptureResult result) {
    }

    @Override
    public void onPostProcessCompleted(CaptureSession session, CaptureRequest request, CaptureResult result) {
    }
}
