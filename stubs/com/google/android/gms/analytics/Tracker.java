// Stand-in for the Google Analytics tracker (com.google.android.gms.analytics): the real one only
// talks to the Google Play services app on a device. Sent hits are kept in a list and logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final int configResId;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /**
     * Keeps every hit, which the library tracker does not; getHits exists only here.
     */
    public synchronized void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
        Log.i(TAG, "hit of tracker 0x" + Integer.toHexString(configResId) + ": " + params);
    }

    /**
     * The hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
