/*
 * Fetches current weather, a daily forecast, an hourly forecast and a street address for the
 * device's location, then sends them to paired wearables as one data item. An update starts from
 * an "update" message from a watch, or from the location client connecting with a last known
 * location. updateWeather resets the shared counter, the failure flag and the three result
 * collections, then starts four lookups. Each lookup that completes decrements the counter on the
 * main thread, and the one that brings it to zero calls sendElements. When location is off or
 * permission is missing, a message on the path "fail" is sent to every connected node instead.
 */
package net.jalravan.infonews.wearservice;

import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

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
import net.jalravan.infonews.util.LocationUtil;
import net.jalravan.infonews.xmlrssparser.JSONWeatherParser;

import org.json.JSONException;

/**
 * The Google API client reports its connection and location events back to this service, so one
 * object owns both the wearable link and the location updates.
 */
public class WearListenerService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final static String TAG = WearListenerService.class.getCanonicalName();
    /**
     * Kept as a string because it is sent as a request parameter and is also parsed back to an int
     * to cap the number of daily entries read.
     */
    private static String forecastCount = "15";
    /**
     * Built once in buildGoogleApiClient with both the Wearable and LocationServices APIs, so one
     * connection serves messaging, data items and location.
     */
    protected GoogleApiClient mGoogleApiClient;

    private Context context;
    // Location
    private Location location;
    private LocationRequest locationRequest;
    private Location lastLocation;
    /**
     * Set to 4 at the start of each update: one for the address and one each for current, daily
     * and hourly weather.
     */
    private AtomicInteger pendingTasks;
    /**
     * Replaced at each update, so a failure in one update does not block the next.
     */
    private AtomicBoolean failed;

    // Forecast elements
    private ArrayList<DataMap> dayElements;
    private ArrayList<DataMap> hourElements;
    /**
     * Written by both the address listener and compileCurrentWeather, so the "location" key and
     * the weather keys end up in the same map.
     */
    private DataMap currentWeather;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before buildGoogleApiClient, because the client builder takes this context.
        context = this;
        buildGoogleApiClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates can only be removed on a connected client, so an unconnected client is
        // left alone.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Connecting leads to onConnected, which starts location updates and may run a first
        // weather update.
        mGoogleApiClient.connect();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        // Waits up to 30 seconds for a connection, which means this callback has to run off the
        // main thread.
        ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(30,
                TimeUnit.SECONDS);

        if (!connectionResult.isSuccess()) {
            LogHelper.error(TAG, "Failed to connect to GoogleApiClient.");
            return;
        }

        // Any path other than "update" is ignored.
        if (messageEvent.getPath().equals("update")) {
            updateWeather();
        }
    }

    protected void sendMessage(final String path, final String message) {
        // Runs on its own thread because each await blocks until the node list or send result
        // arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodesResult =
                        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

                for (Node node : nodesResult.getNodes()) {
                    // The same message goes to every connected node, encoded with the platform
                    // default charset.
                    Wearable.MessageApi.sendMessage(mGoogleApiClient,
                            node.getId(), path, message.getBytes()).await();
                }
            }
        }).start();
    }

    protected void sendElements() {
        // All three result sets go into one data item at "/forecast/", under the keys "/listday/",
        // "/listhour/" and "/current/".
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/forecast/");
        putDataMapRequest.getDataMap().putDataMapArrayList("/listday/", dayElements);
        putDataMapRequest.getDataMap().putDataMapArrayList("/listhour/", hourElements);
        putDataMapRequest.getDataMap().putDataMap("/current/", currentWeather);

        // When the client is not connected the gathered data is dropped without notice.
        if (mGoogleApiClient.isConnected())
            Wearable.DataApi.putDataItem(mGoogleApiClient, putDataMapRequest.asPutDataRequest());
    }

    protected synchronized void buildGoogleApiClient() {
        // The null check lets repeated calls reuse the client, while a fresh location request is
        // still created on every call.
        if (mGoogleApiClient == null)
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

        createLocationRequest();
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only stores the fix; it is used by the next updateWeather call and does not start one
        // itself.
        this.location = location;

    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // 300000 ms is five minutes between updates, and 180000 ms allows them as often as every
        // three minutes.
        locationRequest.setInterval(300000);
        locationRequest.setFastestInterval(180000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // With location services off nothing happens here and no failure message is sent.
        if (LocationUtil.isLocationServicesEnabled(context)) {
            if (PermissionHelper.hasLocation(this)) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);

                // Get the last location
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                // The last location can be null right after connecting; in that case no update
                // runs until a later "update" message arrives.
                if (lastLocation != null) {
                    location = lastLocation;
                    updateWeather();
                }
            } else {
                // The wearable is told that the location permission is missing.
                sendMessage("fail", "permission_location");
            }
        }

    }



    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    public void updateWeather() {
        if (LocationUtil.isLocationServicesEnabled(context)) {
            // Counting the address lookup as one of the four tasks lets the send wait for the
            // address as well.
            pendingTasks = new AtomicInteger(4);
            failed = new AtomicBoolean(false);

            dayElements = new ArrayList<>();
            hourElements = new ArrayList<>();
            // New collections for every update, so results from an earlier update are not sent
            // again.
            currentWeather = new DataMap();

            // With no location yet, the counter is reset but no lookup starts, so nothing is sent.
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                // get language of device
                String language = WeatherManager.getLocaleLang();

                // Runs before the weather tasks start; it either starts the geocoding task or
                // takes its own count off at once.
                startAddressLookup();

                // The city name always goes out as the first parameter, next to the coordinates.
                String city = "London, UK";
                CurrentWeatherTask currentWeatherTask = new CurrentWeatherTask();
                // Parameter order is city, language, latitude, longitude, which is the order
                // fetchWeather reads.
                currentWeatherTask.execute(new String[]{city, language, String.valueOf(latitude), String.valueOf(longitude)});

                ForecastTask forecastTask = new ForecastTask();
                // forecastCount is the third parameter, so latitude and longitude move to indexes
                // 3 and 4.
                forecastTask.execute(new String[]{city, language, forecastCount, String.valueOf(latitude), String.valueOf(longitude)});

                ForecastHourTask forecastHourTask = new ForecastHourTask();
                // Asks for nine hourly entries. addHourForecasts skips the first one, so nine
                // returned entries give eight on the watch.
                forecastHourTask.execute(new String[]{city, language, "9", String.valueOf(latitude), String.valueOf(longitude)});

            }
        } else
            sendMessage("fail", "location");
    }

    private void startAddressLookup() {
        if (location != null && Geocoder.isPresent()) {
            AsyncTaskListener addressListener = new AsyncTaskListener() {
                public void onAddressFound(String address) {
                    // With no address found the location is left unset; the result counts either
                    // way, so the watch gets the weather.
                    if (!GetAddressTask.NO_ADDRESS_FOUND.equals(address))
                        currentWeather.putString("location", address);
                    // Whichever task brings the counter to zero sends the data, so completion
                    // order does not matter.
                    int result = pendingTasks.decrementAndGet();
                    if (result == 0)
                        sendElements();
                }

                @Override
                public void onTaskCompleted(Object result) {
                    // The task result is taken as the address string.
                    onAddressFound((String) result);
                }

                @Override
                public void onTaskNotStarted() {
                }

            };

            GetAddressTask getAddressTask = new GetAddressTask(context, addressListener);
            getAddressTask.execute(new Location[]{location});

        } else {
            // No geocoder: the address is not waited for.
            pendingTasks.decrementAndGet();
        }
    }

    public void compileCurrentWeather(Weather weather) {
        // Records when this map was built, not a time reported by the weather service.
        currentWeather.putString("timestamp", new Date().toString());
        currentWeather.putDouble("temp", weather.temperature.getTemp());
        currentWeather.putDouble("humidity", weather.currentCondition.getHumidity());
        currentWeather.putDouble("pressure", weather.currentCondition.getPressure());
        currentWeather.putString("weather", weather.currentCondition.getDescr());
        currentWeather.putDouble("wind", weather.wind.getSpeed());
        currentWeather.putString("icon", weather.currentCondition.getIcon());
    }


    private void addDayForecasts(WeatherForecast weatherForecast) {
        // Reads at most forecastCount entries ("15" gives indexes 0 to 14), the same number sent
        // with the daily forecast request; a shorter answer gives fewer.
        for (int i = 0; i < Math.min(Integer.valueOf(forecastCount), weatherForecast.getDaysForecast().size()); i++) {
            // Each forecast entry is turned into its own map and added in index order.
            dayElements.add(toDayDataMap(weatherForecast.getForecast(i)));
        }
    }

    private DataMap toDayDataMap(DayForecast forecast) {
        DataMap map = new DataMap();
        // The build time of the entry; the forecast time is read separately just below.
        map.putString("timestamp", new Date().toString());
        final long timestamp = forecast.timestamp;
        // The date and the weekday both come from the forecast's own timestamp.
        map.putString("date", DateManager.getForecastDate(timestamp));
        map.putString("day", DateManager.getDayOfTheWeek(timestamp, context));
        map.putDouble("max", forecast.forecastTemp.max);
        map.putDouble("min", forecast.forecastTemp.min);
        map.putString("weather", forecast.weather.currentCondition.getDescr());
        map.putString("icon", forecast.weather.currentCondition.getIcon());
        return map;
    }

    private void addHourForecasts(WeatherForecast weatherForecast) {
        // Starts at index 1, so the first entry of the hourly answer is never sent.
        for (int i = 1; i < weatherForecast.getDaysForecast().size(); i++) {
            hourElements.add(toHourDataMap(weatherForecast.getForecast(i)));
        }
    }

    private DataMap toHourDataMap(DayForecast forecast) {
        DataMap map = new DataMap();
        map.putString("timestamp", new Date().toString());
        // The hour label comes from the entry's timestamp; the other values come from its nested
        // weather.
        map.putString("hour", DateManager.getForecastHour(forecast.timestamp));
        map.putString("icon", forecast.weather.currentCondition.getIcon());
        map.putDouble("temp", forecast.weather.temperature.getTemp());
        map.putString("weather", forecast.weather.currentCondition.getDescr());
        return map;
    }


    // AsyncTask for CurrentWeather
    private class CurrentWeatherTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // execute received a String[], which is passed as the varargs array itself, so params
            // is that same String[] and the cast holds.
            return fetchWeather((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, so the shared maps and the counter are
            // changed there.
            handleWeather((Weather) o);
        }

        protected Weather fetchWeather(String... params) {
            // Stays an empty Weather when the fetch or the parse fails, so onPostExecute always
            // gets an object.
            Weather weather = new Weather();
            String language = params[1];
            // params[0] is the city, params[2] the latitude and params[3] the longitude.
            String data = ((new WeatherHttpClient()).getWeatherData(params[0], language,
                    params[2], params[3]));
            try {
                if (data != null) {
                    weather = JSONWeatherParser.getWeather(data);
                } else {
                    // Sets the update's flag, which each handler reads on the main thread after its
                    // own fetch. When one fetch fails, the other handlers skip their work and the
                    // counter never reaches zero.
                    failed.set(true);
                }
                System.out.println("Weather [" + weather + "]");

            } catch (JSONException e) {
                failed.set(true);
                e.printStackTrace();
            }
            return weather;
        }

        protected void handleWeather(Weather weather) {
            super.onPostExecute(weather);
            if (!failed.get()){
            compileCurrentWeather(weather);
            // The weather values are written before the decrement, so whichever handler sends sees
            // them already in place.
            int result = pendingTasks.decrementAndGet();
            if (result == 0)
                sendElements();
            }
            }

    }


    // AsyncTask for Forecast
    private class ForecastTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchForecast((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, like the other handlers that touch the shared lists.
            handleForecast((WeatherForecast) o);
        }

        protected WeatherForecast fetchForecast(String... params) {
            String language = params[1];
            // params[2] is the number of days, and params[3] and params[4] are latitude and
            // longitude.
            String data = ((new WeatherHttpClient()).getForecastWeatherData(params[0], language,
                    params[2], params[3], params[4]));
            // An empty forecast is returned when the data is missing or cannot be parsed.
            WeatherForecast forecast = new WeatherForecast();
            try {
                if (data != null) {
                    forecast = JSONWeatherParser.getForecastWeather(data);
                } else {
                    failed.set(true);
                }
                System.out.println("Weather [" + forecast + "]");

            } catch (JSONException e) {
                failed.set(true);
                e.printStackTrace();
            }
            return forecast;
        }

        protected void handleForecast(WeatherForecast weatherForecast) {
            super.onPostExecute(weatherForecast);
            if (!failed.get()){
            // The daily entries are added before the decrement, so they are in dayElements when
            // the count reaches zero.
            addDayForecasts(weatherForecast);
            int result = pendingTasks.decrementAndGet();
            if (result == 0)
                sendElements();
            }
        }
    }


    // AsyncTask for Forecast Hour
    private class ForecastHourTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] params) {
            return fetchForecastHour((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleForecastHour((WeatherForecast) o);
        }

        protected WeatherForecast fetchForecastHour(String... params) {
            String language = params[1];
            // params[2] is the hourly count ("9"), and params[3] and params[4] are the
            // coordinates.
            String data = ((new WeatherHttpClient()).getForecastHourWeatherData(params[0], language,
                    params[2], params[3], params[4]));
            WeatherForecast forecast = new WeatherForecast();
            try {
                if (data != null) {
                    // Uses the hourly parser, which differs from the daily one used in
                    // ForecastTask.
                    forecast = JSONWeatherParser.getForecastHourWeather(data);
                } else {
                    failed.set(true);
                }
                System.out.println("Weather Hour[" + forecast + "]");

            } catch (JSONException e) {
                failed.set(true);
                e.printStackTrace();
            }
            return forecast;
        }


        protected void handleForecastHour(WeatherForecast weatherForecast) {
            super.onPostExecute(weatherForecast);
            if (!failed.get()){
            // The hourly entries are added before the decrement, so a send triggered here includes
            // them.
            addHourForecasts(weatherForecast);
            int result = pendingTasks.decrementAndGet();
            if (result == 0)
                sendElements();
            }

        }
    }


}
