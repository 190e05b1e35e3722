package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * Groups the PC screen and enabled video answers. The no-argument constructor leaves both null.
 */
public final class BandwidthAnswer extends AudioComponent implements Parcelable {

	//region Fields

    private PcScreenBandwidth pcScreen;
	
	private VideoEnabledBandwidth videoEnabled;
	
	//endregion
	
	//region AudioComponent Implementation
	
    @Override
    public final String getTypeName() {
        return "Bandwidth.Answer";
    }

    //endregion

    //region Serialization

    public static final Parcelable.Creator<BandwidthAnswer> CREATOR =
        new ParcelCreatorFactory(1);

    public BandwidthAnswer() {}

    /**
     * pcScreen is read before videoEnabled. Each part is read with its own CREATOR, so its layout
     * is the one written by that class's writeToParcel.
     */
    public BandwidthAnswer(final Parcel parcel) {
        // Remember to write to and read from the parcel in the same order!
        this.pcScreen = Utilities.readOptionalTypedObjectFromParcel(parcel, PcScreenBandwidth.CREATOR);
        this.videoEnabled = Utilities.readOptionalTypedObjectFromParcel(parcel, VideoEnabledBandwidth.CREATOR);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, int flags) {
        // Remember to write to and read from the parcel in the same order!
        Utilities.u(parcel, this.pcScreen);
        Utilities.u(parcel, this.videoEnabled);
    }

    //endregion

	//region Public Methods
	
    /**
     * Gets the PC screen values.
     *
     * @return The PC screen values.
     */
    public final PcScreenBandwidth getPcScreen() {
        // Null until set or read from a parcel.
        return this.pcScreen;
    }

    /**
     * Gets the enabled video values.
     *
     * @return The enabled video values.
     */
    public final VideoEnabledBandwidth getVideoEnabled() {
        // Null until set or read from a parcel.
        return this.videoEnabled;
    }

    /**
     * Sets the PC screen values.
     *
     * @param pcScreen The PCScreen to set.
     */
    public final void setPcScreen(PcScreenBandwidth pcScreen) {
        this.pcScreen = pcScreen;
    }

    /**
     * Sets the enabled video values.
     *
     * @param videoEnabled The enabled video values to set.
     */
    public final void setVideoEnabled(VideoEnabledBandwidth videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    //endregion

}
