package net.jalravan.infonews.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import net.jalravan.infonews.R;
import net.jalravan.infonews.application.InfonewsApplication;
import net.jalravan.infonews.fragment.CategoryFragment;
import net.jalravan.infonews.fragment.CountryFragment;
import net.jalravan.infonews.fragment.DetailFragment;
import net.jalravan.infonews.fragment.FlipNewsFragment;
import net.jalravan.infonews.fragment.JournalFragment;
import net.jalravan.infonews.fragment.NavigationDrawerFragment;
import net.jalravan.infonews.fragment.SlidingNewsFragment;
import net.jalravan.infonews.fragment.WeatherFragment;
import net.jalravan.infonews.manager.NotificationManager;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.service.AlarmNotificationReciever;
import net.jalravan.infonews.volley.VolleySingleton;

/**
 * Main screen: a drawer beside one content frame that holds the current screen.
 */
public class InfonewsActivity extends AppCompatActivity {

    /**
     * Tag under which the tabs screen is added, so toHome can find the one already shown and reuse
     * it.
     */
    private static final String HOME_TAG = "SlidingNewsFragment";

    private NavigationDrawerFragment navigationDrawerFragment;

    /**
     * Action bar title of the current screen, shown by restoreActionBar.
     */
    private CharSequence title;

    /**
     * Set by the fragments; each one builds its options menu from it.
     */
    private int menuType;

    /**
     * setContentView must run first, because the drawer fragment is declared in that layout and
     * can only be found by id afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infonews);

        title = getTitle();

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // After a recreation the fragment manager restores the current screen itself.
        if (savedInstanceState == null) {
            // Position 1 is home, since position 0 is the drawer's header.
            navigationDrawerFragment.setItemChecked(1);
            toHome(false);
        }

        // The daily weather notification's alarm is set once, while notifications are enabled.
        AlarmNotificationReciever alarm = new AlarmNotificationReciever();
        // Checking alarmActive keeps a relaunch from setting the alarm a second time.
        if (NotificationManager.isNotificationEnabled(this) && !alarm.alarmActive(this)) {
            alarm.setAlarm(this);
        }
        // The launching intent goes through the same check as intents that arrive later.
        onNewIntent(getIntent());
    }

    /**
     * Opened from the weather notification: the alarm receiver then skips its next run.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("fromNotification", false)) {
            NotificationManager.setFromNotification(this, true);
        }
    }

    /**
     * Opens the screen of a drawer item; item 0 is the drawer's header.
     */
    public void onNavigationDrawerItemSelected(int position) {
        // Position 0, the header, and any other number open nothing.
        switch (position) {
            case 1:
                toHome(false);
                break;
            case 2:
                showScreen(JournalFragment.newInstance(), null);
                break;
            case 3:
                showScreen(CountryFragment.newInstance(), null);
                break;
            case 4:
                showScreen(CategoryFragment.newInstance(), null);
                break;
            case 5:
                showScreen(FlipNewsFragment.newInstance(), null);
                break;
            case 6:
                toWeather();
                break;
        }
    }

    /**
     * Called by each drawer screen when it attaches, with its section number.
     */
    public void onSectionAttached(int number) {
        // Numbers outside 2 to 7 leave the title as it was.
        switch (number) {
            case 2:
                title = getString(R.string.menu_sources);
                break;
            case 3:
                title = getString(R.string.menu_country);
                break;
            case 4:
                title = getString(R.string.menu_categories);
                break;
            case 5:
                title = getString(R.string.menu_top_title);
                break;
            case 6:
                title = getString(R.string.menu_flip);
                break;
            case 7:
                title = getString(R.string.menu_widget_weather);
                break;
        }
    }

    /**
     * The new title shows at the next restoreActionBar.
     */
    public void setTitleForActionBar(String title) {
        this.title = title;
    }

    /**
     * Without a support action bar nothing is shown, but the title is kept for later.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open the fragments leave the menu alone, so the title is kept too.
        if (!navigationDrawerFragment.isDrawerOpen()) {
            restoreActionBar();
        }
        return super.onCreateOptionsMenu(menu);
    }

    //region Navigation

    /**
     * Shows the news tabs. A new tabs screen is made when asked for, so that changed settings
     * show; otherwise the one already there is kept.
     */
    public void toHome(boolean reload) {
        Fragment home = getSupportFragmentManager().findFragmentByTag(HOME_TAG);
        // Without a reload, an existing tabs screen is reused as the same instance.
        if (reload || home == null) {
            home = SlidingNewsFragment.newInstance(0);
        }
        showScreen(home, HOME_TAG);
    }

    /**
     * Shows one news item over the list; Back returns to the list.
     */
    public void toDetails(String sourceName, List<News> newsList, int position) {
        // position must be a valid index in newsList, or get throws IndexOutOfBoundsException.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.container);
        setTitleForActionBar(sourceName);
        restoreActionBar();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The list is hidden rather than replaced, so its pages and positions are kept.
        if (current != null) {
            transaction.hide(current);
        }
        // Back pops this one entry, and popping reverses the hide, so the list shows again.
        transaction.add(R.id.container, DetailFragment.newInstance(newsList.get(position)))
                .addToBackStack(null)
                .commit();
    }

    public void toWeather() {
        showScreen(WeatherFragment.newInstance(), null);
    }

    /**
     * Opens the article in the browser.
     */
    public void toNews(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Shares the article's URL as text.
     */
    public void toShare(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(intent);
    }

    /**
     * This replaces whatever is in the container. Only home gets a tag; other screens pass null
     * because nothing looks them up. Popping with null and POP_BACK_STACK_INCLUSIVE removes every
     * back stack entry, not just the top one.
     */
    private void showScreen(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An open detail is closed first, so Back never returns to a screen that was left.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commit is not immediate; the new screen appears once the transaction runs on the main
        // thread.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment, tag)
                .commit();
    }

    //endregion

    //region Accessors

    public NavigationDrawerFragment getNavigationDrawer() {
        return navigationDrawerFragment;
    }

    /**
     * The fragments set this before their menu is built; the activity only stores it.
     */
    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public int getMenuType() {
        return menuType;
    }

    public Tracker getTracker() {
        return ((InfonewsApplication) getApplication())
                .getTracker(InfonewsApplication.TrackerName.APP_TRACKER);
    }

    /**
     * Both come from VolleySingleton, so every screen shares the same queue and loader.
     */
    public RequestQueue getRequestQueue() {
        return VolleySingleton.getInstance(this).getRequestQueue();
    }

    public ImageLoader getImageLoader() {
        return VolleySingleton.getInstance(this).getImageLoader();
    }

    //endregion
}
