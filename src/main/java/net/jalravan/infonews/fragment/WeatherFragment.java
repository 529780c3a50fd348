/*
 * Shows the current weather, a daily forecast and an hourly forecast for the device's position,
 * together with the address of that position. A GoogleApiClient connects in onStart. Once it is
 * connected, the fused location provider is asked for updates, and its last known fix, if there is
 * one, starts a refresh through updateWeather; swipe-to-refresh and the refresh menu item start
 * the same refresh. Each refresh starts three AsyncTasks and one address lookup, which share a
 * fresh countdown of four and a fresh error flag. Each completion counts down, and the refresh
 * spinner stops at zero. onStop disconnects the client and cancels the tasks.
 */
package net.jalravan.infonews.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.RenderScript;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.jalravan.infonews.R;
import net.jalravan.infonews.helper.LogHelper;
import net.jalravan.infonews.helper.PermissionHelper;
import net.jalravan.infonews.http.WeatherHttpClient;
import net.jalravan.infonews.manager.DateManager;
import net.jalravan.infonews.manager.WeatherManager;
import net.jalravan.infonews.model.DayForecast;
import net.jalravan.infonews.model.Weather;
import net.jalravan.infonews.model.WeatherForecast;
import net.jalravan.infonews.task.GetAddressTask;
import net.jalravan.infonews.task.listener.AsyncTaskListener;
import net.jalravan.infonews.util.BlurBuilder;
import net.jalravan.infonews.util.LocationUtil;
import net.jalravan.infonews.xmlrssparser.JSONWeatherParser;

import org.json.JSONException;

/**
 * The fragment is its own connection callback, failure listener and location listener, so
 * connection events and new fixes arrive directly in its methods.
 */
