package net.jalravan.infonews.util;

import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;

import net.jalravan.infonews.R;

public class CalendarUtil {

    /**
     * Time from date to now as text in its largest non-zero unit, e.g. 3 days 5 hours gives the
     * day string with 3; if every unit is zero (or the date is in the future), the "now" string.
     */
    public static String getTimeDifference(Context context, Calendar date) {
        HashMap<String, Long> dates = DateUtil.getDateIntervals(date.getTime(), Calendar.getInstance().getTime());

        if (dates.get("week") > 0)
            return context.getString(R.string.list_news_interval_week, dates.get("week"));
        if (dates.get("day") > 0)
            return context.getString(R.string.list_news_interval_day, dates.get("day"));
        if (dates.get("hour") > 0)
            return context.getString(R.string.list_news_interval_hour, dates.get("hour"));
        if (dates.get("minute") > 0)
            return context.getString(R.string.list_news_interval_minute, dates.get("minute"));
        if (dates.get("second") > 0)
            return context.getString(R.string.list_news_interval_second, dates.get("second"));
        return context.getString(R.string.list_news_interval_now);
    }
}
