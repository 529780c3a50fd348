/*
 * Fetches a daily forecast for the device's location, posts it as a notification, then stops.
 * onCreate builds the location client, and onStartCommand connects it. onConnected then takes the
 * cached location or asks for updates until onLocationChanged gets one. initWeather starts an
 * address lookup and a forecast request. The forecast response fills weatherForecast and calls
 * showNotification, and finish releases the alarm receiver's wake lock and stops the service.
 */
package net.jalravan.infonews.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.manager.WeatherManager;
import net.jalravan.infonews.model.WeatherFrc;
import net.jalravan.infonews.task.GetAddressTask;
import net.jalravan.infonews.task.listener.AsyncTaskListener;
import net.jalravan.infonews.util.LocationUtil;
import net.jalravan.infonews.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherNotificationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Fixed id, so each post replaces the previous forecast notification instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 1;
    protected GoogleApiClient mGoogleApiClient;
    private Location lastLocation;
    /**
     * Queue from VolleySingleton for the application context; the forecast request is added to it.
     */
    private RequestQueue requestQueue = null;
    /**
     * Location the requests use. It is set from the cached fix in onConnected or from the first
     * update, and is null until then.
     */
    private Location location;
    /**
     * Update settings used only when no cached location exists: balanced power, every 5 minutes,
     * never faster than every 3.
     */
    private LocationRequest locationRequest;
    private boolean locationServicesDisabled;
    private Context context;
    /**
     * Last parsed forecast; while it is set, onConnected skips the location work, and
     * showNotification has something to post.
     */
    private WeatherFrc weatherForecast;
    /**
     * Answers still awaited before finish; only the forecast callbacks count it down.
     */
    private AtomicInteger pendingRequests;
    /**
     * Set on a network or JSON error; initWeather resets it for each run.
     */
    private AtomicBoolean requestFailed;
    /**
     * The start intent, which finish hands to completeWakefulIntent to release the receiver's wake
     * lock.
     */
    private Intent startIntent;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // 5 * 60 * 1000 = 300000 ms, five minutes; the fastest interval is 180000 ms, three
        // minutes.
        locationRequest.setInterval(5 * 60 * 1000);
        locationRequest.setFastestInterval(3 * 60 * 1000);
        locationServicesDisabled = false;
        if (mGoogleApiClient == null)
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept for finish. super returns START_STICKY on current targets, and a restart under it
        // can bring a null intent, which is why finish checks for null.
        startIntent = intent;
        mGoogleApiClient.connect();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Three outcomes: with location services on and a location known, both fetches start; with
     * services on but no location, nothing happens until onLocationChanged calls again; with
     * services off, the service ends at once.
     */
    public void initWeather() {
        if (LocationUtil.isLocationServicesEnabled(context)) {
            if (this.location != null) {
                // A count of 1, because only the forecast request counts down; the address lookup
                // is not awaited.
                pendingRequests = new AtomicInteger(1);
                requestFailed = new AtomicBoolean(false);
                fetchAddress();
                fetchForecast();
            }
        } else {
            if (!this.locationServicesDisabled) {
                this.locationServicesDisabled = true;
            }
            // Nothing is posted in this case, but the wake lock is still released.
            finish();
        }
    }

    /**
     * Releases the alarm receiver's wake lock and ends the service: the forecast is shown or
     * cannot be had.
     */
    private void finish() {
        if (startIntent != null)
            AlarmNotificationReciever.completeWakefulIntent(startIntent);
        stopSelf();
    }

    /**
     * Runs GetAddressTask on the location only when a Geocoder is present; its result goes to
     * onAddressResolved.
     */
    private void fetchAddress() {
        if (location != null) {
            if (Geocoder.isPresent()) {
                GetAddressTask getAddressTask = new GetAddressTask(context, new AsyncTaskListener() {
                    @Override
                    public void onTaskNotStarted() {
                    }

                    @Override
                    public void onTaskCompleted(Object params) {
                        onAddressResolved((String) params);
                    }

                    public void onAddressResolved(String address) {
                    }
                });
                getAddressTask.execute(location);
            }
        }
    }

    private void fetchForecast() {
        if (location != null) {
            // Query example: latitude 10.5 and longitude 20.25 give 'lat=10.5&lon=20.25'.
            String locationUrl = "lat=" + location.getLatitude();
            locationUrl += ("&lon=" + location.getLongitude());
            // units=metric gives Celsius, which the notification labels °C; cnt=2 asks for two
            // daily entries; WeatherManager supplies the language part.
            String url = "http://pro.openweathermap.org/data/2.5/forecast/daily?" + locationUrl + "&units=metric&cnt=2" + WeatherManager.getLocaleLang() + "&appid=YOUR_OPENWEATHERMAP_APP_ID";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            parseForecast(response);
                        }

                        public void parseForecast(JSONObject response) {
                            // Counts down before parsing, so finish still runs when the JSON
                            // throws; with the count at 1, this answer is the last.
                            boolean lastRequest = pendingRequests.decrementAndGet() == 0;
                            try {
                                JSONArray dayFrc = response.getJSONArray("list");
                                // Starts at 1 and skips the first entry, so with cnt=2 one entry
                                // remains. With more entries, each would replace weatherForecast
                                // and the notification, and the last would win.
                                for (int i = 1; i < dayFrc.length(); i++) {
                                    JSONObject dayObj = dayFrc.getJSONObject(i);
                                    JSONObject tempJson = dayObj.getJSONObject("temp");
                                    double day = tempJson.getDouble("day");
                                    double morning = tempJson.getDouble("morn");
                                    double evening = tempJson.getDouble("eve");
                                    double night = tempJson.getDouble("night");
                                    double min = tempJson.getDouble("min");
                                    double max = tempJson.getDouble("max");
                                    JSONObject weatherObj = dayObj.getJSONArray("weather").getJSONObject(0);
                                    String description = weatherObj.getString("description");
                                    int iconId = WeatherManager.getWeatherIconId(weatherObj.getString("icon"));
                                    // dt is Unix time in seconds; getDayName and formatDate
                                    // multiply it by 1000.
                                    long date = dayObj.getLong("dt");
                                    String dayName = getDayName(date);
                                    String strDate = formatDate(date);

                                    weatherForecast = new WeatherFrc(dayName, strDate, description, day, morning, evening, night, min, max, iconId);
                                    showNotification();
                                }
                            } catch (JSONException e) {
                                // A missing key or a wrong type ends the loop; a notification
                                // already posted stays.
                                requestFailed.set(true);
                                e.printStackTrace();
                            }
                            if (lastRequest)
                                finish();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure takes the same countdown, so the wake lock is
                            // released even without a forecast.
                            boolean lastRequest = pendingRequests.decrementAndGet() == 0;
                            requestFailed.set(true);
                            if (lastRequest)
                                finish();
                        }
                    });
            requestQueue.add(request);
        }
    }

    /**
     * Builds text such as 'light rain Max : 21.5°C / Min : 12.0°C'. The pattern #0.0 keeps one
     * decimal, so 21.46 shows as 21.5 and 12 as 12.0.
     */
    private void showNotification() {
        if (weatherForecast != null) {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
            int icon = weatherForecast.getIcon();
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            String tickerText = weatherForecast.getDescription() + " Max : "
                    + decimalFormat.format(weatherForecast.getMax()) + "°C / Min : "
                    + decimalFormat.format(weatherForecast.getMin()) + "°C";
            String notifTitle = getString(R.string.weather_forecast_notification_text) + ": " + weatherForecast.getDate();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(icon)
                    .setContentTitle(notifTitle)
                    .setContentText(tickerText)
                    .setAutoCancel(true);
            // Tapping opens InfonewsActivity with fromNotification set. SINGLE_TOP reuses the
            // activity if it is already on top, and FLAG_ONE_SHOT lets the pending intent fire
            // only once.
            Intent backIntent = new Intent(this, InfonewsActivity.class);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            backIntent.putExtra("fromNotification", true);
            PendingIntent backPendingIntent = PendingIntent.getActivity(this, 1, backIntent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(backPendingIntent);
            mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Maps DAY_OF_WEEK, which runs from Sunday = 1 to Saturday = 7, onto the Monday-first days
     * array: Monday gives index 0 and Sunday index 6, so the array needs seven entries.
     */
    private String getDayName(long t) {
        String day;
        String[] dayName = context.getResources().getStringArray(R.array.days);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t * 1000);
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                day = dayName[0];
                break;
            case Calendar.TUESDAY:
                day = dayName[1];
                break;
            case Calendar.WEDNESDAY:
                day = dayName[2];
                break;
            case Calendar.THURSDAY:
                day = dayName[3];
                break;
            case Calendar.FRIDAY:
                day = dayName[4];
                break;
            case Calendar.SATURDAY:
                day = dayName[5];
                break;
            case Calendar.SUNDAY:
                day = dayName[6];
                break;
            default:
                day = "";
        }
        return day;
    }

    /**
     * Builds day/month/year with only the month padded: day 5 of month index 2 gives '5/03/' then
     * the year, since Calendar months start at 0.
     */
    private String formatDate(long t) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t * 1000);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        String strMonth = month < 10 ? "0" + month : "" + month;
        return day + "/" + strMonth + "/" + year;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // The first fix is enough for the day's forecast.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        initWeather();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Reads the cached last location only when no forecast exists yet; it can be null, for
        // example right after boot, and then the first location update brings one.
        if (weatherForecast == null) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null)
                location = lastLocation;
            else
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
            // Runs even when the location is still null; initWeather then waits or finishes as
            // described there.
            initWeather();
        }
    }
}
