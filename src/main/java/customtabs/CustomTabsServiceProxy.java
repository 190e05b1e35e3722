/*
 * Sends calls across a Binder connection to a remote service that declares the interface token
 * "android.support.customtabs.ICustomTabsService". Each call obtains a request Parcel and a reply
 * Parcel, then writes the token and its arguments in a fixed order. It transacts on the held
 * remote binder with its own code (3, 2, 10 or 12), rethrows any exception the remote side wrote
 * into the reply, and turns the int that follows into a boolean. The remote field must be set
 * before any call, and every call recycles both parcels when it finishes.
 */
package customtabs;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import browser.CallbackBinder;

public final class CustomTabsServiceProxy implements ICustomTabsService {
    /**
     * Each method dereferences this without a check, so a null value fails with
     * NullPointerException on the first call.
     */
    public IBinder remote;

    /**
     * The callback is written as a strong binder, so the remote side receives a live reference it
     * can call back on.
     */
    public boolean newSession(CallbackBinder callback) throws RemoteException {
        Parcel mediaData = Parcel.obtain();
        Parcel mediaReply = Parcel.obtain();
        try {
            mediaData.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
            mediaData.writeStrongBinder(callback);
            IBinder remote = this.remote;
            if (!remote.transact(3, mediaData, mediaReply, 0)) {
                int marker = ServiceStub.marker;
            }
            // Must run before readInt: if the remote side wrote an exception into the reply, this
            // rethrows it instead of a result being returned.
            mediaReply.readException();
            // Any nonzero reply value means true; for example a reply of 1 gives true and 0 gives
            // false.
            return mediaReply.readInt() != 0;
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            mediaReply.recycle();
            mediaData.recycle();
        }
    }

    public boolean warmup() throws RemoteException {
        Parcel mediaData = Parcel.obtain();
        Parcel mediaReply = Parcel.obtain();
        try {
            mediaData.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
            // The only argument after the token is a long, which is always 0 here.
            long flags = 0;
            mediaData.writeLong(flags);
            IBinder remote = this.remote;
            if (!remote.transact(2, mediaData, mediaReply, 0)) {
                int marker = ServiceStub.marker;
            }
            mediaReply.readException();
            return mediaReply.readInt() != 0;
        } finally {
            mediaReply.recycle();
            mediaData.recycle();
        }
    }

    public boolean validateRelationship(CallbackBinder callback, Bundle bundle) throws RemoteException {
        Parcel mediaData = Parcel.obtain();
        Parcel mediaReply = Parcel.obtain();
        try {
            mediaData.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
            mediaData.writeStrongBinder(callback);
            // A leading 1 marks the bundle as present; the bundle is written without a null check,
            // so it must not be null.
            mediaData.writeInt(1);
            bundle.writeToParcel(mediaData, 0);
            IBinder remote = this.remote;
            if (!remote.transact(10, mediaData, mediaReply, 0)) {
                int marker = ServiceStub.marker;
            }
            mediaReply.readException();
            return mediaReply.readInt() != 0;
        } finally {
            mediaReply.recycle();
            mediaData.recycle();
        }
    }

    public boolean mayLaunchUrl(CallbackBinder callback, Uri uri, Bundle bundle) throws RemoteException {
        Parcel mediaData = Parcel.obtain();
        Parcel mediaReply = Parcel.obtain();
        try {
            mediaData.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
            mediaData.writeStrongBinder(callback);
            // The Uri is optional: when present it is written as 1 followed by its own encoding,
            // and when null only 0 is written, so the receiver can tell the two apart.
            if (uri != null) {
                mediaData.writeInt(1);
                uri.writeToParcel(mediaData, 0);
            } else {
                mediaData.writeInt(0);
            }
            mediaData.writeInt(1);
            mediaData.writeInt(1);
            bundle.writeToParcel(mediaData, 0);
            IBinder remote = this.remote;
            if (!remote.transact(12, mediaData, mediaReply, 0)) {
                int marker = ServiceStub.marker;
            }
            mediaReply.readException();
            return mediaReply.readInt() != 0;
        } finally {
            mediaReply.recycle();
            mediaData.recycle();
        }
    }

    /**
     * Returns the wrapped remote binder rather than this object, so the proxy is identified by the
     * connection it forwards to.
     */
    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
