/*
 * Keeps the home-screen widget's RemoteViews current by fetching a stock index, weather and news,
 * and pushing each result to every WidgetProvider instance. onCreate registers a screen receiver
 * whose screen-on event calls onStartCommand again, so a refresh runs on each start and each time
 * the screen turns on. onStartCommand resets the shared fields (context, appWidgetManager,
 * remoteViews, widgetComponent) that every later method reads. Then, only if a widget is placed,
 * it rebuilds the layout after a delay and either opens the database first or refreshes at once.
 * All three request callbacks write into the same remoteViews, and each pushes the whole
 * accumulated set to the widget.
 */
package net.jalravan.infonews.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.SplashScreenActivity;
import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.db.adapter.CategoryAdapter;
import net.jalravan.infonews.db.adapter.CityAdapter;
import net.jalravan.infonews.db.adapter.FeedAdapter;
import net.jalravan.infonews.handler.OuterHandler;
import net.jalravan.infonews.handler.listener.HandlerListener;
import net.jalravan.infonews.manager.CategoryManager;
import net.jalravan.infonews.manager.DatabaseManager;
import net.jalravan.infonews.manager.IndexManager;
import net.jalravan.infonews.manager.LangManager;
import net.jalravan.infonews.manager.StockManager;
import net.jalravan.infonews.manager.WeatherManager;
import net.jalravan.infonews.model.Category;
import net.jalravan.infonews.model.City;
import net.jalravan.infonews.model.Index;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.util.DatabaseUtil;
import net.jalravan.infonews.volley.VolleySingleton;
import net.jalravan.infonews.widget.WidgetProvider;
import net.jalravan.infonews.widget.request.WidgetRequest;
import net.jalravan.infonews.widget.request.WidgetRequestIndexListener;
import net.jalravan.infonews.widget.request.WidgetRequestNewsListener;
import net.jalravan.infonews.widget.request.WidgetRequestWeatherListener;

public class WidgetService extends Service {

    private static String marketPackageName = "net.jalravan.traderbar";
    private BroadcastReceiver screenReceiver;

    private AppWidgetManager appWidgetManager;
    private ComponentName widgetComponent;
    private RemoteViews remoteViews;

