// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location): the real
// client only talks to the Play services app on a device. How often location updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60 * 60 * 1000L;
    private long fastestInterval = 10 * 60 * 1000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Every priority listens to all the platform's providers here, so it is not recorded.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /**
     * @param millis the wanted time between updates
     */
    public LocationRequest setInterval(long millis) {
        // Negative values are accepted here; the library throws IllegalArgumentException.
        interval = millis;
        return this;
    }

    /**
     * @param millis the shortest time between two updates handed to the listener
     */
    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
