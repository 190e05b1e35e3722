/*
 * Abstract holder for a home screen: three child bindings for included areas, a Space, and a
 * LinearLayout content area, all stored as a subclass passes them.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

public abstract class HomeBaseBinding extends androidx.databinding.ViewDataBinding {

    public final ListItemBaseBinding accountArea;

    public final Space boxesSpace;

    public final AssistanceDialogBindingBase phoneSupportArea;

    public final CustomerCardBindingBase directSupportArea;

    public final LinearLayout contentLayout;

    public HomeBaseBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
            ListItemBaseBinding accountArea, Space boxesSpace,
            AssistanceDialogBindingBase phoneSupportArea,
                              CustomerCardBindingBase directSupportArea, LinearLayout contentLayout) {
        // Reserves three observable local-field slots, where the other base bindings pass 0; this
        // layout holds three child bindings.
        super(_bindingComponent, _root, 3);
        this.accountArea = accountArea;
        this.boxesSpace = boxesSpace;
        this.phoneSupportArea = phoneSupportArea;
        this.directSupportArea = directSupportArea;
        this.contentLayout = contentLayout;
    }
}
