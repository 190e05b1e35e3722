/*
 * Callback for one video frame's raw bytes with size, rotation and mirror flag.
 */
package com.dorvano.assistance;

public interface VideoFrameListener {

    void onFrame(byte[] data, int width, int height, int rotation, boolean mirror);
}
