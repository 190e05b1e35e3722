/*
 * Stand-in for react-native-vision-camera's com.mrousavy.camera.frameprocessors.FrameProcessor
 * (which no registry serves as a Java library). A plain stand-in: there is no JavaScript worklet
 * behind it. Only what the app's code calls.
 */
package com.mrousavy.camera.frameprocessors;

/** A JavaScript function run on camera frames. */
public class FrameProcessor {
}
