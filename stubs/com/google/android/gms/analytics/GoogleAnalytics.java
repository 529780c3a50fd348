// Stand-in for Google Analytics (com.google.android.gms.analytics): the real client only talks to
// the Google Play services app on a device. Hands out trackers that keep and log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * @param configResId the tracker's xml configuration, kept only to name the tracker's hits
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
