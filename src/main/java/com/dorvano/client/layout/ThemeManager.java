package com.dorvano.client.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.dorvano.client.R;
import com.dorvano.client.application.AppSkinManager;
import com.dorvano.client.application.ThumbnailTask;
import com.jackfelle.jfkit.data.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The look of the screens: the colors, images and icons of the applied company skin (AppSkinManager)
 * while the company theme is on, else the app's own. Observers are shown the change of theme
 * (onShow when a company theme is applied, onHide when it is dropped).
 */
public final class ThemeManager {

    private static ThemeManager instance;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * The background and text color of a button.
     */
    public static final class ButtonStyle {
        public final Drawable background;
        public final int textColor;

        public ButtonStyle(Drawable background, int textColor) {
            this.background = background;
            this.textColor = textColor;
        }
    }

    private final List<ViewLifecycleListener> observers = new ArrayList<>();
    private boolean companyThemeEnabled = false;
    private ThumbnailTask theme = null;

    // region Observers

    public void addObserver(ViewLifecycleListener observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(ViewLifecycleListener observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public void register(ViewLifecycleListener observer) {
        addObserver(observer);
    }

    public void unregister(ViewLifecycleListener observer) {
        removeObserver(observer);
    }

    // endregion

    // region Theme

    /**
     * Turns the company theme on or off; it shows only while a skin is applied.
     */
    public void applyCompanyTheme(boolean enabled) {
        this.companyThemeEnabled = enabled;
    }

    /**
     * Reads the applied skin again and tells the observers.
     */
    public void refresh() {
        ThumbnailTask newTheme = (companyThemeEnabled && AppSkinManager.isSkinActive()) ? AppSkinManager.getTheme() : null;
        this.theme = newTheme;
        List<ViewLifecycleListener> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (ViewLifecycleListener observer : copy) {
            if (newTheme != null) {
                observer.onShow();
            } else {
                observer.onHide();
            }
        }
    }

    public boolean isCustomTheme() {
        return theme != null;
    }

    // endregion

    // region Colors

    private static int color(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    private static int pick(Integer skinColor, Context context, int resId) {
        return skinColor != null ? skinColor : color(context, resId);
    }

    public Integer getBackgroundColor(Context context) {
        return pick(theme != null ? theme.backgroundColor : null, context, R.color.theme_background);
    }

    public Integer getTextColor(Context context) {
        return pick(theme != null ? theme.textColor : null, context, R.color.theme_text);
    }

    public Integer getTitleTextColor(Context context) {
        return pick(theme != null ? theme.titleTextColor : null, context, R.color.theme_title_text);
    }

    public Integer getButtonTextColor(Context context) {
        return pick(theme != null ? theme.buttonTextColor : null, context, R.color.theme_button_text);
    }

    private int getButtonColor(Context context) {
        return pick(theme != null ? theme.buttonBackgroundColor : null, context, R.color.theme_button_background);
    }

    public int getAccentColor(Context context, boolean dark) {
        return dark ? color(context, R.color.theme_top_bar_foreground) : getButtonColor(context);
    }

    public Integer getStatusBarColor(Context context, boolean dark) {
        if (dark) {
            return color(context, R.color.theme_top_bar_background_dark);
        }
        return pick(theme != null ? theme.statusBarBackgroundColor : null, context, R.color.theme_status_bar);
    }

    public int getTopBarBackgroundColor(Context context, boolean dark) {
        if (dark) {
            return color(context, R.color.theme_top_bar_background_dark);
        }
        return pick(theme != null ? theme.topBarBackgroundColor : null, context, R.color.theme_top_bar_background);
    }

    public int getTopBarForegroundColor(Context context, boolean dark) {
        return color(context, R.color.theme_top_bar_foreground);
    }

    public Integer getTopBarTintColor(Context context, boolean dark) {
        return getTopBarForegroundColor(context, dark);
    }

    public int getTint(Context context, boolean dark) {
        return getTopBarForegroundColor(context, dark);
    }

    public Integer getLogoBackgroundColor(Context context, boolean dark) {
        return dark ? getTopBarBackgroundColor(context, true) : color(context, R.color.theme_logo_background);
    }

    public int getIconColor(Context context) {
        return getButtonColor(context);
    }

    public int getIconTint(Context context) {
        return getButtonColor(context);
    }

    public Integer getCheckboxTint(Context context) {
        return getButtonColor(context);
    }

    public Integer getFocusColor(Context context) {
        return color(context, R.color.theme_focus);
    }

    // endregion

    // region Backgrounds

    private static Drawable rounded(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(context.getResources().getDimension(R.dimen.theme_corner_radius));
        return drawable;
    }

    public Drawable getButtonBackground(Context context) {
        return rounded(context, getButtonColor(context));
    }

    public ButtonStyle getButtonStyle(Context context) {
        return new ButtonStyle(getButtonBackground(context), getButtonTextColor(context));
    }

    public Drawable getRadioBackground(Context context, boolean checked, boolean focused) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(context.getResources().getDimension(R.dimen.theme_corner_radius));
        drawable.setColor(checked ? getButtonColor(context) : Color.TRANSPARENT);
        int strokeWidth = (int) context.getResources().getDimension(R.dimen.theme_stroke_width);
        drawable.setStroke(focused ? strokeWidth * 2 : strokeWidth, focused ? getFocusColor(context) : getButtonColor(context));
        return drawable;
    }

    public Drawable getRootBackground(Context context) {
        Drawable image = getBackgroundImage(context);
        return image != null ? image : new ColorDrawable(getBackgroundColor(context));
    }

    public Drawable getContainerBackground(Context context) {
        return rounded(context, getBackgroundColor(context));
    }

    public Drawable getCardBackground(Context context) {
        return rounded(context, color(context, R.color.theme_card_background));
    }

    public Drawable getQrCodeBackground(Context context) {
        return rounded(context, Color.WHITE);
    }

    public Drawable getBackgroundImage(Context context) {
        return theme != null ? drawable(context, theme.backgroundLogoImage) : null;
    }

    // endregion

    // region Images

    private static Drawable drawable(Context context, Image image) {
        Bitmap bitmap = image != null ? image.getImage() : null;
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    private static Drawable tinted(Context context, int resId, int tint) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setTintList(ColorStateList.valueOf(tint));
        }
        return drawable;
    }

    public Drawable getLogo(Context context) {
        Drawable logo = theme != null ? drawable(context, theme.logoImage) : null;
        return logo != null ? logo : ContextCompat.getDrawable(context, R.drawable.theme_logo);
    }

    public Drawable getLogo(Context context, boolean dark) {
        return getLogo(context);
    }

    public Drawable getToolbarLogo(Context context, boolean dark) {
        return getLogo(context);
    }

    public Drawable getHeaderDrawable(Context context) {
        return getLogo(context);
    }

    public Drawable getImageDrawable(Context context) {
        return getLogo(context);
    }

    public Drawable getIconDrawable(Context context) {
        return tinted(context, R.drawable.theme_icon, getIconColor(context));
    }

    public Drawable getIcon(Context context, boolean dark) {
        return tinted(context, R.drawable.theme_icon, getTint(context, dark));
    }

    public Drawable getBackIcon(Context context, boolean dark) {
        return tinted(context, R.drawable.theme_back_icon, getTint(context, dark));
    }

    public Drawable getCloseIcon(Context context, boolean dark) {
        return tinted(context, R.drawable.theme_close_icon, getTint(context, dark));
    }

    public Drawable getNavigationIcon(Context context, boolean dark) {
        return tinted(context, R.drawable.theme_menu_icon, getTint(context, dark));
    }

    public Drawable getShareIcon(Context context) {
        return tinted(context, R.drawable.theme_share_icon, getIconColor(context));
    }

    public Drawable getDisclosureIcon(Context context) {
        return tinted(context, R.drawable.theme_disclosure_icon, getIconColor(context));
    }

    public Drawable getPhoneSupportIcon(Context context) {
        return tinted(context, R.drawable.theme_phone_icon, getIconColor(context));
    }

    public Drawable getUserAvatar(Context context) {
        return tinted(context, R.drawable.theme_avatar, getIconColor(context));
    }

    public Drawable getGuestAvatar(Context context) {
        return tinted(context, R.drawable.theme_avatar, color(context, R.color.theme_text));
    }

    public Drawable getPlaceholderImage(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.theme_placeholder);
    }

    public Drawable getPicturePlaceholder(Context context) {
        return getPlaceholderImage(context);
    }

    // endregion
}
