// Stand-in for Google Play services' Api (com.google.android.gms.common.api): the real client only
// talks to the Play services app on a device. Names one API a GoogleApiClient is built with
// (LocationServices.API, Wearable.API).
package com.google.android.gms.common.api;

public class Api {
}
