// Stand-in for Google Play services' location listener (com.google.android.gms.location): the
// real client only talks to the Play services app on a device. Hears the fused location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
