package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AudioComponent;

/**
 * Bandwidth answer values for the PC screen.
 */
public final class PcScreenBandwidth extends AudioComponent implements Parcelable {

	//region Fields

    private int width, height;

    //endregion

    //region AudioComponent Implementation

    @Override
    public final String getTypeName() {
        // Type name reported through AudioComponent; it shares the "Bandwidth.Answer." prefix with
        // VideoEnabledBandwidth.
        return "Bandwidth.Answer.PCScreen";
    }

    //endregion

    //region Serialization

    public static final Parcelable.Creator<PcScreenBandwidth> CREATOR =
        new ParcelCreatorFactory(2);

    /**
     * Leaves width and height at 0 until the setters are called.
     */
    public PcScreenBandwidth() {}

    public PcScreenBandwidth(final Parcel parcel) {
        // Remember to write to and read from the parcel in the same order!
        this.width = parcel.readInt();
        this.height = parcel.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, int flags) {
        // Remember to write to and read from the parcel in the same order!
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
    }

    //endregion

    //region Public Methods

    /**
     * Gets the width.
     *
     * @return The width.
     */
    public final int getWidth() {
        return this.width;
    }

    /**
     * Gets the height.
     *
     * @return The height.
     */
    public final int getHeight() {
        return this.height;
    }

    /**
     * Sets the width.
     *
     * @param width The width to set.
     */
    public final void setWidth(int width) {
        // No range check: any int, including a negative one, is stored and parceled as is.
        this.width = width;
    }

    /**
     * Sets the height.
     *
     * @param height The height to set.
     */
    public final void setHeight(int height) {
        this.height = height;
    }

    //endregion
}
