/*
 * Adapts a base client to a measurement service by giving it the interface descriptor and start
 * action strings, a fixed integer from k, and a way to turn a returned binder into a usable
 * interface.
 */
package measurement;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class ClientService extends ef.f_2 {
    @Override
    public final int k() {
        return 12451000;
    }

    // Uses the in-process interface when available, otherwise wraps the binder in a proxy.
    @Override
    public final IInterface r(IBinder iBinder) {
        // A null binder yields null rather than a proxy, so callers must handle a missing
        // connection.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.measurement.internal.IMeasurementService");
        // A null local result fails this check, so remote binders get the proxy.
        if (queryLocalInterface instanceof MeasurementServiceInterface) {
            return (MeasurementServiceInterface) queryLocalInterface;
        }
        return new MeasurementServiceProxy(iBinder);
    }

    @Override
    public final String x() {
        // Must match the descriptor queried in r.
        return "com.google.android.gms.measurement.internal.IMeasurementService";
    }

    @Override
    public final String y() {
        return "com.google.android.gms.measurement.START";
    }

    public ClientService(Context context, Looper looper, ef.m0_2 supervisor, bf.f_2 apiAvailability, int i, ef.b_2 connectionCallbacks, ef.c_2 connectionFailedListener, String clientName) {
        super(context, looper, supervisor, apiAvailability, i, connectionCallbacks, connectionFailedListener, clientName);
    }
}
