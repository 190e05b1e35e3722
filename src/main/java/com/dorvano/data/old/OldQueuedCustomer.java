/*
 * Holds a queued customer and converts it to and from a JSON object and the QueuedCustomer model.
 * The JSON constructor and getInfo use the same keys, with the paused date as epoch milliseconds
 * and empty strings left out. The QueuedCustomer conversions reuse the fields for other data:
 * first name holds the customer id, last name the customer name, paused-by-operator the topic,
 * paused-since date the enqueue time and user name the channel name. The mapping is the same in
 * both directions. The list converters apply the single-item converters and drop null results.
 */
package com.dorvano.data.old;

import com.dorvano.data.QueuedCustomer;
import com.dorvano.logs.Logger;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OldQueuedCustomer {
    /*
    * Member Variables Definition
    * */
    private String _firstName = null;
    private String _lastName = null;
    private String _pausedByOperator = null;
    private Date _pausedSinceDate = null;
    /**
     * Starts empty; the JSON constructor keeps that value when the "userName" key is absent, and
     * getDisplayName returns it as the last fallback.
     */
    private String _userName = "";







    /*
    * Constructors
    * */
    //region Constructors
    public OldQueuedCustomer() {
    }

    /**
     * A null info leaves every field at its declared default.
     */
    public OldQueuedCustomer(JSONObject info) {
        if (info != null) {
            // The date is read as epoch milliseconds only when the key exists, matching the
            // getTime value that getInfo writes.
            if (info.has("pausedSinceDate")) {
                long longValue = JSON.getLong(info, "pausedSinceDate");
                _pausedSinceDate = new Date(longValue);
            }
            _firstName = JSON.optString(info, "firstName");
            _lastName = JSON.optString(info, "lastName");
            _pausedByOperator = JSON.optString(info,"pausedByOperator");
            // Unlike the other strings, the user name is read only when the key is present;
            // otherwise it keeps its empty default.
            _userName = info.has("userName") ? JSON.getString(info,"userName") : _userName;
        }
    }
    //endregion







    /*
    * Class Properties Methods
    * */
    //region Class Properties Methods
    public String getDisplayName() {
        // Uses the full name when it has content, else the user name. For an object built from a
        // QueuedCustomer with id "42" and name "Ann", this gives "42 Ann"; with neither set it
        // falls back to the channel name.
        String displayName = getFullName();
        if ( !Strings.isNullOrEmptyString(displayName) ) {
            return displayName;
        }

        return getUserName();
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    /**
     * Trims both parts, treats whitespace-only parts as missing, and adds a space only between two
     * present parts; if both parts are missing it returns null.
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
                buffer.append(" ");
            }
        }

        if (hasLastName) {
            buffer.append(lastName);
        }

        return buffer.toString();
    }

    /**
     * Writes each key only when it is set, skipping null or empty strings and a null date; any
     * JSONException comes from JSONObject.put.
     */
    public JSONObject getInfo() throws JSONException {
        String firstName = getFirstName();
        String lastName = getLastName();
        String operatorName = getPausedByOperator();
        Date pausedDate = getPausedSinceDate();
        String userName = getUserName();

        JSONObject info = new JSONObject();
        {
            if ( !Strings.isNullOrEmptyString(firstName) ) {
                info.put("firstName", firstName);
            }

            if ( !Strings.isNullOrEmptyString(lastName) ) {
                info.put("lastName", lastName);
            }

            if ( !Strings.isNullOrEmptyString(operatorName) ) {
                info.put("pausedByOperator", operatorName);
            }

            if (pausedDate != null ) {
                info.put("pausedSinceDate", pausedDate.getTime());
            }

            if ( !Strings.isNullOrEmptyString(userName) ) {
                info.put("userName", userName);
            }
        }

        return info;
    }

    /**
     * Logs the error and returns null instead of throwing, so callers must check for null.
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

    public Date getPausedSinceDate() {
        return _pausedSinceDate;
    }

    public void setPausedSinceDate(Date pausedSinceDate) {
        _pausedSinceDate = pausedSinceDate;
    }

    public String getPausedByOperator() {
        return _pausedByOperator;
    }

    public void setPausedByOperator(String pausedByOperator) {
        _pausedByOperator = pausedByOperator;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }
    //endregion






    /*
    * Class Methods
    * */
    //region Class Methods
    public static OldQueuedCustomer newOldQueuedCustomerFromQueuedCustomer(QueuedCustomer customer) {
        if (customer == null) {
            return null;
        }

        OldQueuedCustomer oldQueuedCustomer = new OldQueuedCustomer();
        {
            // The fields are reused: customer id goes into first name, customer name into last
            // name, topic into paused-by-operator and channel name into user name;
            // newQueuedCustomerFromOldQueuedCustomer reverses the same mapping.
            oldQueuedCustomer.setFirstName(customer.getCustomerId());
            oldQueuedCustomer.setLastName(customer.getCustomerName());
            oldQueuedCustomer.setPausedByOperator(customer.getTopic());
            oldQueuedCustomer.setPausedSinceDate(customer.getEnqueuedAt());
            oldQueuedCustomer.setUserName(customer.getChannelName());
        }

        return oldQueuedCustomer;
    }

    public static List<OldQueuedCustomer> newOldQueuedCustomersFromQueuedCustomers(List<QueuedCustomer> source) {
        if (source == null) {
            return null;
        }

        // A null source gives null; null elements convert to null and are skipped, so the result
        // keeps source order but can be shorter.
        List<OldQueuedCustomer> customers = new ArrayList<>(source.size());
        for ( QueuedCustomer customer : source ) {
            OldQueuedCustomer oldQueuedCustomer = newOldQueuedCustomerFromQueuedCustomer(customer);
            if (oldQueuedCustomer != null) {
                customers.add(oldQueuedCustomer);
            }
        }

        return customers;
    }

    public static QueuedCustomer newQueuedCustomerFromOldQueuedCustomer(OldQueuedCustomer oldCustomer) {
        if (oldCustomer == null) {
            return null;
        }

        // The user name, which holds the channel name under this mapping, goes to the constructor;
        // the other four fields are set afterwards.
        QueuedCustomer customer = new QueuedCustomer( oldCustomer.getUserName() );
        {
            customer.setCustomerId( oldCustomer.getFirstName() );
            customer.setCustomerName( oldCustomer.getLastName() );
            customer.setEnqueuedAt( oldCustomer.getPausedSinceDate() );
            customer.setTopic( oldCustomer.getPausedByOperator() );
        }

        return customer;
    }

    public static List<QueuedCustomer> newQueuedCustomersFromOldQueuedCustomers(List<OldQueuedCustomer> source) {
        if (source == null) {
            return null;
        }

        // Same pattern as the opposite list converter: a null source gives null, null elements are
        // dropped and order is kept.
        List<QueuedCustomer> customers = new ArrayList<>( source.size() );
        for ( OldQueuedCustomer customer : source ) {
            QueuedCustomer queuedCustomer = newQueuedCustomerFromOldQueuedCustomer(customer);
            if (queuedCustomer != null) {
                customers.add(queuedCustomer);
            }
        }

        return customers;
    }
    //endregion
}
