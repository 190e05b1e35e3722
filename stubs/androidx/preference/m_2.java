// Stands in for an AndroidX Preference internal (preference 1.x keeps it under another name): m_2
// is the short name of the saved state of a list preference; only its parcel constructor is called.
package androidx.preference;

import android.os.Parcel;
import android.view.AbsSavedState;

public class m_2 extends AbsSavedState {
    public m_2(Parcel source) {
        super(source);
    }
}
