package helpers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies theme values to views; a missing (null) value leaves the view as its layout has it.
 */
public final class ViewStyler {
    private ViewStyler() {
    }

    public static void setBackground(View view, Drawable background) {
        if (background != null) {
            view.setBackground(background);
        }
    }

    public static void setBackgroundColor(View view, Integer color) {
        if (color != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setImage(ImageView view, Drawable image) {
        if (image != null) {
            view.setImageDrawable(image);
        }
    }

    public static void setTextColor(TextView view, Integer color) {
        if (color != null) {
            view.setTextColor(color);
        }
    }
}
