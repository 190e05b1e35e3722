package com.dorvano.client.layout.activities;

import com.dorvano.core.utilities.ScreenController;
import com.jackfelle.jfkit.utilities.BaseObserver;

/**
 * Observer that forwards ScreenController events as dispatch blocks.
 */
public final class SessionObserver extends BaseObserver implements ScreenController {

  public SessionObserver(Object initiator) {
    super(initiator);
  }

  @Override
  public final void start() {
    // Entering the foreground and the background are forwarded as dispatch types 12 and 13,
    // each with a null second argument.
    ActivityDispatchBlock block = new ActivityDispatchBlock(12);
    v(block, null);
  }

  @Override
  public final void stop() {
    ActivityDispatchBlock block = new ActivityDispatchBlock(13);
    v(block, null);
  }
}
