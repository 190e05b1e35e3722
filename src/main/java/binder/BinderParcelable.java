/*
 * Parcelable whose only parcel content is a binder taken from a BinderStub that wraps this object;
 * onBinderEvent is an empty hook.
 */
package binder;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.material.timepicker.m_2;

public class BinderParcelable implements Parcelable {
    public BinderInterface binder;

    public static final Creator<BinderParcelable> CREATOR = new m_2(2);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Locking on this makes concurrent writes share one stub rather than each creating its
        // own.
        synchronized (this){
            // The binder is created lazily on the first write.
            if(binder == null){
                binder = new BinderStub(this);
            }
            dest.writeStrongBinder(binder.asBinder());
        }
    }

    public void onBinderEvent(int eventId, Bundle data) {
    }
}
