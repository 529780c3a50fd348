/*
 * setUp opens a news detail the way a user does. It starts the StandInServer with a fresh request
 * queue, builds the database and marks the drawer as learned so it stays shut. It then waits until
 * the first home page lists 10 items and taps the second one. The first test checks what the
 * detail shows, that the article becomes read once its image has loaded, and that back restores
 * home with the row recolored. The second test checks the intents the two buttons start.
 */
package net.jalravan.infonews.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.jalravan.infonews.R;
import net.jalravan.infonews.TestApp;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.adapter.viewpager.ViewPagerAdapter;
import net.jalravan.infonews.manager.ReadNewsManager;
import net.jalravan.infonews.standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped news item opens its detail; its buttons open and share the article.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * The tapped item's article address, expected in the read cache and in both intents.
     */
    private static final String URL = "http://rss.nytimes.com/s/1-2.html";

    private StandInServer server;
    private InfonewsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startStandIn();
        TestApp.create(RuntimeEnvironment.getApplication());
        TestApp.laterLaunch();
        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // getItem(0) gives the page fragment, whose view may not exist yet, hence the null check
        // in the wait.
        final ListRecyclerNewsFragment page = (ListRecyclerNewsFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
        TestApp.waitFor(new TestApp.Condition() {
            public boolean met() {
                return page.getView() != null && list(page).getAdapter().getItemCount() == 10;
            }
        }, 20000);
        list = list(page);
        // The second item, a plain row with an image: "Mayor changes course (2)". The ripple
        // layout hands its click to its child once the ripple ends.
        ((ViewGroup) list.findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();
        // Lets the click's fragment transaction run, so the detail is in the container before each
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tapShowsDetailMarksReadAndBackReturns() throws Exception {
        assertTrue(screen() instanceof DetailFragment);
        View detail = screen().getView();
        assertEquals("Mayor changes course (2)", text(detail, R.id.fragment_detail_title));
        assertEquals("Invented sample text about the mayor story.", text(detail, R.id.fragment_detail_desc));
        assertFalse(text(detail, R.id.fragment_detail_date).isEmpty());
        final ImageView image = (ImageView) detail.findViewById(R.id.fragment_detail_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Each round advances the paused clock by 50 ms as well as running posted tasks, until the
        // image view has a drawable.
        TestApp.waitFor(new TestApp.Condition() {
            public boolean met() {
                // Picasso's dispatcher waits on the (paused) clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return image.getDrawable() != null;
            }
        }, 20000);
        // The article is recorded as read by the time its image is shown.
        assertTrue(ReadNewsManager.isNewsCached(activity, URL));

        activity.onBackPressed();
        // Runs the back stack pop before home is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof SlidingNewsFragment);
        assertTrue(screen().isVisible());
        TextView title = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lblNewsTitle);
        // A read row's title uses the app_cached_text color.
        assertEquals(ContextCompat.getColor(activity, R.color.app_cached_text), title.getCurrentTextColor());
    }

    @Test
    public void buttonsOpenAndShareTheArticle() {
        screen().getView().findViewById(R.id.fragment_detail_button).performClick();
        // Each getNextStartedActivity call takes the oldest started intent, so the next call
        // yields the share intent.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());

        screen().getView().findViewById(R.id.fragment_detail_fab_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share carries the article address as its text.
        assertEquals(URL, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private android.support.v4.app.Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The news RecyclerView inside a page; the page's view must already exist.
     */
    private static RecyclerView list(ListRecyclerNewsFragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.listview_news);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
