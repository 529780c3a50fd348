/*
 * Formats Unix timestamps given in seconds into short forecast labels: a day/month date, a
 * localized day name and an hour. Each method multiplies by 1000 and reads fields from a Calendar
 * in the device's default time zone, so the same timestamp can give different labels in different
 * zones.
 */
package net.jalravan.infonews.manager;

import android.content.Context;

import java.util.Calendar;

import net.jalravan.infonews.R;

public class DateManager {

    /**
     * Takes seconds and multiplies by 1000 for milliseconds. It returns an unpadded day and a
     * zero-padded month, for example "5/03" for 5 March.
     */
    public static String getForecastDate(long timeInSec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSec * 1000);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String dayStr = String.valueOf(dayOfMonth);
        // Calendar months are 0-based, so one is added before padding; e.g. March is 2 and becomes
        // "03".
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthStr;
        if (month < 10) {
            monthStr = "0" + String.valueOf(month);
        } else {
            monthStr = String.valueOf(month);
        }

        return dayStr + "/" + monthStr;
    }

    /**
     * The days array must list Monday first with at least seven entries: MONDAY maps to index 0
     * and SUNDAY to index 6, and a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static String getDayOfTheWeek(long timeInSec, Context context) {
        String forecastDayName = "";
        String[] dayName = context.getResources().getStringArray(R.array.days);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSec * 1000);
        int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayOfTheWeek) {
        case Calendar.MONDAY:
            forecastDayName = dayName[0];
            break;
        case Calendar.TUESDAY:
            forecastDayName = dayName[1];
            break;
        case Calendar.WEDNESDAY:
            forecastDayName = dayName[2];
            break;
        case Calendar.THURSDAY:
            forecastDayName = dayName[3];
            break;
        case Calendar.FRIDAY:
            forecastDayName = dayName[4];
            break;
        case Calendar.SATURDAY:
            forecastDayName = dayName[5];
            break;
        case Calendar.SUNDAY:
            forecastDayName = dayName[6];
            break;
        default:
            break;
        }

        return forecastDayName;
    }

    /**
     * The hour is not zero-padded and minutes are dropped, e.g. 09:45 gives "9:00" and 18:10 gives
     * "18:00".
     */
    public static String getForecastHour(long timeInSec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSec * 1000);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);

        return hours + ":00";
    }

}
