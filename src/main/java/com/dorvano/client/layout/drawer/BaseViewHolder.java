package com.dorvano.client.layout.drawer;

import android.view.View;

import androidx.recyclerview.widget.w1_2;

import geometry.Insets;

public abstract class BaseViewHolder extends w1_2 {

    // region Constructors

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    // endregion

    // region Constants

    public static final int DEFAULT_VIEW_TYPE = 0;

    // endregion

    // region Fields

    private Insets currentState = Insets.NONE;

    // endregion

    // region Hooks

    public void onStateChanged(Insets state) {
    }

    // endregion

    // region Public Methods

    public final void setState(Insets state) {
        // onStateChanged runs only when the insets differ from the last ones, starting from
        // Insets.NONE, so rebinding with equal insets does no work.
        if (!currentState.equals(state)) {
            currentState = state;
            onStateChanged(state);
        }
    }

    // endregion
}
