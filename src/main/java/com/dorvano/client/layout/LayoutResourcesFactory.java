/*
 * Gives screens theme colors and drawables, nearly all of them by asking ThemeManager, and relays
 * theme show and hide events to registered observers. getSharedInstance lazily creates one
 * instance and registers a listener with ThemeManager. That listener turns onShow into an
 * applied=true notice and onHide into an applied=false notice. The static color getters catch
 * lookup failures and return null rather than throwing.
 */
package com.dorvano.client.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dorvano.client.R;

import java.util.ArrayList;
import java.util.List;

import app.dispatch.Logger2;

public abstract class LayoutResourcesFactory {

    //
    // Shared instance: the theme's resources for the screens that ask an instance, and the
    // observers told when the app skin is applied, dropped or changed.

    public interface Observer {
        void onAppSkinAppliedChanged(LayoutResourcesFactory sender, boolean isAppSkinApplied);
        void onAppSkinChanged(LayoutResourcesFactory sender);
    }

    private static LayoutResourcesFactory sharedInstance;

    /**
     * The method is synchronized, so concurrent first calls create one instance and register one
     * ThemeManager listener.
     */
    public static synchronized LayoutResourcesFactory getSharedInstance() {
        if (sharedInstance == null) {
            // An empty anonymous subclass is needed because the class is abstract, though it
            // declares no abstract methods.
            final LayoutResourcesFactory instance = new LayoutResourcesFactory() {};
            ThemeManager.getInstance().addObserver(new ViewLifecycleListener() {
                @Override
                public void onShow() {
                    instance.notifyObservers(true);
                }

                @Override
                public void onHide() {
                    instance.notifyObservers(false);
                }
            });
            sharedInstance = instance;
        }
        return sharedInstance;
    }

    /**
     * Returns the same instance as getSharedInstance.
     */
    public static LayoutResourcesFactory getInstance() {
        return getSharedInstance();
    }

    private final List<Observer> observers = new ArrayList<>();

    /**
     * Adding an observer that is already present is ignored, so each observer gets one call per
     * notice.
     */
    public final void addObserver(Observer observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public final void removeObserver(Observer observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Copies the list under the lock and calls observers outside it. That way an observer may add
     * or remove observers during its callback without a ConcurrentModificationException, and a
     * slow observer does not block registration. Each observer gets onAppSkinAppliedChanged and
     * then onAppSkinChanged, so both calls fire on every show and every hide.
     */
    private void notifyObservers(boolean isAppSkinApplied) {
        final List<Observer> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (Observer observer : copy) {
            observer.onAppSkinAppliedChanged(this, isAppSkinApplied);
            observer.onAppSkinChanged(this);
        }
    }

    public final Drawable getLogo(Context context) {
        return ThemeManager.getInstance().getLogo(context);
    }

    public final Drawable getLogo(Context context, boolean dark) {
        return ThemeManager.getInstance().getLogo(context, dark);
    }

    public final Drawable getBackgroundLogoDark(Context context) {
        return ThemeManager.getInstance().getLogo(context, true);
    }

    public final Drawable getBackgroundLogoLight(Context context) {
        return ThemeManager.getInstance().getLogo(context, false);
    }

    /**
     * Without a dark argument these getters pass false for dark to ThemeManager.
     */
    public final Drawable getNavigationBackIcon(Context context) {
        return ThemeManager.getInstance().getBackIcon(context, false);
    }

    public final Drawable getNavigationBackIcon(Context context, boolean dark) {
        return ThemeManager.getInstance().getBackIcon(context, dark);
    }

    public final Drawable getNavigationCloseIcon(Context context) {
        return ThemeManager.getInstance().getCloseIcon(context, false);
    }

    public final Drawable getNavigationMenuIcon(Context context) {
        return ThemeManager.getInstance().getNavigationIcon(context, false);
    }

    public final Drawable getButtonBackground(Context context) {
        return ThemeManager.getInstance().getButtonBackground(context);
    }

    /**
     * Returns the same drawable as getButtonBackground.
     */
    public final Drawable getButtonBackgroundForCustomerHomeSessionCodeScreen(Context context) {
        return ThemeManager.getInstance().getButtonBackground(context);
    }

    public final Drawable getInfoIconForCustomerAssistanceQueueSelectionScreen(Context context) {
        return ThemeManager.getInstance().getIconDrawable(context);
    }

    public final Integer getStatusBarBackgroundColor(Context context) {
        return ThemeManager.getInstance().getStatusBarColor(context, false);
    }

    public final Integer getStatusBarBackgroundColor(Context context, boolean dark) {
        return ThemeManager.getInstance().getStatusBarColor(context, dark);
    }

    public final Integer getTopBarBackgroundColor(Context context) {
        return ThemeManager.getInstance().getTopBarBackgroundColor(context, false);
    }

    public final Integer getTopBarBackgroundColor(Context context, boolean dark) {
        return ThemeManager.getInstance().getTopBarBackgroundColor(context, dark);
    }

    public final Integer getCheckboxTintColor(Context context) {
        return ThemeManager.getInstance().getCheckboxTint(context);
    }

    public final Integer getCustomerQueueSelectionFocusedBackgroundColor(Context context) {
        return ThemeManager.getInstance().getFocusColor(context);
    }

    /**
     * The separator and subtitle colors use the text color, so they are null whenever getTextColor
     * is.
     */
    public final Integer getCustomerQueueSelectionSeparatorColor(Context context) {
        return getTextColor(context);
    }

    public final Integer getSubtitleColor(Context context) {
        return getTextColor(context);
    }

    public final Integer getWindowBackgroundColor(Context context) {
        return getBackgroundColor(context);
    }

    /**
     * Static, and null whenever the title text color lookup fails.
     */
    public static Integer getLabelColor(Context context) {
        return getTitleTextColor(context);
    }

    /**
     * Reads a fixed color resource directly rather than asking ThemeManager, and boxes the int
     * that ContextCompat.getColor returns.
     */
    public static Integer getScrollbarColor(Context context) {
        return ContextCompat.getColor(context, R.color.theme_button_background);
    }

    //
    // Resources

    public static Integer getBackgroundColor(Context context) {
        // The color stays null unless the lookup succeeds. A NullPointerException or
        // Resources.NotFoundException from ThemeManager is logged as a warning and null is
        // returned, so callers must handle null; other exceptions are not caught. The three
        // getters below follow the same pattern.
        Integer color = null;
        final String TAG = "LayoutResourcesFactory";

        try {
            color = ThemeManager.getInstance().getBackgroundColor(context);
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger2.logWarning(TAG, "Failed to get background color.");
        }
        return color;
    }

    public static Integer getButtonTextColor(Context context) {
        Integer color = null;
        final String TAG = "LayoutResourcesFactory";

        try {
            color = ThemeManager.getInstance().getButtonTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger2.logWarning(TAG, "Failed to get button text color.");
        }
        return color;
    }

    public static Integer getTextColor(Context context) {
        Integer color = null;
        final String TAG = "LayoutResourcesFactory";

        try {
            color = ThemeManager.getInstance().getTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger2.logWarning(TAG, "Failed to get text color.");
        }
        return color;
    }

    public static Integer getTitleTextColor(Context context) {
        Integer color = null;
        final String TAG = "LayoutResourcesFactory";

        try {
            color = ThemeManager.getInstance().getTitleTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger2.logWarning(TAG, "Failed to get title text color.");
        }
        return color;
    }
}
