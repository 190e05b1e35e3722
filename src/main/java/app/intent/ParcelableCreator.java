/*
 * Parcelable.Creator shared by two wrapper types, with type choosing the branch. Type 0 rebuilds a
 * ParcelableIntent from a header-framed parcel, and any other value wraps a strong binder read
 * from the parcel in a BinderHolder. newArray uses the same switch, so one instance gives matching
 * objects and arrays.
 */
package app.intent;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcelio.ParcelReader;

public final class ParcelableCreator implements Parcelable.Creator {
    /**
     * Fixed at construction; 0 selects the intent branch and every other value selects the binder
     * branch.
     */
    public final int type;

    public ParcelableCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int i = this.type;
        switch (i) {
            case 0:
                // Returns the parcel position where this object's fields end; the loop reads field
                // headers until it reaches that position.
                int end = ParcelReader.validateObjectHeader(parcel);
                // Stays null if field 1 never appears, so the result can wrap a null intent; if
                // field 1 appears twice, the later one wins.
                Intent intent = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    // the low 16 bits hold the field id
                    if ((65535 & readInt) != 1) {
                        // Any field other than 1 is skipped using the size carried in its header.
                        ParcelReader.skipUnknownField(readInt, parcel);
                    } else {
                        intent = (Intent) ParcelReader.createParcelable(parcel, readInt, Intent.CREATOR);
                    }
                }
                // Checks that reading stopped exactly at end before the wrapper is built.
                ParcelReader.ensureAtEnd(end, parcel);
                return new ParcelableIntent(intent);
            default:
                IBinder readStrongBinder = parcel.readStrongBinder();
                return new BinderHolder(readStrongBinder);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new ParcelableIntent[i];
            default:
                return new BinderHolder[i];
        }
    }
}
