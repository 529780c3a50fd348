// Stand-in for Google Play services' LocationServices (com.google.android.gms.location): the real
// client only talks to the Play services app on a device. Its fused location comes from the
// platform LocationManager here.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
