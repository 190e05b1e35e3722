package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.data.Copying;
import com.jackfelle.jfkit.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expert record with public, mutable fields. equals and hashCode include company, so they also
 * depend on the equals and hashCode of Company.
 */
public class Expert extends AppObject implements Copying, Parcelable {

    //=====================================================================
    // Parcelable Methods
    //=====================================================================
    //=================================
    // Fields
    //=================================
    public static final Creator<Expert> CREATOR = new Creator<Expert>() {

        @Override
        public Expert createFromParcel(Parcel source) {

            Expert instance;

            // The parcel constructor reads fields in the order writeToParcel writes them.
            instance = new Expert(source);

            return instance;
        }

        @Override
        public Expert[] newArray(int size) {

            return new Expert[size];
        }
    };


    //=====================================================================
    // Fields
    //=====================================================================
    /**
     * Represents the company.
     */
    public Company              company;
    /**
     * Represents the customer code.
     */
    public String               customerCode;
    /**
     * Represents the customer web token.
     */
    public String               customerWebToken;
    /**
     * Represents the first name.
     */
    public String               firstName;
    /**
     * Represents the last name.
     */
    public String               lastName;
    /**
     * Represents the license.
     */
    public String               license;
    /**
     * Represents the password.
     */
    public String               password;
    /**
     * Represents the unique identifier.
     */
    public String               uniqueID;
    /**
     * Represents the user name.
     */
    public String               userName;
    /**
     * Represents the web token.
     */
    public String               webToken;
    /**
     * Represents the address of the picture; none comes with the sign-in, so it stays null.
     */
    public String               pictureUrl;

    //=====================================================================
    // Initializers
    //=====================================================================
    /**
     * Creates an instance of the class.
     */
    public Expert() {

        // The default user name is an empty string, not null.
        this("");

    }
    /**
     * Creates an instance of the class.
     * @param userName The user name.
     */
    public Expert(String userName) {

        super(false);

        //--------------------
        // Setup instance.
        //--------------------
        this.userName = userName;

    }
    /**
     * Creates an instance of the class.
     * @param source The parcel from which to read the data.
     */
    public Expert(Parcel source) {

        // Read order must match writeToParcel exactly. company comes first, through
        // Company.CREATOR and the optional typed-object helper, so the writer must also put it
        // first with the matching helper. userName uses a plain readString to pair with the plain
        // writeString on the writing side. Every other string uses the optional-string helpers on
        // both sides.
        super(false);

        //--------------------
        // Setup instance.
        //--------------------
        // company.
        company = Utilities.readOptionalTypedObjectFromParcel(source, Company.CREATOR);
        // customerCode.
        customerCode = Utilities.readOptionalStringFromParcel(source);
        // customerWebToken.
        customerWebToken = Utilities.readOptionalStringFromParcel(source);
        // firstName.
        firstName = Utilities.readOptionalStringFromParcel(source);
        // lastName.
        lastName = Utilities.readOptionalStringFromParcel(source);
        // license.
        license = Utilities.readOptionalStringFromParcel(source);
        // password.
        password = Utilities.readOptionalStringFromParcel(source);
        // uniqueID.
        uniqueID = Utilities.readOptionalStringFromParcel(source);
        // userName.
        userName = Utilities.replaceIfNull(source.readString(), "");
        // webToken.
        webToken = Utilities.readOptionalStringFromParcel(source);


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

        // Sums the hashes of the same ten fields that equals compares. An int overflow in the sum
        // just wraps.
        return Utilities.hashCode(company) + Utilities.hashCode(customerCode) + Utilities.hashCode(customerWebToken) + Utilities.hashCode(firstName) + Utilities.hashCode(lastName) + Utilities.hashCode(license) + Utilities.hashCode(password) + Utilities.hashCode(uniqueID) + Utilities.hashCode(userName) + Utilities.hashCode(webToken);

    }
    /**
     * Gets a value that indicates whether the object is equal to the current instance.
     * @param o The object to analyze.
     * @return true if the object is equal to the instance; otherwise, false.
     */
    @Override
    public boolean equals(Object o) {

        Expert expert;

        //--------------------
        // Validate reference.
        //--------------------
        if (! (o instanceof Expert)) return false;
        // The instanceof test above already returns false for null.
        if (this == o) return true;
        expert = (Expert) o;
        if (! Utilities.areObjectsEqual(company, expert.company)) return false;
        if (! Utilities.areObjectsEqual(customerCode, expert.customerCode)) return false;
        if (! Utilities.areObjectsEqual(customerWebToken, expert.customerWebToken)) return false;
        if (! Utilities.areObjectsEqual(firstName, expert.firstName)) return false;
        if (! Utilities.areObjectsEqual(lastName, expert.lastName)) return false;
        if (! Utilities.areObjectsEqual(license, expert.license)) return false;
        if (! Utilities.areObjectsEqual(password, expert.password)) return false;
        if (! Utilities.areObjectsEqual(uniqueID, expert.uniqueID)) return false;
        if (! Utilities.areObjectsEqual(userName, expert.userName)) return false;
        if (! Utilities.areObjectsEqual(webToken, expert.webToken)) return false;

        return true;

    }


