/*
 * Carries the settings for an assistance session in a Parcelable form, including a nested Company
 * that is Parcelable too. writeToParcel and the Parcel constructor handle fields in the same
 * alphabetical order. Each optional value uses a matching writeOptional/readOptional helper pair,
 * and booleans go through the boolean helpers.
 */
package com.dorvano.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.List;

public class AssistanceConfiguration extends AppObject implements Parcelable {

    //Type definitions

    public static class Company extends AppObject implements Parcelable {

        /**
         * Never null after either constructor: the default constructor sets it to "", and the
         * Parcel constructor replaces a null read with "".
         */
        public String code;
        public boolean isChatAllowed;
        public boolean isQueueAllowed;
        public String name;

        //Parcelable

        public static final Creator<Company> CREATOR = new Creator<Company>() {
            @Override
            public Company createFromParcel(Parcel in) {
                return new Company(in);
            }

            @Override
            public Company[] newArray(int size) {
                return new Company[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // This write order (code, chat flag, queue flag, name) must match the reads in
            // Company(Parcel) exactly, since parcels carry no field names.
            dest.writeString(code);
            Utilities.writeBooleanToParcel(dest, isChatAllowed);
            Utilities.writeBooleanToParcel(dest, isQueueAllowed);
            dest.writeString(name);
        }

        //Parcelable

        //Constructors

        public Company() {
            super(false);

            code = "";
            name = "";
        }

        public Company(Parcel in) {
            super(false);

            // A null string read from the parcel is stored as "", keeping code and name non-null.
            code = Utilities.replaceIfNull(in.readString(), "");
            isChatAllowed = Utilities.readBooleanFromParcel(in);
            isQueueAllowed = Utilities.readBooleanFromParcel(in);
            name = Utilities.replaceIfNull(in.readString(), "");
        }

        //Constructors
    }

    //Type definitions

    //Instance variables

    public String appVersion;
    public Bandwidth bandwidth;
    public Company company;
    public String deviceModel;
    public Integer drawingColor;
    public List<IceServer> iceServers;
    /**
     * The default values true here, on isMeetingHost and on isPauseSupported apply only to the
     * default constructor. The Parcel constructor overwrites every field with what was written.
     */
    public boolean isCompanyPrivacyAccepted = true;
    public boolean isCustomerModeEnabled;
    public boolean isExpertAsCustomer;
    public boolean isMeetingActive;
    public boolean isMeetingHost = true;
    public boolean isPauseSupported = true;
    public boolean isRestartHandshakeCommandSupported;
    public String operatingSystemType;
    public String operatingSystemVersion;
    public Peer peer;
    public Uri photosURI;
    public boolean shouldStartUsingBackCamera;
    public String uniqueID = "";

    //Instance variables

    //Parcelable

    public static final Creator<AssistanceConfiguration> CREATOR = new Creator<AssistanceConfiguration>() {
        @Override
        public AssistanceConfiguration createFromParcel(Parcel in) {
            return new AssistanceConfiguration(in);
        }

        @Override
        public AssistanceConfiguration[] newArray(int size) {
            return new AssistanceConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order below must mirror the reads in the Parcel constructor. A field added to one
        // must be inserted at the same position in the other, or every later value is read as the
        // wrong type.
        Utilities.writeOptionalStringToParcel(dest, appVersion);
        // The trailing 0 is passed as the flags for writing the nested object.
        Utilities.writeOptionalTypedObjectToParcel(dest, bandwidth, 0);
        Utilities.writeOptionalTypedObjectToParcel(dest, company, 0);
        Utilities.writeOptionalStringToParcel(dest, deviceModel);
        Utilities.writeOptionalIntegerToParcel(dest, drawingColor);
        Utilities.writeOptionalTypedListToParcel(dest, iceServers);
        Utilities.writeBooleanToParcel(dest, isCompanyPrivacyAccepted);
        Utilities.writeBooleanToParcel(dest, isCustomerModeEnabled);
        Utilities.writeBooleanToParcel(dest, isExpertAsCustomer);
        Utilities.writeBooleanToParcel(dest, isMeetingActive);
        Utilities.writeBooleanToParcel(dest, isMeetingHost);
        Utilities.writeBooleanToParcel(dest, isPauseSupported);
        Utilities.writeBooleanToParcel(dest, isRestartHandshakeCommandSupported);
        Utilities.writeOptionalStringToParcel(dest, operatingSystemType);
        Utilities.writeOptionalStringToParcel(dest, operatingSystemVersion);
        Utilities.writeOptionalTypedObjectToParcel(dest, peer, 0);
        Utilities.writeOptionalURIToParcel(dest, photosURI);
        Utilities.writeBooleanToParcel(dest, shouldStartUsingBackCamera);
        // uniqueID is written as a plain string rather than with an optional helper. The reader
        // turns a null back into "".
        dest.writeString(uniqueID);
    }

    //Parcelable

    //Constructors

    public AssistanceConfiguration() {

    }

    public AssistanceConfiguration(Parcel in) {

        appVersion = Utilities.readOptionalStringFromParcel(in);
        bandwidth = Utilities.readOptionalTypedObjectFromParcel(in, Bandwidth.CREATOR);
        company = Utilities.readOptionalTypedObjectFromParcel(in, Company.CREATOR);
        deviceModel = Utilities.readOptionalStringFromParcel(in);
        drawingColor = Utilities.readOptionalIntegerFromParcel(in);
        iceServers = Utilities.readOptionalTypedListFromParcel(in, IceServer.CREATOR);
        isCompanyPrivacyAccepted = Utilities.readBooleanFromParcel(in);
        isCustomerModeEnabled = Utilities.readBooleanFromParcel(in);
        isExpertAsCustomer = Utilities.readBooleanFromParcel(in);
        isMeetingActive = Utilities.readBooleanFromParcel(in);
        isMeetingHost = Utilities.readBooleanFromParcel(in);
        isPauseSupported = Utilities.readBooleanFromParcel(in);
        isRestartHandshakeCommandSupported = Utilities.readBooleanFromParcel(in);
        operatingSystemType = Utilities.readOptionalStringFromParcel(in);
        operatingSystemVersion = Utilities.readOptionalStringFromParcel(in);
        peer = Utilities.readOptionalTypedObjectFromParcel(in, Peer.CREATOR);
        photosURI = Utilities.readOptionalURIFromParcel(in);
        shouldStartUsingBackCamera = Utilities.readBooleanFromParcel(in);
        // A null uniqueID becomes "" here, matching the field's default initializer.
        uniqueID = Utilities.replaceIfNull(in.readString(), "");
    }

    //Constructors
}
