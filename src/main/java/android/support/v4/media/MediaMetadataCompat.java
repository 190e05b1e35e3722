package android.support.v4.media;

import android.os.Bundle;
import android.os.Parcel;

/**
 * The metadata of a media item, as a bundle of its keys.
 */
public final class MediaMetadataCompat {
    public final Bundle bundle;

    public MediaMetadataCompat(Parcel parcel) {
        bundle = parcel.readBundle(MediaMetadataCompat.class.getClassLoader());
    }
}
