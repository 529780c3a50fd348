// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the real
// client only talks to the Play services app on a device. The outcome of a GoogleApiClient
// connection.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
