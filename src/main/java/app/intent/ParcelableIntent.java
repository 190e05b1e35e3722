/*
 * Wraps a single Intent for parceling: writeToParcel frames it as field 1 inside an object header,
 * and the CREATOR, a type-0 ParcelableCreator, reads that same field back.
 */
package app.intent;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractSafeParcelable;
import parcelio.SafeParcelWriter;

public final class ParcelableIntent extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableIntent> CREATOR = new ParcelableCreator(0);
    public final Intent intent;

    public ParcelableIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Returns the header start so finishObjectHeader can fill in the object size once field 1
        // has been written.
        int headerStart = SafeParcelWriter.beginObjectHeader(20293, parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, this.intent, flags);
        SafeParcelWriter.finishObjectHeader(headerStart, parcel);
    }
}
