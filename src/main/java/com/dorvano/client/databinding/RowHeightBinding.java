/*
 * Holds final references to a row's title label and its two Space views, one named for the row
 * height and one for increasing it.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class RowHeightBinding extends ViewDataBinding {

    @NonNull
    public final Space rowHeightIncreaser;
    @NonNull
    public final Space rowHeight;
    @NonNull
    public final TextView titleLabel;

    public RowHeightBinding(DataBindingComponent _bindingComponent, View _root, Space rowHeightIncreaser, Space rowHeight, TextView titleLabel) {
        // Both spaces share a type, so their positions must not be swapped; no observable fields
        // are tracked.
        super(_bindingComponent, _root, 0);
        this.rowHeightIncreaser = rowHeightIncreaser;
        this.rowHeight = rowHeight;
        this.titleLabel = titleLabel;
    }
}
