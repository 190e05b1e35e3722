package com.dorvano.roots;

/**
 * A screen that may be shown as a dialog; only then does it offer a close button.
 */
public abstract class BaseFragment extends ActivityRoot {
    public boolean canClose() {
        return getShowsDialog();
    }

    public boolean showsCloseButton() {
        return canClose();
    }
}
