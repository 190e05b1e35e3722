/*
 * Holds the customer card's views as public final fields, assigned once by the constructor from
 * whatever the subclass passes in each parameter position.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class CustomerCardBindingBase extends ViewDataBinding {

    public final ImageView shareButton;
    public final LinearLayout root;
    public final TextView bodyText;
    public final LinearLayout codeContainer;
    public final TextView titleText;
    public final ImageView moreButton;
    public final TextView codeText;
    public final Guideline guideline;
    public final ImageView avatarImage;
    /**
     * A view of the wrong type in any position fails with ClassCastException at the subclass's
     * cast, not here.
     */
    public final ConstraintLayout titleContainer;
    public final ConstraintLayout avatarContainer;
    /**
     * Parameter order differs from field declaration order, and several positions share a type, so
     * callers must follow the parameter list exactly; a swap would still compile.
     */
    public CustomerCardBindingBase(DataBindingComponent bindingComponent, View rootView, ImageView avatarImage
        , ConstraintLayout avatarContainer, TextView titleText, LinearLayout codeContainer, ConstraintLayout titleContainer, Guideline guideline
        , ImageView moreButton, ImageView shareButton, TextView bodyText, TextView codeText, LinearLayout root
        ) {
        // 0 observable fields, because the card carries no data variables.
        super(bindingComponent, rootView, 0);
        this.avatarImage = avatarImage;
        this.avatarContainer = avatarContainer;
        this.titleText = titleText;
        this.codeContainer = codeContainer;
        this.titleContainer = titleContainer;
        this.guideline = guideline;
        this.moreButton = moreButton;
        this.shareButton = shareButton;
        this.bodyText = bodyText;
        this.codeText = codeText;
        this.root = root;
    }

	
}
