package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pair of strings parceled as first then second. Either may be null and stays null after a parcel
 * round trip.
 */
public final class StringPair2 implements Parcelable {

    private String first;

    private String second;

    public StringPair2(String first, String second) { this.first = first; this.second = second; }

    public final String getFirst() {
        return this.first;
    }

    public final String getSecond() {
        return this.second;
    }

    //region Serialization

    public static final Parcelable.Creator<StringPair2> CREATOR =
        new ParcelCreatorFactory(21);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, int flags) {
        // Remember to write to and read from the parcel in the same order!
        parcel.writeString(this.first);
        parcel.writeString(this.second);
    }

    public StringPair2(final Parcel parcel) {
        // Remember to write to and read from the parcel in the same order!
        this.first = parcel.readString();
        this.second = parcel.readString();
    }

    //endregion

}
