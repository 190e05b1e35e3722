package location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;

/**
 * The device's position for a call (the peer asks for it). A request hands the newest known
 * location to its completion, or asks the providers for a fresh one; failures come in domain
 * "location": 1 when no position is available, 2 when the permission is missing.
 */
public final class LocationService {
    public static final String ERROR_DOMAIN = "location";
    public static final int ERROR_UNAVAILABLE = 1;
    public static final int ERROR_NOT_AUTHORIZED = 2;

    /**
     * A null completion only asks the providers for a fresh position, so that a later request
     * finds it.
     */
    public void requestLocationUpdate(final Blocks.Completion completion) {
        Context context = AppContext.getContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(completion, ERROR_NOT_AUTHORIZED, "Request not authorized.");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            fail(completion, ERROR_UNAVAILABLE, "Missing location manager.");
            return;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null && completion != null) {
            completion.executeWithResult(newest);
            return;
        }
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!manager.isProviderEnabled(provider)) {
            fail(completion, ERROR_UNAVAILABLE, "No location provider enabled.");
            return;
        }
        manager.getCurrentLocation(provider, null, context.getMainExecutor(), location -> {
            if (completion == null) {
                return;
            }
            if (location != null) {
                completion.executeWithResult(location);
            } else {
                fail(completion, ERROR_UNAVAILABLE, "Location unavailable.");
            }
        });
    }

    private static void fail(Blocks.Completion completion, int code, String message) {
        if (completion != null) {
            completion.executeWithError(new Error(code, ERROR_DOMAIN, message, null), false);
        }
    }
}
