/*
 * Checks SlimDatabaseJob in two ways. The application schedules it once, and asking again adds no
 * second request. Running it keeps at most the newest 200 news per journal. The run test inserts
 * 300 dated news across three feeds of two journals. It builds the job through BaseJobCreator,
 * gives it the context, calls onRunJob by reflection and then counts what is left per feed.
 */
package net.jalravan.infonews.job;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.jalravan.infonews.TestApp;
import net.jalravan.infonews.db.adapter.FeedAdapter;
import net.jalravan.infonews.db.adapter.NewsAdapter;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.News;

@RunWith(RobolectricTestRunner.class)
public class SlimDatabaseJobTest {

    /**
     * The test application, whose onCreate has already run before each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void applicationSchedulesTheJobOnce() {
        // InfonewsApplication.onCreate has run for this test's application
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(SlimDatabaseJob.TAG).size());
        SlimDatabaseJob.scheduleJobIfNeeded(context);
        // Still one request: scheduleJobIfNeeded adds none when the tag already has one.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(SlimDatabaseJob.TAG).size());
    }

    @Test
    public void runningTheJobKeepsTheNewest200NewsOfEachJournal() throws Exception {
        TestApp.create(context);
        NewsAdapter newsAdapter = new NewsAdapter(context);
        List<Feed> journal1 = new FeedAdapter(context).getFeedsForJournal(1);
        List<Feed> journal2 = new FeedAdapter(context).getFeedsForJournal(2);
        Feed a = journal1.get(0), b = journal1.get(1), c = journal2.get(0);
        List<News> news = new ArrayList<>();
        Calendar date = Calendar.getInstance();
        // inserted oldest first: feed a's 150 then feed b's 100 (journal 1), feed c's 50 (journal 2)
        for (int i = 0; i < 300; i++) {
            // Each date is a minute after the last, from n0 at now plus one minute to n299 at now
            // plus 300, so insertion order is age order.
            date.add(Calendar.MINUTE, 1);
            // Journal 1 gets 250 news, 50 over the limit. Feed a's come first, so the oldest 50,
            // n0 to n49, are removed, leaving 100 in a and 100 in b. Journal 2's 50 are under the
            // limit and all stay.
            Feed feed = i < 150 ? a : i < 250 ? b : c;
            news.add(new News("n" + i, (Calendar) date.clone(), "d", "http://x/" + i, null, feed.getId()));
        }
        newsAdapter.addNews(news);

        Job job = new BaseJobCreator().create(SlimDatabaseJob.TAG);
        // setContext and onRunJob are not public, so they are made accessible; null is passed as
        // the params.
        Method setContext = Job.class.getDeclaredMethod("setContext", Context.class);
        setContext.setAccessible(true);
        setContext.invoke(job, context);
        Method run = SlimDatabaseJob.class.getDeclaredMethod("onRunJob", Job.Params.class);
        run.setAccessible(true);
        assertEquals(Job.Result.SUCCESS, run.invoke(job, (Object) null));

        Calendar later = Calendar.getInstance();
        // A day ahead, past the latest inserted date, so every kept news is counted.
        later.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(100, newsAdapter.getNewsCount(later, a.getId()));
        assertEquals(100, newsAdapter.getNewsCount(later, b.getId()));
        assertEquals(50, newsAdapter.getNewsCount(later, c.getId()));
        // n50, the oldest news of feed a that is left, must be at index 9 of what getLastNews
        // returns with argument 9.
        assertEquals("n50", newsAdapter.getLastNews(later, a.getId(), 9).get(9).getTitle());
    }
}
