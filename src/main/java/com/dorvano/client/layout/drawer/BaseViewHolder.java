package com.dorvano.client.layout.drawer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.Insets;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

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
