/*
 * Declares the typed view holder for the assistance_hud_fragment layout. Its fields hold the
 * bandwidth alert container and label, peer name and timer labels, a progress view, floating item
 * containers, and a toolbar with left, middle, right and scrollable item areas. The nested
 * bandwidth bar appears as its own binding rather than as a view. The static inflate and bind
 * methods obtain instances for R.layout.assistance_hud_fragment through ViewDataBinding, and the
 * shorter variants supply DataBindingUtil's default component.
 */
package com.dorvano.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;
import com.jackfelle.jfkit.layout.ProgressView;

public abstract class AssistanceHudFragmentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout bandwidthAlertContainer;

  /**
   * Typed as a binding, not a view, so the bar's dividers and areas are reached through this
   * object's fields.
   */
  @NonNull
  public final AssistanceBandwidthBarBinding bandwidthBar;

  @NonNull
  public final TextView bandwidthLabel;

  @NonNull
  public final LinearLayout floatingBottomItemsContainer;

  @NonNull
  public final LinearLayout floatingTextContainer;

  @NonNull
  public final LinearLayout floatingTopItemsContainer;

  @NonNull
  public final TextView peerNameLabel;

  @NonNull
  public final ProgressView progressView;

  @NonNull
  public final TextView timerLabel;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final ConstraintLayout toolbarItemsArea;

  @NonNull
  public final LinearLayout toolbarItemsLeftArea;

  @NonNull
  public final LinearLayout toolbarItemsMiddleArea;

  @NonNull
  public final LinearLayout toolbarItemsRightArea;

  @NonNull
  public final HorizontalScrollView toolbarItemsScrollableArea;

  /**
   * Values arrive in alphabetical field order. Seven parameters are LinearLayouts and three are
   * TextViews, so a subclass passing them out of order would compile and bind the wrong views.
   */
  protected AssistanceHudFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout bandwidthAlertContainer, AssistanceBandwidthBarBinding bandwidthBar,
      TextView bandwidthLabel, LinearLayout floatingBottomItemsContainer,
      LinearLayout floatingTextContainer, LinearLayout floatingTopItemsContainer,
      TextView peerNameLabel, ProgressView progressView, TextView timerLabel, LinearLayout toolbar,
      ConstraintLayout toolbarItemsArea, LinearLayout toolbarItemsLeftArea,
      LinearLayout toolbarItemsMiddleArea, LinearLayout toolbarItemsRightArea,
      HorizontalScrollView toolbarItemsScrollableArea) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bandwidthAlertContainer = bandwidthAlertContainer;
    this.bandwidthBar = bandwidthBar;
    this.bandwidthLabel = bandwidthLabel;
    this.floatingBottomItemsContainer = floatingBottomItemsContainer;
    this.floatingTextContainer = floatingTextContainer;
    this.floatingTopItemsContainer = floatingTopItemsContainer;
    this.peerNameLabel = peerNameLabel;
    this.progressView = progressView;
    this.timerLabel = timerLabel;
    this.toolbar = toolbar;
    this.toolbarItemsArea = toolbarItemsArea;
    this.toolbarItemsLeftArea = toolbarItemsLeftArea;
    this.toolbarItemsMiddleArea = toolbarItemsMiddleArea;
    this.toolbarItemsRightArea = toolbarItemsRightArea;
    this.toolbarItemsScrollableArea = toolbarItemsScrollableArea;
  }

  @NonNull
  public static AssistanceHudFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssistanceHudFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AssistanceHudFragmentBinding>inflateInternal(inflater, R.layout.assistance_hud_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static AssistanceHudFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssistanceHudFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attachment, so the caller adds the root to a container.
    return ViewDataBinding.<AssistanceHudFragmentBinding>inflateInternal(inflater, R.layout.assistance_hud_fragment, null, false, component);
  }

  @NonNull
  public static AssistanceHudFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssistanceHudFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was laid out from assistance_hud_fragment, the layout id passed to
    // bind.
    return (AssistanceHudFragmentBinding)bind(component, view, R.layout.assistance_hud_fragment);
  }
}
