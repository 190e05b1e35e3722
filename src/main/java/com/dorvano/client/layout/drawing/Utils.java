/*
 * Converts dp to pixels by screen density. Example: 10 dp at 320 dpi gives 20 px.
 */
package com.dorvano.client.layout.drawing;

import com.dorvano.roots.AppRoot;

public final class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * (AppRoot.getSharedResources().getDisplayMetrics().densityDpi / 160f);
    }

}