    private Handler handler;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        // Screen-on and screen-off broadcasts reach only receivers registered at runtime, so this
        // receiver is registered here and lives as long as the service.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The condition holds only for screen-on. The direct call, with a null intent and
                // zero flags and startId, repeats the whole refresh without going through
                // startService.
                if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                        && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    onStartCommand(null, 0, 0);
                }
            }
        };
        registerReceiver(screenReceiver, filter);
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId){

        // These fields are reassigned on every call, including calls from the screen receiver, so
        // each run starts from a fresh RemoteViews rather than from the views added by the
        // previous run.
        requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();

        context = this;
        appWidgetManager = AppWidgetManager.getInstance(this);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.container_widget);
        widgetComponent = new ComponentName(context, WidgetProvider.class);

        // With no placed widget nothing is scheduled, so no requests are sent.
        if (hasWidgetOnHomeScreen()){
            // The Handler binds to the calling thread's looper, which is the main thread for
            // service callbacks and receivers; the runnable runs there 3000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RemoteViews widgetLayout = new RemoteViews(context.getPackageName(), R.layout.widget);
                    // removeAllViews is recorded before addView, so the container holds only this
                    // widget layout when the views are applied.
                    remoteViews.removeAllViews(R.id.widget_container);
                    remoteViews.addView(R.id.widget_container, widgetLayout);

                    // Tap target for the widget body: it opens the splash activity.
                    Intent launchInfonews = new Intent(context, SplashScreenActivity.class);
                    launchInfonews.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 0, launchInfonews, 0);
                    remoteViews.setOnClickPendingIntent(R.id.widget_parent_layout, contentPendingIntent);

                    // Both click targets use request code 0 and flags 0. They remain distinct
                    // PendingIntents because their intents differ in component and action, so the
                    // second does not replace the first.
                    launchInfonews = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketPackageName));
                    launchInfonews.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    contentPendingIntent = PendingIntent.getActivity(context, 0, launchInfonews, 0);
                    remoteViews.setOnClickPendingIntent(R.id.widget_stock_layout, contentPendingIntent);

                    // The loader stays visible until a weather or news callback, or showError,
                    // hides it; the index callback leaves it as it is.
                    remoteViews.setViewVisibility(R.id.widget_loader, View.VISIBLE);

                    // When the database file is missing or an update is due, requests wait for
                    // openDatabase's success message; otherwise they start at once.
                    if (needsDatabaseSetup()){
                        openDatabase();
                    } else {
                        refreshWidget();
                    }
                }
            }, 3000);
        }

        // Here the intent may be null when the call comes from the screen receiver; the superclass
        // result is returned unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The three requests run independently; each callback calls updateAppWidget, so index and
     * weather results appear whether they arrive before or after the news reply.
     */
    private void refreshWidget() {
        // One WidgetRequest on the shared queue carries all three requests. The stock preference
        // only sets the initial visibility; a failed index request later hides the stock views
        // regardless.
        WidgetRequest widgetRequest = new WidgetRequest(requestQueue);
        updateIndexOnPreference(StockManager.isStock(context));
        loadIndex(widgetRequest);
        loadWeather(widgetRequest);
        loadNews(widgetRequest);
    }

    /**
     * Shows or hides the stock layout and its divider line together, keeping the two in step.
     */
    public void updateIndexOnPreference(boolean isStock){
        if (isStock){
            remoteViews.setViewVisibility(R.id.widget_stock_layout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_stock_line, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_stock_layout, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_stock_line, View.GONE);
        }
    }

    private void loadIndex(WidgetRequest widgetRequest) {
        // The index code is read again on every refresh, so a changed choice applies from the next
        // refresh.
        String indexCode = IndexManager.getIndex(this);
        widgetRequest.getIndexRequest(indexCode, new WidgetRequestIndexListener() {
            @Override
            public void onResponse(Index response) {
                // Only the index views change here; everything else already in remoteViews is sent
                // again with this update.
                showIndex(response);
                appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the stock area and its line are hidden, even when the stock
                // preference is on.
                remoteViews.setViewVisibility(R.id.widget_stock_line, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_stock_layout, View.GONE);
                appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
           }
        });
    }

    private void loadWeather(WidgetRequest request){
        // When weather is off no rows are added, and the loader is left for the news callbacks to
        // hide.
        if (WeatherManager.isWeather(this)) {
            int langCode = LangManager.getLangCode(this);
            // Cities come from the local database for the current language code and are passed to
            // the weather request.
            request.getWeatherRequest(this, new CityAdapter(this).getCitiesWithCountry(langCode), new WidgetRequestWeatherListener() {
                @Override
                public void onResponse(ArrayList<City> cities) {
                    remoteViews.setViewVisibility(R.id.widget_loader, View.INVISIBLE);
                    showWeather(cities);
                    appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // showError adds an error row to the same flipper that holds news and weather
                    // rows. A failed weather request and a successful news reply can therefore
                    // both appear.
                    showError();
                    appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
                }
            });
        }
    }

    private void loadNews(WidgetRequest request) {
        request.getNewsRequest(this, new WidgetRequestNewsListener() {
            @Override
            public void onResponse(ArrayList<News> news) {
                // Each news item becomes one flipper child, appended after any rows already added,
                // so the order in the flipper follows the order in which replies arrive.
                showNews(news);
                remoteViews.setViewVisibility(R.id.widget_loader, View.INVISIBLE);
                appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
                appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the service.
        if(screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Set in onStartCommand. Every helper below reads it, so they must run only after that call.
     */
    private Context context;

    private void showError() {
        // Adds an error row to the flipper and hides the loader; the caller still has to push the
        // update.
        RemoteViews rowRemoteViews = new RemoteViews(context.getPackageName(), R.layout.container_error);
        remoteViews.addView(R.id.flipper_news, rowRemoteViews);
        remoteViews.setViewVisibility(R.id.widget_loader, View.INVISIBLE);
    }

    private void showIndex(Index index) {
        final Resources resources = context.getResources();
        remoteViews.setTextViewText(R.id.widget_textview_stock, index.getName());
        remoteViews.setTextViewText(R.id.widget_textview_stock_value, String.valueOf(index.getPoints()));
        remoteViews.setTextViewText(R.id.widget_textview_stock_percent, index.getVariationToString());
        // A variation of exactly 0.0 counts as a rise, giving green text and an up arrow; -0.3
        // gives red text and a down arrow.
        remoteViews.setTextColor(R.id.widget_textview_stock_percent, resources.getColor(index.getVariation() >= 0.0 ? R.color.green : R.color.red));
        remoteViews.setImageViewResource(R.id.widget_image_stock_name, index.getVariation() >= 0.0 ?
                R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
    }

    private void showWeather(ArrayList<City> cities) {
        // Cities are grouped three per row, and leftovers that don't fill a row are dropped. 9
        // gives three rows; 6 to 8 give two (with 7, the city at index 6 is not shown); 3 to 5
        // give one; fewer than 3 give none. A longer list, say 10, takes the second branch and
        // gives two rows.
        int citiesSize = cities.size();
        if (citiesSize == 9){
            remoteViews.addView(R.id.flipper_news, createWeatherRow(cities.get(0), cities.get(1), cities.get(2)));
            remoteViews.addView(R.id.flipper_news, createWeatherRow(cities.get(3), cities.get(4), cities.get(5)));
            remoteViews.addView(R.id.flipper_news, createWeatherRow(cities.get(6), cities.get(7), cities.get(8)));
        } else {
            if (citiesSize >= 6) {
                remoteViews.addView(R.id.flipper_news, createWeatherRow(cities.get(0), cities.get(1), cities.get(2)));
                remoteViews.addView(R.id.flipper_news, createWeatherRow(cities.get(3), cities.get(4), cities.get(5)));
            } else if (citiesSize >= 3){
                remoteViews.addView(R.id.flipper_news, createWeatherRow(cities.get(0), cities.get(1), cities.get(2)));
            }
        }
    }

    private void showNews(ArrayList<News> news) {
        // An empty list adds nothing and leaves the flipper as it is.
        for (int i = 0; i < news.size(); i++) {
            remoteViews.addView(R.id.flipper_news, createNewsView(news.get(i)));
        }
    }

    public boolean hasWidgetOnHomeScreen(){
        // True when at least one WidgetProvider instance is placed. The ids themselves are not
        // kept, because updates are addressed by component.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
        return appWidgetIds.length >= 1;
    }

    private RemoteViews createWeatherRow(City firstCity, City secondCity, City thirdCity) {
        // One flipper row: a thermometer image followed by three city cells, in the order given.
        RemoteViews rowRemoteViews = new RemoteViews(context.getPackageName(), R.layout.container_weather);
        rowRemoteViews.setImageViewResource(R.id.container_weather_image, R.drawable.ic_thermo);
        rowRemoteViews.addView(R.id.weather_city_group_1, createCityView(firstCity));
        rowRemoteViews.addView(R.id.weather_city_group_2, createCityView(secondCity));
        rowRemoteViews.addView(R.id.weather_city_group_3, createCityView(thirdCity));
        return rowRemoteViews;
    }

    private RemoteViews createCityView(City city) {
        RemoteViews rowRemoteViews = new RemoteViews(context.getPackageName(), R.layout.container_city);
        // The value of getCelciusTemp is followed by "°C", so 21 reads "21°C".
        rowRemoteViews.setTextViewText(R.id.weather_text_temp, String.valueOf(city.getCelciusTemp()) + "°C");
        rowRemoteViews.setTextViewText(R.id.weather_text_city, city.getName());
        rowRemoteViews.setImageViewResource(R.id.weather_img, city.getIconWeatherId());
        return rowRemoteViews;
    }

    private RemoteViews createNewsView(News news) {
        // A new FeedAdapter and CategoryAdapter are created for each item, so every news row costs
        // two database lookups.
        FeedAdapter feedAdapter = new FeedAdapter(context);
        // Maps the news item's feed id to its feed, then the feed's category, to choose the
        // category icon.
        Category category = new CategoryAdapter(context).getCategoryWithId(feedAdapter.getFeedWithId(news.getFeedId()).getCategory());
        RemoteViews rowRemoteViews = new RemoteViews(context.getPackageName(), R.layout.container_news);
        rowRemoteViews.setTextViewText(R.id.container_news_text, news.getTitle());
        // The icon is picked by category id through CategoryManager.
        rowRemoteViews.setImageViewResource(R.id.container_news_image, CategoryManager.getIconId(category.getId()));
        return rowRemoteViews;
    }

    private boolean needsDatabaseSetup(){
        // True when the "infonews.db" file is absent or DatabaseManager.shouldUpdate says so;
        // either case sends the delayed run through openDatabase.
        boolean shouldUpdate = DatabaseManager.shouldUpdate(context);
        return !DatabaseUtil.doesDatabaseExist(this, "infonews.db") || shouldUpdate;
    }

    private void openDatabase(){
        // OuterHandler passes the messages that DBOpenHelper sends to this listener.
        handler = new OuterHandler(new HandlerListener(){
            @Override
            public void onHandleMessage(Message msg) {
                switch (msg.what){
                    // 1: database opened successfully
                    case 1:
                        // Records 11 as the database version through DatabaseManager, then starts
                        // the three requests.
                        DatabaseManager.setDbVersion(context, 11);
                        refreshWidget();
                        break;
                    // Any other message is ignored, so no requests are sent on that run and the
                    // loader stays visible.
                    default:
                        break;
                }
            }
        });
        // The call only starts the open; refreshWidget runs later, from the handler message.
        DBOpenHelper.getDatabase(this, handler);
    }
}
