// Stands in for an AndroidX Preference internal (preference 1.x keeps it under another name): r_2
// is the short name of the saved state of a multi-select list preference; only its parcel constructor is called.
package androidx.preference;

import android.os.Parcel;
import android.view.AbsSavedState;

public class r_2 extends AbsSavedState {
    public r_2(Parcel source) {
        super(source);
    }
}
