// Stands in for Play services' security provider installer (ProviderInstaller), which no registry
// serves: the platform's own security provider is used as it is.
package security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class SecurityProviderInstaller {
    private SecurityProviderInstaller() {
    }

    public static void install(Context context)
            throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
    }
}
