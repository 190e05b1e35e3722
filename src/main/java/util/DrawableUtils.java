package util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Loads drawables; with silent set, a drawable that can't be loaded gives null instead of an
 * exception, so the caller can fall back to another one.
 */
public final class DrawableUtils
{
    private DrawableUtils()
    {
    }

    public static Drawable getDrawable(Context context, int resId, boolean silent)
    {
        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
            if (!silent) {
                throw e;
            }
            return null;
        }
    }
}