    /**
     * The code of the expert's company, or null without a company.
     */
    public String getCompanyCode() {

        return (this.company == null) ? null : this.company.code;

    }

    /**
     * The name shown as the sender of the expert's messages: first and last names joined, or the
     * user name when the expert has neither.
     */
    public String getSender() {

        String name = ((this.firstName == null ? "" : this.firstName) + " " + (this.lastName == null ? "" : this.lastName)).trim();
        return name.isEmpty() ? this.userName : name;

    }

    //=====================================================================
    // JSON
    //=====================================================================
    /**
     * The expert in the form that PersistenceStore.getDefaultExpert reads back. Null fields are left
     * out; a null expert, or one that can't be written, gives null.
     * @param expert The expert to write.
     * @return The JSON object, or null.
     */
    public static JSONObject toJson(Expert expert) {

        if (expert == null) return null;
        try {
            JSONObject json = new JSONObject();
            json.putOpt("company", (expert.company == null) ? null : expert.company.toJson());
            json.putOpt("customer_code", expert.customerCode);
            json.putOpt("customer_webtoken", expert.customerWebToken);
            json.putOpt("username", expert.userName);
            json.putOpt("first_name", expert.firstName);
            json.putOpt("last_name", expert.lastName);
            json.putOpt("license", expert.license);
            json.putOpt("password", expert.password);
            json.putOpt("id", expert.uniqueID);
            json.putOpt("webtoken", expert.webToken);
            return json;
        } catch (JSONException e) {
            return null;
        }

    }

    public static String toJsonString(Expert expert) {

        JSONObject json = toJson(expert);
        return (json == null) ? null : json.toString();

    }

    //************************************************************************
    // Copying Members
    //************************************************************************
    /**
     * Creates a copy of the instance.
     */
    @Override
    public Expert copy() {

        Expert copy;

        //--------------------
        // Setup instance.
        //--------------------
        try {
            // When Object.clone runs it copies references, so the copy shares the same Company
            // instance. A change made through one expert's company is then visible through the
            // other.
            copy = (Expert) this.clone();
        } catch (CloneNotSupportedException e) {
            // Fallback copy through a parcel round trip, which produces a separate Company read
            // back through Company.CREATOR.
            copy = Utilities.copy(this, CREATOR);
        }

         return copy;
    }

    //************************************************************************
    // Parcelable Methods
    //************************************************************************
    /**
     * Not applicable.
     */
    @Override
    public int describeContents() {

        // No file descriptors are written, so no content flags are reported.
        return 0;

    }
    /**
     * Saves data to parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        //--------------------
        // Write fields.
        //--------------------
        // company.
        Utilities.writeOptionalTypedObjectToParcel(dest, company, 0);
        // customerCode.
        Utilities.writeOptionalStringToParcel(dest, customerCode);
        // customerWebToken.
        Utilities.writeOptionalStringToParcel(dest, customerWebToken);
        // firstName.
        Utilities.writeOptionalStringToParcel(dest, firstName);
        // lastName.
        Utilities.writeOptionalStringToParcel(dest, lastName);
        // license.
        Utilities.writeOptionalStringToParcel(dest, license);
        // password.
        Utilities.writeOptionalStringToParcel(dest, password);
        // uniqueID.
        Utilities.writeOptionalStringToParcel(dest, uniqueID);
        // userName.
        dest.writeString(userName);
        // webToken.
        Utilities.writeOptionalStringToParcel(dest, webToken);

    }

}
