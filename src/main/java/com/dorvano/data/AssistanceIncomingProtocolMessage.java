/*
 * Protocol message that adds a sender to the JSON content kept by AssistanceProtocolMessage.
 * Parceling writes the content through the base class and then the sender, and the Parcel
 * constructor reads them back in that order. equals and hashCode extend the base content
 * comparison with the sender.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jackfelle.jfkit.utilities.Utilities;

import org.json.JSONObject;

public class AssistanceIncomingProtocolMessage extends AssistanceProtocolMessage {

    //Instance variables

    private final String _sender;

    //Instance variables

    //Computed properties

    public String getSender() {

        return _sender;
    }

    //Computed properties

    //Parcelable

    public static final Parcelable.Creator<AssistanceIncomingProtocolMessage> CREATOR = new Parcelable.Creator<AssistanceIncomingProtocolMessage>() {

        @Override
        public AssistanceIncomingProtocolMessage createFromParcel(Parcel source) {

            return new AssistanceIncomingProtocolMessage(source);
        }

        @Override
        public AssistanceIncomingProtocolMessage[] newArray(int size) {

            return new AssistanceIncomingProtocolMessage[size];
        }
    };

    //Parcelable

    //Instance methods

    @Override
    public int hashCode() {

        // Adds the sender's hash to the content hash, so two messages that compare equal produce
        // the same hash.
        return super.hashCode() + Utilities.hashCode(getSender());
    }

    @Override
    public boolean equals(Object obj) {

        // Rejects any object that is not an incoming message or whose content differs, before the
        // sender is considered.
        if (!(obj instanceof AssistanceIncomingProtocolMessage) || !super.equals(obj)) {

            return false;
        }

        if (this == obj) {

            return true;
        }

        var message = (AssistanceIncomingProtocolMessage)obj;

        // Reached only when content already matched, so the sender decides equality.
        return Utilities.areObjectsEqual(getSender(), message.getSender());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeString(getSender());
    }

    //Instance methods

    //Constructors

    public AssistanceIncomingProtocolMessage(String sender, JSONObject content) {
        super(content);

        _sender = sender;
    }

    public AssistanceIncomingProtocolMessage(Parcel parcel) {
        super(parcel);

        // Runs after the base constructor has read the content, preserving the write order. A null
        // sender comes back as "", so a message built with a null sender differs after a round
        // trip.
        _sender = Utilities.replaceIfNull(parcel.readString(), "");
    }

    //Constructors
}
