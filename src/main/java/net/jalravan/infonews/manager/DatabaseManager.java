/*
 * Keeps the stored database version in the "databaseStorage" preferences file. getDbVersion
 * returns 1 when nothing is stored, and shouldUpdate is true whenever the stored version differs
 * from 11, so once 11 is saved it returns false.
 */
package net.jalravan.infonews.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class DatabaseManager {

    private static String dbVersionKey = "db_version";

    public static void setDbVersion(Context context, int version) {
        SharedPreferences sharedPref = context.getSharedPreferences("databaseStorage", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putInt(dbVersionKey, version);
        editor.commit();
    }

    public static int getDbVersion(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("databaseStorage", Context.MODE_PRIVATE);
        return sharedPref.getInt(dbVersionKey, 1);
    }

    public static boolean shouldUpdate(Context context) {
        return getDbVersion(context) != 11;
    }

}
