/*
 * Holds the typed view references of the assistance dialog layout as public final fields, each set
 * once by the constructor.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AssistanceDialogBindingBase extends ViewDataBinding {

    public final Space buttonsSpace;
    public final Button companySelectionButton;
    public final Button queueButton;
    /**
     * The subclass passes views[0], the layout root, to this field, so the root container is
     * reachable directly.
     */
    public final ConstraintLayout root;
    public final Button chatButton;
    public final TextView titleText;
    public final TextView bodyText;
    /**
     * Parameter order differs from field order; several positions share a type, so a swap would
     * still compile.
     */
    public AssistanceDialogBindingBase(DataBindingComponent bindingComponent, View rootView, Space buttonsSpace
        , Button companySelectionButton, Button queueButton, ConstraintLayout root, Button chatButton
        , TextView titleText, TextView bodyText) {
        // 0 tells ViewDataBinding there are no observable fields to track, since no data is bound.
        super(bindingComponent, rootView, 0);
        this.buttonsSpace = buttonsSpace;
        this.companySelectionButton = companySelectionButton;
        this.queueButton = queueButton;
        this.root = root;
        this.chatButton = chatButton;
        this.titleText = titleText;
        this.bodyText = bodyText;
    }

	
}
