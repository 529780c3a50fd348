// Stand-in for Google Play services' fused location API (com.google.android.gms.location): the
// real client only talks to the Play services app on a device. Here locations come from the
// platform LocationManager's gps, network and passive providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String TAG = "FusedLocationApi";

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * The newest last known location among the providers, or null when none has one or the
     * location permission is missing.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = getLocationManager(client);
        Location newest = null;
        for (String provider : getProviders(locationManager)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // A missing permission is logged and skipped; the library method throws
                // SecurityException instead.
                Log.w(TAG, "no location permission for " + provider);
            }
        }
        return newest;
    }

    /**
     * Hands the providers' updates to the listener on the main looper, no more often than the
     * request's fastest interval, while the client stays connected. A new request for the same
     * listener replaces the previous one.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        // Returns nothing, where the library method hands back a PendingResult of the status.
        removeLocationUpdates(client, listener);
        LocationManager locationManager = getLocationManager(client);
        Registration registration = new Registration(client, locationManager, request, listener);
        synchronized (registrations) {
            registrations.put(listener, registration);
        }
        for (String provider : getProviders(locationManager)) {
            try {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f,
                        registration, Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission for " + provider);
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration;
        synchronized (registrations) {
            registration = registrations.remove(listener);
        }
        if (registration != null) {
            registration.locationManager.removeUpdates(registration);
        }
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Those of gps, network and passive that this device has.
     */
    private static List<String> getProviders(LocationManager locationManager) {
        List<String> all = locationManager.getAllProviders();
        List<String> providers = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (all.contains(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    private class Registration implements android.location.LocationListener {

        private final GoogleApiClient client;
        private final LocationManager locationManager;
        private final LocationRequest request;
        private final LocationListener listener;
        private long lastDelivery = -1;

        Registration(GoogleApiClient client, LocationManager locationManager,
                LocationRequest request, LocationListener listener) {
            this.client = client;
            this.locationManager = locationManager;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Updates end with the client's connection.
            if (!client.isConnected()) {
                synchronized (registrations) {
                    if (registrations.get(listener) == this) {
                        registrations.remove(listener);
                    }
                }
                locationManager.removeUpdates(this);
                return;
            }
            // Also drops the passive provider's copy of an update just handed on.
            long now = SystemClock.elapsedRealtime();
            if (lastDelivery >= 0 && now - lastDelivery < request.getFastestInterval()) {
                return;
            }
            lastDelivery = now;
            listener.onLocationChanged(location);
        }
    }
}
