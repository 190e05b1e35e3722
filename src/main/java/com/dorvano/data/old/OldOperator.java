/*
 * Holds an operator account with its company and converts it between a JSON object, an Android
 * Parcel and the Expert model. The JSON constructor and getInfo use matching keys, and the unique
 * ID is stored under "numericID". The customer web token has no JSON key and is carried only by
 * the parcel and the Expert conversions. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them. The company is converted alongside through OldCompany's own
 * JSON, parcel and Company conversions.
 */
package com.dorvano.data.old;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.logs.Logger;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class OldOperator implements Parcelable{
    /*
    * Member Variables Definition
    * */
    private boolean _administrator = false;
    /**
     * Nested company that may be null; getInfo and both Expert conversions skip it when it is
     * null.
     */
    private OldCompany _company = null;
    private String _customerNumericID = null;
    private String _customerWebToken = null;
    private String _firstName = null;
    private String _lastName = null;
    private String _licenseType = null;
    /**
     * Starts empty, and setUniqueID replaces null with an empty string; getDisplayName returns it
     * as the last fallback.
     */
    private String _uniqueID = "";
    private String _password = null;
    private String _role = null;
    private String _userName = null;
    private String _webToken = null;
      





    /*
    * Constructors
    * */
    //region Constructors
    public OldOperator() {
    }

    /**
     * A null info leaves all defaults. Otherwise a company object is always created from whatever
     * optJSONObject returns for "company", so getCompany is non-null after this constructor.
     */
    public OldOperator(JSONObject info) {
        if (info != null) {
            _administrator = JSON.getBoolean(info, "administrator");
            _company = new OldCompany(JSON.optJSONObject(info, "company"));
            _customerNumericID = JSON.optString(info, "customerNumericID");
            _firstName = JSON.optString(info, "firstName");
            _lastName = JSON.optString(info, "lastName");
            _licenseType = JSON.optString(info, "licenseType");
            _password = JSON.optString(info, "password");
            _role = JSON.optString(info, "role");
            // The unique ID is read from the "numericID" key, the same key getInfo writes it
            // under; the customer web token is not read from JSON.
            _uniqueID = JSON.getString(info, "numericID");
            _userName = JSON.optString(info, "userName");
            _webToken = JSON.optString(info, "webToken");
        }
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; adding or moving a field in
     * one method and not the other shifts every later value.
     */
    protected OldOperator(Parcel in) {
        // Any non-zero byte counts as true, and writeToParcel writes 1 or 0.
        _administrator = in.readByte() != 0;
        // The OldCompany class loader lets the parcel find that class when it rebuilds the nested
        // company.
        _company = in.readParcelable(OldCompany.class.getClassLoader());
        _customerNumericID = in.readString();
        _customerWebToken = in.readString();
        _firstName = in.readString();
        _lastName = in.readString();
        _licenseType = in.readString();
        _uniqueID = in.readString();
        _password = in.readString();
        _role = in.readString();
        _userName = in.readString();
        _webToken = in.readString();
    }

    /**
     * Android uses this field to rebuild instances from a parcel and to allocate arrays of them;
     * it must be public, static and named CREATOR.
     */
    public static final Creator<OldOperator> CREATOR = new Creator<OldOperator>() {
        @Override
        public OldOperator createFromParcel(Parcel in) {
            return new OldOperator(in);
        }

        @Override
        public OldOperator[] newArray(int size) {
            return new OldOperator[size];
        }
    };
    //endregion






    /*
    * Class Methods
    * */
    //region Class Methods
    public static OldOperator newOldOperatorFromExpert(Expert expert) {
        // A null expert gives null.
        if (expert == null) {
            return null;
        }

        Company expertCompany = expert.company;

        OldOperator operator = new OldOperator();
        {
            // A null company stays null rather than becoming an empty OldCompany; administrator
            // and role are not set from the expert and keep their defaults.
            operator.setCompany( (expertCompany != null) ? OldCompany.newOldCompanyFromCompany(expertCompany) : null );
            operator.setCustomerNumericID(expert.customerCode);
            operator.setCustomerWebToken(expert.customerWebToken);
            operator.setFirstName(expert.firstName);
            operator.setLastName(expert.lastName);
            operator.setLicenseType(expert.license);
            operator.setPassword(expert.password);
            // setUniqueID turns a null unique ID from the expert into an empty string.
            operator.setUniqueID(expert.uniqueID);
            operator.setUserName(expert.userName);
            operator.setWebToken(expert.webToken);


        }
        return operator;
    }

    public static Expert newExpertFromOldOperator(OldOperator operator) {
        if (operator == null) {
            return null;
        }

        OldCompany operatorCompany = operator.getCompany();

        // The Expert constructor gets the user name with null replaced by an empty string, so an
        // operator without a user name still converts; administrator and role are not carried
        // over.
        Expert expert = new Expert( Utilities.replaceIfNull(operator.getUserName(), "") );
        {
            // The company is converted back only when present; otherwise the expert gets null.
            expert.company = (operatorCompany != null) ? OldCompany.newCompanyFromOldCompany(operatorCompany) : null;
            expert.customerCode = operator.getCustomerNumericID();
            expert.customerWebToken = operator.getCustomerWebToken();
            expert.firstName = operator.getFirstName();
            expert.lastName = operator.getLastName();
            expert.license = operator.getLicenseType();
            expert.password = operator.getPassword();
            expert.uniqueID = operator.getUniqueID();
            expert.webToken = operator.getWebToken();
        }
        return expert;
    }
    //endregion






    /*
    * Class Propertie Methods
    * */
    //region Class Propertie Methods
    public boolean isAdministrator() {
        return _administrator;
    }

    public void setAdministrator(boolean administrator) {
        _administrator = administrator;
    }

    public OldCompany getCompany() {
        return _company;
    }

    public void setCompany(OldCompany company) {
        _company = company;
    }

    public String getCustomerNumericID() {
        return _customerNumericID;
    }

    public void setCustomerNumericID(String customerNumericID) {
        _customerNumericID = customerNumericID;
    }

    public String getCustomerWebToken() {
        return _customerWebToken;
    }

    public void setCustomerWebToken(String customerWebToken) {
        _customerWebToken = customerWebToken;
    }

    /**
     * Falls back in order from the trimmed full name to the user name to the unique ID; the unique
     * ID is returned without an emptiness check.
     */
    public String getDisplayName() {
        String displayName = getFullName();

        if ( !Strings.isNullOrEmptyString(displayName) ) {
            return displayName;
        }

        displayName = getUserName();
        if ( !Strings.isNullOrEmptyString(displayName) ) {
            return displayName;
        }

        return getUniqueID();
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    /**
     * Each part is trimmed before testing, so a whitespace-only name counts as missing. First "
     * Ann " with last null gives "Ann", "Ann" with "Lee" gives "Ann Lee", and two blank parts give
     * null.
     */
    public String getFullName() {
        String firstName = getFirstName();
        if (firstName != null) {
            firstName = firstName.trim();
        }

        String lastName = getLastName();
        if (lastName != null) {
            lastName = lastName.trim();
        }

        boolean hasFirstName = !Strings.isNullOrEmptyString(firstName);
        boolean hasLastName = !Strings.isNullOrEmptyString(lastName);

        if ( !hasFirstName && !hasLastName ) {
            return null;
        }

        StringBuilder buffer = new StringBuilder();
        if (hasFirstName) {
            buffer.append(firstName);
            if (hasLastName) {
                // The space is added only when both parts exist, so the result never starts or
                // ends with a space.
                buffer.append(" ");
            }
        }

        if (hasLastName) {
            buffer.append(lastName);
        }

        return buffer.toString();
    }

    /**
     * Writes a key only for a set value and never writes the customer web token. The company is
     * nested as the object its own getInfo builds, and a JSONException from either level
     * propagates.
     */
    public JSONObject getInfo() throws JSONException {
        boolean administrator = isAdministrator();
        OldCompany company = getCompany();
        String customerNumericID = getCustomerNumericID();
        String firstName = getFirstName();
        String lastName = getLastName();
        String licenseType = getLicenseType();
        String password = getPassword();
        String role = getRole();
        String uniqueID = getUniqueID();
        String userName = getUserName();
        String webToken = getWebToken();

        JSONObject info = new JSONObject();
        {
            if (company != null) {
                info.put("company", company.getInfo());
            }

            if ( !Strings.isNullOrEmptyString(customerNumericID) ) {
                info.put("customerNumericID", customerNumericID);
            }

            if ( !Strings.isNullOrEmptyString(firstName) ) {
                info.put("firstName", firstName);
            }

            if ( !Strings.isNullOrEmptyString(lastName) ) {
                info.put("lastName", lastName);
            }

            if ( !Strings.isNullOrEmptyString(licenseType) ) {
                info.put("licenseType", licenseType);
            }

            if ( !Strings.isNullOrEmptyString(password) ) {
                info.put("password", password);
            }

            if ( !Strings.isNullOrEmptyString(role) ) {
                info.put("role", role);
            }

            // Written under "numericID" so the JSON constructor reads it back into the unique ID.
            if ( !Strings.isNullOrEmptyString(uniqueID) ) {
                info.put("numericID", uniqueID);
            }

            if ( !Strings.isNullOrEmptyString(userName) ) {
                info.put("userName", userName);
            }

            if ( !Strings.isNullOrEmptyString(webToken) ) {
                info.put("webToken", webToken);
            }

            // Administrator is written only when true, so a false value produces no key.
            if (administrator) {
                info.put("administrator", true);
            }
        }

        return info;
    }

    /**
     * Logs the JSONException and returns null instead of throwing, so callers must check for null.
     */
    public JSONObject optInfo() {
        try {
            return getInfo();
        }
        catch (JSONException jsonException) {
            Logger.logError(this, "Failed to get operator info.", jsonException);
            return null;
        }
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public String getLicenseType() {
        return _licenseType;
    }

    public void setLicenseType(String licenseType) {
        _licenseType = licenseType;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getRole() {
        return _role;
    }

    public void setRole(String role) {
        _role = role;
    }

    public String getUniqueID() {
        return _uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        // Keeps the field non-null through this setter by turning null into an empty string.
        _uniqueID = Utilities.replaceIfNull(uniqueID, "");
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getWebToken() {
        return _webToken;
    }

    public void setWebToken(String webToken) {
        _webToken = webToken;
    }
    //endregion




    /*
    * Parcelable Methods
    * */
    //region Parcelable Methods

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 or 0, because the constructor reads it back with
        // readByte.
        dest.writeByte((byte) (_administrator ? 1 : 0));
        // The order of these writes is the contract with the Parcel constructor and must match it
        // exactly.
        dest.writeParcelable(_company, flags);
        dest.writeString(_customerNumericID);
        dest.writeString(_customerWebToken);
        dest.writeString(_firstName);
        dest.writeString(_lastName);
        dest.writeString(_licenseType);
        dest.writeString(_uniqueID);
        dest.writeString(_password);
        dest.writeString(_role);
        dest.writeString(_userName);
        dest.writeString(_webToken);
    }
    //endregion
}
