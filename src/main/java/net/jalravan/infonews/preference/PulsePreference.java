/*
 * Keeps a counter in private preferences that addPulseCount raises by one and shouldPulse tests.
 */
package net.jalravan.infonews.preference;

import android.content.Context;

public class PulsePreference {

    public static void addPulseCount(Context context) {
        int count = getPulseCount(context);
        setPulseCount(context, count + 1);

    }

    public static boolean shouldPulse(Context context) {
        int count = getPulseCount(context);
        // True only for even counts below 9, that is 0, 2, 4, 6 and 8; a count of 7 or 10 gives
        // false.
        return count % 2 == 0 && count < 9;
    }

    private static int getPulseCount(Context context) {
        return context.getSharedPreferences("file_pulse", Context.MODE_PRIVATE)
                .getInt("key_pulse_count", 0);
    }

    private static void setPulseCount(Context context, int count) {
        context.getSharedPreferences("file_pulse", Context.MODE_PRIVATE)
                .edit()
                .putInt("key_pulse_count", count)
                .apply();
    }
}
