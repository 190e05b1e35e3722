package com.dorvano.core.location;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Location;

import com.dorvano.data.LocationAddress;
import com.jackfelle.jfkit.data.Error;

import java.util.ArrayList;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    private final List<Object[]> results = new ArrayList<>();

    private android.location.LocationManager system() {
        return RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class);
    }

    @Test
    public void updateWithoutProviderFailsAsNotAuthorized() {
        shadowOf(system()).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        LocationManager manager = new LocationManager(RuntimeEnvironment.getApplication());

        manager.update((succeeded, address, error) -> results.add(new Object[]{succeeded, address, error}));
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        assertFalse((Boolean) results.get(0)[0]);
        assertNull(results.get(0)[1]);
        Error error = (Error) results.get(0)[2];
        assertEquals(LocationManager.ERROR_NOT_AUTHORIZED, error.getCode());
        assertFalse(manager.isUpdating());
    }

    @Test
    public void updateGeocodesTheFix() throws Exception {
        shadowOf(system()).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        LocationManager manager = new LocationManager(RuntimeEnvironment.getApplication());
        Address address = new Address(Locale.US);
        address.setLocality("Springfield");
        address.setCountryCode("US");

        manager.update((succeeded, found, error) -> results.add(new Object[]{succeeded, found, error}));
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isUpdating());
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.8);
        fix.setLongitude(-89.6);
        org.robolectric.shadows.ShadowGeocoder.setIsPresent(true);
        // Robolectric's geocoder answers per instance: give the manager's own one the address.
        Field geocoder = LocationManager.class.getDeclaredField("_geocoder");
        geocoder.setAccessible(true);
        shadowOf((android.location.Geocoder) geocoder.get(manager)).setFromLocation(Collections.singletonList(address));
        // The fix comes from the system service to the listener that the manager registered; the
        // address is looked up off the main thread.
        shadowOf(system()).simulateLocation(fix);
        waitFor(() -> results.isEmpty() ? null : results);

        assertEquals(1, results.size());
        assertTrue((Boolean) results.get(0)[0]);
        LocationAddress located = (LocationAddress) results.get(0)[1];
        assertEquals("Springfield", located.getCity());
        assertFalse(manager.isUpdating());
    }
}
