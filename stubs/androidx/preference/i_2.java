// Stands in for an AndroidX Preference internal (preference 1.x keeps it under another name): i_2
// is the short name of the saved state of an edit text preference; only its parcel constructor is called.
package androidx.preference;

import android.os.Parcel;
import android.view.AbsSavedState;

public class i_2 extends AbsSavedState {
    public i_2(Parcel source) {
        super(source);
    }
}
