package com.dorvano.client.utilities;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts the layout's density-independent sizes to pixels.
 */
public final class DisplayUtility {

    private DisplayUtility() {
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
