package yf;

import android.view.View;
import android.view.ViewGroup;

/**
 * View lookups of the generated view bindings.
 */
public final class b8_2 {
    private b8_2() {}

    /**
     * The view with the id among the descendants of the root's children, or null when the root is
     * no ViewGroup or none has it.
     */
    public static View a(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
