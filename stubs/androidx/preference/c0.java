// Stands in for an AndroidX Preference internal (preference 1.x keeps it under another name): c0
// is the short name of the saved state of a two-state preference; only its parcel constructor is called.
package androidx.preference;

import android.os.Parcel;
import android.view.AbsSavedState;

public class c0 extends AbsSavedState {
    public c0(Parcel source) {
        super(source);
    }
}
