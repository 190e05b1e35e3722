/*
 * Abstract holder for seventeen views of a settings-style form: a ConstraintLayout, three
 * LinearLayout rows, three spinners, two edit texts, two buttons, four labels and two divider
 * views. A subclass locates them and passes them in. The constructor stores each one exactly as
 * given and gives the base class no observable local fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class SettingsFormBaseBinding extends androidx.databinding.ViewDataBinding {

    public final View contentDivider;

    public final ConstraintLayout formLayout;

    public final Spinner firstSpinner;

    public final TextView firstLabel;

    public final LinearLayout firstRow;

    public final Button firstButton;

    public final EditText firstEditText;

    public final EditText secondEditText;

    public final Spinner secondSpinner;

    public final TextView secondLabel;

    public final LinearLayout secondRow;

    public final Button secondButton;

    public final TextView secondValueLabel;

    public final View thirdDivider;

    public final Spinner thirdSpinner;

    public final TextView thirdValueLabel;

    public final LinearLayout thirdRow;

    /**
     * There are seventeen parameters with several repeated types, and they are not grouped by row:
     * firstEditText precedes secondEditText, and secondSpinner follows both. A caller that swaps
     * two same-typed arguments still compiles but stores the wrong view in each field.
     */
    public SettingsFormBaseBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
            View contentDivider, ConstraintLayout formLayout,
            Spinner firstSpinner, TextView firstLabel, LinearLayout firstRow,
            Button firstButton, EditText firstEditText,
            EditText secondEditText, Spinner secondSpinner,
            TextView secondLabel, LinearLayout secondRow,
            Button secondButton, TextView secondValueLabel, View thirdDivider,
            Spinner thirdSpinner, TextView thirdValueLabel,
                                      LinearLayout thirdRow) {
        super(_bindingComponent, _root, 0);
        this.contentDivider = contentDivider;
        this.formLayout = formLayout;
        this.firstSpinner = firstSpinner;
        this.firstLabel = firstLabel;
        this.firstRow = firstRow;
        this.firstButton = firstButton;
        this.firstEditText = firstEditText;
        this.secondEditText = secondEditText;
        this.secondSpinner = secondSpinner;
        this.secondLabel = secondLabel;
        this.secondRow = secondRow;
        this.secondButton = secondButton;
        this.secondValueLabel = secondValueLabel;
        this.thirdDivider = thirdDivider;
        this.thirdSpinner = thirdSpinner;
        this.thirdValueLabel = thirdValueLabel;
        this.thirdRow = thirdRow;
    }
}
