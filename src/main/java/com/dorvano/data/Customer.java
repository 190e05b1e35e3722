package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.data.Copying;
import com.jackfelle.jfkit.utilities.Utilities;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Customer record that travels between components as a Parcelable. equals and hashCode cover all
 * nine fields, including password and web token, so two customers with the same code but different
 * tokens are not equal.
 */
public class Customer extends AppObject implements Copying, Parcelable {

    //=====================================================================
    // Parcelable Methods
    //=====================================================================
    //================================================
    // Fields
    //================================================
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {

        @Override
        public Customer createFromParcel(Parcel in) {

            // Builds through the parcel constructor, which reads the fields in the order
            // writeToParcel writes them.
            Customer customer = new Customer(in);

            return customer;
        }

        @Override
        public Customer[] newArray(int size) {

            return new Customer[size];
        }
    };

    //=====================================================================
    // Properties
    //=====================================================================
    //================================================
    // Fields
    //================================================
    public String code;
    /**
     * Gets or sets the customer's unique code identifier.
     */
    public String getCode(){return code;}
    public void setCode(String value) {code = value;}
    //--------------------
    public String firstName;
    /**
     * Gets or sets the first name.
     */
    public String getFirstName() {return firstName;}
    public void setFirstName(String value) {firstName = value;}
    //--------------------
    public boolean guest;
    /**
     * Gets a value that indicates whether the customer is a guest.
     */
    public boolean isGuest() {return guest;}
    public void setGuest(boolean value) {guest = value;}
    //--------------------
    public String lastName;
    /**
     * Gets or sets the last name.
     */
    public String getLastName() {return lastName;}
    public void setLastName(String value) {lastName = value;}
    //--------------------
    public String password;
    /**
     * Gets or sets the password.
     */
    public String getPassword() {return password;}
    public void setPassword(String value) {password = value;}
    //--------------------
    public boolean social;
    /**
     * Gets or sets a value that indicates whether the customer is a social one.
     */
    public boolean isSocial() {return social;}
    public void setSocial(boolean value) {social = value;}
    //--------------------
    public String userName;
    /**
     * Gets or sets the user name.
     */
    public String getUserName() {return userName;}
    public void setUserName(String value) {userName = value;}
    //--------------------
    public boolean validating;
    /**
     * Gets a value that indicates whether the customer is validating.
     */
    public boolean isValidating() {return validating;}
    public void setValidating(boolean value) {validating = value;}
    //--------------------
    public String webToken;
    /**
     * Gets or sets the web token.
     */
    public String getWebToken() {return webToken;}
    public void setWebToken(String value) {webToken = value;}
    //--------------------
    /**
     * The server a guest was signed up on; not parceled or compared.
     */
    public String serverHost;

    /**
     * First and last names joined, or the user name when the customer has neither.
     */
    public String getName() {
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return name.isEmpty() ? userName : name;
    }

