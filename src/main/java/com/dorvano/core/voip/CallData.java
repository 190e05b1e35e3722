package com.dorvano.core.voip;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import calls.ChatChannelBlock;

/**
 * An incoming call from an expert: the expert and the company the expert calls for. It travels as
 * JSON in the telecom extras (VoIPService) and as a Parcelable in the ringing notifications.
 */
public final class CallData extends ChatChannelBlock {
    public static final Parcelable.Creator<CallData> CREATOR = new Parcelable.Creator<CallData>() {
        @Override
        public CallData createFromParcel(Parcel parcel) {
            return new CallData(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public CallData[] newArray(int size) {
            return new CallData[size];
        }
    };

    public final String companyCode;
    public final String companyName;
    public final String expertEmail;
    public final String expertFirstName;
    public final String expertLastName;

    public CallData(String companyCode, String companyName, String expertEmail, String expertFirstName, String expertLastName) {
        this.companyCode = companyCode;
        this.companyName = companyName;
        this.expertEmail = expertEmail;
        this.expertFirstName = expertFirstName;
        this.expertLastName = expertLastName;
    }

    /**
     * Reads the JSON that VoIPService writes. Returns null for missing or malformed data, or when
     * neither the company nor the expert is named.
     */
    public static CallData parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            CallData data = new CallData(
                    opt(object, "companycode"),
                    opt(object, "companyname"),
                    opt(object, "expertemail"),
                    opt(object, "expertfirstname"),
                    opt(object, "expertlastname"));
            if (data.companyCode == null && data.expertEmail == null) {
                return null;
            }
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String opt(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key, null);
    }

    /**
     * The expert's full name; the email when no name is known.
     */
    public String getDisplayName() {
        String first = expertFirstName == null ? "" : expertFirstName.trim();
        String last = expertLastName == null ? "" : expertLastName.trim();
        String name = (first + " " + last).trim();
        return name.isEmpty() ? expertEmail : name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(companyCode);
        parcel.writeString(companyName);
        parcel.writeString(expertEmail);
        parcel.writeString(expertFirstName);
        parcel.writeString(expertLastName);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "CallData[companyCode = '%s'; expertEmail = '%s']", companyCode, expertEmail);
    }
}
