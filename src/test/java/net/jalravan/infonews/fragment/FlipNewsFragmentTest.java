package net.jalravan.infonews.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jalravan.infonews.R;
import net.jalravan.infonews.TestApp;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.adapter.listview.FlipNewsAdapter;
import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.db.adapter.FeedAdapter;
import net.jalravan.infonews.db.adapter.NewsAdapter;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.standin.StandInServer;
import net.jalravan.infonews.thread.UpdateThread;

import se.emilsjolander.flipview.FlipView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flip screen over the USA's headline feeds served by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlipNewsFragmentTest {

    private StandInServer server;
    private InfonewsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startStandIn();
        TestApp.create(RuntimeEnvironment.getApplication());
        TestApp.laterLaunch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void imageNewsNewestFirstFlipEvery20sRefreshEvery5min() throws Exception {
        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        // Drawer item 5 opens the flip screen, hence the cast.
        FlipNewsFragment flip = (FlipNewsFragment) SettingsScreensTest.open(activity, 5);
        FlipView view = (FlipView) activity.findViewById(R.id.fragment_flip_news);
        waitShown();
        // The first 3 image items, (1) to (3), of each of the three headline feeds, newest first.
        List<News> news = ReflectionHelpers.getField(flip, "newsList");
        // Nine pages: three headline feeds with three image items each.
        assertEquals(9, view.getPageCount());
        for (int i = 0; i < news.size(); i++) {
            assertNotNull(news.get(i).getImage());
            // Matches titles ending in "(1)", "(2)" or "(3)".
            assertTrue(news.get(i).getTitle().matches(".*\\([123]\\)"));
            // Dates must not rise from one item to the next; equal dates pass.
            assertTrue(i == 0 || !news.get(i).getDate().after(news.get(i - 1).getDate()));
        }
        assertEquals(news.get(0).getTitle(), title(view));
        SettingsScreensTest.savePng(activity, "flip");

        // The flip thread's tick shows the next page, and the first again after the last.
        UpdateThread flipper = ReflectionHelpers.getField(flip, "flipThread");
        // 20000 ms is the 20 s flip period.
        assertEquals(20000L, (long) ReflectionHelpers.getField(flipper, "period"));
        tick(flipper);
        assertEquals(news.get(1).getTitle(), title(view));
        // Page 8 is the last of the nine (0 to 8), so the next tick must wrap to page 0.
        view.smoothFlipTo(8);
        tick(flipper);
        assertEquals(0, view.getCurrentPage());

        // The refresh thread's tick and the refresh item both load the feeds again.
        UpdateThread refresher = ReflectionHelpers.getField(flip, "refreshThread");
        // 300000 ms is the 5 min refresh period.
        assertEquals(300000L, (long) ReflectionHelpers.getField(refresher, "period"));
        tick(refresher);
        // A refresh empties the pages at once, and waitShown then waits for the reload before the
        // menu item is tried.
        assertEquals(0, view.getPageCount());
        waitShown();
        // Menu item 1 is the refresh item, and it also clears the pages before reloading.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(0, view.getPageCount());
        waitShown();
        assertEquals(9, view.getPageCount());

        // "See all" goes home, and the threads stop once the screen is left.
        shadowOf(activity).clickMenuItem(2);
        // Runs the fragment change queued by the menu item before the current screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsScreensTest.screen(activity) instanceof SlidingNewsFragment);
        // Both threads' must-run flags have to be cleared once the flip screen is gone.
        assertFalse(flipper.getMustRun().get() || refresher.getMustRun().get());
    }

    @Test
    public void feedAnsweringAnHtmlPageLeavesTheOthers() throws Exception {
        // A Wi-Fi login page (stubs/feeds/portal.standin) instead of the first headline feed
        int feed = new FeedAdapter(RuntimeEnvironment.getApplication()).getFeedsWithCountryAndCategory(4, 1).get(0).getId();
        // The feed's URL is changed in the database before the activity is built, so the first
        // load already reaches the login page.
        DBOpenHelper.getDatabase(RuntimeEnvironment.getApplication(), null).execSQL(
                "UPDATE infonewsfeed SET url = ? WHERE _id = ?", new Object[]{"http://portal.standin/login.html", feed});

        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        SettingsScreensTest.open(activity, 5);
        waitShown();
        // Six pages: the two remaining feeds with three each. The failing feed must not finish the
        // activity.
        assertEquals(6, ((FlipView) activity.findViewById(R.id.fragment_flip_news)).getPageCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineWithoutImageNewsShowsToast() throws Exception {
        // Stored news of a headline feed has no image, and no feed can be reached.
        int feed = new FeedAdapter(RuntimeEnvironment.getApplication()).getFeedsWithCountryAndCategory(4, 1).get(0).getId();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.HOUR, -1);
        new NewsAdapter(RuntimeEnvironment.getApplication()).addNews(
                new News("Stored", date, "Without image", "http://rss.nytimes.com/s/x.html", null, feed));
        // Stopped before the activity is built, so only stored news is available, and none of it
        // has an image.
        server.stop();

        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        SettingsScreensTest.open(activity, 5);
        waitShown();
        assertEquals(0, ((FlipView) activity.findViewById(R.id.fragment_flip_news)).getPageCount());
        assertEquals(activity.getString(R.string.error_flip_no_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recycledPageWithoutImageOrDateDropsThePreviousOnes() throws Exception {
        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        FlipNewsAdapter adapter = new FlipNewsAdapter(activity, new ArrayList<>(Arrays.asList(
                new News("Image", Calendar.getInstance(), "a", "http://rss.nytimes.com/a.html", "http://images.standin/1.png", 1),
                new News("None", (Calendar) null, "b", "http://rss.nytimes.com/b.html", null, 1))));
        View page = adapter.getView(0, null, null);
        final ImageView image = (ImageView) page.findViewById(R.id.line_flip_image);
        TestApp.waitFor(new TestApp.Condition() {
            public boolean met() {
                // the image loader hands its answers over 100 ms later
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                // A drawable alone is not enough: the wait ends only on a bitmap 320 wide, polled
                // for up to 20 s.
                return bitmap(image) != null && bitmap(image).getWidth() == 320;
            }
        }, 20000);
        Bitmap previous = bitmap(image);
        // Rebinds the same page to the item without image or date; neither may be left over from
        // item 0.
        adapter.getView(1, page, null);
        assertNotSame(previous, bitmap(image));
        assertEquals("", ((TextView) page.findViewById(R.id.line_flip_date)).getText().toString());
    }

    private static Bitmap bitmap(ImageView image) {
        // Precondition: the view holds a BitmapDrawable, otherwise the cast fails.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private void waitShown() throws InterruptedException {
        TestApp.waitFor(new TestApp.Condition() {
            public boolean met() {
                // The progress bar turning GONE is taken as the end of a load; the wait gives up
                // after 20 s.
                return activity.findViewById(R.id.fragment_flip_progress_bar_news).getVisibility() == View.GONE;
            }
        }, 20000);
    }

    /** What the thread sends its handler once a period. */
    private static void tick(UpdateThread thread) {
        // The handler is read from the thread's private field, as the periods above are.
        Handler handler = ReflectionHelpers.getField(thread, "handler");
        // handled at once, so that no feed answer can come in before the caller looks
        handler.handleMessage(handler.obtainMessage(UpdateThread.MESSAGE_UPDATE));
    }

    private static String title(FlipView view) {
        return ((TextView) view.findViewById(R.id.line_flip_title)).getText().toString();
    }
}
