// Stands in for an AndroidX Fragment internal (fragment 1.x keeps it under another name): c_2 is
// the short name of the saved state of one fragment, kept as a bundle.
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class c_2 {
    public static final Parcelable.Creator CREATOR = new android.support.v4.media.a_2(5);

    public final Bundle state;

    public c_2(Parcel source) {
        state = source.readBundle(c_2.class.getClassLoader());
    }
}
