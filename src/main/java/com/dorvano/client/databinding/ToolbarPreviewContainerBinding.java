/*
 * Holds one typed reference, the RelativeLayout of the toolbar_preview_container layout, and gives
 * static ways to inflate that layout or wrap an inflated view as this binding. Forms without a
 * component fill in DataBindingUtil's default component, and the component forms call
 * ViewDataBinding's inflateInternal or bind with the layout id.
 */
package com.dorvano.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public abstract class ToolbarPreviewContainerBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout previewContainer;

  /**
   * The container view is assigned once here and stays final for the binding's lifetime.
   */
  protected ToolbarPreviewContainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout previewContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.previewContainer = previewContainer;
  }

  @NonNull
  public static ToolbarPreviewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ToolbarPreviewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the caller attaches the
    // result.
    return ViewDataBinding.<ToolbarPreviewContainerBinding>inflateInternal(inflater, R.layout.toolbar_preview_container, root, attachToRoot, component);
  }

  @NonNull
  public static ToolbarPreviewContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ToolbarPreviewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the XML root's layout parameters are not applied and nothing is
    // attached.
    return ViewDataBinding.<ToolbarPreviewContainerBinding>inflateInternal(inflater, R.layout.toolbar_preview_container, null, false, component);
  }

  public static ToolbarPreviewContainerBinding bind(@NonNull View view) {
    // The view must be the root of an inflated toolbar_preview_container layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ToolbarPreviewContainerBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base-class result so callers get previewContainer without a cast of their own.
    return (ToolbarPreviewContainerBinding)bind(component, view, R.layout.toolbar_preview_container);
  }
}
