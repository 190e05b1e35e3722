package com.dorvano.video;

/**
 * Marks the call's callbacks that follow the video input; it has no members of its own.
 */
public interface VideoListener {
}
