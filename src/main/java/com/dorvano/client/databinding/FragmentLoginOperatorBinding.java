/*
 * Declares the typed binding for the operator login layout: public final references to the title,
 * two text fields, the sign-in and recover buttons, and an activity indicator. It also holds a
 * bindable listener whose setter is supplied by subclasses. Every static inflate and bind method
 * resolves to the fragment_login_operator layout and returns the concrete binding that
 * ViewDataBinding creates for it.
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

import com.dorvano.client.layout.OnActyLoginFragmentsListener;

public abstract class FragmentLoginOperatorBinding extends ViewDataBinding {
    @NonNull
    public final com.dorvano.client.layout.ActivityIndicatorView activityIndicatorView;
    @NonNull
    public final android.widget.Button btnRecoverPsw;
    @NonNull
    public final android.widget.EditText emailField;

    /**
     * Marked Bindable so that notifyPropertyChanged from the subclass setter reaches observers;
     * callers read it through getListener.
     */
    @Bindable
    protected OnActyLoginFragmentsListener mListener;
    @NonNull
    public final android.widget.TextView pageTitle;
    @NonNull
    public final android.widget.EditText passwordField;
    @NonNull
    public final android.widget.Button signInButton;

    /**
     * Stores the views the subclass has already located; _localFieldCount is the number of
     * observable fields the subclass watches.
     */
    protected FragmentLoginOperatorBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.dorvano.client.layout.ActivityIndicatorView activityIndicatorView, android.widget.Button btnRecoverPsw, android.widget.EditText emailField, android.widget.TextView pageTitle, android.widget.EditText passwordField, android.widget.Button signInButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityIndicatorView = activityIndicatorView;
        this.btnRecoverPsw = btnRecoverPsw;
        this.emailField = emailField;
        this.pageTitle = pageTitle;
        this.passwordField = passwordField;
        this.signInButton = signInButton;
    }

    public abstract void setListener(@Nullable OnActyLoginFragmentsListener Listener);
    @Nullable
    public OnActyLoginFragmentsListener getListener() {
        return mListener;
    }

    @NonNull
    public static FragmentLoginOperatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component taken from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentLoginOperatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The explicit component, possibly null, is passed straight to inflateInternal together
        // with the login layout id.
        return ViewDataBinding.<FragmentLoginOperatorBinding>inflateInternal(inflater, com.dorvano.client.R.layout.fragment_login_operator, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentLoginOperatorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentLoginOperatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and attachToRoot false, so the caller must add the returned root
        // view to a container itself.
        return ViewDataBinding.<FragmentLoginOperatorBinding>inflateInternal(inflater, com.dorvano.client.R.layout.fragment_login_operator, null, false, component);
    }

    public static FragmentLoginOperatorBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentLoginOperatorBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an already inflated view, and the cast holds only if that view came from
        // fragment_login_operator.
        return (FragmentLoginOperatorBinding)bind(component, view, com.dorvano.client.R.layout.fragment_login_operator);
    }
}
