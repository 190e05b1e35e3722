package com.dorvano.roots;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.Consumer;

/**
 * Sizes one of the edge views of the activity layout to a system bar inset: kinds 0 and 2 set the
 * width (right and left edges), any other kind the height (top and bottom edges).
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
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        switch (kind) {
            case 0:
            case 2:
                params.width = inset;
                break;
            default:
                params.height = inset;
        }
        view.setLayoutParams(params);
    }
}
