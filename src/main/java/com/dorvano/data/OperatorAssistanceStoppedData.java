package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * Payload describing an operator-side assistance that has stopped. There are only getters, so the
 * values are fixed at construction.
 */
public class OperatorAssistanceStoppedData extends AppObject implements Parcelable {

    //=====================================================================
    // Properties
    //=====================================================================
    //================================================
    // Fields
    //================================================
    private String _assistanceID;
    /**
     * Gets the assistance ID.
     */
    public String getAssistanceID() {return _assistanceID;}

    //---------------
    private boolean _customerLost;
    /**
     * Gets a value that indicates whether the customer was lost.
     */
    public boolean isCustomerLost() {return _customerLost;}

    //=====================================================================
    // Initializers
    //=====================================================================
    /**
     * Creates an instance of the class.
     * @param assistanceID The assistance ID.
     * @param customerWasLost Value indicating whether the customer was lost.
     */
    public OperatorAssistanceStoppedData(String assistanceID, boolean customerWasLost) {

        super(false);

        //--------------------
        // Setup instance.
        //--------------------
        _assistanceID = assistanceID;
        _customerLost = customerWasLost;

    }
    /**
     * Creates an instance of the class.
     * @param source The parcel from which to read the data.
     */
    public OperatorAssistanceStoppedData(Parcel source) {

        // Must read in the order writeToParcel writes: the ID first, then the flag. The ID uses a
        // plain readString to pair with the plain writeString on the writing side.
        super(false);

        //--------------------
        // Setup instance.
        //--------------------
        // _assistanceID.
        _assistanceID = Utilities.replaceIfNull(source.readString(), "");
        // _customerLost.
        _customerLost = Utilities.readBooleanFromParcel(source);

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

        // Hashes the same two values that equals compares, so equal instances hash alike.
        return Utilities.hashCode(getAssistanceID()) + Utilities.hashCode(isCustomerLost());

    }
    /**
     * Gets a value that indicates whether the object is equal to the current instance.
     */
    @Override
    public boolean equals(Object o) {

        OperatorAssistanceStoppedData data = null;

        //--------------------
        // Validate reference.
        //--------------------
        if (! (o instanceof OperatorAssistanceStoppedData)) return false;
        // The instanceof test above already returns false for null, so this identity shortcut only
        // ever sees another instance of this class.
        if (this == o) return true;
        data = (OperatorAssistanceStoppedData) o;

        //--------------------
        // Compare components.
        //--------------------
        // _customerLost.
        if (isCustomerLost() != data.isCustomerLost()) return false;
        // _assistanceID.
        if (! Utilities.areObjectsEqual(getAssistanceID(), data.getAssistanceID())) return false;

        return true;

    }

    //************************************************************************
    // Parcelable Methods
    //************************************************************************
    //===========================================
    // Fields
    //===========================================
    public static final Creator<OperatorAssistanceStoppedData> CREATOR = new Creator<OperatorAssistanceStoppedData>() {

        @Override
        public OperatorAssistanceStoppedData createFromParcel(Parcel in) {

            // Delegates to the parcel constructor, which reads in the order writeToParcel writes.
            OperatorAssistanceStoppedData data = new OperatorAssistanceStoppedData(in);

            return data;
        }

        @Override
        public OperatorAssistanceStoppedData[] newArray(int size) {

            return new OperatorAssistanceStoppedData[size];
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
        dest.writeString(getAssistanceID());
        // _customerLost.
        Utilities.writeBooleanToParcel(dest, isCustomerLost());

    }

}
