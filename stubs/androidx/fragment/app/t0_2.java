// Stands in for an AndroidX Fragment internal (fragment 1.x keeps it under another name): t0_2 is
// the short name of a launched request of a fragment: a the fragment's id, b the request code.
package androidx.fragment.app;

import android.os.Parcelable;

public final class t0_2 {
    public static final Parcelable.Creator CREATOR = new android.support.v4.media.a_2(6);

    public String a;
    public int b;
}
