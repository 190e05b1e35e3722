// Stands in for an AndroidX Fragment internal (fragment 1.x keeps it under another name): c1_2 is
// the short name of the saved result of a fragment request, kept as a bundle.
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Parcel;

public final class c1_2 {
    public final Bundle state;

    public c1_2(Parcel source) {
        state = source.readBundle(c1_2.class.getClassLoader());
    }
}
