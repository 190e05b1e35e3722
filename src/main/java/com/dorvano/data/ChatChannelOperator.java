/*
 * Models a chat channel operator (admin flag, email, first and last names, presence status) that
 * Android can pass between components as a Parcel. writeToParcel and the Parcel constructor must
 * stay in step, because both handle admin, email, first name, last name and status in that order,
 * with the status carried as its integer value. The display name prefers the joined first and last
 * names and falls back to the email.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

public class ChatChannelOperator extends AppObject implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the Parcel constructor and
     * to allocate typed arrays of them.
     */
    public static final Creator<ChatChannelOperator> CREATOR = new Creator<ChatChannelOperator>() {

        @Override public ChatChannelOperator createFromParcel(Parcel source) {
            return new ChatChannelOperator(source);
        }

        @Override public ChatChannelOperator[] newArray(int count) {
            return new ChatChannelOperator[count];
        }
    };

    public ChatChannelOperator(Parcel parcel) {

        super(false);

        this._admin      = Utilities.readBooleanFromParcel(parcel);
        // The email is read as a plain string while the names use the optional reader; each read
        // must mirror the matching write call exactly, or every later field is misread.
        this._email      = parcel.readString();
        this._firstName  = Utilities.readOptionalStringFromParcel(parcel);
        this._lastName   = Utilities.readOptionalStringFromParcel(parcel);
        // An integer that matches no Status falls back to OFFLINE rather than null.
        this._status     = Status.getFromValue(parcel.readInt(), Status.OFFLINE);
    }

    // MARK: instance variables

    private boolean _admin;
    private String  _customerCode;
    private String  _email;
    private String  _firstName;
    private String  _lastName;
    private Status  _status;

    // MARK: accessors

    public boolean isAdmin() {
        return this._admin;
    }

    public void setAdmin(boolean admin) {
        this._admin = admin;
    }

    public String getDisplayName() {

        String fullName = this.getFullName();

        // Returns the email when the joined name is null or empty; a newly constructed operator
        // has an empty email, so the result is then an empty string.
        return Strings.isNullOrEmptyString(fullName) ? this.getEmail() : fullName;
    }

    public String getCustomerCode() {
        return this._customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this._customerCode = customerCode;
    }

    public String getEmail() {
        return this._email;
    }

    public void setEmail(String email) {
        this._email = email;
    }

    public String getFirstName() {
        return this._firstName;
    }

    public void setFirstName(String firstName) {
        this._firstName = firstName;
    }

    public String getFullName() {
        return Strings.newStringFromPersonName(this.getFirstName(), null, this.getLastName());
    }

    public String getLastName() {
        return this._lastName;
    }

    public void setLastName(String lastName) {
        this._lastName = lastName;
    }

    public Status getStatus() {
        return this._status;
    }

    public void setStatus(Status status) {
        this._status = status;
    }

    // MARK: constructors

    public ChatChannelOperator() {
        super(false);
        // writeToParcel dereferences the status, so it has to be non-null before the operator is
        // parcelled; OFFLINE and an empty email give a new operator usable defaults.
        this._email  = "";
        this._status = Status.OFFLINE;
    }

    // MARK: Parcelable

    @Override public int describeContents() {
        // 0 tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override public void writeToParcel(Parcel parcel, int flags) {

        Utilities.writeBooleanToParcel(parcel, this.isAdmin());
        parcel.writeString(this.getEmail());
        Utilities.writeOptionalStringToParcel(parcel, this.getFirstName());
        Utilities.writeOptionalStringToParcel(parcel, this.getLastName());
        // The status travels as its integer code, which the Parcel constructor maps back through
        // getFromValue.
        parcel.writeInt(this.getStatus().getValue());
    }

    // MARK: enums

    public enum Status {

        /**
         * These integers are the parcel codes; reordering the constants leaves them unchanged,
         * because lookup goes through getValue and not the ordinal.
         */
        OFFLINE(0),
        ONLINE(1),
        IN_CHAT(2);

        private int _value;

        public int getValue() {
            return this._value;
        }

        private Status(int aValue) {
            this._value = aValue;
        }

        // MARK: static methods

        public static Status getFromValue(int aValue) {

            for (Status status : Status.values()) {

                if (status.getValue() == aValue) {
                    return status;
                }
            }

            // No constant carries the value; the two-argument overload substitutes a default in
            // this case.
            return null;
        }

        public static Status getFromValue(int aValue, Status defaultValue) {

            return Utilities.replaceIfNull(getFromValue(aValue), defaultValue);
        }
    }
}
