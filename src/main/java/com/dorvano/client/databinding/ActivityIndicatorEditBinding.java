/*
 * Gives callers direct, final references to an email field, a message label, a button and an
 * activity indicator, and carries two bindable values, a presenter and a title, for a concrete
 * subclass to apply to those views.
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

public abstract class ActivityIndicatorEditBinding extends ViewDataBinding {

    @Nullable
    protected SignInPresenter mPresenter;
    @Nullable
    protected String mTitle;
    @NonNull
    public final ActivityIndicatorView activityIndicatorView;
    @NonNull
    public final Button button;
    @NonNull
    public final EditText emailField;
    @NonNull
    public final TextView messageText;

    public ActivityIndicatorEditBinding(DataBindingComponent _bindingComponent, View _root, ActivityIndicatorView activityIndicatorView, Button button, EditText emailField, TextView messageText) {
        // Zero means the base class watches no observable fields; the views arrive already found
        // and stay fixed for the life of the binding.
        super(_bindingComponent, _root, 0);
        this.activityIndicatorView = activityIndicatorView;
        this.button = button;
        this.emailField = emailField;
        this.messageText = messageText;
    }

    /**
     * Null is accepted; each concrete subclass decides how the presenter is stored and when the
     * views are rebound.
     */
    public abstract void setPresenter(@Nullable SignInPresenter presenter);
}
