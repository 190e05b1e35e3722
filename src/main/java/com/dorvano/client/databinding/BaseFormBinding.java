/*
 * Abstract binding holder for a form layout with a logo, email and password fields with their
 * labels, a submit button, a spacer and a footer label. The views are exposed as public final
 * fields so callers can read input and attach click handlers directly. A concrete subclass
 * supplies the views after looking them up in the inflated layout.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BaseFormBinding extends ViewDataBinding {

    public final ImageView logoImage;

    public final ConstraintLayout formContainer;

    public final LinearLayout fieldsContainer;

    public final EditText emailField;

    public final TextView emailLabel;

    public final Button submitButton;

    public final EditText passwordField;

    public final TextView passwordLabel;

    public final Space spaceView;

    public final TextView footerLabel;

    /**
     * Keeps every reference as given, in parameter order. The 0 tells ViewDataBinding there are no
     * observed local fields to track.
     */
    public BaseFormBinding(DataBindingComponent _bindingComponent, View _root,
                           ImageView logoImage, ConstraintLayout formContainer,
                           LinearLayout fieldsContainer, EditText emailField,
                           TextView emailLabel, Button submitButton, EditText passwordField,
                           TextView passwordLabel, Space spaceView, TextView footerLabel) {
        super(_bindingComponent, _root, 0);
        this.logoImage = logoImage;
        this.formContainer = formContainer;
        this.fieldsContainer = fieldsContainer;
        this.emailField = emailField;
        this.emailLabel = emailLabel;
        this.submitButton = submitButton;
        this.passwordField = passwordField;
        this.passwordLabel = passwordLabel;
        this.spaceView = spaceView;
        this.footerLabel = footerLabel;
    }
}
