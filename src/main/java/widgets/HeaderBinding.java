package widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvano.client.R;

/**
 * The views of a screen header (layout id header): a start button, a title, a logo and an end
 * button.
 */
public final class HeaderBinding {
    public final View root;
    public final View startView;
    public final TextView titleView;
    public final ImageView logoImage;
    public final View endView;

    private HeaderBinding(View root, View startView, TextView titleView, ImageView logoImage, View endView) {
        this.root = root;
        this.startView = startView;
        this.titleView = titleView;
        this.logoImage = logoImage;
        this.endView = endView;
    }

    /**
     * Fails with the name of the first view the header lacks.
     */
    public static HeaderBinding bind(View root) {
        int[] ids = {R.id.header_start, R.id.header_title, R.id.header_logo, R.id.header_end};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = root.findViewById(ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(ids[i])));
            }
        }
        return new HeaderBinding(root, views[0], (TextView) views[1], (ImageView) views[2], views[3]);
    }
}
