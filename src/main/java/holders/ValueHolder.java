package holders;

import android.os.Parcelable;

/**
 * A value with the code it was stored under.
 */
public final class ValueHolder {
    public int code;
    public Parcelable value;
}
