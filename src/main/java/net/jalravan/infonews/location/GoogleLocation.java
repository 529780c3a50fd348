/*
 * Wraps a Play services API client to deliver periodic location fixes to one listener. The
 * constructor builds the client and the request; start connects, onConnected starts updates only
 * when location services are enabled, and startLocationUpdates also requires the location
 * permission. Every fix, whether the last known one read right after registering or one arriving
 * through onLocationChanged, is stored in lastLocation and then pushed through notifyListener.
 * stop disconnects; connection failures and suspensions are ignored, so nothing retries.
 */
package net.jalravan.infonews.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import net.jalravan.infonews.helper.PermissionHelper;
import net.jalravan.infonews.util.LocationUtil;

public class GoogleLocation implements
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Most recent fix, written before each notification so the kept value and the reported one
     * match.
     */
    private Location lastLocation;
    /**
     * May be null, in which case notifyListener drops every update.
     */
    private LocationUpdateListener listener;
    private final Context context;

    public GoogleLocation(Context context, LocationUpdateListener listener) {
        this.listener = listener;
        this.context = context;
        buildApiClient();
    }

    public void start() {
        apiClient.connect();
    }

    /**
     * Disconnects when connected or still connecting, so no onConnected comes after a stop;
     * calling stop before start does nothing.
     */
    public void stop() {
        if (apiClient.isConnected() || apiClient.isConnecting()) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (LocationUtil.isLocationServicesEnabled(context)) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Ignore, not used.
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Ignore, not used.
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        notifyListener();
    }

    /**
     * Locks on this instance; here it is only called from the constructor, before the client is
     * used.
     */
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for a fix about every 5 minutes (300000 ms) and accepts them no more often than
        // every 3 minutes (180000 ms).
        locationRequest.setInterval(300000L);
        locationRequest.setFastestInterval(180000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    private void startLocationUpdates() {
        if (PermissionHelper.hasLocation(context)) {
            // Updates are registered before the last known location is read, so the immediate
            // report may be followed shortly by a callback fix.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,
                    this);

            Location locationFromServices = LocationServices.FusedLocationApi
                    .getLastLocation(apiClient);

            // If available, report the last known location right away.
            if (locationFromServices != null) {
                lastLocation = locationFromServices;
                notifyListener();
            }
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onNewLocation(lastLocation);
        }
    }

    public interface LocationUpdateListener {
        void onNewLocation(Location location);
    }
}
