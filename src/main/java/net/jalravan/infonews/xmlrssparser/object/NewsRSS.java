/*
 * Holds one feed item's title, link, description, image URL and publication date, with plain
 * getters and setters. The date can be set from a Calendar, a Date or text. Text first has a short
 * numeric zone padded. It is then tried against a fixed list of shared static patterns in order,
 * and the first that parses becomes datePub. Text that no pattern accepts leaves the previous date
 * in place and raises no error.
 */
package net.jalravan.infonews.xmlrssparser.object;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NewsRSS {

    private String title;

    /**
     * Null until one of the date setters succeeds.
     */
    private Calendar datePub;

    private String description;

    private String url;

    private String imageUrl;

    /**
     * All instances share these formats, and Locale.US lets English day and month names parse
     * whatever the default locale is. A two-digit year such as "24" is resolved within
     * SimpleDateFormat's century window.
     */
    private static SimpleDateFormat shortYearDateFormat = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss Z", Locale.US);
    private static SimpleDateFormat rfc822DateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    private static SimpleDateFormat rfc822DoubleSpaceDateFormat = new SimpleDateFormat("EEE, dd  MMM yyyy HH:mm:ss Z", Locale.US);
    private static SimpleDateFormat ctimeDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    /**
     * With no zone in the text, the time is read in the JVM's default zone.
     */
    private static SimpleDateFormat dateFormatNoZone = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
    private static SimpleDateFormat commaDateFormat = new SimpleDateFormat("EEE, dd, MMM yyyy H:mm", Locale.US);
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US);
    /**
     * Day comes before month and the time uses dots, as in "05/03/2024 10.15.30".
     */
    private static SimpleDateFormat slashDateFormat = new SimpleDateFormat("dd/MM/yyyy HH.mm.ss", Locale.US);
    private static SimpleDateFormat zoneNameDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Calendar getDatePub() {
        return datePub;
    }

    public void setDatePub(Calendar datePub) {
        this.datePub = datePub;
    }

    /**
     * The Calendar takes the default zone and locale; only the instant comes from the Date.
     */
    public void setDatePub(Date datePub) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(datePub);
        this.datePub = cal;
    }

    /**
     * A null value fails at the first matches call with a NullPointerException.
     */
    public void setDatePub(String value) {
        // A numeric zone cut short gets its minutes: "+01" becomes "+0100". Other endings, such as
        // seconds, a full zone like "+0530" or a zone name, are unchanged.
        while (value.matches(".*[+-]\\d{2,3}")) {
            // Each pass adds one zero, so "-053" becomes "-0530" and the loop stops because four
            // digits now follow the sign.
            value = value + "0";
        }

        ArrayList<SimpleDateFormat> formats = getDateFormats();

        boolean hasNotParsed = true;

        int formatCount = 0;

        // Stops at the first pattern that parses; if all fail, formatCount ends at formats.size()
        // and nothing is stored.
        while (hasNotParsed && formatCount < formats.size()) {
                try {
                    // wrap the parsed datePub value in a calendar, to determine the year, month etc...
                    final Calendar datePubCalendar = Calendar.getInstance();
                    // Only the trimmed text is parsed. The padded zeros are kept.
                    // SimpleDateFormat is not thread-safe and feeds are parsed on several threads.
                    synchronized (NewsRSS.class) { datePubCalendar.setTime(formats.get(formatCount).parse(value.trim())); }
                    // store the calendar
                    this.datePub = datePubCalendar;
                    hasNotParsed = false;
                } catch (ParseException exc) {
                    // A failure only moves on to the next pattern.
                    formatCount++;
                }
        }

    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * A new list is built on each call, but it holds the same shared instances in the same order.
     */
    private ArrayList<SimpleDateFormat> getDateFormats() {
        ArrayList<SimpleDateFormat> formats = new ArrayList<SimpleDateFormat>();

        // possible formats of the <pubDate> text inside RSS feeds,
        // tried in this order

        formats.add(shortYearDateFormat);
        formats.add(rfc822DateFormat);
        formats.add(rfc822DoubleSpaceDateFormat);
        formats.add(ctimeDateFormat);
        formats.add(dateFormatNoZone);
        formats.add(commaDateFormat);
        formats.add(shortDateFormat);
        formats.add(slashDateFormat);
        formats.add(zoneNameDateFormat);

        return formats;
    }

}
