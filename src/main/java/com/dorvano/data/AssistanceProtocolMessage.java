/*
 * Abstract base for protocol messages that wraps one JSON object as content. It parcels that
 * content with a helper, and subclasses append their own fields after calling the base
 * writeToParcel. Equality and hashing rest on the content alone, and subclasses build on both.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.utilities.Utilities;

import org.json.JSONObject;

public abstract class AssistanceProtocolMessage extends AppObject implements Parcelable {

    //Instance variables

    private final JSONObject _content;

    //Instance variables

    //Computed properties

    public JSONObject getContent() {

        return _content;
    }

    //Computed properties

    //Parcelable

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Content is always written first. Subclass Parcel constructors call super(parcel) first,
        // so they read it back before their own field.
        Utilities.writeJSONObjectToParcel(dest, getContent());
    }

    //Parcelable

    //Instance methods

    @Override
    public int hashCode() {

        // Hash derives only from content, so subclasses add their own field's hash on top.
        return Utilities.hashCode(getContent());
    }

    @Override
    public boolean equals(Object obj) {

        // Any non-message object, including null, is unequal.
        if (!(obj instanceof  AssistanceProtocolMessage)) {

            return false;
        }

        if (this == obj) {

            return true;
        }

        var message = (AssistanceProtocolMessage)obj;

        return Utilities.areObjectsEqual(getContent(), message.getContent());
    }

    //Instance methods

    //Constructors

    public AssistanceProtocolMessage(JSONObject content) {
        super(false);

        _content = content;
    }

    public AssistanceProtocolMessage(Parcel parcel) {
        super(false);

        // Reads the content with the helper paired with writeJSONObjectToParcel, keeping the two
        // sides symmetric.
        _content = Utilities.readJSONObjectFromParcel(parcel);
    }

    //Constructors
}
