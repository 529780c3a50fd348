/*
 * Checks the weather in InfonewsActivity's action bar and on the weather screen. Requests go
 * through the StandInServer as the HTTP proxy, with the device placed at 48.86, 2.35 by
 * TestLocation. The server is started once for the class. Before each test, setUp points the proxy
 * at it, drops the shared Volley instance, creates the app as a later launch and sets the
 * location. Tests wait on loads with TestApp.waitFor polling a condition. They read the menu
 * through optionsMenu, which rebuilds it the way the activity does, and the screen through
 * waitForWeather. Some tests turn off location providers, refuse every connection, or switch to an
 * inline executor to cover failures and overlapping refreshes.
 */
package net.jalravan.infonews.fragment;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.jalravan.infonews.R;
import net.jalravan.infonews.TestApp;
import net.jalravan.infonews.TestLocation;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.standin.StandInServer;
import net.jalravan.infonews.volley.VolleySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The action-bar weather and the weather screen, answered by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherTest {

    /**
     * Shared by every test in the class; started in startStandIn and stopped in stopStandIn.
     */
    private static StandInServer standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = StandInServer.start(0);
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Done before every test rather than once, since
        // failedWeatherRequestLeavesPlainIconAndEmptyScreen rewrites the http.proxyPort system
        // property.
        standIn.useAsProxy();
        // Nulls VolleySingleton's static instance field, so nothing built for an earlier test's
        // application is reused.
        ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        TestApp.create(app);
        // A later launch: the drawer is not opened to teach it.
        TestApp.laterLaunch();
        // The location the weather requests read; the notification tests use the same values.
        TestLocation.set(48.86, 2.35);
    }

    @Test
    public void actionBarShowsWeatherAndOpensWeatherScreen() throws Exception {
        final InfonewsActivity activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        // Item 6 appears only once the weather has loaded, so its presence is the wait condition.
        // optionsMenu rebuilds the menu on each poll.
        TestApp.waitFor(new TestApp.Condition() {
            public boolean met() {
                return optionsMenu(activity).findItem(6) != null;
            }
        }, 20000);
        Menu menu = optionsMenu(activity);
        // Item 6 carries the current temperature; item 4 carries the icon for the current sky,
        // here cloud.
        assertEquals("15.0\u00B0C", menu.findItem(6).getTitle());
        assertEquals(R.drawable.w_cloud, shadowOf(menu.findItem(4).getIcon()).getCreatedFromResId());

        // Clicking the temperature item opens the weather screen.
        shadowOf(activity).clickMenuItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WeatherFragment);
    }


    @Test
    @Config(shadows = TestLocation.ParisGeocoder.class)
    public void weatherScreenShowsCurrentDailyAndHourly() throws Exception {
        // The ParisGeocoder shadow answers the address lookup with "Paris, France". The controller
        // is kept for the configuration change below.
        ActivityController<InfonewsActivity> controller = Robolectric.buildActivity(InfonewsActivity.class).setup();
        InfonewsActivity activity = controller.get();
        // toWeather opens the weather screen directly, without going through the menu.
        activity.toWeather();
        final View screen = waitForWeather(activity);
        assertEquals("Paris, France", text(screen, R.id.weather_current_address));
        assertEquals("15.0\u00B0C", text(screen, R.id.weather_current_temp));
        assertEquals("scattered clouds", text(screen, R.id.weather_current_desc));
        assertEquals("1018.0 hPa", text(screen, R.id.weather_current_pressure));
        assertEquals("62 %", text(screen, R.id.weather_current_humidity));
        assertEquals("3.0 m/s", text(screen, R.id.weather_current_wind));
        assertNotNull(((ImageView) screen.findViewById(R.id.fragment_weather_background)).getDrawable());
        ViewGroup days = (ViewGroup) screen.findViewById(R.id.fragment_weather_forecast_layout);
        ViewGroup hours = (ViewGroup) screen.findViewById(R.id.fragment_weather_forecast_hour_layout);
        // Fifteen day rows and six hour rows; day row 1 is tomorrow.
        assertEquals(15, days.getChildCount());
        assertEquals(6, hours.getChildCount());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The day name is formatted in Locale.US but the date in the default locale, which is
        // en_US in these tests.
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(tomorrow.getTime()), text(days.getChildAt(1), R.id.item_forecast_day));
        assertEquals(new SimpleDateFormat("d/MM").format(tomorrow.getTime()), text(days.getChildAt(1), R.id.item_forecast_date));
        // Tomorrow's max, then min: 18.0 and 11.0.
        assertEquals("18.0/11.0\u00B0C", text(days.getChildAt(1), R.id.item_forecast_temp));
        assertEquals("scattered clouds", text(days.getChildAt(1), R.id.item_forecast_desc));
        assertEquals("15.0\u00B0C", text(hours.getChildAt(0), R.id.item_forecast_hour_temp));
        // This helper makes no folders, so target must already exist.
        savePng(activity, "target/weather-screen.png");

        // The refresh item reloads the rows instead of adding to them; "see all" goes home.
        shadowOf(activity).clickMenuItem(1);
        // Refresh empties the day rows at once, so the count is 0 before the reload. Afterwards
        // 15, not 30, shows the rows were replaced.
        assertEquals(0, days.getChildCount());
        waitForWeather(activity);
        assertEquals(15, days.getChildCount());
        // Refreshed twice before the first is in (tasks inline, results queued): one set of rows
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        shadowOf(activity).clickMenuItem(1);
        shadowOf(activity).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, days.getChildCount());
        assertEquals(6, hours.getChildCount());

        // Turned to landscape, the screen keeps its Refresh and See all items.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        // Swapping width and height in dp makes the new configuration read as a turned screen;
        // configurationChange then applies it.
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = activity.getResources().getConfiguration().screenHeightDp;
        landscape.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the menu from controller.get(), the activity after the change.
        Menu menu = optionsMenu(controller.get());
        // Item 1 is Refresh and item 2 is See all, the same ids clicked in this test.
        assertEquals(activity.getString(R.string.action_bar_refresh), menu.findItem(1).getTitle());
        assertEquals(activity.getString(R.string.action_bar_go_all), menu.findItem(2).getTitle());
        shadowOf(activity).clickMenuItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SlidingNewsFragment);
    }

    @Test
    public void locationServicesOffShowsSettingsDialogOnce() throws Exception {
        // Both providers are off, so the screen can get no location.
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        InfonewsActivity activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        activity.toWeather();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the screen and then refreshing must between them show exactly one dialog, with
        // the location-settings message.
        shadowOf(activity).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.alert_location_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void failedWeatherRequestLeavesPlainIconAndEmptyScreen() throws Exception {
        // Nothing listens on the proxy port, so every request fails; tasks run inline to finish.
        // No geocoder either: the address is not waited for.
        ShadowGeocoder.setIsPresent(false);
        // Port 0 gets a free port from the system. Its number is taken, then the socket is closed,
        // so nothing listens there and each proxied connection is refused.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        socket.close();
        // Inline tasks finish during the calls, so after one idle every failure has been handled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        InfonewsActivity activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = optionsMenu(activity);
        // A failed request adds no temperature item, and item 4 keeps the plain ic_meteo_ab icon
        // instead of a sky icon.
        assertNull(menu.findItem(6));
        assertEquals(R.drawable.ic_meteo_ab, shadowOf(menu.findItem(4).getIcon()).getCreatedFromResId());

        activity.toWeather();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The temperature text stays empty, no day rows are added, and the refresh indicator is
        // off, so a failed load leaves no spinner running.
        assertEquals("", text(screen, R.id.weather_current_temp));
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.fragment_weather_forecast_layout)).getChildCount());
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container)).isRefreshing());
    }

    /** The home action bar's items, built as the activity builds them. */
    private static Menu optionsMenu(InfonewsActivity activity) {
        // A new RoboMenu on each call, so repeated polls see the current state.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // onPreparePanel also runs, so items changed after creation are included; null is passed
        // for the view.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static ShadowLocationManager locationManager() {
        // Robolectric's shadow of the app's LocationManager, used to switch providers off.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Runs the main looper until the screen's four loads are in (the refresh indicator stops). */
    private static View waitForWeather(final InfonewsActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        final View screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_container);
        TestApp.waitFor(new TestApp.Condition() {
            public boolean met() {
                // Both parts are required: the indicator is also off when no refresh is running at
                // all, so day rows > 0 marks a load that has finished.
                return !swipe.isRefreshing() && ((ViewGroup) screen.findViewById(R.id.fragment_weather_forecast_layout)).getChildCount() > 0;
            }
        }, 20000);
        return screen;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // missing.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Draws the window (native graphics) into a PNG file. */
    private static void savePng(InfonewsActivity activity, String path) throws Exception {
        // Unlike SettingsScreensTest.savePng, there is no looper idle and no folder creation, and
        // the path is used as given.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
