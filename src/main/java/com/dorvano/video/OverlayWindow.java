package com.dorvano.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvano.client.dependencies.webrtc.activities.CallActivity;

/**
 * A window overlaying the call activity with a text view.
 */
@SuppressWarnings("WeakerAccess")
public final class OverlayWindow {
  /** The client's window manager. */
  private final WindowManager windowManager;
  /** The content view of the overlay window. Is null when the window is closed. */
  private View overlayView = null;

  /**
   * Creates an overlay window for the given call activity.
   *
   * @param activity The call activity to create the overlay for.
   * @param height   The vertical offset of the overlay from the bottom of the display.
   */
  @SuppressLint("InflateParams")
  public OverlayWindow(final CallActivity activity, final int height) {
    windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    if (overlayView == null) {
      overlayView = LayoutInflater.from(activity).inflate(ResourceIds.overlayLayoutId,
        activity.findViewById(ViewIds.overlayContainer), false);
      final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      layoutParams.format = PixelFormat.TRANSLUCENT;
      // The overlay takes neither focus nor touches, so input passes through to the call activity
      // beneath it.
      layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
      // With BOTTOM gravity, y is measured up from the bottom edge, so height lifts the overlay by
      // that many pixels.
      layoutParams.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
      layoutParams.x = 0;
      layoutParams.y = height;
      layoutParams.packageName = activity.getPackageName();
      windowManager.addView(overlayView, layoutParams);
    } else {
      final WindowManager.LayoutParams layoutParams =
        (WindowManager.LayoutParams) overlayView.getLayoutParams();
      layoutParams.y = height;
    }
  }

  /**
   * Removes the overlay window and destroys it view.
   */
  public final void removeOverlay() {
    // Repeated calls are no-ops once the view has been removed.
    if (overlayView == null) {
      return;
    }
    windowManager.removeView(overlayView);
    overlayView = null;
  }

  /**
   * @return Access to the overlay window's central text view.
   */
  public final TextView getTextView() {
    // Must not be called after removeOverlay, since overlayView is null then and this throws a
    // NullPointerException.
    return overlayView.findViewById(ViewIds.overlayText);
  }
}
