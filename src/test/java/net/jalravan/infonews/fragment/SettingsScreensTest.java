/*
 * Drives the drawer's sources, country and categories screens of InfonewsActivity under
 * Robolectric and checks what each screen saves and what the home tabs then show. Every test
 * starts the StandInServer, marks the launch as a later one and builds the activity. Tests then
 * move between screens with open, which clicks a drawer position and idles the main looper, so the
 * fragment change is done before the container is read. rows reads the sources list through its
 * adapter, tabTitles reads the home pager's titles, and savePng writes the window as a PNG under
 * target.
 */
package net.jalravan.infonews.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.jalravan.infonews.R;
import net.jalravan.infonews.TestApp;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.adapter.listview.ListJournalAdapter;
import net.jalravan.infonews.manager.CategoryManager;
import net.jalravan.infonews.manager.JournalManager;
import net.jalravan.infonews.manager.LangManager;
import net.jalravan.infonews.standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sources, country and categories screens, opened from the drawer (default
 * locale en_US: the USA's journals).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {

    /**
     * Expected rows of the sources list, and tabs of home, for the default locale: three journals,
     * then seven categories. The tests slice it; for example, subList(4, 10) gives the six
     * categories after News.
     */
    static final List<String> USA_TABS = Arrays.asList("The New York Times", "The Washington Post",
            "USA Today", "News", "Sports", "Economy", "Arts", "International", "Politics", "Technology");

    /**
     * Started fresh for each test in setUp and stopped in tearDown, so no test sees another's
     * server.
     */
    private StandInServer server;
    /**
     * Set by each test; the static helpers take the activity as an argument instead of reading
     * this field.
     */
    private InfonewsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startStandIn();
        TestApp.laterLaunch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sourcesDragAndTicksAreSavedAndShowOnHome() throws Exception {
        TestApp.create(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        open(activity, 2);
        DragSortListView list = (DragSortListView) activity.findViewById(R.id.listViewJournal);
        // rows builds every row through the adapter, so all ten rows are compared even if fewer
        // are laid out on screen.
        assertEquals(USA_TABS, rows(list, false));
        savePng(activity, "sources");

        // USA Today unticked, then News dragged to the top as the view reports it: each move of
        // the floating row (a quick one passes two rows), then the drop.
        ((CheckBox) list.getChildAt(2).findViewById(R.id.lineStreamCheck)).performClick();
        // The list's private listeners are read and called directly instead of a touch drag, with
        // the positions the view would report.
        DragSortListView.DragListener drag = ReflectionHelpers.getField(list, "mDragListener");
        DragSortListView.DropListener drop = ReflectionHelpers.getField(list, "mDropListener");
        // drag(from, to) follows the floating row: News at 3 jumps to 1, then to 0. drop(3, 0)
        // then moves the item at 3 to 0, leaving News first and the three journals after it.
        drag.drag(3, 1);
        drag.drag(1, 0);
        drop.drop(3, 0);

        // Leaving the screen saves; home shows the ticked ones in that order.
        open(activity, 1);
        // Home shows only ticked sources, in saved order: News, the two ticked journals, then
        // Sports to Technology from subList(4, 10), nine tabs in all, with USA Today left out.
        List<String> expected = new ArrayList<>(USA_TABS.subList(4, 10));
        expected.addAll(0, Arrays.asList("News", "The New York Times", "The Washington Post"));
        assertEquals(expected, tabTitles(activity));

        open(activity, 2);
        // Reopening the screen gives a new list view, so it is looked up again.
        list = (DragSortListView) activity.findViewById(R.id.listViewJournal);
        // The full list is the home order with USA Today back at index 3, where it stood after
        // News moved up. It is also the only unticked row.
        expected.add(3, "USA Today");
        assertEquals(expected, rows(list, false));
        assertEquals(Arrays.asList("USA Today"), rows(list, true));
    }

    @Test
    public void sourcesColourRowTwoIconAndTakeTicksPastTheCheckedList() throws Exception {
        TestApp.create(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        open(activity, 2);
        DragSortListView list = (DragSortListView) activity.findViewById(R.id.listViewJournal);
        // Lets queued main-looper work run before row 2's icon background is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast needs a ColorDrawable; row 2's colour must be plain black.
        assertEquals(Color.BLACK, ((ColorDrawable) list.getChildAt(2).findViewById(R.id.lineStreamIcon).getBackground()).getColor());

        // A checked list shorter than the rows: the last row shows ticked, and a tap unticks it.
        ArrayList<Boolean> checked = new ArrayList<>(Arrays.asList(true));
        // A separate adapter over the same journals with a one-entry checked list, so position 2
        // lies past the end of that list.
        ListJournalAdapter adapter = new ListJournalAdapter(activity, R.layout.line_stream,
                new ArrayList<Object>(JournalManager.getJournals(activity)), checked);
        // A null convert view makes getView build a fresh row bound from position 2.
        CheckBox box = (CheckBox) adapter.getView(2, null, list).findViewById(R.id.lineStreamCheck);
        assertTrue(box.isChecked());
        box.performClick();
        // The tap grows the checked list to reach position 2. Index 1, never set, is filled with
        // true and index 2 gets false, giving [true, true, false].
        assertEquals(Arrays.asList(true, true, false), checked);
    }

    @Test
    public void countryChoiceSavesItsCodeAndShowsItsTabs() throws Exception {
        TestApp.create(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        open(activity, 3);
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.radioGroupCountry);
        // Fourteen country buttons; index 3 is USA and starts checked, which matches the en_US
        // default.
        assertEquals(14, group.getChildCount());
        assertEquals("USA", ((RadioButton) group.getChildAt(3)).getText());
        assertEquals(group.getChildAt(3).getId(), group.getCheckedRadioButtonId());
        savePng(activity, "country");

        // Choosing index 0 saves language code 1 and goes straight back to home, with drawer item
        // 1 checked.
        group.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LangManager.getLangCode(activity));
        assertTrue(screen(activity) instanceof SlidingNewsFragment);
        assertTrue(((ListView) activity.findViewById(R.id.navigation_drawer)).isItemChecked(1));
        // Home then shows that country's two journals before the same seven categories, News to
        // Technology, from subList(3, 10).
        List<String> expected = new ArrayList<>(USA_TABS.subList(3, 10));
        expected.addAll(0, Arrays.asList("Le Monde", "Le Figaro"));
        assertEquals(expected, tabTitles(activity));
    }

    @Test
    public void categoriesKeepOneTickedAndValidateSendsEvents() throws Exception {
        // First launch through the splash screen, which unticks categories 3 and 4.
        TestApp.reset();
        // reset clears saved state, so the splash intent acts as a first launch. Zero-based, the
        // unticked rows are 2 and 3, hence i != 2 && i != 3 below.
        activity = Robolectric.buildActivity(InfonewsActivity.class, TestApp.launchFromSplash()).setup().get();
        open(activity, 4);
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.fragmentCategoryLayout);
        // Seven category rows, the same categories as the second half of USA_TABS.
        assertEquals(7, rows.getChildCount());
        for (int i = 0; i < 7; i++) {
            assertEquals(i != 2 && i != 3, box(rows, i).isChecked());
        }
        savePng(activity, "categories");

        // Unticking all but Technology is saved; the last one stays ticked.
        for (int i : new int[]{0, 1, 4, 5, 6}) {
            // Rows 2 and 3 are already unticked, so after 0, 1, 4 and 5 only row 6 is left. Its
            // click is refused and it stays ticked.
            box(rows, i).performClick();
        }
        assertTrue(box(rows, 6).isChecked());
        // CategoryManager reads the saved selection, so each click was stored at once, before
        // Validate is pressed.
        assertEquals(1, CategoryManager.getSelectedCategories(activity).size());
        assertEquals("Technology", CategoryManager.getSelectedCategories(activity).get(0).getName());

        activity.findViewById(R.id.fragmentCategoryValidate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two hits: first the count of selected categories under label "Categories Taille" with
        // value "1", then a "Check" hit naming Technology.
        List<Map<String, String>> hits = activity.getTracker().getHits();
        assertEquals(2, hits.size());
        assertEquals("Categories Taille", hits.get(0).get("label"));
        assertEquals("1", hits.get(0).get("value"));
        assertEquals("Check", hits.get(1).get("action"));
        assertEquals("Technology", hits.get(1).get("label"));
        assertTrue(screen(activity) instanceof SlidingNewsFragment);
        assertTrue(((ListView) activity.findViewById(R.id.navigation_drawer)).isItemChecked(1));
    }

    /**
     * The check control of category row i, read from the laid-out child views rather than built
     * through an adapter.
     */
    private static CompoundButton box(ViewGroup rows, int i) {
        return (CompoundButton) rows.getChildAt(i).findViewById(R.id.lineCategoryCheck);
    }

    /** Row titles of the sources list, all of them or only the unticked ones. */
    private static List<String> rows(DragSortListView list, boolean unticked) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view builds each row afresh, so rows off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            // With unticked false every title is kept; with true only rows whose check box is
            // clear are kept.
            if (!unticked || !((CheckBox) row.findViewById(R.id.lineStreamCheck)).isChecked()) {
                titles.add(((TextView) row.findViewById(R.id.lineStreamText)).getText().toString());
            }
        }
        return titles;
    }

    static Fragment open(InfonewsActivity activity, int item) {
        // drawer.getChildAt(item) takes the child at that index, so this relies on the drawer
        // showing from its first position. The positions used are 1 home, 2 sources, 3 country and
        // 4 categories.
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(drawer.getChildAt(item), item, item);
        // Idling commits the fragment change, so screen returns the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return screen(activity);
    }

    static Fragment screen(InfonewsActivity activity) {
        // The fragment now in the container, or null if there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static List<String> tabTitles(InfonewsActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        // Titles come from the pager's adapter, so pages not yet created are counted too.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** Draws the window (native graphics) into target/screen-NAME.png. */
    static void savePng(InfonewsActivity activity, String name) throws Exception {
        // Pending main-looper work runs before the window is sized and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The check marks' animations do not run here; they are shown at their end.
        decor.jumpDrawablesToCurrentState();
        // The bitmap takes the decor's laid-out size; ARGB_8888 keeps the alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The result of mkdirs is ignored; FileOutputStream throws if the folder is still missing.
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png");
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
