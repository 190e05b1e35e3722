package viewbinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

/**
 * The views of the top bar layout (top_bar): the toolbar with its icon, title and subtitle, and its
 * two buttons.
 */
public final class ChatSettingsViews {
    private final ConstraintLayout rootView;
    public final ConstraintLayout containerView;
    public final Toolbar toolbar;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final Button primaryButton;
    public final Button secondaryButton;

    private ChatSettingsViews(ConstraintLayout rootView, Toolbar toolbar, ImageView iconView, TextView titleView,
            TextView subtitleView, Button primaryButton, Button secondaryButton) {
        this.rootView = rootView;
        this.containerView = rootView;
        this.toolbar = toolbar;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Finds the views of an inflated top bar; throws when one of them is missing.
     */
    public static ChatSettingsViews bind(View rootView) {
        int[] ids = {R.id.top_bar_toolbar, R.id.top_bar_icon, R.id.top_bar_title, R.id.top_bar_subtitle,
                R.id.top_bar_primary_button, R.id.top_bar_secondary_button};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = rootView.findViewById(ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ids[i]));
            }
        }
        return new ChatSettingsViews((ConstraintLayout) rootView, (Toolbar) views[0], (ImageView) views[1],
                (TextView) views[2], (TextView) views[3], (Button) views[4], (Button) views[5]);
    }
}
