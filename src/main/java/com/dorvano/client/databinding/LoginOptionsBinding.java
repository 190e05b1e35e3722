/*
 * Holds final references to the eight views of a login choice screen: the root layout, an image,
 * title and text labels, a spacer, and a container holding an email button and a google button.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class LoginOptionsBinding extends ViewDataBinding {

    @NonNull
    public final ImageView image;
    @NonNull
    public final LinearLayout buttonsContainer;
    @NonNull
    public final ConstraintLayout rootLayout;

    public LoginOptionsBinding(DataBindingComponent _bindingComponent, View _root, ImageView image, LinearLayout buttonsContainer, ConstraintLayout rootLayout, Button emailButton, Button googleButton, Space space, TextView textLabel, TextView titleLabel) {
        // Zero observable fields are tracked; the five fields declared after the constructor are
        // final and must each be assigned here exactly once.
        super(_bindingComponent, _root, 0);
        this.image = image;
        this.buttonsContainer = buttonsContainer;
        this.rootLayout = rootLayout;
        // Both buttons share a type, so a caller that swaps their positions gets no compile error.
        this.emailButton = emailButton;
        this.googleButton = googleButton;
        this.space = space;
        this.textLabel = textLabel;
        this.titleLabel = titleLabel;
    }

    @NonNull
    public final Button emailButton;
    @NonNull
    public final Button googleButton;
    @NonNull
    public final Space space;
    @NonNull
    public final TextView textLabel;
    @NonNull
    public final TextView titleLabel;
}
