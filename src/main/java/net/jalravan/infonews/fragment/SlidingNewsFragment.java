/*
 * Shows news as swipeable tab pages, one per journal or category chosen in settings, and a
 * floating button that toggles an overlay list of those same sources for jumping to a page.
 * Location updates from GoogleLocation start a background weather load. The result is stored in
 * the fragment and the options menu is rebuilt, so the action bar shows a condition icon and a
 * temperature. Creation goes through newInstance, then onActivityCreated wires the views and
 * pages, while onStart and onStop start and stop the location updates.
 */
package net.jalravan.infonews.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.rey.material.widget.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.adapter.listview.ListFeedsAdapter;
import net.jalravan.infonews.adapter.viewpager.ViewPagerAdapter;
import net.jalravan.infonews.db.adapter.FeedAdapter;
import net.jalravan.infonews.db.adapter.NewsAdapter;
import net.jalravan.infonews.http.WeatherHttpClient;
import net.jalravan.infonews.location.GoogleLocation;
import net.jalravan.infonews.manager.JournalManager;
import net.jalravan.infonews.manager.LangManager;
import net.jalravan.infonews.manager.WeatherManager;
import net.jalravan.infonews.model.Category;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.Journal;
import net.jalravan.infonews.model.Weather;
import net.jalravan.infonews.preference.PulsePreference;
import net.jalravan.infonews.util.TrackerUtil;
import net.jalravan.infonews.view.slidingtab.SlidingTabLayout;
import net.jalravan.infonews.xmlrssparser.JSONWeatherParser;

import org.json.JSONException;

public class SlidingNewsFragment extends InfonewsFragment implements ViewPager.OnPageChangeListener, GoogleLocation.LocationUpdateListener {

    /**
     * Set only by newInstance and handed unchanged to every page built in buildPages.
     */
    private int fragmentIndex;
    /**
     * Stays null until a load succeeds; onPrepareOptionsMenu uses null to show the default icon
     * and drop the temperature item.
     */
    private Weather weather;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private ListView feedsList;
    private ListFeedsAdapter feedsAdapter;
    private FloatingActionButton fab;
    /**
     * Written on the main thread by onNewLocation and read later by WeatherLoadTask when its
     * background work runs.
     */
    private Location lastLocation;
    private GoogleLocation locationProvider;
    private NewsAdapter newsAdapter;
    private FeedAdapter feedAdapter;
    /**
     * Kept across onActivityCreated calls, so a non-empty list means the pages were already built
     * for this instance.
     */
    private ArrayList<ListRecyclerNewsFragment> newsPages = new ArrayList<ListRecyclerNewsFragment>();
    private Tracker tracker;

    public SlidingNewsFragment() {
    }

    /**
     * Callers use this factory so fragmentIndex is set before any lifecycle callback reads it.
     */
    public static SlidingNewsFragment newInstance(int fragmentIndex) {
        SlidingNewsFragment instanceFragment = new SlidingNewsFragment();
        instanceFragment.fragmentIndex = fragmentIndex;
        return instanceFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sliding_news;
    }

    @Override
    protected boolean getOptionsMenu() {
        return true;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		// Menu type 1 is the only case onCreateOptionsMenu draws items for.
		setMenuType(1);
		super.onActivityCreated(savedInstanceState);

        tracker = getSuperActivity().getTracker();

        // Only created here; onStart starts it and onStop stops it.
        locationProvider = new GoogleLocation(getContext(), this);

        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) getView().findViewById(R.id.indicator);
        feedsList = (ListView) getView().findViewById(R.id.listViewFeeds);
        tabLayout.setCustomTabView(R.layout.tab_layout, R.id.tabTextView);
        fab = (FloatingActionButton) getView().findViewById(R.id.news_fab);

		// Keeps one page on each side of the current one alive while swiping.
		viewPager.setOffscreenPageLimit(1);

        if (newsPages == null) {
            newsPages = new ArrayList<ListRecyclerNewsFragment>();
        }

        // Pages are built once, so a second onActivityCreated on the same instance reuses the
        // existing page fragments.
        if (newsPages.isEmpty()) {
            buildPages();
        }

        // The child fragment manager makes the pages nested fragments owned by this one.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), newsPages);
		
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(this);

