package com.dorvano.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;

/**
 * What the server tells when an assistance starts: the session, the call settings and ICE servers,
 * the peer, which media may be used and how the call starts. Customers and experts receive
 * different parts of it (ErrorParser.parseChatConfig, SocketResponseParser.onAssistanceStarted).
 * The parcel carries the part the call screens are started with (android.support.v4.media.a_2,
 * kind 26).
 */
public final class AssistanceStarted implements Parcelable
{
	public static final Parcelable.Creator<AssistanceStarted> CREATOR = new android.support.v4.media.a_2(26);

	// Session
	public String assistanceId = "";
	public String roomId;
	public Integer simId;
	public String sessionCode;
	public String sessionToken;
	public String source;
	public String title;
	public String subtitle;
	public String payload;
	// An assistance is active unless the server says otherwise (the network manager drops inactive ones).
	public boolean active = true;
	public boolean resumed;
	public boolean expertAsCustomer;
	public boolean meeting;
	public boolean host;
	public boolean multiPeer;
	public boolean multimediaAccepted;

	// Parties
	public AccountInfo accountInfo;
	public Peer peer;
	public String displayName;
	public String language;
	public String appVersion;
	public String deviceModel;
	public String osType;
	public String osVersion;

	// Call
	public SessionInfo sessionInfo;
	public SessionInfo callSettings;
	public ArrayList<IceServer> iceServers;
	public Integer drawColor;
	public boolean enabled;
	public boolean restartNegotiation;
	public boolean microphoneOn = true;
	public boolean cameraOn = true;
	public boolean useBackCamera;
	public boolean audioEnabled;
	public boolean videoEnabled;
	public boolean chatEnabled;
	public boolean photoEnabled;
	public boolean recordingEnabled;
	public boolean screenSharingEnabled;
	public boolean torchEnabled;
	public boolean zoomEnabled;
	public Uri webViewUrl;
	public boolean surveyEnabled;
	public String surveyVersion = "";

	public AssistanceStarted()
	{
	}

	/**
	 * The constructor the parcel creator uses before it reads the fields.
	 */
	public AssistanceStarted(int unused)
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order a_2 reads them in.
		Utilities.writeOptionalStringToParcel(dest, this.assistanceId);
		Utilities.writeBooleanToParcel(dest, this.resumed);
		Utilities.writeOptionalTypedObjectToParcel(dest, this.sessionInfo, flags);
		Utilities.writeOptionalTypedObjectToParcel(dest, this.accountInfo, flags);
		Utilities.writeOptionalStringToParcel(dest, this.roomId);
		Utilities.writeBooleanToParcel(dest, this.simId != null);
		if (this.simId != null)
		{
			dest.writeInt(this.simId);
		}
		Utilities.writeBooleanToParcel(dest, this.iceServers != null);
		if (this.iceServers != null)
		{
			dest.writeTypedList(this.iceServers);
		}
		Utilities.writeBooleanToParcel(dest, this.audioEnabled);
		Utilities.writeBooleanToParcel(dest, this.videoEnabled);
		Utilities.writeBooleanToParcel(dest, this.chatEnabled);
		Utilities.writeBooleanToParcel(dest, this.photoEnabled);
		Utilities.writeBooleanToParcel(dest, this.recordingEnabled);
		Utilities.writeBooleanToParcel(dest, this.screenSharingEnabled);
		Utilities.writeBooleanToParcel(dest, this.torchEnabled);
		Utilities.writeBooleanToParcel(dest, this.zoomEnabled);
		Utilities.writeOptionalStringToParcel(dest, this.displayName);
		Utilities.writeOptionalStringToParcel(dest, this.language);
		Utilities.writeOptionalTypedObjectToParcel(dest, this.peer, flags);
		Utilities.writeBooleanToParcel(dest, this.webViewUrl != null);
		if (this.webViewUrl != null)
		{
			dest.writeString(this.webViewUrl.toString());
		}
		Utilities.writeBooleanToParcel(dest, this.surveyEnabled);
		dest.writeString(this.surveyVersion);
	}
}
