// Stand-in for Google Play services' wearable API (com.google.android.gms.wearable): not served,
// and the real one needs the Play services app and a watch. Here the phone side (the app's
// WearableListenerService) and the watch side (WearActivity) run in one process. A
// written data item, at wear://<node>/<path>.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {

    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
