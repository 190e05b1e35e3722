// Stands in for an AndroidX Preference internal (preference 1.x keeps it under another name): b0_2
// is the short name of the saved state of a seek bar preference; only its parcel constructor is called.
package androidx.preference;

import android.os.Parcel;
import android.view.AbsSavedState;

public class b0_2 extends AbsSavedState {
    public b0_2(Parcel source) {
        super(source);
    }
}
