package net.jalravan.infonews;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Test helper: a device location the app may read, and a geocoder that knows its address.
 */
public class TestLocation {

    /** Grants the location permission, turns GPS on and makes this the last known location. */
    public static void set(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted, whichever of them the app checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is stamped with the current time rather than left at 0.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Robolectric's geocoder finds no address; this one finds Paris wherever it is asked. */
    @Implements(Geocoder.class)
    public static class ParisGeocoder {
        /**
         * Returning true makes the app take the geocoder path; with this shadow,
         * ShadowGeocoder.setIsPresent has no effect.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored: always one address, which WearActivityTest
            // shows as "Paris, France".
            Address address = new Address(Locale.FRANCE);
            address.setLocality("Paris");
            address.setCountryName("France");
            return Collections.singletonList(address);
        }
    }
}
