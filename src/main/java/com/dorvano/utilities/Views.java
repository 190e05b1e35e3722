/*
 * Null-tolerant wrappers around common View setters: each does nothing when the view is null, so
 * callers can pass optional views without checks.
 */
package com.dorvano.utilities;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class Views {

    public static void requestFocus(View view) {
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Takes any Checkable, so both checkboxes and custom checkable widgets fit.
     */
    public static void setChecked(Checkable view, boolean checked) {
        if (view != null) {
            view.setChecked(checked);
        }
    }

    public static void setContentDescription(View view, String description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    /**
     * Refreshing drawable state after the swap lets the new drawable pick up the view's current
     * state, such as pressed or focused.
     */
    public static void setImageDrawable(ImageView view, Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
            view.refreshDrawableState();
        }
    }

    public static void setImageResource(ImageView view, int drawableId) {
        if (view != null) {
            view.setImageResource(drawableId);
        }
    }

    public static void setLinkTextColor(TextView view, int color) {
        if (view != null) {
            view.setLinkTextColor(color);
        }
    }

    /**
     * A null color leaves the link color unchanged; a non-null one goes to the int overload, which
     * then checks the view.
     */
    public static void setLinkTextColor(TextView view, Integer color) {
        if (color != null) {
            setLinkTextColor(view, color.intValue());
        }
    }

    public static void setOnViewClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setOnViewFocusChangeListener(View view, View.OnFocusChangeListener listener) {
        if (view != null) {
            view.setOnFocusChangeListener(listener);
        }
    }

    public static void setOnViewTouchListener(View view, View.OnTouchListener listener) {
        if (view != null) {
            view.setOnTouchListener(listener);
        }
    }

    /**
     * stringId is resolved as a string resource, not shown as a number.
     */
    public static void setText(TextView view, int stringId) {
        if (view != null) {
            view.setText(stringId);
        }
    }

    public static void setText(TextView view, String string) {
        if (view != null) {
            view.setText(string);
        }
    }

    public static void setTextColor(TextView view, int color) {
        if (view != null) {
            view.setTextColor(color);
        }
    }

    /**
     * As with link color, a null color means no change.
     */
    public static void setTextColor(TextView view, Integer color) {
        if (color != null) {
            setTextColor(view, color.intValue());
        }
    }

    public static void setViewBackground(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Unlike the text color overloads, a null color here clears the background by setting a null
     * drawable; otherwise the int overload sets a solid color.
     */
    public static void setViewBackground(View view, Integer color) {
        if (color == null) {
            setViewBackground(view, (Drawable)null);
        } else {
            setViewBackground(view, (int)color);
        }
    }

    public static void setViewBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
            view.refreshDrawableState();
        }
    }

    public static void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * visibility takes the View constants VISIBLE, INVISIBLE or GONE.
     */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
