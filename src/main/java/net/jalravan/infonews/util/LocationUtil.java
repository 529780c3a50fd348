package net.jalravan.infonews.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

    /**
     * True when the GPS or the network location provider is enabled in the device settings.
     */
    public static boolean isLocationServicesEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
