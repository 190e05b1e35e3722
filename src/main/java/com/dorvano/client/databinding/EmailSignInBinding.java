/*
 * Holds final references to the nine views of an email sign-in form: the root layout, a logo,
 * title and text labels, a fields container with an email label and field, a spacer and a send
 * button.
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

public abstract class EmailSignInBinding extends ViewDataBinding {

    @NonNull
    public final ImageView backgroundLogo;
    @NonNull
    public final Button sendButton;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final EditText emailField;
    @NonNull
    public final TextView emailLabel;

    public EmailSignInBinding(View _root, Button sendButton, EditText emailField, ImageView backgroundLogo, LinearLayout fields, Space space, TextView emailLabel, TextView textLabel, TextView titleLabel, ConstraintLayout rootLayout, DataBindingComponent _bindingComponent) {
        // The root comes first and the binding component last, the reverse of most binding base
        // classes here; zero observable fields are tracked.
        super(_bindingComponent, _root, 0);
        this.backgroundLogo = backgroundLogo;
        this.sendButton = sendButton;
        this.rootLayout = rootLayout;
        this.emailField = emailField;
        this.emailLabel = emailLabel;
        // These four fields are declared below the constructor but are still final, so each must
        // be set exactly once here.
        this.fields = fields;
        this.space = space;
        this.textLabel = textLabel;
        this.titleLabel = titleLabel;
    }

    @NonNull
    public final LinearLayout fields;
    @NonNull
    public final Space space;
    @NonNull
    public final TextView textLabel;
    @NonNull
    public final TextView titleLabel;
}
