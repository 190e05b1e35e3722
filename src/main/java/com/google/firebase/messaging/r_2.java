/*
 * Parcelable wrapper around a Bundle. Only the bundle is written to a parcel, so fields b and c
 * are not carried across.
 */
package com.google.firebase.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import shared.ParcelWriter;

public final class r_2 extends ff.a_2 {
    public static final Parcelable.Creator<r_2> CREATOR = new com.google.android.material.timepicker.m_2(1);
    public collections.DataMap b;
    public output.ResultHolder c;
    public final Bundle a;

    public r_2(Bundle bundle) {
        this.a = bundle;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position from beginHeader must be passed to finishHeader after the writes between
        // them.
        int headerStart = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeBundle(parcel, 2, a);
        ParcelWriter.finishHeader(headerStart, parcel);
    }
}
