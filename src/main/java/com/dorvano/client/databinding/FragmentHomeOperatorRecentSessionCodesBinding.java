/*
 * Typed handle for the recent-session-codes screen layout: it exposes the included header binding
 * and the RecyclerView as final fields, and keeps four bindable values (a keypad listener and
 * three strings) whose setters a subclass supplies. The getters only return the stored field, so
 * what a value does on screen depends on that subclass setter. Every static inflate and bind
 * method resolves to the layout resource fragment_home_operator_recent_session_codes, and the
 * overloads without a component argument pass DataBindingUtil.getDefaultComponent() to the
 * deprecated ones.
 */
package com.dorvano.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.OnActyNumericKeypadListener;

public abstract class FragmentHomeOperatorRecentSessionCodesBinding extends ViewDataBinding {
  @NonNull
  public final HeaderStartNewAssistanceBinding headerStartNewAssistance;

  @NonNull
  public final RecyclerView listRecentSessionCodes;

  /**
   * Null until setListener runs; getListener returns whatever was last stored.
   */
  @Bindable
  protected OnActyNumericKeypadListener mListener;

  @Bindable
  protected String mValueViewSessionCode;

  @Bindable
  protected String mValueSessionCode;

  @Bindable
  protected String mStringTypeSessionCode;

  /**
   * The concrete subclass calls this with the views already located, and the two view fields never
   * change after construction.
   */
  protected FragmentHomeOperatorRecentSessionCodesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, HeaderStartNewAssistanceBinding headerStartNewAssistance,
      RecyclerView listRecentSessionCodes) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerStartNewAssistance = headerStartNewAssistance;
    this.listRecentSessionCodes = listRecentSessionCodes;
  }

  public abstract void setListener(@Nullable OnActyNumericKeypadListener listener);

  @Nullable
  public OnActyNumericKeypadListener getListener() {
    return mListener;
  }

  public abstract void setValueViewSessionCode(@Nullable String valueViewSessionCode);

  @Nullable
  public String getValueViewSessionCode() {
    return mValueViewSessionCode;
  }

  public abstract void setValueSessionCode(@Nullable String valueSessionCode);

  @Nullable
  public String getValueSessionCode() {
    return mValueSessionCode;
  }

  public abstract void setStringTypeSessionCode(@Nullable String stringTypeSessionCode);

  @Nullable
  public String getStringTypeSessionCode() {
    return mStringTypeSessionCode;
  }

  @NonNull
  public static FragmentHomeOperatorRecentSessionCodesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component, so callers that configure no DataBindingComponent get the
    // app-wide one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeOperatorRecentSessionCodesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // root and attachToRoot are passed through unchanged to the library inflation.
    return ViewDataBinding.<FragmentHomeOperatorRecentSessionCodesBinding>inflateInternal(inflater, R.layout.fragment_home_operator_recent_session_codes, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHomeOperatorRecentSessionCodesBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeOperatorRecentSessionCodesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses a null parent and false, so the returned root view comes back detached.
    return ViewDataBinding.<FragmentHomeOperatorRecentSessionCodesBinding>inflateInternal(inflater, R.layout.fragment_home_operator_recent_session_codes, null, false, component);
  }

  public static FragmentHomeOperatorRecentSessionCodesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeOperatorRecentSessionCodesBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of a hierarchy inflated from this layout resource.
    return (FragmentHomeOperatorRecentSessionCodesBinding)bind(component, view, R.layout.fragment_home_operator_recent_session_codes);
  }
}
