/*
 * Holds a customer record in a flat JSON shape and converts it to and from the Customer model. The
 * JSON constructor reads each known key into a field, and getInfo writes the same keys back.
 * getInfo leaves out empty strings, false flags, an UNDEFINED gender and a missing birth date, so
 * the two form a round trip for those fields. The two static converters copy the names,
 * credentials, numeric ID (as the Customer code) and the three flags, but not gender or birth
 * date. The static search methods filter a list by the guest and validating flags into new lists.
 */
package com.dorvano.data.old;

import com.dorvano.data.Customer;
import com.dorvano.logs.Logger;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OldCustomer {
    /*
    * Constants Definition
    * */
    public enum Gender {
        /**
         * Each constant carries the integer stored under the "gender" JSON key; fromValue maps
         * that integer back, so the numbers must stay unique and unchanged.
         */
        UNDEFINED (0),
        MALE (1),
        FEMALE (2);

        /**
         * Linear search over the constants; an integer with no matching constant, such as 7, gives
         * null rather than an exception, and callers must handle that.
         */
        public static Gender fromValue(int value) {
            for (Gender gender : Gender.values()) {
                if (gender.getValue() == value) {
                    return gender;
                }
            }
            return null;
        }

        Gender(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        @Override
        public String toString() {
            switch (this) {
                case UNDEFINED: {
                    return "Undefined";
                }
                case MALE: {
                    return "Male";
                }
                case FEMALE: {
                    return "Female";
                }
            }
            // Reached only if a constant is added without a case above; javac requires a return
            // after a switch statement even when every current constant is covered.
            return null;
        }

        private int _value;
    }

    /*
    * Member Variables Definition
    * */
    private Date _birthDate = null;
    private String _firstName = null;
    /**
     * Starts as UNDEFINED, which getInfo omits and which the JSON constructor passes as the
     * fallback gender value.
     */
    private Gender _gender = OldCustomer.Gender.UNDEFINED;
    private String _lastName = null;
    /**
     * Starts empty rather than null; it is the last fallback of getDisplayName, and the validated
     * and validating searches require it to be non-empty.
     */
    private String _numericID = "";
    private String _password = null;
    private String _userName = null;
    private String _webToken = null;
    private boolean _guest = false;
    private boolean _social = false;
    private boolean _validating = false;





    /*
    * Constructors
    * */
    //region Constructors
    public OldCustomer() {
    }

    /**
     * A null info leaves every field at its declared default; keys are read one by one, so a
     * missing key affects only its own field.
     */
    public OldCustomer(JSONObject info) {
        if (info != null) {
            // Birth date is stored as milliseconds since the epoch, the form getInfo writes with
            // getTime; without the key the date stays null.
            if (info.has("birthDate")) {
                long longValue = JSON.getLong(info, "birthDate");
                _birthDate = new Date(longValue);
            }

            // The current value (0 for UNDEFINED) is the fallback when the key is absent; an
            // unknown number such as 7 makes fromValue return null, and the check below then keeps
            // UNDEFINED instead of storing null.
            Gender gender = Gender.fromValue(JSON.getInteger(info, "gender", _gender.getValue()));
            if (gender != null) {
                _gender = gender;
            }

            _firstName = JSON.optString(info, "firstName");
            _lastName = JSON.optString(info, "lastName");
            // Unlike the other strings, the numeric ID is read with getString rather than
            // optString, and it replaces the empty default.
            _numericID = JSON.getString(info, "numericID");
            _password = JSON.optString(info, "password");
            _userName = JSON.optString(info, "userName");
            _webToken = JSON.optString(info, "webToken");

            _guest = JSON.getBoolean(info, "guest");
            _social = JSON.getBoolean(info, "social");
            _validating = JSON.getBoolean(info, "validating");

        }
    }
    //endregion





    /*
    * Class Methods
    * */
    //region Class Methods
    public static Customer newCustomerFromOldCustomer(OldCustomer user) {
        // The argument must not be null, since its getters are called without a check; gender and
        // birth date are not copied to the new Customer.
        Customer customer = new Customer();

        // The numeric ID becomes the Customer code, and newOldCustomerFromCustomer maps it back
        // the same way.
        customer.setCode(user.getNumericID());
        customer.setFirstName(user.getFirstName());
        customer.setGuest(user.isGuest());
        customer.setLastName(user.getLastName());
        customer.setPassword(user.getPassword());
        customer.setSocial(user.isSocial());
        customer.setUserName(user.getUserName());
        customer.setValidating(user.isValidating());
        customer.setWebToken(user.getWebToken());

        return customer;
    }

    public static OldCustomer newOldCustomerFromCustomer(Customer customer) {
        // The customer must not be null; fields with no source here keep their declared defaults,
        // so gender stays UNDEFINED and birth date stays null.
        OldCustomer oldCustomer = new OldCustomer();

        oldCustomer.setNumericID(customer.getCode());
        oldCustomer.setFirstName(customer.getFirstName());
        oldCustomer.setGuest(customer.isGuest());
        oldCustomer.setLastName(customer.getLastName());
        oldCustomer.setPassword(customer.getPassword());
        oldCustomer.setSocial(customer.isSocial());
        oldCustomer.setUserName(customer.getUserName());
        oldCustomer.setValidating(customer.isValidating());
        oldCustomer.setWebToken(customer.getWebToken());
        
        return oldCustomer;
    }
    //endregion





    /*
    * Class Properties Methods
    * */
    //region Class Properties Methods
    public Date getBirthDate() {
        return _birthDate;
    }

    public void setBirthDate(Date birthDate) {
        _birthDate = birthDate;
    }

    public String getDisplayName() {
        // Falls back in order from full name to user name to numeric ID; with no names and user
        // name "jdoe" the result is "jdoe". The last value is returned unchecked, so it can be
        // empty.
        String displayName = getFullName();
        if ( !Strings.isNullOrEmptyString(displayName) ) {
            return displayName;
        }

        displayName = getUserName();
        if ( !Strings.isNullOrEmptyString(displayName) ) {
            return displayName;
        }

        return getNumericID();
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public String getFullName() {
        // Joins first and last name with no middle name; how nulls and blanks are combined is
        // decided by Strings.newStringFromPersonName.
        return Strings.newStringFromPersonName(getFirstName(), null, getLastName());
    }

    public Gender getGender() {
        return _gender;
    }

    public void setGender(Gender gender) {
        _gender = gender;
    }

    /**
     * Reads every field through its getter, then writes a key only when the value differs from the
     * empty or default state, so the output holds just the set values. Any JSONException comes
     * from JSONObject.put.
     */
    public JSONObject getInfo() throws JSONException {
        Date birthDate = getBirthDate();
        String firstName = getFirstName();
        Gender gender = getGender();
        String lastName = getLastName();
        String numericID = getNumericID();
        String password = getPassword();
        String userName = getUserName();
        String webToken = getWebToken();

        boolean guest = isGuest();
        boolean social = isSocial();
        boolean validating = isValidating();


        JSONObject info = new JSONObject();
        {
            if (birthDate != null) {
                // Written as epoch milliseconds, matching the Date(long) read in the JSON
                // constructor.
                info.put("birthDate", birthDate.getTime());
            }

            if ( !Strings.isNullOrEmptyString(firstName) ) {
                info.put("firstName", firstName);
            }

            if ( !Strings.isNullOrEmptyString(lastName) ) {
                info.put("lastName", lastName);
            }

            if ( !Strings.isNullOrEmptyString(numericID) ) {
                info.put("numericID", numericID);
            }

            if ( !Strings.isNullOrEmptyString(password) ) {
                info.put("password", password);
            }

            if ( !Strings.isNullOrEmptyString(userName) ) {
                info.put("userName", userName);
            }

            if ( !Strings.isNullOrEmptyString(webToken) ) {
                info.put("webToken", webToken);
            }


            // UNDEFINED is left out; on reading, a missing key falls back to the new instance's
            // default, which is UNDEFINED.
            if (gender != Gender.UNDEFINED) {
                info.put("gender", gender.getValue());
            }


            // Flags are written only when true, so a false flag produces no key.
            if (guest) {
                info.put("guest", true);
            }

            if (social) {
                info.put("social", true);
            }

            if (validating) {
                info.put("validating", true);
            }

        }
        return info;
    }

    /**
     * Wraps getInfo for callers that cannot handle the checked exception: the error is logged and
     * null is returned, so callers must check for null.
     */
    public JSONObject optInfo() {
        try {
            return getInfo();
        }
        catch (JSONException jsonException) {
            Logger.logError(this, "Failed to get user info.", jsonException);
            return null;
        }
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public String getNumericID() {
        return _numericID;
    }

    public void setNumericID(String numericID) {
        _numericID = numericID;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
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

    public boolean isGuest() {
        return _guest;
    }

    public void setGuest(boolean guest) {
        _guest = guest;
    }

    public boolean isSocial() {
        return _social;
    }

    public void setSocial(boolean social) {
        _social = social;
    }

    public boolean isValidating() {
        return _validating;
    }

    public void setValidating(boolean validating) {
        _validating = validating;
    }
    //endregion





    /*
    * Search Methods
    * */
    //region Search Methods
    public static List<OldCustomer> searchGuests(List<OldCustomer> customers) {
        // A null list gives null, not an empty list; elements must be non-null because isGuest is
        // called on each one.
        if (customers == null) {
            return null;
        }

        // Sized to the source so the list needs no growth; the source is not modified and order is
        // kept.
        List<OldCustomer> guests = new ArrayList<>(customers.size());
        for ( OldCustomer customer : customers ) {
            if ( customer.isGuest() ) {
                guests.add(customer);
            }
        }
        return guests;
    }

    public static List<OldCustomer> searchValidatedCustomers(List<OldCustomer> source) {
        if (source == null) {
            return null;
        }

        List<OldCustomer> customers = new ArrayList<>(source.size());
        for ( OldCustomer customer : source ) {
            // Validated means not a guest, not validating and with a non-empty numeric ID; a
            // non-guest with an empty ID appears in neither this list nor the validating list.
            if ( !customer.isGuest() && !customer.isValidating() && !Strings.isNullOrEmptyString(customer.getNumericID()) ) {
                customers.add(customer);
            }
        }
        return customers;
    }

    public static List<OldCustomer> searchValidatingCustomers(List<OldCustomer> source) {
        if (source == null) {
            return null;
        }

        List<OldCustomer> users = new ArrayList<>(source.size());
        for ( OldCustomer customer : source ) {
            // Same test as searchValidatedCustomers except that the validating flag must be true,
            // so the two results never share a customer.
            if ( !customer.isGuest() && customer.isValidating() && !Strings.isNullOrEmptyString(customer.getNumericID()) ) {
                users.add(customer);
            }
        }
        return users;
    }
    //endregion
}
