/*
 * Checks XmlPullFeedParser.parseFromString, which takes the feed as a string plus its encoding
 * name and returns its items in order. One test reads the titles, links, descriptions, dates and
 * images from a small RSS 2.0 feed; the other checks how pubDate values without a zone, with a
 * half-hour zone, with a zone name or with a short numeric zone become instants.
 */
package net.jalravan.infonews.xmlrssparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jalravan.infonews.xmlrssparser.object.NewsRSS;

@RunWith(RobolectricTestRunner.class)
public class XmlPullFeedParserTest {

    private static final String FEED = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
            + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
            + " xmlns:atom=\"http://www.w3.org/2005/Atom\"><channel>\n"
            + "<title>Journal</title><link>http://journal.test/</link>\n"
            + "<item>\n"
            + "  <title><![CDATA[Première nouvelle]]></title>\n"
            + "  <link>http://journal.test/1</link>\n"
            + "  <atom:link href=\"http://journal.test/other\"/>\n"
            + "  <description>Texte &amp; suite</description>\n"
            + "  <pubDate>Tue, 10 Jun 2003 04:00:00 +0000</pubDate>\n"
            + "  <enclosure url=\"http://journal.test/1.jpg\" type=\"image/jpeg\"/>\n"
            + "  <media:content url=\"http://journal.test/1-big.jpg\"/>\n"
            + "</item>\n"
            + "<item><title>Second</title><link>http://journal.test/2</link>"
            + "<description>Deux</description><pubDate>Wed, 11 Jun 2003 05:30:00 +0000</pubDate>"
            + "<media:content url=\"http://journal.test/2.jpg\" medium=\"image\"/></item>\n"
            + "<item><title>Third</title><link>http://journal.test/3</link></item>\n"
            + "</channel></rss>";

    /** The items come out in order with their fields; the first image of an item is kept. */
    @Test
    public void parsesItemsWithTheirFieldsAndImages() throws Exception {
        ArrayList<NewsRSS> items = XmlPullFeedParser.parseFromString(
                new String(FEED.getBytes("ISO-8859-1"), "ISO-8859-1"), "ISO-8859-1");

        assertEquals(3, items.size());

        NewsRSS first = items.get(0);
        assertEquals("Première nouvelle", first.getTitle());
        assertEquals("http://journal.test/1", first.getUrl());
        assertEquals("Texte & suite", first.getDescription());
        // Tue, 10 Jun 2003 04:00:00 +0000 is 1055217600 seconds after the epoch.
        assertEquals(1055217600000L, first.getDatePub().getTimeInMillis());
        // The enclosure comes before media:content, so the first image is kept and 1-big.jpg is
        // not; atom:link does not replace link either.
        assertEquals("http://journal.test/1.jpg", first.getImageUrl());

        NewsRSS second = items.get(1);
        assertEquals("Second", second.getTitle());
        assertEquals("http://journal.test/2", second.getUrl());
        assertEquals("Deux", second.getDescription());
        // One day and 1 h 30 min after the first date: 1055217600000 + 86400000 + 5400000.
        assertEquals(1055309400000L, second.getDatePub().getTimeInMillis());
        assertEquals("http://journal.test/2.jpg", second.getImageUrl());

        NewsRSS third = items.get(2);
        assertNull(third.getImageUrl());
        // The third item has neither an image nor a pubDate, and both come out as null rather than
        // as a default.
        assertNull(third.getDatePub());
    }

    /** Dates ending in seconds, a half-hour zone or a zone name keep their time. */
    @Test
    public void datesEndingOtherThanInZerosKeepTheirTime() throws Exception {
        String items = "";
        for (String date : new String[]{"Mon, 02 Jan 2006 15:04:05", "Mon, 02 Jan 2006 15:04:05 +0530",
                "Mon, 02 Jan 2006 15:04:05 EST", "Mon, 02 Jan 2006 15:04:05 +01"}) {
            items += "<item><title>T</title><pubDate>" + date + "</pubDate></item>";
        }
        ArrayList<NewsRSS> news = XmlPullFeedParser.parseFromString(
                "<rss version=\"2.0\"><channel>" + items + "</channel></rss>", "UTF-8");

        Calendar local = news.get(0).getDatePub();
        // With no zone the time is read as local, so only the time of day is compared: 15 * 3600 +
        // 4 * 60 + 5 = 54245 seconds.
        assertEquals(15 * 3600 + 4 * 60 + 5, local.get(Calendar.HOUR_OF_DAY) * 3600
                + local.get(Calendar.MINUTE) * 60 + local.get(Calendar.SECOND));
        // 15:04:05 at +0530 is 09:34:05 UTC, which is 1136160000 (2 Jan 2006 at midnight UTC) plus
        // 34445, in milliseconds.
        assertEquals(1136194445000L, news.get(1).getDatePub().getTimeInMillis());
        // EST is five hours behind UTC, so the time is 20:04:05 UTC: 1136160000 + 72245.
        assertEquals(1136232245000L, news.get(2).getDatePub().getTimeInMillis());
        // +01 is one hour ahead of UTC, so the time is 14:04:05 UTC: 1136160000 + 50645.
        assertEquals(1136210645000L, news.get(3).getDatePub().getTimeInMillis());
    }
}
