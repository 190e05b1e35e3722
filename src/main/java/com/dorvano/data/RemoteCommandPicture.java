/*
 * Identifies a picture attachment within an assistance session. It travels between components as a
 * Parcelable, or Jackson builds it from JSON using the assistance_id and attachment_id keys. The
 * parcel constructor must read the two strings in the same order that writeToParcel writes them.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class RemoteCommandPicture implements Parcelable {

    /**
     * Android requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<RemoteCommandPicture> CREATOR = new Creator<RemoteCommandPicture>() {
        @Override
        public RemoteCommandPicture createFromParcel(Parcel in) {
            return new RemoteCommandPicture(in);
        }

        @Override
        public RemoteCommandPicture[] newArray(int size) {
            return new RemoteCommandPicture[size];
        }
    };

    @JsonSetter("assistance_id")
    public void setAssistanceId(String value) {
        mAssistanceId = value;
    }

    @JsonGetter("assistance_id")
    public String getAssistanceId() {
        return mAssistanceId;
    }

    @JsonSetter("attachment_id")
    public void setAttachmentId(String value) {
        mAttachmentId = value;
    }

    @JsonGetter("attachment_id")
    public String getAttachmentId() {
        return mAttachmentId;
    }

    public RemoteCommandPicture(String assistanceId, String attachmentId) {
        mAssistanceId = assistanceId;
        mAttachmentId = attachmentId;
    }

    protected RemoteCommandPicture(Parcel in) {
        mAssistanceId = in.readString();
        mAttachmentId = in.readString();
    }

    /**
     * Jackson needs this no-argument constructor to create the object before it calls the setters.
     */
    public RemoteCommandPicture() { }

    /**
     * Parses with a fresh ObjectMapper and returns a new object, leaving this one unchanged;
     * malformed or unreadable JSON gives null instead of an exception.
     */
    public RemoteCommandPicture fromJson(String json) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(json, RemoteCommandPicture.class);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mAssistanceId);
        parcel.writeString(mAttachmentId);
    }

    private String mAssistanceId;
    private String mAttachmentId;
}
