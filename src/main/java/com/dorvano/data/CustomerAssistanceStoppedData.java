package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * Payload describing a customer-side assistance that has stopped. Both fields are final and set
 * once in a constructor, so an instance never changes after creation.
 */
public class CustomerAssistanceStoppedData extends AppObject implements Parcelable {

    //=====================================================================
    // Fields
    //=====================================================================
    /**
     * Represents the assistance ID.
     */
    public final String assistanceID;
    /**
     * Represents a value that indicates whether connection has failed.
     */
    public final boolean hasConnectionFailed;

    //=====================================================================
    // Initializers
    //=====================================================================
    /**
     * Creates an instance of the class.
     * @param assistanceID The assistance ID.
     * @param hasConnectionFailed Value indicating whether the connection has failed.
     */
    public CustomerAssistanceStoppedData(String assistanceID, boolean hasConnectionFailed) {

        super(false);

        //--------------------
        // Set values.
        //--------------------
        this.assistanceID = assistanceID;
        this.hasConnectionFailed = hasConnectionFailed;

    }
    /**
     * Creates an instance of the class.
     * @param source The parcel from which to read the data.
     */
    public CustomerAssistanceStoppedData(Parcel source) {

        // Must read in the order writeToParcel writes: the ID first, then the flag. The ID uses a
        // plain readString to pair with the plain writeString on the writing side.
        super(false);

        //--------------------
        // Setup instance.
        //--------------------
        // _assistanceID.
        assistanceID = Utilities.replaceIfNull(source.readString(), "");
        // _hasConnectionFailed.
        hasConnectionFailed = Utilities.readBooleanFromParcel(source);

    }

    //=====================================================================
    // Objects
    //=====================================================================
    /**
     * Gets a value that indicates the hash code of the instance.
     * @return The hash code of the instance.
     */
    @Override
    public int hashCode() {

        // Hashes the same two fields that equals compares, so equal instances hash alike.
        return Utilities.hashCode(assistanceID) + Utilities.hashCode(hasConnectionFailed);

    }
    /**
     * Gets a value that indicates whether the object is equal to the current instance.
     */
    @Override
    public boolean equals(Object o) {

        CustomerAssistanceStoppedData data = null;

        //--------------------
        // Validate reference.
        //--------------------
        if (! (o instanceof CustomerAssistanceStoppedData)) return false;
        // The instanceof test above already returns false for null, so this identity shortcut only
        // ever sees another instance of this class.
        if (this == o) return true;
        data = (CustomerAssistanceStoppedData) o;

        //--------------------
        // Compare components.
        //--------------------
        // _hasConnectionFailed.
        if (hasConnectionFailed != data.hasConnectionFailed) return false;
        // _assistanceID.
        if (! Utilities.areObjectsEqual(assistanceID, data.assistanceID)) return false;

        return true;

    }

    //************************************************************************
    // Parcelable Methods
    //************************************************************************
    //===========================================
    // Fields
    //===========================================
    public static final Creator<CustomerAssistanceStoppedData> CREATOR = new Creator<CustomerAssistanceStoppedData>() {

        @Override
        public CustomerAssistanceStoppedData createFromParcel(Parcel in) {

            // Delegates to the parcel constructor, which reads in the order writeToParcel writes.
            CustomerAssistanceStoppedData data = new CustomerAssistanceStoppedData(in);

            return data;
        }

        @Override
        public CustomerAssistanceStoppedData[] newArray(int size) {

            return new CustomerAssistanceStoppedData[size];
        }
    };
    /**
     * Gets a value that indicates the content description of the object. This value is currently not in use.
     * @return The content description of the object.
     */
    @Override
    public int describeContents() {

        // No file descriptors are written, so no content flags are reported.
        return 0;

    }
    /**
     * Storing the instance into the supplied parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        //--------------------
        // Write fields.
        //--------------------
        // _assistanceID.
        dest.writeString(assistanceID);
        // _hasConnectionFailed.
        Utilities.writeBooleanToParcel(dest, hasConnectionFailed);

    }

}
