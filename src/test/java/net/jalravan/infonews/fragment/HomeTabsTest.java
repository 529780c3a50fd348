package net.jalravan.infonews.fragment;

import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalravan.infonews.R;
import net.jalravan.infonews.TestApp;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.adapter.viewpager.ViewPagerAdapter;
import net.jalravan.infonews.db.adapter.NewsAdapter;
import net.jalravan.infonews.manager.JournalManager;
import net.jalravan.infonews.manager.ReadNewsManager;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.request.CategoryNewsRequest;
import net.jalravan.infonews.standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tabs (USA under the en_US locale), fed by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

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
    public void tabsFollowSettingsAndFabListJumpsToOne() throws Exception {
        // USA Today (journal 11) hidden; Sports (category 2, USA = 4) moved to the front.
        JournalManager.setJournalSelection(RuntimeEnvironment.getApplication(), 11, false);
        // Category 2 of country 4 goes to position 0; together with the other two settings this
        // gives the tab order asserted below.
        JournalManager.setCategoryPosition(RuntimeEnvironment.getApplication(), 2, 4, 0);
        JournalManager.setJournalPosition(RuntimeEnvironment.getApplication(), 9, 4);
        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        ListView feeds = (ListView) activity.findViewById(R.id.listViewFeeds);
        List<String> tabs = new ArrayList<>();
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
            listed.add(((TextView) feeds.getAdapter().getView(i, null, feeds)).getText().toString());
        }
        // Nine tabs: the ten USA tabs less the hidden USA Today.
        assertEquals(Arrays.asList("Sports", "The Washington Post", "News", "The New York Times", "Economy",
                "Arts", "International", "Politics", "Technology"), tabs);
        // The FAB's list must show the same titles in the same order, since a row's position is
        // used as the tab index.
        assertEquals(tabs, listed);

        activity.findViewById(R.id.news_fab).performClick();
        assertEquals(View.VISIBLE, feeds.getVisibility());
        // Row 5 is clicked; the pager must land on tab 5 and the list must close.
        feeds.performItemClick(null, 5, 5);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(View.GONE, feeds.getVisibility());
    }

    @Test
    public void oneFeedTabShowsOneStoredPageAndCategoryTabThreePerFeed() throws Exception {
        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        ListRecyclerNewsFragment journal = page(0);
        // 12 news are stored for this tab, but the first page shows 10.
        waitForItems(journal, 10);
        assertEquals(12, stored(journal));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(4);
        ListRecyclerNewsFragment sports = page(4);
        // Nine items: three from each of the three Sports feeds, newest first.
        waitForItems(sports, 9);
        List<News> shown = ReflectionHelpers.getField(sports, "newsList");
        Map<Integer, Integer> perFeed = new HashMap<>();
        for (int i = 0; i < shown.size(); i++) {
            Integer count = perFeed.get(shown.get(i).getFeedId());
            perFeed.put(shown.get(i).getFeedId(), count == null ? 1 : count + 1);
            if (i > 0) assertTrue(!shown.get(i).getDate().after(shown.get(i - 1).getDate()));
        }
        assertEquals(3, perFeed.size());
        assertEquals(9, stored(sports));

        // Unreachable feeds: the tab shows the 3 newest stored news of each.
        server.stop();
        refresh(sports);
        // With the server gone, the same 9 must come from the store.
        waitForItems(sports, 9);
    }

    @Test
    public void scrollPagesStoredNewsRefreshStartsOverOfflineShowsStored() throws Exception {
        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        waitForItems(page(0), 10);
        // A new home counts the stored news: 12 for the first tab make one more page.
        activity.toHome(true);
        // Runs the queued fragment change before page 0 is looked up again.
        shadowOf(Looper.getMainLooper()).idle();
        ListRecyclerNewsFragment journal = page(0);
        waitForItems(journal, 10);
        RecyclerView list = list(journal);
        // Scrolling far past the end asks for the next page.
        list.scrollBy(0, 100000);
        waitForItems(journal, 12);
        List<News> shown = ReflectionHelpers.getField(journal, "newsList");
        assertEquals("School board wins support (12)", shown.get(11).getTitle());
        Set<String> titles = new HashSet<>();
        for (News news : shown) titles.add(news.getTitle());
        // All 12 titles differ, so the second page repeats none of the first.
        assertEquals(12, titles.size());
        // No page remains: scrolling on asks for none.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        assertEquals(1, (int) ReflectionHelpers.getField(journal, "currentPage"));

        // A refresh starts over from the first page of 10, and scrolling again gets the 12.
        refresh(journal);
        waitForItems(journal, 10);
        list.scrollBy(0, 100000);
        waitForItems(journal, 12);

        server.stop();
        refresh(journal);
        waitForItems(journal, 10);
        // shown was read before these refreshes, so this holds only while the fragment refills
        // that same list object.
        assertEquals("City council announces plan (1)", shown.get(0).getTitle());
    }

    @Test
    public void recycledRowTakesTheReadStateOfEachItem() throws Exception {
        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        ListRecyclerNewsFragment journal = page(0);
        waitForItems(journal, 10);
        RecyclerView list = list(journal);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<News> shown = ReflectionHelpers.getField(journal, "newsList");
        ReadNewsManager.addToCache(activity, shown.get(2).getUrl());
        // One holder bound to item 2 and then to item 3 stands for a recycled row; the second bind
        // must restore the unread colours.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(2));
        adapter.bindViewHolder(holder, 2);
        assertEquals(color(R.color.app_cached_text), textColor(holder, R.id.lblNewsTitle));
        assertEquals(color(R.color.app_cached_text), textColor(holder, R.id.lblNewsDescription));
        assertEquals(color(R.color.app_cached_date_text), textColor(holder, R.id.lblNewsDate));

        adapter.bindViewHolder(holder, 3);
        assertEquals(color(R.color.app_text), textColor(holder, R.id.lblNewsTitle));
        assertEquals(color(R.color.app_text), textColor(holder, R.id.lblNewsDescription));
        assertEquals(color(R.color.app_date_text), textColor(holder, R.id.lblNewsDate));
    }

    @Test
    public void categoryWithNoFeedsIsReportedAtOnce() throws Exception {
        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        final List<List<News>> updates = new ArrayList<>();
        new CategoryNewsRequest(activity, new ArrayList<Feed>(), new CategoryNewsRequest.CategoryNewsListener() {
            @Override
            public void onUpdate(List<News> newsList) {
                updates.add(newsList);
            }
        }).start();
        // No waiting: with no feeds, start() must call onUpdate once, with an empty list, before
        // it returns.
        assertEquals(1, updates.size());
        assertTrue(updates.get(0).isEmpty());
    }

    private static int textColor(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getCurrentTextColor();
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    private ListRecyclerNewsFragment page(int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        return (ListRecyclerNewsFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** Pulls to refresh: the swipe layout calls its listener. */
    private static void refresh(ListRecyclerNewsFragment page) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.fragment_recycler_swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private static RecyclerView list(ListRecyclerNewsFragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.listview_news);
    }

    private static int stored(ListRecyclerNewsFragment page) {
        ArrayList<Feed> feeds = page.getArguments().getParcelableArrayList("feedlist");
        // Counts the stored news of the page's feeds as of now.
        return new NewsAdapter(page.getContext()).getNewsCount(Calendar.getInstance(), feeds);
    }

    private static void waitForItems(final ListRecyclerNewsFragment page, final int count) throws Exception {
        TestApp.waitFor(new TestApp.Condition() {
            public boolean met() {
                // getView() is null until the fragment's view exists, so it is checked before the
                // list is looked up.
                return page.getView() != null && list(page).getAdapter().getItemCount() == count;
            }
        }, 20000);
    }
}
