/*
 * Sends Google Analytics event hits built from category, action and label, with two overloads that
 * differ only in whether a numeric value is attached.
 */
package net.jalravan.infonews.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackerUtil {

    /**
     * Sends one event hit with no value.
     */
    public static void sendEventToAnalytics(Tracker tracker, String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Sends one event hit carrying a value.
     */
    public static void sendEventToAnalytics(Tracker tracker, String category, String action, String label, long value) {
        // setValue takes a long, so a fractional number must be rounded by the caller before it is
        // passed.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}
