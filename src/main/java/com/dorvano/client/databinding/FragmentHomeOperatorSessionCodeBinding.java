/*
 * Typed handle for the session-code entry layout, exposing its start Button, the included header
 * binding and the included keypad binding as final fields. It keeps a bindable keypad listener and
 * a session-code string whose setters a subclass supplies, and the getters return the stored
 * values. Every inflate and bind overload resolves to the layout resource
 * fragment_home_operator_session_code, with the short forms supplying
 * DataBindingUtil.getDefaultComponent().
 */
package com.dorvano.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;
import com.dorvano.client.layout.OnActyNumericKeypadListener;

public abstract class FragmentHomeOperatorSessionCodeBinding extends ViewDataBinding {
  @NonNull
  public final Button btnStart;

  @NonNull
  public final HeaderStartNewAssistanceBinding headerStartNewAssistance;

  /**
   * Child binding for the keypad layout; the subclass passes this binding's listener down to it.
   */
  @NonNull
  public final FragmentHomeOperatorSessionCodeKeyboardBinding homeOperatorSessionCodeKeyboard;

  /**
   * In the subclass, this value is forwarded to the keypad binding and is also called when
   * btnStart is clicked.
   */
  @Bindable
  protected OnActyNumericKeypadListener mListener;

  @Bindable
  protected String mValueSessionCode;

  /**
   * The subclass passes 2 for _localFieldCount, one for each included binding it observes.
   */
  protected FragmentHomeOperatorSessionCodeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnStart,
      HeaderStartNewAssistanceBinding headerStartNewAssistance,
      FragmentHomeOperatorSessionCodeKeyboardBinding homeOperatorSessionCodeKeyboard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnStart = btnStart;
    this.headerStartNewAssistance = headerStartNewAssistance;
    this.homeOperatorSessionCodeKeyboard = homeOperatorSessionCodeKeyboard;
  }

  public abstract void setListener(@Nullable OnActyNumericKeypadListener listener);

  @Nullable
  public OnActyNumericKeypadListener getListener() {
    return mListener;
  }

  public abstract void setValueSessionCode(@Nullable String valueSessionCode);

  @Nullable
  public String getValueSessionCode() {
    return mValueSessionCode;
  }

  @NonNull
  public static FragmentHomeOperatorSessionCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeOperatorSessionCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are passed straight through to the library inflation.
    return ViewDataBinding.<FragmentHomeOperatorSessionCodeBinding>inflateInternal(inflater, R.layout.fragment_home_operator_session_code, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHomeOperatorSessionCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeOperatorSessionCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and false, so the returned view comes back detached.
    return ViewDataBinding.<FragmentHomeOperatorSessionCodeBinding>inflateInternal(inflater, R.layout.fragment_home_operator_session_code, null, false, component);
  }

  public static FragmentHomeOperatorSessionCodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeOperatorSessionCodeBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of this layout.
    return (FragmentHomeOperatorSessionCodeBinding)bind(component, view, R.layout.fragment_home_operator_session_code);
  }
}
