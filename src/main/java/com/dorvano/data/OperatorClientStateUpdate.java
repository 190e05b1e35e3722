/*
 * Carries a client's presence change, mapped from JSON by Jackson: the client's sticky code,
 * whether it is online, when it last connected and a message id.
 */
package com.dorvano.data;

import com.dorvano.utilities.DateConverter;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Date;

public class OperatorClientStateUpdate {
    @JsonGetter("sticky_code")
    public String getClientCode() {
        return _clientCode;
    }

    @JsonSetter("sticky_code")
    public void setClientCode(String value) {
        _clientCode = value;
    }

    @JsonGetter("last_connection")
    public Date getLastConnection() {
        return _lastConnection;
    }

    @JsonSetter("last_connection")
    public void setLastConnection(String value) {
        // The wire value is a string, and DateConverter turns it into the Date that
        // getLastConnection returns.
        _lastConnection = DateConverter.dateFromISO8601String(value);
    }

    @JsonGetter("online")
    public boolean getOnline() {
        return _online;
    }

    /**
     * Jackson can call this private setter because of its explicit annotation, while other classes
     * cannot change the flag.
     */
    @JsonSetter("online")
    private void setOnline(boolean value) { _online = value; }

    @JsonGetter("msgid")
    public String getMsgId() {
        return _msgId;
    }

    @JsonSetter("msgid")
    public void setMsgId(String value) {
        _msgId = value;
    }

    private String _clientCode;
    private Date _lastConnection;
    private boolean _online;
    private String _msgId;
}
