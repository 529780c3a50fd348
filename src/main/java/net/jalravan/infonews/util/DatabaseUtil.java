package net.jalravan.infonews.util;

import android.content.Context;

public class DatabaseUtil {

    /**
     * True when the database file of this name already exists in the app's database folder.
     */
    public static boolean doesDatabaseExist(Context context, String dbName) {
        return context.getDatabasePath(dbName).exists();
    }
}
