/*
 * Holds typed references to fourteen views of the operator_home_fragment layout, plus a bindable
 * listener, and offers static factories that inflate the layout or wrap an inflated view as this
 * binding. Factories without a component argument fill in DataBindingUtil's default component and
 * delegate to the component-taking forms. Those call ViewDataBinding's inflateInternal or bind
 * with the layout id. The listener field is set through the abstract setListener, so a subclass
 * decides how a new listener reaches the views, while getListener reads the same field back.
 */
package com.dorvano.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.operator.OperatorHomeFragmentBindingListener;

public abstract class OperatorHomeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView bottomCustomerCodeLabel;

  @NonNull
  public final TextView bottomCustomerCodeShare;

  @NonNull
  public final LinearLayout bottomCustomerContainer;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final View middleLine;

  @NonNull
  public final LinearLayout newAssistanceContainer;

  @NonNull
  public final ImageView newAssistanceImageview;

  @NonNull
  public final TextView newAssistanceInsertLabel;

  @NonNull
  public final TextView newAssistanceStartLabel;

  @NonNull
  public final TextView topCustomerCodeLabel;

  @NonNull
  public final TextView topCustomerCodeShare;

  @NonNull
  public final LinearLayout topCustomerContainer;

  @NonNull
  public final View topLine;

  /**
   * Protected so the subclass can read it when a view is tapped. It starts null, and setListener
   * may set it back to null.
   */
  @Bindable
  protected OperatorHomeFragmentBindingListener mListener;

  /**
   * Views arrive positionally in this alphabetical order from the subclass's bindings array, so
   * the order here and the order of the casts there must change together.
   */
  protected OperatorHomeFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView bottomCustomerCodeLabel, TextView bottomCustomerCodeShare,
      LinearLayout bottomCustomerContainer, Guideline guideline, RecyclerView listView,
      View middleLine, LinearLayout newAssistanceContainer, ImageView newAssistanceImageview,
      TextView newAssistanceInsertLabel, TextView newAssistanceStartLabel,
      TextView topCustomerCodeLabel, TextView topCustomerCodeShare, LinearLayout topCustomerContainer,
      View topLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomCustomerCodeLabel = bottomCustomerCodeLabel;
    this.bottomCustomerCodeShare = bottomCustomerCodeShare;
    this.bottomCustomerContainer = bottomCustomerContainer;
    this.guideline = guideline;
    this.listView = listView;
    this.middleLine = middleLine;
    this.newAssistanceContainer = newAssistanceContainer;
    this.newAssistanceImageview = newAssistanceImageview;
    this.newAssistanceInsertLabel = newAssistanceInsertLabel;
    this.newAssistanceStartLabel = newAssistanceStartLabel;
    this.topCustomerCodeLabel = topCustomerCodeLabel;
    this.topCustomerCodeShare = topCustomerCodeShare;
    this.topCustomerContainer = topCustomerContainer;
    this.topLine = topLine;
  }

  /**
   * Accepts null. The implementation stores the value in mListener, notifies property observers
   * and schedules a rebind.
   */
  public abstract void setListener(@Nullable OperatorHomeFragmentBindingListener listener);

  @Nullable
  public OperatorHomeFragmentBindingListener getListener() {
    // Returns whatever setListener last stored, or null if it was never called.
    return mListener;
  }

  @NonNull
  public static OperatorHomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OperatorHomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the caller attaches the
    // returned view.
    return ViewDataBinding.<OperatorHomeFragmentBinding>inflateInternal(inflater, R.layout.operator_home_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static OperatorHomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the XML root's layout parameters are not applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OperatorHomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates unattached; the caller must add the root view to a hierarchy.
    return ViewDataBinding.<OperatorHomeFragmentBinding>inflateInternal(inflater, R.layout.operator_home_fragment, null, false, component);
  }

  public static OperatorHomeFragmentBinding bind(@NonNull View view) {
    // The view must be the root of an inflated operator_home_fragment layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OperatorHomeFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base-class result so callers receive the typed fields and listener accessors.
    return (OperatorHomeFragmentBinding)bind(component, view, R.layout.operator_home_fragment);
  }
}
