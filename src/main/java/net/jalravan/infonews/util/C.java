package net.jalravan.infonews.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constants shared by the database layer.
 */
public class C {

    /**
     * The text form of dates stored in infonewsnews, the one SQLite's Datetime() reads.
     */
    public static final SimpleDateFormat DB_DATETIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