		tabLayout.setViewPager(viewPager, getSuperActivity());

        ArrayList<Object> selectedItemList = new ArrayList<>();
        selectedItemList.addAll(JournalManager.getJournals(getSuperActivity()));
        selectedItemList.addAll(JournalManager.getCategories(getSuperActivity()));

        // The item click handler uses a list position as the page index, so this sorted list must
        // follow the same order as the pages built from getItemListFromSettings.
        ArrayList<Object> sortedItems = JournalManager.getSortedSelectedItemList(getSuperActivity(), selectedItemList);

        feedsAdapter = new ListFeedsAdapter(getSuperActivity(),
                R.layout.line_stream, sortedItems);
        feedsList.setAdapter(feedsAdapter);
        feedsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scrolls with animation to the matching page, then hides the overlay at once with
                // no reveal animation.
                viewPager.setCurrentItem(position, true);
                feedsList.setVisibility(View.GONE);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts as a toggle: a visible list is closed, a gone or invisible one
                // is opened.
                if (feedsList.getVisibility() == View.VISIBLE) {
                    closeFeedsList();
                } else {
                    openFeedsList();
                }
            }
        });

        // Записываем в настройки, что пользователь уже видел боковое меню
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean("navigation_drawer_learned", true)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        locationProvider.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        locationProvider.stop();
    }

	/**
	 * Shows the list with no animation; the null check covers calls made before onActivityCreated
	 * has found the view.
	 */
	public void showFeedsList() {
		if (feedsList != null) {
            feedsList.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Builds one page per item from settings. A journal page gets that journal's home feed if one
	 * exists. A category page gets up to five feeds for the current language. Any other item still
	 * gets a page, with no feeds and an empty name.
	 */
	private void buildPages() {

        newsPages.clear();

		// Must run first because feedAdapter is used in the loop and computePageCount needs
		// newsAdapter.
		initAdapters();

        ArrayList<Object> items = JournalManager.getItemListFromSettings(getSuperActivity());

        for (int i = 0; i < items.size(); i++) {

            // Список каналов для загрузки
            ArrayList<Feed> feeds = new ArrayList<>();
            // Имя страницы
            String pageName = new String();
            // Объект: журнал или категория
            Object item = items.get(i);

            if (item instanceof Journal) {
                Journal journal = (Journal) item;
                // Добавляем в список "Главные новости" для выбранного журнала
                Feed feed = feedAdapter.getHomeFeedWithJournal(journal.getId());
                if (feed != null) {
                    feeds.add(feed);
                }
                // Имя страницы - имя журнала
                pageName = journal.getName();

            } else if (item instanceof Category) {
				Category category = (Category) item;
                ArrayList<Feed> tempFeeds = feedAdapter.getFeedsWithCountryAndCategory(LangManager.getLangCode(getSuperActivity()), category.getId());
                int feedCount = tempFeeds.size();
                // Caps a category page at five feeds; with 8 matching feeds only the first 5 are
                // used, and with 3 all 3 are used.
                int maxFeedCount = 5;
                if (maxFeedCount < feedCount) {
                    feedCount = maxFeedCount;
                }
                if (tempFeeds != null && tempFeeds.size() > 0) {
                    feeds.addAll(tempFeeds.subList(0, feedCount));
                }
                // Имя страницы - имя категории
                pageName = category.getName();
			}
            // Вычисляем количество страниц новостей
            int pageCount = computePageCount(feeds);
            // Создаем фрагмент
            ListRecyclerNewsFragment listRecyclerNewsFragment = ListRecyclerNewsFragment.newInstance(feeds, pageName, pageCount, fragmentIndex);

            // The list order here is the page order the ViewPager shows and the tab strip labels.
            newsPages.add(listRecyclerNewsFragment);
		}
	}

    /**
     * Creates each database adapter only once per fragment instance and reuses it on later builds.
     */
    private void initAdapters() {
        InfonewsActivity activity = getSuperActivity();
        if (newsAdapter == null) {
            newsAdapter = new NewsAdapter(activity);
        }
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(activity);
        }
    }

    /**
     * Asks newsAdapter for the news count across the given feeds, passing the current time, and
     * divides it by nine, the number of items per page.
     */
    private int computePageCount(ArrayList<Feed> feeds) {
        return (int) Math.ceil(newsAdapter.getNewsCount(Calendar.getInstance(), feeds) / 9);
    }

    /**
	 * Отрисовка меню для данного фрагмента
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Если боковое меню не отрыто - отрисовываем текущее меню для текущего фрагмента
		NavigationDrawerFragment navigationDrawerFragment = getSuperActivity().getNavigationDrawer();
	    // Items are added only when the navigation drawer exists and is closed; with the drawer
	    // open, this fragment adds nothing.
	    if ( (navigationDrawerFragment != null) && ( ! navigationDrawerFragment.isDrawerOpen()) ) {
			switch(getMenuType()) {
			case 1:
				// The weather icon has id 4 and order 2, so the temperature item (id 6, order 1)
				// sits before it.
				MenuItem item1 = menu.add(Menu.FIRST, 4, 2, getString(R.string.menu_widget_weather));
                item1.setIcon(R.drawable.ic_meteo_ab).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// Название списка новостей
				getSuperActivity().setTitleForActionBar(getString(R.string.menu_top_title));
				getSuperActivity().restoreActionBar();
				break;
			}
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Если боковое меню не отрыто
        NavigationDrawerFragment navigationDrawerFragment = getSuperActivity().getNavigationDrawer();
	    if ( (navigationDrawerFragment != null) && ( ! navigationDrawerFragment.isDrawerOpen()) ) {

            // With weather loaded, the icon follows the current condition and the temperature item
            // is added or updated. Without it, the icon is reset and any temperature item is
            // removed.
            MenuItem weatherMenuItem = menu.findItem(4);
            
            if (weather != null) {

                if (weatherMenuItem != null) {
                    weatherMenuItem.setIcon(getWeatherIconId());
                }

				updateTemperatureItem(menu);

            } else {
                if (weatherMenuItem != null) {
                    weatherMenuItem.setIcon(R.drawable.ic_meteo_ab);
                }
				// Убираем отображение температуры, если ее не удалось загрузить
				menu.removeItem(6);
            }
		}
	}

    @DrawableRes
    private int getWeatherIconId() {
        return WeatherManager.getWeatherIconId(weather.currentCondition.getIcon());
    }

    /**
     * Updates the existing item with id 6 when present instead of adding a second one, since this
     * runs on every menu invalidation.
     */
    private void updateTemperatureItem(Menu menu) {
        MenuItem weatherMenuItem = menu.findItem(6);
        if (weatherMenuItem != null) {
            weatherMenuItem.setTitle(formatTemperature());
        } else {
            MenuItem item = menu.add(Menu.FIRST, 6, 1, formatTemperature());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    private String formatTemperature() {
		// One decimal place and at least one integer digit: 21.46 becomes "21.5°C", 0.04 becomes
		// "0.0°C", and -3.2 becomes "-3.2°C".
		DecimalFormat df = new DecimalFormat("#0.0");
		return df.format(weather.temperature.getTemp()) + "\u00B0C";
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Both weather items open the weather screen and differ only in the analytics label. Any
        // other id goes to the base class, whose result is returned.
        boolean returnResult = true;
		// Осуществляем переключение между фрагментами
		switch (item.getItemId()) {
			case 4:
				TrackerUtil.sendEventToAnalytics(tracker, "Menu", "Click", "Action Bar Meteo");
				getSuperActivity().toWeather();
				break;
			case 6:
				TrackerUtil.sendEventToAnalytics(tracker, "Menu", "Click", "Action Bar Temperature");
				getSuperActivity().toWeather();
				break;
			default:
                returnResult = super.onOptionsItemSelected(item);
		}

        return returnResult;
	}

	@Override
    protected int getMenuTypePosition() {
        return 5;
    }

	private void openFeedsList() {
        // The circular reveal needs API 21; older devices only switch visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            feedsList.setVisibility(View.VISIBLE);
        } else {
            revealFeedsList();
        }
    }

    private void closeFeedsList() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            feedsList.setVisibility(View.GONE);
        } else {
            hideFeedsListAnimated();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void revealFeedsList() {
        // Visibility is set before start so the growing circle is drawn from the first frame.
        Animator animator = createRevealAnimator(true);
        feedsList.setVisibility(View.VISIBLE);
        animator.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void hideFeedsListAnimated() {
        Animator animator = createRevealAnimator(false);
        // The view is hidden only after the shrinking circle ends, so the animation stays visible.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                feedsList.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Animator createRevealAnimator(boolean visible){

        // get the center for the clipping circle
        int cx = 0, cy = 0;
        if (getView() != null) {
            cx = getView().getWidth() - fab.getWidth()/2;
            cy = getView().getHeight() - fab.getHeight()/2;
        }

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(cx, cy);

        float initRadius = 0;
        // For hiding, the radii are swapped so the circle shrinks from full size to nothing.
        if ( ! visible) {
            initRadius = finalRadius;
            finalRadius = 0;
        }

        // create the animator for this view (expanding when showing, shrinking when hiding)
        return ViewAnimationUtils.createCircularReveal(feedsList, cx, cy, initRadius, finalRadius);
    }

    /**
     * When the preference allows, the button shrinks to half size and grows back. The set's
     * duration is applied to each child, so each step takes 1000 ms after a 500 ms delay. The
     * hardware layer is used only while the animation runs. The pulse count rises on every call,
     * even when no pulse is shown.
     */
    private void pulseFab() {

        if (PulsePreference.shouldPulse(getContext())) {
            fab.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fab.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
            animatorSet.setDuration(1000);
            animatorSet.playSequentially(
                    ObjectAnimator.ofPropertyValuesHolder(fab, PropertyValuesHolder.ofFloat("scaleX", 0.5f), PropertyValuesHolder.ofFloat("scaleY", 0.5f)),
                    ObjectAnimator.ofPropertyValuesHolder(fab, PropertyValuesHolder.ofFloat("scaleX", 1f), PropertyValuesHolder.ofFloat("scaleY", 1f))
            );
            animatorSet.setStartDelay(500);
            animatorSet.start();
        }

        PulsePreference.addPulseCount(getContext());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pulse runs only when the page at index 3 is selected.
        if (position == 3) {
            pulseFab();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onNewLocation(Location location) {
        // The location is stored before the task starts because the task reads it from the
        // fragment; every update starts a new load.
        this.lastLocation = location;
        new WeatherLoadTask(this).execute();
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu run again and show the new icon and
     * temperature.
     */
    private void setWeather(Weather weather) {
        this.weather = weather;
        getSuperActivity().invalidateOptionsMenu();
    }

    /**
     * Static, holding only a weak reference, so a running load does not keep the fragment alive.
     */
    private static class WeatherLoadTask extends AsyncTask<Void, Void, Weather> {

        private WeakReference<SlidingNewsFragment> fragmentRef;

        WeatherLoadTask(SlidingNewsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Weather doInBackground(Void... params) {
            return loadWeather(params);
        }

        /**
         * Returns null if the fragment is no longer added, if no data came back, or if the JSON
         * could not be parsed.
         */
        protected Weather loadWeather(Void... params) {
            Weather loadedWeather = null;
            if (isFragmentAttached()) {
                // Reads the latest stored location when the background work runs, which may be
                // newer than the one that started this task.
                Location location = fragmentRef.get().lastLocation;
                String lat = String.valueOf(location.getLatitude());
                String lon = String.valueOf(location.getLongitude());
                String lang = WeatherManager.getLocaleLang();
                WeatherHttpClient httpClient = new WeatherHttpClient();
                String data = httpClient.getWeatherData("", lang, lat, lon);
                if (data != null) {
                    try {
                        loadedWeather = JSONWeatherParser.getWeather(data);
                    } catch (JSONException ignored) {}
                }
            }
            return loadedWeather;
        }

        @Override
        protected void onPostExecute(Weather result) {
            applyWeather(result);
        }

        protected void applyWeather(Weather result) {
            super.onPostExecute(result);
            // A null result or a detached fragment leaves the previous weather in place.
            if (isFragmentAttached() && result != null) {
                fragmentRef.get().setWeather(result);
            }
        }

        /**
         * True only when the weak reference still holds the fragment and that fragment is added to
         * an activity.
         */
        private boolean isFragmentAttached() {
            boolean attached = false;
            if (fragmentRef != null && fragmentRef.get() != null) {
                attached = fragmentRef.get().isAdded();
            }
            return attached;
        }
    }
}
