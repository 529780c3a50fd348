/*
 * Fills the news table with items from two feeds, adds them twice and checks that counts and
 * newest-first pages see each URL once.
 */
package net.jalravan.infonews.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.jalravan.infonews.TestApp;
import net.jalravan.infonews.db.adapter.NewsAdapter;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.News;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static News news(int feed, int minutesAgo) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MINUTE, -minutesAgo);
        return new News("t" + feed + "-" + minutesAgo, date, "d", "http://x/" + feed + "/" + minutesAgo, null, feed);
    }

    @Test
    public void storesOncePerUrlPagesNewestFirstAndCountsPerFeedList() throws Exception {
        TestApp.create(context);
        NewsAdapter adapter = new NewsAdapter(context);
        List<News> list = new ArrayList<>();
        // Feed 1 gets 15 items aged 10 to 150 minutes; feed 2 gets five aged 15 to 55.
        for (int i = 1; i <= 15; i++) list.add(news(1, i * 10));
        for (int i = 1; i <= 5; i++) list.add(news(2, i * 10 + 5));
        adapter.addNews(list);
        adapter.addNews(list);
        // A feed 3 item, outside the two-feed list, so the total of 20 leaves it out.
        adapter.addNews(news(3, 1));

        ArrayList<Feed> feeds = new ArrayList<>();
        feeds.add(new Feed(1, "u1", 1, 1, 1));
        feeds.add(new Feed(2, "u2", 1, 2, 1));
        Calendar now = Calendar.getInstance();
        assertEquals(15, adapter.getNewsCount(now, 1));
        assertEquals(20, adapter.getNewsCount(now, feeds));

        ArrayList<News> first = adapter.getLastNews(now, feeds, 0);
        ArrayList<News> second = adapter.getLastNews(now, feeds, 1);
        assertEquals(10, first.size());
        assertEquals(10, second.size());
        // Merged by age, the first page runs 10, 15, 20 ... 55 minutes, so feed 2 fills every
        // other slot; the second page is feed 1 from 60 to 150.
        assertEquals("t1-10", first.get(0).getTitle());
        assertEquals("t2-15", first.get(1).getTitle());
        for (int i = 1; i < first.size(); i++) {
            assertEquals(true, first.get(i - 1).getDate().after(first.get(i).getDate()));
        }
        assertEquals(true, first.get(9).getDate().after(second.get(0).getDate()));
        // Page 1 of feed 1 alone holds its items 11 to 15, five of them.
        assertEquals(5, adapter.getLastNews(now, 1, 1).size());
    }
}
