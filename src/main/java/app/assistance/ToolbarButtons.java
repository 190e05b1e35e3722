/*
 * Static helpers that build borderless image buttons for the assistance toolbar and size them from
 * dimension resources. createToolbarButtonWithIcon chains the others: it makes the bare button,
 * sizes it square from one dimension and sets the icon.
 */
package app.assistance;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.customer.FocusChangeHandler;
import com.dorvano.roots.AudioComponent;

import utils.FeatureFlags;
import utils.ResourceUtils;

public abstract class ToolbarButtons extends AudioComponent {
    public static ImageButton createToolbarButton(Context context) {
        ImageButton button = new ImageButton(context);
        // Color 0 is fully transparent and padding is zero, so FIT_CENTER scales the icon to the
        // button's bounds while keeping its aspect ratio.
        button.setBackgroundColor(0);
        button.setPadding(0, 0, 0, 0);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The flag is checked per button at creation time.
        if (FeatureFlags.buttonFocusListenerEnabled) {
            button.setOnFocusChangeListener(new FocusChangeHandler(1));
        }
        return button;
    }

    public static ImageButton createToolbarButtonWithIcon(Context context, int imageResId) {
        ImageButton button = createToolbarButton(context);
        sizeButton(context, button, R.dimen.assistance_toolbar_button_size, R.dimen.assistance_toolbar_button_size);
        button.setImageResource(imageResId);
        return button;
    }

    // Leaves the layout params untouched when either dimension cannot be resolved.
    public static void sizeButton(Context context, ImageButton button, int widthResId, int heightResId) {
        Float width = ResourceUtils.getDimension(context, widthResId);
        if (width != null) {
            Float height;
            // Equal ids reuse the width and skip a second lookup.
            if (widthResId == heightResId) {
                height = width;
            } else {
                height = ResourceUtils.getDimension(context, heightResId);
            }
            if (height != null) {
                // Dimensions are rounded to the nearest int: 47.6 becomes 48.
                button.setLayoutParams(new ViewGroup.LayoutParams(Math.round(width.floatValue()),
                        Math.round(height.floatValue())));
            }
        }
    }
}
