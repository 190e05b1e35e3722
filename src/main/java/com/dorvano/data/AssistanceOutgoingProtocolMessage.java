/*
 * Protocol message that adds a recipient to the JSON content kept by AssistanceProtocolMessage.
 * writeToParcel appends the recipient after the base class writes the content, and the Parcel
 * constructor reads them back in the same sequence. equals and hashCode combine the content with
 * the recipient.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jackfelle.jfkit.utilities.Utilities;

import org.json.JSONObject;

public class AssistanceOutgoingProtocolMessage extends AssistanceProtocolMessage {

    //Instance variables

    private String _recipient;

    //Instance variables

    //Computed properties

    public String getRecipient() {

        return _recipient;
    }

    //Computed properties

    //Parcelable

    public static final Parcelable.Creator<AssistanceOutgoingProtocolMessage> CREATOR = new Parcelable.Creator<AssistanceOutgoingProtocolMessage>() {

        @Override
        public AssistanceOutgoingProtocolMessage createFromParcel(Parcel source) {

            return new AssistanceOutgoingProtocolMessage(source);
        }

        @Override
        public AssistanceOutgoingProtocolMessage[] newArray(int size) {

            return new AssistanceOutgoingProtocolMessage[size];
        }
    };

    //Parcelable

    //Instance methods

    @Override
    public int hashCode() {

        // Sums the content hash with the recipient hash, in line with equals comparing both.
        return super.hashCode() + Utilities.hashCode(getRecipient());
    }

    @Override
    public boolean equals(Object obj) {

        // An object that is not an outgoing message, or whose content differs, is unequal without
        // looking at the recipient.
        if (!(obj instanceof AssistanceOutgoingProtocolMessage) || !super.equals(obj)) {

            return false;
        }

        if (this == obj) {

            return true;
        }

        var message = (AssistanceOutgoingProtocolMessage)obj;

        // Content already matches here, so equality comes down to the recipient.
        return Utilities.areObjectsEqual(getRecipient(), message.getRecipient());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeString(getRecipient());
    }

    //Instance methods

    //Constructors

    public AssistanceOutgoingProtocolMessage(String recipient, JSONObject content) {
        super(content);

        _recipient = recipient;
    }

    public AssistanceOutgoingProtocolMessage(Parcel parcel) {
        super(parcel);

        // Reads after super(parcel) has consumed the content. A null recipient is stored as "", so
        // null and "" recipients become indistinguishable after parceling.
        _recipient = Utilities.replaceIfNull(parcel.readString(), "");
    }

    //Constructors
}
