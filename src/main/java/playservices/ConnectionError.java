package playservices;

import android.app.PendingIntent;
import android.os.Parcelable;

/**
 * Why a connection to a service failed: its status code, a finer code, the intent that lets the
 * user resolve it, and a message.
 */
public final class ConnectionError {
    public static final Parcelable.Creator CREATOR = new android.support.v4.media.a_2(19);

    public final int statusCode;
    public final int subcode;
    public final PendingIntent resolution;
    public final String message;

    public ConnectionError(int statusCode, int subcode, PendingIntent resolution, String message) {
        this.statusCode = statusCode;
        this.subcode = subcode;
        this.resolution = resolution;
        this.message = message;
    }
}