public class WeatherFragment extends InfonewsFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = WeatherFragment.class.getCanonicalName();
    private TextView currentAddressView, tempView, descView, pressureView, humidityView, windView;
    /**
     * Created in onCreate and destroyed in onDestroy; setBackgroundImage uses it for the blur.
     */
    private RenderScript renderScript;
    /**
     * The three task fields hold the tasks of the latest refresh, so cancelTasks can stop them
     * when a new refresh begins or the fragment stops.
     */
    private WeatherTask weatherTask;
    private ForecastTask forecastTask;
    private ForecastHourTask forecastHourTask;
    private FrameLayout layout;
    private ScrollView mainLayout;
    private LinearLayout forecastLayout, forecastHourLayout, currentLayout;
    private ProgressBar progressBar;
    private ImageView backgroundView;
    /**
     * addressTextView is looked up from the same view id as currentAddressView, so both fields
     * name one view.
     */
    private TextView addressTextView, errorView, forecastTitle, forecastHourTitle;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * location is the fix used by the next refresh. It is set from the last known location on
     * connect and by every onLocationChanged.
     */
    private Location location, lastLocation;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The day count is passed as text, as the third request argument of both forecast requests.
     */
    private static String FORECAST_DAYS = "15";
    /**
     * True while the location-settings dialog is up, so onConnected and updateWeather do not open
     * a second one. Either dialog button and onActivityCreated reset it.
     */
    private boolean dialogShown;
    /**
     * Replaced by a new counter of 4 at each refresh, with one slot each for the weather, the
     * daily forecast, the hourly forecast and the address. It is null until the first refresh.
     */
    private AtomicInteger pendingTasks;
    /**
     * Replaced by a new false flag at each refresh. Each task copies the flag that is current when
     * the task is constructed.
     */
    private AtomicBoolean hasError;

    public static WeatherFragment newInstance() {
        return new WeatherFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so apiClient exists before onStart connects it.
        buildGoogleApiClient();
        // Needs the activity, which is already attached when onCreate runs.
        renderScript = RenderScript.create(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        renderScript.destroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Menu type 7 matches getMenuTypePosition and the case in onCreateOptionsMenu that builds
        // this fragment's menu. It is set before the base class setup runs.
        setMenuType(7);
        super.onActivityCreated(savedInstanceState);
        layout = (FrameLayout) getView().findViewById(R.id.fragment_weather_layout);
        progressBar = (ProgressBar) getView().findViewById(R.id.fragment_weather_prgbar);
        backgroundView = (ImageView) getView().findViewById(R.id.fragment_weather_background);
        mainLayout = (ScrollView) getView().findViewById(R.id.fragment_weather_main_layout);
        forecastLayout = (LinearLayout) getView().findViewById(R.id.fragment_weather_forecast_layout);
        forecastHourLayout = (LinearLayout) getView().findViewById(R.id.fragment_weather_forecast_hour_layout);
        currentLayout = (LinearLayout) getView().findViewById(R.id.fragment_weather_current_layout);
        errorView = (TextView) getView().findViewById(R.id.fragment_weather_error);

        forecastTitle = (TextView) getView().findViewById(R.id.forecast_et);
        forecastHourTitle = (TextView) getView().findViewById(R.id.forecast_hour_et);
        forecastTitle.setText(R.string.weather_forecast_day);
        forecastHourTitle.setText(R.string.weather_forecast_hour);

        currentAddressView = (TextView) getView().findViewById(R.id.weather_current_address);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        tempView = (TextView) getView().findViewById(R.id.weather_current_temp);
        descView = (TextView) getView().findViewById(R.id.weather_current_desc);
        pressureView = (TextView) getView().findViewById(R.id.weather_current_pressure);
        humidityView = (TextView) getView().findViewById(R.id.weather_current_humidity);
        windView = (TextView) getView().findViewById(R.id.weather_current_wind);
        addressTextView = (TextView) getView().findViewById(R.id.weather_current_address);

        // Each new view starts with no dialog recorded as showing.
        dialogShown = false;

        // A swipe runs the same refresh as menu item 1. updateWeather's own checks decide whether
        // anything is fetched.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogHelper.info(TAG, "onRefresh");
                updateWeather();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.info(TAG, "onStart");
        // The connection is asynchronous; the result arrives later in onConnected or
        // onConnectionFailed.
        apiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.info(TAG, "onStop");
        // A pending connection is dropped too, so no onConnected comes after the stop.
        if(apiClient.isConnected() || apiClient.isConnecting()) {
            apiClient.disconnect();
        }

        // A cancelled AsyncTask does not run onPostExecute, so no view is touched by these tasks
        // after the stop.
        cancelTasks();
    }

    /**
     * cancel(true) also interrupts the worker thread if it is running. A null field means that
     * task was never started.
     */
    private void cancelTasks() {
        if (weatherTask != null) {
            weatherTask.cancel(true);
        }
        if (forecastTask != null) {
            forecastTask.cancel(true);
        }
        if (forecastHourTask != null) {
            forecastHourTask.cancel(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weather;
    }

    @Override
    protected boolean getOptionsMenu() {
        return true;
    }

    @Override
    protected int getMenuTypePosition() {
        return 7;
    }

    /**
     * The client is built only once, even if this runs again, but the location request is replaced
     * on every call.
     */
    protected synchronized void buildGoogleApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        createLocationRequest();
    }

    /**
     * Removes this fragment from the fused provider's listeners; call it only while apiClient is
     * connected.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // The intervals are in milliseconds: 5 * 60 * 1000 = 300000, so five minutes is the
        // preferred interval, and 3 * 60 * 1000 = 180000, so three minutes is the fastest rate
        // accepted.
        locationRequest.setInterval(5 * 60 * 1000);
        locationRequest.setFastestInterval(3 * 60 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * When location services are off, no updates are requested and the settings dialog opens
     * instead, at most once until it is answered. The next connect, in the next onStart, checks
     * again.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (LocationUtil.isLocationServicesEnabled(getContext())) {
            requestAndGetLocationUpdates();
        } else {
            if (!dialogShown) {
                dialogShown = true;
                showLocationSettingsDialog();
            }
        }
    }

    /**
     * Does nothing without location permission. Otherwise it registers for updates and uses the
     * last known fix right away. When there is none, no refresh starts here, and a later fix is
     * only stored for the next user refresh.
     */
    public void requestAndGetLocationUpdates() {
        if (PermissionHelper.checkLocation(getActivity())) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if(lastLocation != null) {
                location = lastLocation;
                updateWeather();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Checks run in order: permission, then services, then a stored fix. Without permission the
     * call returns with no effect. With services off, the dialog opens unless it is already
     * showing. With no fix, showNoLocation runs and nothing is fetched.
     */
    public void updateWeather() {
        if (PermissionHelper.checkLocation(getActivity())) {
            if (LocationUtil.isLocationServicesEnabled(getContext())) {
                if (location != null) {
                    swipeRefresh.setRefreshing(true);
                    // Both are replaced before any task is built, because the tasks copy hasError
                    // when constructed and fetchAddress copies pendingTasks when called.
                    pendingTasks = new AtomicInteger(4);
                    hasError = new AtomicBoolean(false);
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();

                    // The old forecast rows are cleared first, or each refresh would append a
                    // second set under the first.
                    forecastLayout.removeAllViews();
                    forecastHourLayout.removeAllViews();
                    // A refresh still under way is cancelled, so its results neither count down
                    // this one's counter nor add rows.
                    cancelTasks();

                    String localeLang = WeatherManager.getLocaleLang();

                    // Must come after the new counter is created so the lookup counts down this
                    // refresh's slots.
                    fetchAddress();

                    weatherTask = new WeatherTask();
                    // The arguments are a fixed city string, the language, the latitude and the
                    // longitude as text, in the order fetchWeather passes them to
                    // WeatherHttpClient.
                    weatherTask.execute(new String[]{"London, UK", localeLang, String.valueOf(lat), String.valueOf(lon)});

                    forecastTask = new ForecastTask();
                    // Both forecast requests put the day count between the language and the
                    // coordinates.
                    forecastTask.execute(new String[]{"London, UK", localeLang, FORECAST_DAYS, String.valueOf(lat), String.valueOf(lon)});

                    forecastHourTask = new ForecastHourTask();
                    forecastHourTask.execute(new String[]{"London, UK", localeLang, FORECAST_DAYS, String.valueOf(lat), String.valueOf(lon)});
                } else {
                    showNoLocation();
                }
            } else {
                if (!dialogShown) {
                    dialogShown = true;
                    showLocationSettingsDialog();
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    }

    /**
     * From API 17 on, the resource is decoded and blurred with the shared RenderScript; older
     * versions show it without the blur.
     */
    private void setBackgroundImage(int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            Bitmap blurredBitmap = BlurBuilder.blur(renderScript, bitmap);
            backgroundView.setImageBitmap(blurredBitmap);
        } else {
            backgroundView.setImageResource(resourceId);
        }
    }

    /**
     * Runs the current-weather request on a worker thread, then fills the current-conditions views
     * and the background on the main thread.
     */
    private class WeatherTask extends AsyncTask<String, Void, Weather> {
        // This refresh's flag: a task of an earlier refresh cannot mark a newer one as failed.
        private final AtomicBoolean hasError = WeatherFragment.this.hasError;

        @Override
        protected Weather doInBackground(String... strings) {
            return fetchWeather(strings);
        }

        @Override
        protected void onPostExecute(Weather weather) {
            applyWeather(weather);
        }

        /**
         * Returns an empty Weather when the request yields no data or the JSON fails to parse;
         * both set the error flag, so applyWeather leaves the views as they are.
         */
        protected Weather fetchWeather(String... strings) {
            Weather weather = new Weather();

            String data = ((new WeatherHttpClient()).getWeatherData(strings[0], strings[1], strings[2], strings[3]));

            try {
                if (data != null) {
                    weather = JSONWeatherParser.getWeather(data);
                } else {
                    // This runs on the background thread and sets the current refresh's flag. The
                    // result callbacks read it on the main thread.
                    hasError.set(true);
                    showNoLocation();
                }
                System.out.println("Weather [" + weather + "]");
            } catch (JSONException e) {
                hasError.set(true);
                e.printStackTrace();
            }
            return weather;
        }

        protected void applyWeather(Weather weather) {
            super.onPostExecute(weather);
            // The flag is shared by all three tasks of one refresh. Once any fetch finds no data,
            // none of the later callbacks fill in their views; each still counts down.
            if (!hasError.get()) {
                // "#0.0" always shows one decimal: a temperature of 21.46 shows as "21.5°C" and 3
                // shows as "3.0°C".
                DecimalFormat decimalFormat = new DecimalFormat("#0.0");
                tempView.setText(decimalFormat.format(weather.temperature.getTemp()) + "°C");
                descView.setText(weather.currentCondition.getDescr());
                pressureView.setText(String.valueOf(weather.currentCondition.getPressure()) + " hPa");
                humidityView.setText(String.valueOf(weather.currentCondition.getHumidity()) + " %");
                windView.setText(String.valueOf(weather.wind.getSpeed()) + " m/s");

                // The condition's icon code picks the background resource that setBackgroundImage
                // then shows.
                int background = WeatherManager.getWeatherBackgroundId(weather.currentCondition.getIcon());
                setBackgroundImage(background);
            }
            // Whichever of the four completions brings the counter to zero stops the spinner. For
            // example, after three completions the count is 1, and the fourth makes it 0.
            if (pendingTasks.decrementAndGet() == 0) swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Fetches the daily forecast in the background and appends one row per day on the main thread.
     */
    private class ForecastTask extends AsyncTask<String, Void, WeatherForecast> {
        // This refresh's flag: a task of an earlier refresh cannot mark a newer one as failed.
        private final AtomicBoolean hasError = WeatherFragment.this.hasError;


        @Override
        protected WeatherForecast doInBackground(String... params) {
            return fetchForecast(params);
        }

        @Override
        protected void onPostExecute(WeatherForecast forecast) {
            applyForecast(forecast);
        }

        /**
         * Follows the same pattern as fetchWeather: on null data or a JSON parse failure it
         * returns an empty forecast and sets this refresh's flag.
         */
        protected WeatherForecast fetchForecast(String... x) {
            String forecastData = new WeatherHttpClient().getForecastWeatherData(x[0], x[1], x[2], x[3], x[4]);
            WeatherForecast forecast = new WeatherForecast();

            try {
                if (forecastData != null) {
                    forecast = JSONWeatherParser.getForecastWeather(forecastData);
                } else {
                    hasError.set(true);
                    showNoLocation();
                }
                System.out.println("Weather [" + forecast + "]");
            } catch (JSONException e) {
                hasError.set(true);
                e.printStackTrace();
            }
            return forecast;
        }

        protected void applyForecast(WeatherForecast forecast) {
            super.onPostExecute(forecast);
            // When any task of this refresh has failed, no day rows are added, but the countdown
            // below still runs.
            if (!hasError.get()) {
                showForecast(forecast);
            }
            if (pendingTasks.decrementAndGet() == 0) swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Fetches the hourly forecast; showForecastHour turns at most six of its entries into rows.
     */
    private class ForecastHourTask extends AsyncTask<String, Void, WeatherForecast> {
        // This refresh's flag: a task of an earlier refresh cannot mark a newer one as failed.
        private final AtomicBoolean hasError = WeatherFragment.this.hasError;


        @Override
        protected WeatherForecast doInBackground(String... params) {
            return fetchForecastHour(params);
        }

        @Override
        protected void onPostExecute(WeatherForecast forecast) {
            applyForecastHour(forecast);
        }

        /**
         * Same steps as fetchForecast, using the hourly request and parser.
         */
        protected WeatherForecast fetchForecastHour(String... x) {
            String forecastData = new WeatherHttpClient().getForecastHourWeatherData(x[0], x[1], x[2], x[3], x[4]);
            WeatherForecast forecast = new WeatherForecast();

            try {
                if (forecastData != null) {
                    forecast = JSONWeatherParser.getForecastHourWeather(forecastData);
                } else {
                    hasError.set(true);
                    showNoLocation();
                }
                System.out.println("Weather Hour[" + forecast + "]");
            } catch (JSONException e) {
                hasError.set(true);
                e.printStackTrace();
            }
            return forecast;
        }

        protected void applyForecastHour(WeatherForecast forecast) {
            super.onPostExecute(forecast);
            if (!hasError.get()) {
                showForecastHour(forecast);
            }
            // Same countdown as the other three callbacks, error or not.
            if (pendingTasks.decrementAndGet() == 0) swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * The address is looked up only when a Geocoder backend exists. If it does not, the address
     * slot is counted down at once.
     */
    private void fetchAddress() {
        // This refresh's counter: a lookup that ends after a newer refresh began counts on its own.
        final AtomicInteger pendingTasks = this.pendingTasks;
        if (location != null && Geocoder.isPresent()) {
            new GetAddressTask(getContext(), new AsyncTaskListener() {
                @Override
                public void onTaskCompleted(Object object) {
                    setAddress((String) object);
                }

                @Override
                public void onTaskNotStarted() {

                }

                public void setAddress(String data) {
                    // The no-address marker and the literal string "null" leave the earlier
                    // address text in place. The slot is counted down in every case.
                    if (!GetAddressTask.NO_ADDRESS_FOUND.equals(data) && !"null".equals(data)) {
                        addressTextView.setText(data);
                    }
                    if (pendingTasks.decrementAndGet() == 0) swipeRefresh.setRefreshing(false);
                }

            }).execute(location);
        } else if (pendingTasks.decrementAndGet() == 0) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Adds one row for each entry in order; an empty forecast adds nothing.
     */
    private void showForecast(WeatherForecast forecast) {
        for (int i = 0; i < forecast.getDaysForecast().size(); i++) {
            forecastLayout.addView(createForecastView(forecast.getForecast(i), forecastLayout));
        }
    }

    /**
     * Inflated with attachToRoot false so that showForecast adds it. The temperature reads max
     * then min with one decimal each, for example max 24 and min 15.46 give "24.0/15.5°C".
     */
    private View createForecastView(DayForecast forecast, LinearLayout parent) {
        LinearLayout item = ((LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.item_forecast, parent, false));
        ImageView icon = (ImageView) item.findViewById(R.id.item_forecast_icon);
        TextView day = (TextView) item.findViewById(R.id.item_forecast_day);
        TextView temp = (TextView) item.findViewById(R.id.item_forecast_temp);
        TextView desc = (TextView) item.findViewById(R.id.item_forecast_desc);
        TextView date = (TextView) item.findViewById(R.id.item_forecast_date);

        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        icon.setImageResource(WeatherManager.getWeatherIconId(forecast.weather.currentCondition.getIcon()));
        long timestamp = forecast.timestamp;
        day.setText(DateManager.getDayOfTheWeek(timestamp, getContext()));
        date.setText(DateManager.getForecastDate(timestamp));
        temp.setText(decimalFormat.format(forecast.forecastTemp.max) + "/" + decimalFormat.format(forecast.forecastTemp.min) + "°C");
        desc.setText(forecast.weather.currentCondition.getDescr());
        DateManager.getForecastDate(timestamp);
        return item;
    }

    /**
     * Index 0 is skipped and at most indices 1 to 6 get rows. With five entries, rows are added
     * for indices 1 to 4; with one entry or none, no rows are added.
     */
    private void showForecastHour(WeatherForecast forecast) {
        for (int i = 1; i < 7; i++) {
            if (i < forecast.getDaysForecast().size()) {
                forecastHourLayout.addView(createForecastHourView(forecast.getForecast(i), forecastHourLayout));
            }
        }
    }

    /**
     * Builds one hourly row with an icon from the condition code, the hour label, the temperature
     * with one decimal and the description.
     */
    private View createForecastHourView(DayForecast forecast, LinearLayout parent) {
        LinearLayout item = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_forecast_hour, parent, false);
        ImageView icon = (ImageView) item.findViewById(R.id.item_forecast_hour_icon);
        TextView hour = (TextView) item.findViewById(R.id.item_forecast_hour);
        TextView temp = (TextView) item.findViewById(R.id.item_forecast_hour_temp);
        TextView weather = (TextView) item.findViewById(R.id.item_forecast_hour_weather);

        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        icon.setImageResource(WeatherManager.getWeatherIconId(forecast.weather.currentCondition.getIcon()));
        long timestamp = forecast.timestamp;
        hour.setText(DateManager.getForecastHour(timestamp));
        temp.setText(decimalFormat.format(forecast.weather.temperature.getTemp()) + "°C");
        weather.setText(forecast.weather.currentCondition.getDescr());
        return item;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        NavigationDrawerFragment navigationDrawer = getSuperActivity().getNavigationDrawer();
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_refresh, null);
        // The refresh icon is tinted with a fixed ARGB color in SRC_ATOP mode.
        drawable.setColorFilter(0xFF18A9D9, PorterDuff.Mode.SRC_ATOP);
        // Items are added only while the navigation drawer exists and is closed and the menu type
        // is 7. menu.clear removes all earlier items first.
        if (navigationDrawer != null && !navigationDrawer.isDrawerOpen()) {
            switch (getMenuType()) {
                case 7:
                    menu.clear();
                    // The item ids 1 and 2 are the ones onOptionsItemSelected matches.
                    menu.add(Menu.FIRST, 1, Menu.FIRST, getString(R.string.action_bar_refresh))
                            .setIcon(drawable)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu.add(Menu.FIRST, 2, Menu.FIRST + 1, getString(R.string.action_bar_go_all))
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids other than 1 and 2 go to the base class, and its answer is returned.
        boolean consumed = true;
        switch (item.getItemId()) {
            case 1:
                updateWeather();
                break;
            case 2:
                // The menu type is switched to 1 before the activity goes home.
                setMenuType(1);
                getSuperActivity().toHome(false);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void showNoLocation() {

    }

    /**
     * "Yes" opens the system location settings. Both buttons clear dialogShown, so the next check
     * can show the dialog again.
     */
    private void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.alert_location_msg));
        builder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialogShown = false;
                        Intent callGPSSettingsIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(callGPSSettingsIntent);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialogShown = false;
                    }
                });
        builder.show();
    }
}
