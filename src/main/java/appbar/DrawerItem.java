package appbar;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;

/**
 * The activity's top bar (its support action bar): the navigation button on its left, with its
 * icon and description.
 */
public final class DrawerItem {
    private final ActionBar actionBar;

    public DrawerItem(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setNavigationVisible(boolean visible) {
        actionBar.setDisplayHomeAsUpEnabled(visible);
    }

    public void setNavigationDescription(CharSequence description) {
        actionBar.setHomeActionContentDescription(description);
    }

    public void setNavigationIcon(Drawable icon) {
        actionBar.setHomeAsUpIndicator(icon);
    }

    public void setIcon(Drawable icon) {
        setNavigationIcon(icon);
    }

    /** The bar shows no app icon of its own. */
    public void prepareHome() {
        actionBar.setDisplayShowHomeEnabled(false);
    }

    /** The bar shows the screen's title. */
    public void prepareTitle() {
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /** The bar shows no custom view. */
    public void prepareCustomView() {
        actionBar.setDisplayShowCustomEnabled(false);
    }

    /** The navigation button can be pressed. */
    public void prepareHomeButton() {
        actionBar.setHomeButtonEnabled(true);
    }
}
