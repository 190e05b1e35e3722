/*
 * Callbacks through which a backend starts or stops video and reports camera changes.
 */
package com.dorvano.client.video.backend;

public interface InputBackendListener {

    void startVideoSource();
    void stopVideoSource();
    void onActiveDeviceRemoved();
    void onCameraPositionChanged(int position);
    void onCameraOrientationChanged(int orientationDegree);
}
