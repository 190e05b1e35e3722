package com.dorvano.roots;

import android.view.View;

import java.util.function.Consumer;

/**
 * Pads a view by a system bar inset on one side: kind 0 left, 1 right, 2 bottom, any other top.
 * The other sides keep their padding.
 */
public final class ViewInsetBlock implements Consumer<View> {
    public final int inset;
    public final int kind;

    public ViewInsetBlock(int inset, int kind) {
        this.inset = inset;
        this.kind = kind;
    }

    @Override
    public void accept(View view) {
        switch (kind) {
            case 0:
                view.setPadding(inset, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                return;
            case 1:
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), inset, view.getPaddingBottom());
                return;
            case 2:
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), inset);
                return;
            default:
                view.setPadding(view.getPaddingLeft(), inset, view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
