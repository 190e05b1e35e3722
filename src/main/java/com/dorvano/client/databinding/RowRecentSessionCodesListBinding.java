/*
 * Holds typed references to the two text views of the row_recent_session_codes_list layout, and
 * gives static ways to inflate that layout or wrap an already inflated row as this binding. Forms
 * without a component fill in DataBindingUtil's default component, and the component forms call
 * ViewDataBinding's inflateInternal or bind with the layout id.
 */
package com.dorvano.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public abstract class RowRecentSessionCodesListBinding extends ViewDataBinding {
  @NonNull
  public final TextView sessionCode;

  @NonNull
  public final TextView sessionDisplayName;

  /**
   * Both views are assigned once and stay final, so a binding keeps the same two views for its
   * lifetime; callers change their text, not the fields.
   */
  protected RowRecentSessionCodesListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView sessionCode, TextView sessionDisplayName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sessionCode = sessionCode;
    this.sessionDisplayName = sessionDisplayName;
  }

  @NonNull
  public static RowRecentSessionCodesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowRecentSessionCodesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the row is returned
    // unattached.
    return ViewDataBinding.<RowRecentSessionCodesListBinding>inflateInternal(inflater, R.layout.row_recent_session_codes_list, root, attachToRoot, component);
  }

  @NonNull
  public static RowRecentSessionCodesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowRecentSessionCodesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is used, so the XML root's layout parameters are not applied.
    return ViewDataBinding.<RowRecentSessionCodesListBinding>inflateInternal(inflater, R.layout.row_recent_session_codes_list, null, false, component);
  }

  public static RowRecentSessionCodesListBinding bind(@NonNull View view) {
    // The view must be the root of an inflated row_recent_session_codes_list layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowRecentSessionCodesListBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the base-class result so callers get the two typed text views.
    return (RowRecentSessionCodesListBinding)bind(component, view, R.layout.row_recent_session_codes_list);
  }
}
