/*
 * Limits how often interstitial ads appear using one timestamp in the "pref_interstitial"
 * preferences file: shouldShowInterstitial compares it with the current time and setTimestamp
 * records it. With nothing stored the default 0 makes the gap huge, so the first check returns
 * true.
 */
package net.jalravan.infonews.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class InterstitialTimeManager {

    private static long readTimestamp(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("pref_interstitial", Context.MODE_PRIVATE);
        return sharedPref.getLong("interstitial_ad", 0);
    }

    public static boolean shouldShowInterstitial(Context context) {
        long past = readTimestamp(context);
        long current = System.currentTimeMillis();

        // Show at most once every 12 hours.
        if ((current - past) > 43200000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The value is compared against System.currentTimeMillis, so it must be in epoch milliseconds;
     * until it is set, every check returns true.
     */
    public static void setTimestamp(Context context, long timestamp) {
        SharedPreferences sharedPref = context.getSharedPreferences("pref_interstitial", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putLong("interstitial_ad", timestamp);
        editor.apply();
    }
}
