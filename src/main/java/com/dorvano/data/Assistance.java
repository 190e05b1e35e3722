/*
 * Holds a participant's app, device and meeting details and converts them to and from a JSON
 * object. getInfo writes only non-null, non-empty values, turning the color into a hex string. The
 * JSON constructor reads each key back, and meetingRole falls back to "host". Three keys differ
 * from their field names: "osType", "osVersion" and "id".
 */
package com.dorvano.data;

import com.dorvano.utilities.Colors;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class Assistance {

    //Instance variables

    public String appVersion;
    public String deviceModel;
    public Integer drawColor;
    public String firstName;
    public String lastName;
    public String meeting;
    public String meetingRole;
    public String operatingSystemType;
    public String operatingSystemVersion;
    public String uniqueID;
    public String userID;

    //Instance variables

    //Instance methods

    public JSONObject getInfo() throws JSONException {

        // Absent and empty values are both omitted rather than written as empty strings, so a
        // receiver sees no key at all for them.
        JSONObject objInfo = new JSONObject();

        if (!Strings.isNullOrEmptyString(this.appVersion)) {

            objInfo.put("appVersion", this.appVersion);
        }

        if (!Strings.isNullOrEmptyString(this.deviceModel)) {

            objInfo.put("deviceModel", this.deviceModel);
        }

        if (this.drawColor != null) {

            // The integer color is written as the hex string produced by Colors, the format the
            // JSON constructor parses back.
            objInfo.put("drawColor", Colors.getHexStringFromColor(this.drawColor));
        }

        if (!Strings.isNullOrEmptyString(this.firstName)) {

            objInfo.put("firstName", this.firstName);
        }

        if (!Strings.isNullOrEmptyString(this.lastName)) {

            objInfo.put("lastName", this.lastName);
        }

        if (!Strings.isNullOrEmptyString(this.meeting)) {

            objInfo.put("meeting", this.meeting);
        }

        if (!Strings.isNullOrEmptyString(this.meetingRole)) {

            objInfo.put("meetingRole", this.meetingRole);
        }

        if (!Strings.isNullOrEmptyString(this.operatingSystemType)) {

            objInfo.put("osType", this.operatingSystemType);
        }

        if (!Strings.isNullOrEmptyString(this.operatingSystemVersion)) {

            objInfo.put("osVersion", this.operatingSystemVersion);
        }

        if (!Strings.isNullOrEmptyString(this.uniqueID)) {

            objInfo.put("id", this.uniqueID);
        }

        if (!Strings.isNullOrEmptyString(this.userID)) {

            objInfo.put("userID", this.userID);
        }

        return objInfo;
    }

    //Instance methods

    //Constructors

    public Assistance() {


    }

    /**
     * A null object leaves every field null, the same result as the no-argument constructor.
     */
    public Assistance(JSONObject assistance) {

        if (assistance == null) {

            return;
        }

        this.appVersion = JSON.optString(assistance, "appVersion");
        this.deviceModel = JSON.optString(assistance, "deviceModel");
        this.drawColor = Colors.getColorFromHexString(JSON.optString(assistance, "drawColor"));
        this.firstName = JSON.optString(assistance, "firstName");
        this.lastName = JSON.optString(assistance, "lastName");
        this.meeting = JSON.optString(assistance, "meeting");
        // "host" is passed as the fallback. Because getInfo omits an empty meetingRole, writing
        // and re-reading such an object yields "host".
        this.meetingRole = JSON.optString(assistance, "meetingRole", "host");
        this.operatingSystemType = JSON.optString(assistance, "osType");
        this.operatingSystemVersion = JSON.optString(assistance, "osVersion");
        this.uniqueID = JSON.optString(assistance, "id");
        this.userID = JSON.optString(assistance, "userID");
    }

    //Constructors
}
