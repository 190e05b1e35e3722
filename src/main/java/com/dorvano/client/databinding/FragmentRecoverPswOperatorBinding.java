/*
 * Declares the typed binding for the password-recovery layout: public final references to the
 * title, email field, recover button and activity indicator. It also holds two bindable values,
 * the email string and the listener. Subclasses supply both setters, and the getters return the
 * stored fields. Every static inflate and bind method resolves to fragment_recover_psw_operator.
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

public abstract class FragmentRecoverPswOperatorBinding extends ViewDataBinding {
    @NonNull
    public final com.dorvano.client.layout.ActivityIndicatorView activityIndicatorView;
    @NonNull
    public final android.widget.Button btnRecoverPsw;
    @NonNull
    public final android.widget.EditText emailField;
    /**
     * Holds the email shown in emailField; the subclass also writes typed text back into it, so it
     * can change without the caller invoking setEmail.
     */
    @Bindable
    protected String mEmail;
    @Bindable
    protected OnActyLoginFragmentsListener mListener;
    @NonNull
    public final android.widget.TextView pageTitle;

    /**
     * The view parameters arrive in a fixed order, and the subclass passes its binding slots to
     * match that order.
     */
    protected FragmentRecoverPswOperatorBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.dorvano.client.layout.ActivityIndicatorView activityIndicatorView, android.widget.Button btnRecoverPsw, android.widget.EditText emailField, android.widget.TextView pageTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityIndicatorView = activityIndicatorView;
        this.btnRecoverPsw = btnRecoverPsw;
        this.emailField = emailField;
        this.pageTitle = pageTitle;
    }
    public abstract void setEmail(@Nullable String Email);
    @Nullable
    public String getEmail() {
        return mEmail;
    }

    public abstract void setListener(@Nullable OnActyLoginFragmentsListener Listener);
    @Nullable
    public OnActyLoginFragmentsListener getListener() {
        return mListener;
    }

    @NonNull
    public static FragmentRecoverPswOperatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentRecoverPswOperatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Passes the explicit component through to inflateInternal with the recovery layout id.
        return ViewDataBinding.<FragmentRecoverPswOperatorBinding>inflateInternal(inflater, com.dorvano.client.R.layout.fragment_recover_psw_operator, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentRecoverPswOperatorBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses DataBindingUtil's default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentRecoverPswOperatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates detached, with no parent and not attached, so the caller places the root view.
        return ViewDataBinding.<FragmentRecoverPswOperatorBinding>inflateInternal(inflater, com.dorvano.client.R.layout.fragment_recover_psw_operator, null, false, component);
    }

    public static FragmentRecoverPswOperatorBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentRecoverPswOperatorBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only for a view inflated from fragment_recover_psw_operator.
        return (FragmentRecoverPswOperatorBinding)bind(component, view, com.dorvano.client.R.layout.fragment_recover_psw_operator);
    }
}
