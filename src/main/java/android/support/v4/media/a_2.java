package android.support.v4.media;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.c1_2;
import androidx.fragment.app.t0_2;
import androidx.fragment.app.y0_2;
import androidx.preference.b0_2;
import androidx.preference.c0;
import androidx.preference.d_2;
import androidx.preference.f_2;
import androidx.preference.i_2;
import androidx.preference.m_2;
import androidx.preference.r_2;
import androidx.recyclerview.widget.c2_2;
import androidx.recyclerview.widget.d2_2;
import androidx.recyclerview.widget.o0;

import playservices.ConnectionError;
import playservices.TimedEntry;
import playservices.TaggedRecord;

import holders.ValueHolder;

import com.dorvano.client.layout.fragments.common.WebViewContent;
import com.dorvano.client.layout.fragments.common.PrimaryContentItem;
import com.dorvano.client.layout.fragments.common.SecondaryContentItem;
import com.dorvano.data.IceServer;
import com.dorvano.data.Peer;
import com.dorvano.data.SessionInfo;
import com.dorvano.data.AccountInfo;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.AssistanceMessage;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;

import parcels.ParcelReader;

public final class a_2 implements Parcelable.Creator {

    // Selects which parcelable type this creator builds.
    public final int a;

    public a_2(int typeId) {
        this.a = typeId;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch(a){
            case 0:
                return new MediaBrowserCompat$MediaItem(parcel);
            case 1: {
                Object parcelable = MediaDescription.CREATOR.createFromParcel(parcel);
                MediaDescriptionCompat retObj = null;
                if (parcelable != null) {
                    MediaDescription sourceObj = (MediaDescription) parcelable;
                    String mediaId = b_2.g(sourceObj);
                    CharSequence title = b_2.i(sourceObj);
                    CharSequence subtitle = b_2.h(sourceObj);
                    CharSequence description = b_2.c(sourceObj);
                    Bitmap icon = b_2.e(sourceObj);
                    Uri iconUri = b_2.f(sourceObj);
                    Bundle extras = b_2.d(sourceObj);
                    if (extras != null) {
                        extras = android.support.v4.media.session.b_2.c(extras);
                    }

                    Uri mediaUri = null;
                    if (extras != null) {
                        mediaUri = (Uri) extras.getParcelable("android.support.v4.media.description.MEDIA_URI");
                    }

                    // Strip the keys that only carried the media URI; a bundle that held nothing else was originally null.
                    if (mediaUri != null) {
                        if (!extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") || extras.size() != 2) {
                            extras.remove("android.support.v4.media.description.MEDIA_URI");
                            extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                        } else {
                            extras = null;
                        }
                    }

                    if (mediaUri == null) {
                        mediaUri = c_2.a(sourceObj);
                    }

                    retObj = new MediaDescriptionCompat(mediaId, title, subtitle, description, icon, iconUri, extras, mediaUri);
                    retObj.i = sourceObj;
                }

                return retObj;
            }
            case 2:
                return new MediaMetadataCompat(parcel);
            case 3:
                return new RatingCompat(parcel.readInt(), parcel.readFloat());
            case 4:
                return new androidx.fragment.app.b_2(parcel);
            case 5:
                return new androidx.fragment.app.c_2(parcel);
            case 6: {
                t0_2 orderObj = new t0_2();
                orderObj.a = parcel.readString();
                orderObj.b = parcel.readInt();
                return orderObj;
            }
            case 7: {
                y0_2 sessionObj = new y0_2();
                sessionObj.e = null;
                sessionObj.f = new ArrayList<String>();
                sessionObj.g = new ArrayList<>();
                sessionObj.a = parcel.createStringArrayList();
                sessionObj.b = parcel.createStringArrayList();
                sessionObj.c = parcel.createTypedArray(androidx.fragment.app.b_2.CREATOR);
                sessionObj.d = parcel.readInt();
                sessionObj.e = parcel.readString();
                sessionObj.f = parcel.createStringArrayList();
                sessionObj.g = parcel.createTypedArrayList(androidx.fragment.app.c_2.CREATOR);
                sessionObj.h = parcel.createTypedArrayList(t0_2.CREATOR);
                return sessionObj;
            }
            case 8:
                return new c1_2(parcel);
            case 9:
                return new d_2(parcel);
            case 10:
                return new f_2(parcel);
            case 11:
                return new i_2(parcel);
            case 12:
                return new m_2(parcel);
            case 13:
                return new r_2(parcel);
            case 14:
                return new b0_2(parcel);
            case 15:
                return new c0(parcel);
            case 16: {
                o0 obj = new o0();
                obj.a = parcel.readInt();
                obj.b = parcel.readInt();
                obj.c = parcel.readInt() == 1;
                return obj;
            }
            case 17: {
                c2_2 obj = new c2_2();
                obj.a = parcel.readInt();
                obj.b = parcel.readInt();
                obj.d = parcel.readInt() == 1;
                int count = parcel.readInt();
                if( count > 0 ){
                    parcel.readIntArray(obj.c = new int[count]);
                }
                return obj;
            }
            case 18: {
                d2_2 obj = new d2_2();
                obj.a = parcel.readInt();
                obj.b = parcel.readInt();
                obj.c = parcel.readInt();
                if( obj.c > 0 ) {
                    parcel.readIntArray(obj.d = new int[obj.c]);
                }
                obj.e = parcel.readInt();
                if( obj.e > 0 ) {
                    parcel.readIntArray(obj.f = new int[obj.e]);
                }
                obj.h = parcel.readInt() == 1;
                obj.i = parcel.readInt() == 1;
                obj.j = parcel.readInt() == 1;
                obj.g = parcel.readArrayList(c2_2.class.getClassLoader());
                return obj;
            }
            case 19: {
                int dataEnd = ParcelReader.readObjectHeader(parcel);
                int status = 0;
                int subcode = 0;
                PendingIntent pendingIntent = null;
                String errorMessage = null;

                // Each field header carries its field number in the low 16 bits.
                while (parcel.dataPosition() < dataEnd) {
                    int identifier = parcel.readInt();
                    char fieldId = (char) identifier;
                    switch (fieldId) {
                        case '\u0001':
                            status = ParcelReader.readInt(identifier, parcel);
                            break;
                        case '\u0002':
                            subcode = ParcelReader.readInt(identifier, parcel);
                            break;
                        case '\u0003':
                            pendingIntent = (PendingIntent) ParcelReader.readParcelable(parcel, identifier, PendingIntent.CREATOR);
                            break;
                        case '\u0004':
                            errorMessage = ParcelReader.readString(identifier, parcel);
                            break;
                        default:
                            ParcelReader.skipField(identifier, parcel);
                    }
                }

                ParcelReader.ensureAtEnd(dataEnd, parcel);
                return new ConnectionError(status, subcode, pendingIntent, errorMessage);
            }
            case 20: {
                long time = -1;
                int expiration = 0;

                int simidcode = ParcelReader.readObjectHeader(parcel);
                String validation = null;

                while (parcel.dataPosition() < simidcode) {
                    int identifier = parcel.readInt();
                    switch ((char) identifier) {
                        case '\u0001':
                            validation = ParcelReader.readString(identifier, parcel);
                            break;
                        case '\u0002':
                            expiration = ParcelReader.readInt(identifier, parcel);
                            break;
                        case '\u0003':
                            time = ParcelReader.readLong(identifier, parcel);
                            break;
                        default:
                            ParcelReader.skipField(identifier, parcel);
                    }
                }

                ParcelReader.ensureAtEnd(simidcode, parcel);
                return new TimedEntry(time, expiration, validation);
            }
            case 21: {
                boolean setting = false;
                int count = 0;

                int userIdcode = ParcelReader.readObjectHeader(parcel);
                String assistanceCode = null;
                int simid = 0;

                while (parcel.dataPosition() < userIdcode) {
                    int identifier = parcel.readInt();
                    switch ((char) identifier) {
                        case '\u0001':
                            setting = ParcelReader.readBoolean(identifier, parcel);
                            break;
                        case '\u0002':
                            assistanceCode = ParcelReader.readString(identifier, parcel);
                            break;
                        case '\u0003':
                            simid = ParcelReader.readInt(identifier, parcel);
                            break;
                        case '\u0004':
                            count = ParcelReader.readInt(identifier, parcel);
                            break;
                        default:
                            ParcelReader.skipField(identifier, parcel);
                    }
                }

                ParcelReader.ensureAtEnd(userIdcode, parcel);
                return new TaggedRecord(simid, count, assistanceCode, setting);
            }
            case 22: {
                int pageHeight = ParcelReader.readObjectHeader(parcel);
                String pageWidth = null;
                int s = 0;

                while (parcel.dataPosition() < pageHeight) {
                    int childCount = parcel.readInt();
                    switch ((char) childCount) {
                        case '\u0001':
                            s = ParcelReader.readInt(childCount, parcel);
                            break;
                        case '\u0002':
                            pageWidth = ParcelReader.readString(childCount, parcel);
                            break;
                        default:
                            ParcelReader.skipField(childCount, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(pageHeight, parcel);
                return new Scope(s, pageWidth);
            }
            case 23: {
                int code = 0;
                PendingIntent pendingIntent = null;
                ConnectionError connectionError = null;
                String errorMessage = null;

                int connectionErrorCode = ParcelReader.readObjectHeader(parcel);
                while (parcel.dataPosition() < connectionErrorCode) {
                    int identifier = parcel.readInt();
                    switch ((char) identifier) {
                        case '\u0001':
                            code = ParcelReader.readInt(identifier, parcel);
                            break;
                        case '\u0002':
                            errorMessage = ParcelReader.readString(identifier, parcel);
                            break;
                        case '\u0003':
                            pendingIntent = (PendingIntent) ParcelReader.readParcelable(parcel, identifier, PendingIntent.CREATOR);
                            break;
                        case '\u0004':
                            connectionError = (ConnectionError) ParcelReader.readParcelable(parcel, identifier, ConnectionError.CREATOR);
                            break;
                        default:
                            ParcelReader.skipField(identifier, parcel);
                    }
                }

                ParcelReader.ensureAtEnd(connectionErrorCode, parcel);
                return new Status(code, errorMessage, pendingIntent, connectionError);
            }
            case 24: {
                ValueHolder obj = new ValueHolder();
                obj.code = parcel.readInt();
                obj.value = parcel.readParcelable(ValueHolder.class.getClassLoader());
                return obj;
            }
            case 25:
                switch (parcel.readInt()) {
                    case 1:
                        return new PrimaryContentItem(parcel);
                    case 2:
                        return new SecondaryContentItem(parcel);
                    default:
                        throw new RuntimeException("Unsupported content type.");

                }
            case 26: {
                AssistanceStarted assistanceStarted = new AssistanceStarted(0);
                assistanceStarted.assistanceId = Utilities.readOptionalStringFromParcel(parcel);

                assistanceStarted.resumed = Utilities.readBooleanFromParcel(parcel);
                assistanceStarted.sessionInfo = (SessionInfo) Utilities.readOptionalTypedObjectFromParcel(parcel, SessionInfo.CREATOR);
                assistanceStarted.accountInfo = (AccountInfo) Utilities.readOptionalTypedObjectFromParcel(parcel, AccountInfo.CREATOR);
                assistanceStarted.roomId = Utilities.readOptionalStringFromParcel(parcel);

                boolean hasSimId = Utilities.readBooleanFromParcel(parcel);
                assistanceStarted.simId = hasSimId ? parcel.readInt() : null;

                boolean hasIceServers = Utilities.readBooleanFromParcel(parcel);
                assistanceStarted.iceServers = hasIceServers ? parcel.createTypedArrayList(IceServer.CREATOR) : null;
                assistanceStarted.audioEnabled = Utilities.readBooleanFromParcel(parcel);

                assistanceStarted.videoEnabled = Utilities.readBooleanFromParcel(parcel);

                assistanceStarted.chatEnabled = Utilities.readBooleanFromParcel(parcel);

                assistanceStarted.photoEnabled = Utilities.readBooleanFromParcel(parcel);

                assistanceStarted.recordingEnabled = Utilities.readBooleanFromParcel(parcel);
                assistanceStarted.screenSharingEnabled = Utilities.readBooleanFromParcel(parcel);
                assistanceStarted.torchEnabled = Utilities.readBooleanFromParcel(parcel);
                assistanceStarted.zoomEnabled = Utilities.readBooleanFromParcel(parcel);

                assistanceStarted.displayName = Utilities.readOptionalStringFromParcel(parcel);
                assistanceStarted.language = Utilities.readOptionalStringFromParcel(parcel);
                assistanceStarted.peer = (Peer) Utilities.readOptionalTypedObjectFromParcel(parcel, Peer.CREATOR);

                boolean hasWebViewUrl = Utilities.readBooleanFromParcel(parcel);
                assistanceStarted.webViewUrl = hasWebViewUrl ? Uri.parse(parcel.readString()) : null;
                assistanceStarted.surveyEnabled = Utilities.readBooleanFromParcel(parcel);

                String surveyVersion = parcel.readString();
                assistanceStarted.surveyVersion = surveyVersion == null ? "" : surveyVersion;

                return assistanceStarted;
            }
            case 27: {
                AccountInfo accountInfo = new AccountInfo(0);
                String firstName = parcel.readString();
                accountInfo.firstName = firstName == null ? "" : firstName;
                accountInfo.active = Utilities.readBooleanFromParcel(parcel);
                accountInfo.verified = Utilities.readBooleanFromParcel(parcel);
                String lastName = parcel.readString();
                accountInfo.lastName = lastName == null ? "" : lastName;
                return accountInfo;
            }
            case 28:
                return new AssistanceMessage(parcel);
            default:
                return new AssistanceOutgoingMessage(parcel);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch(a){
            case 0:
                return new MediaBrowserCompat$MediaItem[size];
            case 1:
                return new MediaDescriptionCompat[size];
            case 2:
                return new MediaMetadataCompat[size];
            case 3:
                return new RatingCompat[size];
            case 4:
                return new androidx.fragment.app.b_2[size];
            case 5:
                return new androidx.fragment.app.c_2[size];
            case 6:
                return new t0_2[size];
            case 7:
                return new y0_2[size];
            case 8:
                return new c1_2[size];
            case 9:
                return new d_2[size];
            case 10:
                return new f_2[size];
            case 11:
                return new i_2[size];
            case 12:
                return new m_2[size];
            case 13:
                return new r_2[size];
            case 14:
                return new b0_2[size];
            case 15:
                return new c0[size];
            case 16:
                return new o0[size];
            case 17:
                return new c2_2[size];
            case 18:
                return new d2_2[size];
            case 19:
                return new ConnectionError[size];
            case 20:
                return new TimedEntry[size];
            case 21:
                return new TaggedRecord[size];
            case 22:
                return new Scope[size];
            case 23:
                return new Status[size];
            case 24:
                return new ValueHolder[size];
            case 25:
                return new WebViewContent[size];
            case 26:
                return new AssistanceStarted[size];
            case 27:
                return new AccountInfo[size];
            case 28:
                return new AssistanceMessage[size];
            default:
                return new AssistanceOutgoingMessage[size];

        }
    }
}
