/*
 * Holds final references to a sign-in form's views (an email field, a password field, a page
 * title, an action button, a second button and an activity indicator), plus the presenter that the
 * concrete subclass reads when the action button is clicked.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.SignInPresenter;

public abstract class SignInBinding extends ViewDataBinding {

    @Nullable
    protected SignInPresenter mPresenter;
    @NonNull
    public final ActivityIndicatorView activityIndicatorView;
    @NonNull
    public final EditText emailField;
    @NonNull
    public final TextView pageTitle;
    @NonNull
    public final EditText passwordField;
    @NonNull
    public final Button actionButton;
    /**
     * Unlike the other views, this one is nullable; check it before use.
     */
    @Nullable
    public final Button signInButton;

    public SignInBinding(DataBindingComponent _bindingComponent, View _root, ActivityIndicatorView activityIndicatorView, EditText emailField, TextView pageTitle, EditText passwordField, Button actionButton, Button signInButton) {
        super(_bindingComponent, _root, 0);
        this.activityIndicatorView = activityIndicatorView;
        this.emailField = emailField;
        this.pageTitle = pageTitle;
        this.passwordField = passwordField;
        this.actionButton = actionButton;
        this.signInButton = signInButton;
    }

    /**
     * Null is allowed; each subclass decides how a change reaches the views.
     */
    public abstract void setPresenter(@Nullable SignInPresenter presenter);
}
