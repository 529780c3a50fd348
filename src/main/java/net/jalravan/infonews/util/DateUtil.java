package net.jalravan.infonews.util;

import java.util.Date;
import java.util.HashMap;

public class DateUtil {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;

    /**
     * Splits the time from start to end into whole units under the keys "week", "day", "hour",
     * "minute" and "second"; e.g. 8 days 2 hours gives week 1, day 1, hour 2, minute 0, second 0.
     */
    public static HashMap<String, Long> getDateIntervals(Date start, Date end) {
        long diff = end.getTime() - start.getTime();

        HashMap<String, Long> intervals = new HashMap<>();
        intervals.put("week", diff / WEEK);
        intervals.put("day", diff % WEEK / DAY);
        intervals.put("hour", diff % DAY / HOUR);
        intervals.put("minute", diff % HOUR / MINUTE);
        intervals.put("second", diff % MINUTE / SECOND);
        return intervals;
    }
}
