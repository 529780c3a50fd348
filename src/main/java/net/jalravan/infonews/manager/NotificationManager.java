/*
 * Keeps two independent on/off flags in the private "notificationStorage" preferences file: the
 * notification flag and the fromNotification flag, each with its own setter and getter.
 */
package net.jalravan.infonews.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationManager {

    private static String notificationKey = "notification";
    private static String fromNotificationKey = "fromNotification";

    /**
     * Both setters use commit, so the flag is on disk before the call returns.
     */
    public static void setNotification(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("notificationStorage", Context.MODE_PRIVATE).edit();
        editor.putBoolean(notificationKey, enable);
        editor.commit();
    }

    public static void setFromNotification(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("notificationStorage", Context.MODE_PRIVATE).edit();
        editor.putBoolean(fromNotificationKey, enable);
        editor.commit();
    }

    public static boolean isFromNotificationEnabled(Context context){
        SharedPreferences preferences = context.getSharedPreferences("notificationStorage", Context.MODE_PRIVATE);
        // Reads as false until setFromNotification has stored a value.
        return preferences.getBoolean(fromNotificationKey, false);
    }


     public static boolean isNotificationEnabled(Context context){
        SharedPreferences preferences = context.getSharedPreferences("notificationStorage", Context.MODE_PRIVATE);
        // Unlike fromNotification this defaults to true, so notifications count as enabled until
        // setNotification(context, false) is called.
        return preferences.getBoolean(notificationKey, true);
     }
}
