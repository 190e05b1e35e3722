/*
 * Stand-in for react-native-vision-camera's com.mrousavy.camera.react.CameraView (which no
 * registry serves as a Java library). Only what the app's code reaches: its frame processor.
 */
package com.mrousavy.camera.react;

import com.mrousavy.camera.frameprocessors.FrameProcessor;

/** A camera view; it keeps the frame processor set on it. */
public class CameraView {
    private FrameProcessor frameProcessor;

    public void setFrameProcessor$react_native_vision_camera_release(FrameProcessor frameProcessor) {
        this.frameProcessor = frameProcessor;
    }

    public FrameProcessor getFrameProcessor$react_native_vision_camera_release() {
        return frameProcessor;
    }
}