    //=====================================================================
    // Initializers
    //=====================================================================
    /**
     * Creates an instance of the customer class.
     */
    public Customer() {

        // The default code is an empty string, not null.
        this("");

    }
    /**
     * Creates an instance of the customer class.
     * @param code The code of the customer.
     */
    public Customer(String code) {

        super(false);

        //--------------------
        // Setup instance.
        //--------------------
        this.code = code;

    }
    /**
     * Creates an instance of the customer class.
     * @param source The parcel from which to read the data.
     */
    public Customer(Parcel source) {

        // A Parcel carries no field names, so this read sequence must match writeToParcel field by
        // field. Reordering, adding or removing a field on one side only shifts every later value.
        // The code is read with a plain readString to pair with the plain writeString on the
        // writing side, not with the optional-string helpers used for the other strings.
        super(false);

        //--------------------
        // Setup instance.
        //--------------------
        // code.
        code = Utilities.replaceIfNull(source.readString(), "");
        // firstName.
        firstName = Utilities.readOptionalStringFromParcel(source);
        // guest.
        guest = Utilities.readBooleanFromParcel(source);
        // lastName.
        lastName = Utilities.readOptionalStringFromParcel(source);
        // password.
        password = Utilities.readOptionalStringFromParcel(source);
        // social.
        social = Utilities.readBooleanFromParcel(source);
        // userName.
        userName = Utilities.readOptionalStringFromParcel(source);
        // validating.
        validating = Utilities.readBooleanFromParcel(source);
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

        // Sums the hashes of the same nine fields that equals compares, so equal customers always
        // hash alike. An int overflow in the sum just wraps, which does not matter for hashing.
        return Utilities.hashCode(getCode()) + Utilities.hashCode(getFirstName()) + Utilities.hashCode(isGuest()) + Utilities.hashCode(getLastName()) + Utilities.hashCode(getPassword()) + Utilities.hashCode(isSocial()) + Utilities.hashCode(getUserName()) + Utilities.hashCode(isValidating()) + Utilities.hashCode(getWebToken());

    }
    /**
     * Gets a value that indicates whether the object is equal to the current instance.
     * @param o The object to analyze.
     * @return true if the object is equal to the instance; otherwise, false.
     */
    @Override
    public boolean equals(Object o) {

        Customer customer = null;
        // The instanceof test also turns a null argument into false before the identity shortcut.
        if (! (o instanceof Customer)) return false;
        if (this == o) return true;
        customer = (Customer) o;
        // The three boolean comparisons run before the string comparisons.
        if (isGuest() != customer.isGuest()) return false;
        if (isSocial() != customer.isSocial()) return false;
        if (isValidating() != customer.isValidating()) return false;
        if (! Utilities.areObjectsEqual(getCode(), customer.getCode())) return false;
        if (! Utilities.areObjectsEqual(getFirstName(), customer.getFirstName())) return false;
        if (! Utilities.areObjectsEqual(getLastName(), customer.getLastName())) return false;
        if (! Utilities.areObjectsEqual(getPassword(), customer.getPassword())) return false;
        if (! Utilities.areObjectsEqual(getUserName(), customer.getUserName())) return false;
        if (! Utilities.areObjectsEqual(getWebToken(), customer.getWebToken())) return false;

        return true;

    }


    //=====================================================================
    // JSON
    //=====================================================================
    /**
     * Reads a customer from the JSON that stores it (AccountCallback's long form) and that the
     * server sends. A missing code reads as an empty string.
     * @param json The JSON object to read; null gives null.
     * @return The customer, or null.
     */
    public static Customer fromJson(JSONObject json) {

        if (json == null) return null;
        Customer customer = new Customer(json.optString("code", ""));
        customer.firstName = json.isNull("first_name") ? null : json.optString("first_name", null);
        customer.guest = json.optBoolean("guest", false);
        customer.lastName = json.isNull("last_name") ? null : json.optString("last_name", null);
        customer.password = json.isNull("password") ? null : json.optString("password", null);
        customer.social = json.optBoolean("social", false);
        customer.userName = json.isNull("username") ? null : json.optString("username", null);
        customer.validating = json.optBoolean("validating", false);
        customer.webToken = json.isNull("webtoken") ? null : json.optString("webtoken", null);
        return customer;

    }

    /**
     * The customers of a map from code to customer JSON, as they are stored; entries that aren't
     * JSON objects are left out.
     * @param json The map to read; null gives null.
     * @return The customers, in the map's order.
     */
    public static List<Customer> listFromJson(JSONObject json) {

        if (json == null) return null;
        List<Customer> customers = new ArrayList<>(json.length());
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            Customer customer = fromJson(json.optJSONObject(keys.next()));
            if (customer != null) customers.add(customer);
        }
        return customers;

    }

    //************************************************************************
    // Copying Members
    //************************************************************************
    @Override
    public Customer copy() {

        Customer copy = null;

        //--------------------
        // Setup instance.
        //--------------------
        try {

            // Object.clone throws CloneNotSupportedException when the class does not implement
            // Cloneable. In that case the fallback below copies through a parcel write and read.
            // Object.clone copies field references, which is enough here because every field is a
            // String or a boolean.
            copy = (Customer) this.clone();

        } catch (CloneNotSupportedException e) {

            // Round trip through writeToParcel and CREATOR, so this path copies exactly the fields
            // the parcel format carries.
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
        // code.
        dest.writeString(getCode());
        // firstName.
        Utilities.writeOptionalStringToParcel(dest, getFirstName());
        // guest.
        Utilities.writeBooleanToParcel(dest, isGuest());
        // lastName.
        Utilities.writeOptionalStringToParcel(dest, getLastName());
        // password.
        Utilities.writeOptionalStringToParcel(dest, getPassword());
        // social.
        Utilities.writeBooleanToParcel(dest, isSocial());
        // userName.
        Utilities.writeOptionalStringToParcel(dest, getUserName());
        // validating.
        Utilities.writeBooleanToParcel(dest, isValidating());
        // webToken.
        Utilities.writeOptionalStringToParcel(dest, getWebToken());

    }

}
