/*
 * Places an app widget under Robolectric, runs the WidgetService that WidgetProvider starts, and
 * polls the widget's rendered views until the expected weather, news and quote rows appear. A
 * StandInServer is started once for the whole class and answers the app's HTTP requests. Each test
 * resets TestApp and the VolleySingleton, picks an index with IndexManager, then calls placeWidget
 * and waitForWidget in that order. The third test swaps Volley's queue for one whose LateDelivery
 * holds the quote and weather answers, so it can check the widget both before and after they
 * arrive.
 */
package net.jalravan.infonews.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ResponseDelivery;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalravan.infonews.R;
import net.jalravan.infonews.TestApp;
import net.jalravan.infonews.manager.IndexManager;
import net.jalravan.infonews.service.WidgetService;
import net.jalravan.infonews.standin.StandInServer;
import net.jalravan.infonews.volley.VolleySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Places a widget, lets WidgetProvider start WidgetService and reads the views it pushes after
 * its requests to the stand-in server (default locale en_US: the USA's cities and feeds).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowProviderWidgetManager.class)
public class WidgetTest {

    /** Robolectric leaves updateAppWidget(ComponentName, ...) to the system: apply it to the placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds gives every id that createWidget bound to this provider, so each
            // placed widget receives the same RemoteViews through the id-array overload, which
            // does apply them; without this, getViewFor would never see the service's update.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Static because it is started once before the first test and stopped after the last; the
     * tests share it.
     */
    private static StandInServer standIn;
    private Application context;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 lets the system pick a free port.
        standIn = StandInServer.start(0);
        // The requests keep their real host names, as LateDelivery's URL pattern relies on, while
        // the answers come from this server.
        standIn.useAsProxy();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Singletons outlive a test; each test has a new data folder and main looper queue.
        TestApp.reset();
        // Clearing the static field makes the next getInstance build a new queue for the new
        // application; otherwise a queue from an earlier test, possibly one the third test
        // stopped, would be reused.
        ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
    }

    @Test
    public void widgetShowsIndexWeatherAndNews() throws Exception {
        IndexManager.setIndex(context, IndexManager.FTSE100);
        // Ten rows are three weather rows plus seven news rows, and true also waits for the
        // quote's answer.
        View widget = waitForWidget(placeWidget(), 10, true);

        // ^FTSE: 7400.00 -> 7370.40 in stubs/standin/quotes.txt
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_stock_layout).getVisibility());
        assertEquals("FTSE 100", text(widget, R.id.widget_textview_stock));
        assertEquals("7370.4", text(widget, R.id.widget_textview_stock_value));
        TextView percent = (TextView) widget.findViewById(R.id.widget_textview_stock_percent);
        // The change is (7370.40 - 7400.00) / 7400.00 = -29.6 / 7400 = -0.004, shown as -0.4%.
        assertEquals("-0.4%", percent.getText().toString());
        // A fall shows in red with the down arrow, as the next assertion checks.
        assertEquals(context.getResources().getColor(R.color.red), percent.getCurrentTextColor());
        assertEquals(R.drawable.ic_arrow_down, imageRes(widget, R.id.widget_image_stock_name));

        ViewGroup flipper = (ViewGroup) widget.findViewById(R.id.flipper_news);
        // Nine US cities: three rows of three, then one news row per category
        String[] cities = {"New York", "Los Angeles", "Chicago", "Houston", "Miami", "Seattle", "Boston", "San Francisco", "Washington"};
        for (int row = 0; row < 3; row++) {
            View weatherRow = flipper.getChildAt(row);
            assertEquals(R.drawable.ic_thermo, imageRes(weatherRow, R.id.container_weather_image));
            int[] groups = {R.id.weather_city_group_1, R.id.weather_city_group_2, R.id.weather_city_group_3};
            for (int i = 0; i < 3; i++) {
                // Cities fill the rows in order: row 1, group 3 is index 1 * 3 + 2 = 5, Seattle.
                assertEquals(cities[row * 3 + i], text(weatherRow.findViewById(groups[i]), R.id.weather_text_city));
            }
        }
        View newYork = flipper.getChildAt(0).findViewById(R.id.weather_city_group_1);
        assertEquals("12.0°C", text(newYork, R.id.weather_text_temp));
        assertEquals(R.drawable.w_cloud_sun, imageRes(newYork, R.id.weather_img));

        // The first item of the first New York Times feed of each category
        Map<String, Integer> news = new HashMap<>();
        news.put("City council announces plan (1)", R.drawable.ic_news_cat);
        news.put("Coach wins support (1)", R.drawable.ic_sports);
        news.put("Factory orders faces delay (1)", R.drawable.ic_economy);
        news.put("Orchestra sets record (1)", R.drawable.ic_arts);
        news.put("Aid convoy opens doors (1)", R.drawable.ic_international);
        news.put("Budget bill changes course (1)", R.drawable.ic_politics);
        news.put("Open data announces plan (1)", R.drawable.ic_technology);
        // Three weather rows plus seven news rows, the same ten that waitForWidget waited for.
        assertEquals(3 + news.size(), flipper.getChildCount());
        for (int i = 3; i < flipper.getChildCount(); i++) {
            View row = flipper.getChildAt(i);
            // Removing each matched title makes a repeated title fail on its second row (null
            // icon), while the news rows may come in any order.
            Integer icon = news.remove(text(row, R.id.container_news_text));
            assertNotNull(icon);
            assertEquals(icon.intValue(), imageRes(row, R.id.container_news_image));
        }
    }

    @Test
    public void failedQuoteHidesStockLine() throws Exception {
        // The stand-in answers N/A for a symbol it does not know
        IndexManager.setIndex(context, "^UNKNOWN");
        // The quote condition in waitForWidget is met here by the stock layout being GONE, not by
        // a value.
        View widget = waitForWidget(placeWidget(), 10, true);

        assertEquals(View.GONE, widget.findViewById(R.id.widget_stock_layout).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_stock_line).getVisibility());
    }

    @Test
    public void quoteAndWeatherAnsweringAfterTheNewsAreShown() throws Exception {
        IndexManager.setIndex(context, IndexManager.FTSE100);
        LateDelivery delivery = new LateDelivery();
        // No cache, so every answer comes from the network; four dispatcher threads; the delivery
        // decides when the answers reach the main thread.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4, delivery);
        queue.start();
        VolleySingleton volley = VolleySingleton.getInstance(context);
        // Stopping the old queue keeps its dispatcher threads from taking the service's requests.
        volley.getRequestQueue().stop();
        // Swapped before placeWidget so that all of the service's requests go through the new
        // queue.
        ReflectionHelpers.setField(volley, "requestQueue", queue);
        int widgetId = placeWidget();

        // The seven news rows alone, then the quote and the three weather rows after them
        View widget = waitForWidget(widgetId, 7, false);
        assertEquals("", text(widget, R.id.widget_textview_stock_value));
        delivery.release();
        widget = waitForWidget(widgetId, 10, true);
        assertEquals("7370.4", text(widget, R.id.widget_textview_stock_value));
        // Index 7: weather rows that answer after the news are placed after the seven news rows,
        // not before them.
        View firstWeatherRow = ((ViewGroup) widget.findViewById(R.id.flipper_news)).getChildAt(7);
        assertEquals("New York", text(firstWeatherRow.findViewById(R.id.weather_city_group_1), R.id.weather_text_city));
        // Stops the dispatcher threads so that they do not run on into the next test.
        queue.stop();
    }

    /** Delivers the quote's and the weather's answers only once released. */
    private static class LateDelivery implements ResponseDelivery {
        /**
         * Wraps Volley's own delivery on the main looper, so a released answer still reaches the
         * app only when waitForWidget idles that looper.
         */
        private final ResponseDelivery delivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
        /**
         * Filled by network threads and emptied by the test thread, always under this object's
         * lock.
         */
        private final List<Runnable> held = new ArrayList<>();
        private boolean released;

        public void postResponse(Request<?> request, Response<?> response) {
            postResponse(request, response, null);
        }

        /**
         * Synchronized because the dispatcher threads call it at the same time, and hold must not
         * race with release.
         */
        public synchronized void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
            hold(request, new Runnable() {
                public void run() {
                    delivery.postResponse(request, response, runnable);
                }
            });
        }

        public synchronized void postError(final Request<?> request, final VolleyError error) {
            hold(request, new Runnable() {
                public void run() {
                    delivery.postError(request, error);
                }
            });
        }

        private void hold(Request<?> request, Runnable deliver) {
            // Matches only http URLs on the quote and weather hosts; news feeds pass straight
            // through, and once released everything does.
            if (released || !request.getUrl().matches("http://(download\\.finance\\.yahoo|api\\.openweathermap)\\..*")) {
                deliver.run();
            } else {
                held.add(deliver);
            }
        }

        synchronized void release() {
            released = true;
            // Runs the held answers in the order they came; the list is not cleared, so release is
            // meant to be called once.
            for (Runnable deliver : held) {
                deliver.run();
            }
        }
    }

    /** Places a widget, starts the service WidgetProvider asks for and returns the widget's id. */
    private int placeWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Creating the widget runs the provider's update, which asks for the service; that start
        // request is read on the next line.
        int widgetId = shadowOf(appWidgetManager).createWidget(WidgetProvider.class, R.layout.container_widget);
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a startService call, so the service is built and started here
        // with the recorded intent.
        Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 0);

        // The service waits 3 s, creates the database on a thread, then sends its requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return widgetId;
    }

    /** Returns the widget's views once it shows this many rows and, if asked, the quote's answer. */
    private View waitForWidget(int widgetId, int rows, boolean quoteAnswered) throws Exception {
        // A wall-clock deadline is used because the database and network work runs on real threads
        // outside the main looper.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs the answers and widget updates that have been posted to the main looper since
            // the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
            ViewGroup flipper = (ViewGroup) widget.findViewById(R.id.flipper_news);
            // Checking the row count first means a partial update with fewer rows keeps the loop
            // going.
            if (flipper != null && flipper.getChildCount() == rows && (!quoteAnswered
                    || widget.findViewById(R.id.widget_stock_layout).getVisibility() == View.GONE
                    || !text(widget, R.id.widget_textview_stock_value).isEmpty())) {
                return widget;
            }
            // Gives the background threads time to progress between passes.
            Thread.sleep(50);
        }
        throw new AssertionError("the widget was not updated");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int imageRes(View parent, int id) {
        // Robolectric's drawable shadow records the resource id that the drawable was loaded from,
        // so icons can be compared by id.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
