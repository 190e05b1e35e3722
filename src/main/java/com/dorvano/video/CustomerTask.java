package com.dorvano.video;

/**
 * Called when a captured frame's buffer is released, so its memory can be used again.
 */
public interface CustomerTask {
  void run(MessageUpdateTask frameBuffer);
}
