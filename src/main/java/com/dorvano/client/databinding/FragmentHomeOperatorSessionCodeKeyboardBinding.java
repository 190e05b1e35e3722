/*
 * Typed handle for the numeric keypad layout, holding only a bindable keypad listener and no view
 * fields. A subclass supplies setListener, and the parent session-code binding calls it from its
 * executeBindings when its own listener changes or when it does a full bind. Every inflate and
 * bind overload resolves to the layout resource fragment_home_operator_session_code_keyboard, with
 * the short forms using DataBindingUtil.getDefaultComponent().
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

import com.dorvano.client.R;
import com.dorvano.client.layout.OnActyNumericKeypadListener;

public abstract class FragmentHomeOperatorSessionCodeKeyboardBinding extends ViewDataBinding {
  /**
   * Null until setListener runs; getListener returns it as stored.
   */
  @Bindable
  protected OnActyNumericKeypadListener mListener;

  /**
   * No views are passed, since this layout exposes none as fields.
   */
  protected FragmentHomeOperatorSessionCodeKeyboardBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setListener(@Nullable OnActyNumericKeypadListener listener);

  @Nullable
  public OnActyNumericKeypadListener getListener() {
    return mListener;
  }

  @NonNull
  public static FragmentHomeOperatorSessionCodeKeyboardBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component so callers need not configure one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeOperatorSessionCodeKeyboardBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // root and attachToRoot are passed through unchanged.
    return ViewDataBinding.<FragmentHomeOperatorSessionCodeKeyboardBinding>inflateInternal(inflater, R.layout.fragment_home_operator_session_code_keyboard, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHomeOperatorSessionCodeKeyboardBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeOperatorSessionCodeKeyboardBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses a null parent and attachToRoot false, so the result comes back detached.
    return ViewDataBinding.<FragmentHomeOperatorSessionCodeKeyboardBinding>inflateInternal(inflater, R.layout.fragment_home_operator_session_code_keyboard, null, false, component);
  }

  public static FragmentHomeOperatorSessionCodeKeyboardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeOperatorSessionCodeKeyboardBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of this keypad layout.
    return (FragmentHomeOperatorSessionCodeKeyboardBinding)bind(component, view, R.layout.fragment_home_operator_session_code_keyboard);
  }
}
