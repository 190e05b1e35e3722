package com.dorvano.video;

import com.dorvano.client.R;

/**
 * Ids of the views of the overlay window (layout overlay_window, ResourceIds.overlayLayoutId).
 */
public abstract class ViewIds {
  /** The root of the overlay layout; the call activity holds none, so the overlay gets no parent. */
  public static final int overlayContainer = R.id.overlay_container;
  /** The central text view of the overlay window. */
  public static final int overlayText = R.id.overlay_text;
}
