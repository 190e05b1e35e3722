package com.dorvano.client.layout.fragments.customer;

import android.view.View;

/**
 * Highlights a button while it holds the focus (on devices driven by a remote or by voice), by
 * drawing it a little larger. Kind 0 is a screen's action button, kind 1 a toolbar button.
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {

    public final int kind;

    public FocusChangeHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        float scale = hasFocus ? (this.kind == 0 ? 1.05f : 1.2f) : 1f;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
