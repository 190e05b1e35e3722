/*
 * Stand-in for react-native-vision-camera's
 * com.mrousavy.camera.frameprocessors.VisionCameraScheduler (which no registry serves as a Java
 * library). A plain stand-in: no native worklet runtime is behind it.
 */
package com.mrousavy.camera.frameprocessors;

/** Runs frame processor work on its thread. */
public class VisionCameraScheduler {
    /** The scheduled trigger, which drains the native queue: there is none here. */
    public static void a(VisionCameraScheduler scheduler) {
    }
}
