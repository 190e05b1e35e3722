/*
 * Declares the typed view holder for the assistance_activity layout. Each public final field is a
 * view from that layout, set once in the constructor. The static inflate and bind methods produce
 * instances through the data binding library, and the subclass decides which view fills each
 * field. The variants that take no component supply DataBindingUtil's default component, then
 * delegate to the overloads that pass R.layout.assistance_activity to ViewDataBinding.
 */
package com.dorvano.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.PercentFrameLayout;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;

/**
 * Abstract, so an instance exists only through a subclass that supplies the views; callers get one
 * from the static factories.
 */
public abstract class AssistanceActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout barcodeScannerFragmentContainer;

  @NonNull
  public final BoardView boardView;

  @NonNull
  public final FrameLayout dockedPreviewContainer;

  @NonNull
  public final PercentFrameLayout dockedPreviewWrapper;

  @NonNull
  public final FrameLayout hudFragmentContainer;

  @NonNull
  public final ConstraintLayout takePictureIndicators;

  @NonNull
  public final ConstraintLayout videoCapturingIndicators;

  /**
   * Holds the layout's root ConstraintLayout, which the subclass fills from binding slot 0, the
   * one slot without an entry in its id map.
   */
  @NonNull
  public final ConstraintLayout view;

  @NonNull
  public final ZoomableLayout zoomableViewContainer;

  /**
   * Views arrive in alphabetical field order. A subclass must pass them in exactly this order,
   * because several parameters share a type (three FrameLayouts, three ConstraintLayouts), and a
   * swap would still compile.
   */
  protected AssistanceActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout barcodeScannerFragmentContainer, BoardView boardView,
      FrameLayout dockedPreviewContainer, PercentFrameLayout dockedPreviewWrapper,
      FrameLayout hudFragmentContainer, ConstraintLayout takePictureIndicators,
      ConstraintLayout videoCapturingIndicators, ConstraintLayout view,
      ZoomableLayout zoomableViewContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barcodeScannerFragmentContainer = barcodeScannerFragmentContainer;
    this.boardView = boardView;
    this.dockedPreviewContainer = dockedPreviewContainer;
    this.dockedPreviewWrapper = dockedPreviewWrapper;
    this.hudFragmentContainer = hudFragmentContainer;
    this.takePictureIndicators = takePictureIndicators;
    this.videoCapturingIndicators = videoCapturingIndicators;
    this.view = view;
    this.zoomableViewContainer = zoomableViewContainer;
  }

  @NonNull
  public static AssistanceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes root and attachToRoot through unchanged, adding only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssistanceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AssistanceActivityBinding>inflateInternal(inflater, R.layout.assistance_activity, root, attachToRoot, component);
  }

  @NonNull
  public static AssistanceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssistanceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attachment, so no parent's layout parameters are applied
    // to the root.
    return ViewDataBinding.<AssistanceActivityBinding>inflateInternal(inflater, R.layout.assistance_activity, null, false, component);
  }

  @NonNull
  public static AssistanceActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssistanceActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was laid out from assistance_activity, the layout id passed to
    // bind.
    return (AssistanceActivityBinding)bind(component, view, R.layout.assistance_activity);
  }
}
