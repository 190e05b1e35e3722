package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;

/**
 * Reads the parts of a platform media description.
 */
public final class b_2 {
    private b_2() {
    }

    public static CharSequence c(MediaDescription description) {
        return description.getDescription();
    }

    public static Bundle d(MediaDescription description) {
        return description.getExtras();
    }

    public static Bitmap e(MediaDescription description) {
        return description.getIconBitmap();
    }

    public static Uri f(MediaDescription description) {
        return description.getIconUri();
    }

    public static String g(MediaDescription description) {
        return description.getMediaId();
    }

    public static CharSequence h(MediaDescription description) {
        return description.getSubtitle();
    }

    public static CharSequence i(MediaDescription description) {
        return description.getTitle();
    }
}
