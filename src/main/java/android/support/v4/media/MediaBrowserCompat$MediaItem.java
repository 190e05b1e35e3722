package android.support.v4.media;

import android.os.Parcel;

/**
 * One item a media browser lists: its flags and its description.
 */
public final class MediaBrowserCompat$MediaItem {
    public final int flags;
    public final MediaDescriptionCompat description;

    public MediaBrowserCompat$MediaItem(Parcel parcel) {
        flags = parcel.readInt();
        description = (MediaDescriptionCompat) new a_2(1).createFromParcel(parcel);
    }
}
