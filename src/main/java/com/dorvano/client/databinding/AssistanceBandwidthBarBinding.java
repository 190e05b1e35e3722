/*
 * Declares the typed view holder for the assistance_bandwidth_bar layout. Its final fields, set by
 * the constructor, hold the two divider views, the empty area, a Space for the filled area and the
 * root ConstraintLayout. The static inflate and bind methods get instances through ViewDataBinding
 * for R.layout.assistance_bandwidth_bar, and the shorter variants supply DataBindingUtil's default
 * component. The HUD binding holds one of these as its bandwidthBar field.
 */
package com.dorvano.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public abstract class AssistanceBandwidthBarBinding extends ViewDataBinding {
  @NonNull
  public final View bandwidthDividerLeft;

  @NonNull
  public final View bandwidthDividerRight;

  @NonNull
  public final View emptyArea;

  /**
   * A Space takes up room in the layout without drawing anything.
   */
  @NonNull
  public final Space filledArea;

  /**
   * Holds the root ConstraintLayout, which the subclass fills from binding slot 0.
   */
  @NonNull
  public final ConstraintLayout fullArea;

  /**
   * Views arrive in alphabetical field order. Three parameters are plain Views, so swapping the
   * dividers or the empty area would compile and bind the wrong view.
   */
  protected AssistanceBandwidthBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bandwidthDividerLeft, View bandwidthDividerRight, View emptyArea, Space filledArea,
      ConstraintLayout fullArea) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bandwidthDividerLeft = bandwidthDividerLeft;
    this.bandwidthDividerRight = bandwidthDividerRight;
    this.emptyArea = emptyArea;
    this.filledArea = filledArea;
    this.fullArea = fullArea;
  }

  @NonNull
  public static AssistanceBandwidthBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssistanceBandwidthBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AssistanceBandwidthBarBinding>inflateInternal(inflater, R.layout.assistance_bandwidth_bar, root, attachToRoot, component);
  }

  @NonNull
  public static AssistanceBandwidthBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssistanceBandwidthBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the root to a container.
    return ViewDataBinding.<AssistanceBandwidthBarBinding>inflateInternal(inflater, R.layout.assistance_bandwidth_bar, null, false, component);
  }

  @NonNull
  public static AssistanceBandwidthBarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssistanceBandwidthBarBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was laid out from assistance_bandwidth_bar, the layout id passed
    // to bind.
    return (AssistanceBandwidthBarBinding)bind(component, view, R.layout.assistance_bandwidth_bar);
  }
}
