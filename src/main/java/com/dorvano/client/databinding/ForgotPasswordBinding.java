/*
 * Holds final references to the nine views of an email form: the root layout, a logo, title and
 * text labels, a fields container with an email label and field, a spacer and a send button.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ForgotPasswordBinding extends ViewDataBinding {

    @NonNull
    public final ImageView backgroundLogo;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final EditText emailField;
    @NonNull
    public final TextView emailLabel;
    @NonNull
    public final LinearLayout fields;
    @NonNull
    public final Button sendButton;
    @NonNull
    public final Space space;
    @NonNull
    public final TextView titleLabel;
    @NonNull
    public final TextView textLabel;

    /**
     * Uses the same parameter order as EmailSignInBinding, with the root first and the binding
     * component last; three of the views are TextViews, so each must be passed in its matching
     * position.
     */
    public ForgotPasswordBinding(View _root, Button sendButton, EditText emailField, ImageView backgroundLogo, LinearLayout fields, Space space, TextView emailLabel, TextView textLabel, TextView titleLabel, ConstraintLayout rootLayout, DataBindingComponent _bindingComponent) {
        // Zero observable fields; every view is fixed for the life of the binding.
        super(_bindingComponent, _root, 0);
        this.backgroundLogo = backgroundLogo;
        this.rootLayout = rootLayout;
        this.emailField = emailField;
        this.emailLabel = emailLabel;
        this.fields = fields;
        this.sendButton = sendButton;
        this.space = space;
        this.titleLabel = titleLabel;
        this.textLabel = textLabel;
    }

}
