/*
 * Holds typed references to the frame container and the gesture view of the zoomable_layout
 * layout, and gives static ways to inflate that layout or wrap an inflated view as this binding.
 * Forms without a component fill in DataBindingUtil's default component, and the component forms
 * call ViewDataBinding's inflateInternal or bind with the layout id.
 */
package com.dorvano.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public abstract class ZoomableLayoutBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout containerView;

  @NonNull
  public final View gestureView;

  /**
   * Both views are assigned once and stay final. A subclass must pass the container first and the
   * gesture view second.
   */
  protected ZoomableLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout containerView, View gestureView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerView = containerView;
    this.gestureView = gestureView;
  }

  @NonNull
  public static ZoomableLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ZoomableLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the caller attaches the
    // result.
    return ViewDataBinding.<ZoomableLayoutBinding>inflateInternal(inflater, R.layout.zoomable_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ZoomableLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ZoomableLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and unattached, so the caller adds the root view itself.
    return ViewDataBinding.<ZoomableLayoutBinding>inflateInternal(inflater, R.layout.zoomable_layout, null, false, component);
  }

  public static ZoomableLayoutBinding bind(@NonNull View view) {
    // The view must be the root of an inflated zoomable_layout layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ZoomableLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base-class result so callers get the two typed views directly.
    return (ZoomableLayoutBinding)bind(component, view, R.layout.zoomable_layout);
  }
}
