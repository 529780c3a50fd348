/*
 * Two tests of the main activity share one StandInServer for the whole class, while setUp clears
 * the request queue and database singletons before each test. The first test goes through the
 * splash and checks the ten home tabs, and that tab selection and pager position follow each
 * other. The second builds the database directly, opens the activity with no intent and walks the
 * drawer through every screen. The private helpers read the fragment in the container and the text
 * of each tab.
 */
package net.jalravan.infonews.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jalravan.infonews.R;
import net.jalravan.infonews.TestApp;
import net.jalravan.infonews.fragment.CategoryFragment;
import net.jalravan.infonews.fragment.CountryFragment;
import net.jalravan.infonews.fragment.FlipNewsFragment;
import net.jalravan.infonews.fragment.JournalFragment;
import net.jalravan.infonews.fragment.SlidingNewsFragment;
import net.jalravan.infonews.fragment.WeatherFragment;
import net.jalravan.infonews.standin.StandInServer;
import net.jalravan.infonews.volley.VolleySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A first launch reaches the home tabs; the drawer opens each screen with its
 * title (default locale en_US: the USA's journals and feeds).
 */
@RunWith(RobolectricTestRunner.class)
public class InfonewsActivityTest {

    /**
     * Started once in startStandIn and stopped in stopStandIn, so every test in the class goes
     * through the same server.
     */
    private static StandInServer standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = StandInServer.start(0);
        standIn.useAsProxy();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Statics outlive one Robolectric test, so the VolleySingleton instance and DBOpenHelper's
        // instance and database fields are cleared and rebuilt inside this test's application.
        ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
        TestApp.reset();
    }

    @Test
    public void firstLaunchShowsTabsOfSelectedJournalsAndCategories() throws Exception {
        Intent started = TestApp.launchFromSplash();
        // The intent the splash opened must name the main activity; it is reused unchanged to
        // build that activity below.
        assertEquals(InfonewsActivity.class.getName(), started.getComponent().getClassName());

        InfonewsActivity activity = Robolectric.buildActivity(InfonewsActivity.class, started).setup().get();
        assertTrue(screen(activity) instanceof SlidingNewsFragment);
        // The country's journals, then the categories ticked on the sources screen (all at first).
        assertEquals(Arrays.asList("The New York Times", "The Washington Post", "USA Today", "News",
                "Sports", "Economy", "Arts", "International", "Politics", "Technology"), tabTitles(activity));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // One page per tab: 3 journals plus 7 categories gives 10.
        assertEquals(10, pager.getAdapter().getCount());

        // A tap on a tab moves the pager there, and the selected tab follows the pager.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        // Child 3 is the first category tab, News, after the three journal tabs.
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(3).isSelected());
        // Moving the pager directly to 5 (Economy) must also move the selection off tab 3.
        pager.setCurrentItem(5);
        assertTrue(tabs.getChildAt(5).isSelected());
        assertFalse(tabs.getChildAt(3).isSelected());
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        // No splash here: the database comes from TestApp.create, which waits for handler message
        // 1, and the activity is built without an intent.
        TestApp.create(RuntimeEnvironment.getApplication());
        InfonewsActivity activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        assertTrue(screen(activity) instanceof SlidingNewsFragment);
        // Until home has been seen once the drawer opens by itself; it is closed here at once.
        assertTrue(activity.getNavigationDrawer().isDrawerOpen());
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);

        // Item 0 is the drawer's header.
        Class<?>[] screens = {SlidingNewsFragment.class, JournalFragment.class, CountryFragment.class,
                CategoryFragment.class, FlipNewsFragment.class, WeatherFragment.class};
        String[] titles = {"Top news", "Sources", "Country", "Categories", "Flip news", "Weather"};
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Home (item 1) comes last, so it is reopened from another screen before its tag is
        // checked at the end.
        int[] order = {2, 3, 4, 5, 6, 1};
        for (int item : order) {
            // The child index stands for the adapter position only while the drawer's first
            // visible child is item 0.
            drawer.performItemClick(drawer.getChildAt(item), item, item);
            // The fragment swap is posted, so the looper is run before the container is read.
            shadowOf(Looper.getMainLooper()).idle();
            // screens and titles are indexed by item - 1 because item 0 is the header; for
            // example, item 4 expects CategoryFragment and "Categories".
            assertEquals(screens[item - 1], screen(activity).getClass());
            assertEquals(titles[item - 1], activity.getSupportActionBar().getTitle());
            assertTrue(drawer.isItemChecked(item));
        }
        // Home is put under the tag the news pages look it up by.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SlidingNewsFragment"));
    }

    private static Fragment screen(InfonewsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<String> tabTitles(InfonewsActivity activity) {
        // The indicator's first child holds one TextView per tab, in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
