/*
 * Stand-in for react-native-vision-camera's com.mrousavy.camera.frameprocessors.VisionCameraProxy
 * (which no registry serves as a Java library). Only what the app's code calls.
 */
package com.mrousavy.camera.frameprocessors;

import com.mrousavy.camera.react.CameraView;

import java.util.HashMap;
import java.util.Map;

/** Finds camera views by their React tag for the JavaScript side. */
public class VisionCameraProxy {
    private final Map<Integer, CameraView> views = new HashMap<>();

    /** The camera view with that tag; one is made the first time a tag is asked for. */
    public synchronized CameraView a(int viewTag) {
        return views.computeIfAbsent(viewTag, tag -> new CameraView());
    }
}
