package android.support.v4.media;

import android.media.MediaDescription;
import android.net.Uri;

/**
 * Reads the media uri of a platform media description.
 */
public final class c_2 {
    private c_2() {
    }

    public static Uri a(MediaDescription description) {
        return description.getMediaUri();
    }
}
