package net.jalravan.infonews.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.R;
import net.jalravan.infonews.adapter.WeatherPagerAdapter;
import net.jalravan.infonews.model.CurrentWeather;
import net.jalravan.infonews.model.WeatherForecastDay;
import net.jalravan.infonews.model.WeatherForecastHour;

/**
 * Main activity to display weather information on wearable devices.
 */
public class WearActivity extends WearableActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, MessageApi.MessageListener {

    private static final String TAG = WearActivity.class.getCanonicalName();

    protected GoogleApiClient apiClient;
    private List<WeatherForecastDay> dailyForecasts;
    private List<WeatherForecastHour> hourlyForecasts;
    private CurrentWeather currentWeather;
    private DotsPageIndicator pageIndicator;
    private ProgressBar progressBar;

    /**
     * Parses and returns a {@link CurrentWeather} object from a {@link DataMap}.
     *
     * @param item data map from which to extract the weather data
     * @return parsed weather data object
     */
    public CurrentWeather parseCurrentWeather(DataMap item) {
        // Keys must match those written by the sending node; a missing double key reads as 0.0 and
        // a missing string as null.
        return new CurrentWeather(item.getDouble("temp"),
                item.getDouble("humidity"), item.getString("location"),
                item.getDouble("pressure"), item.getString("weather"), item.getDouble("wind"), item.getString("icon"));

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Listeners are registered only after the connection exists, and removed in onPause before
        // disconnecting.
        Wearable.MessageApi.addListener(apiClient, this);
        Wearable.DataApi.addListener(apiClient, this);

        // once connected, ask the connected nodes for new weather data
        sendMessage("update", "weather");

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        for (DataEvent event : dataEventBuffer) {
            // Only changed items under /forecast/ are used; deleted items and other paths are
            // ignored.
            if (event.getType() == DataEvent.TYPE_CHANGED
                    && event.getDataItem().getUri().getPath().startsWith("/forecast/")) {
                // if it's changed weather data, we update the views

                DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());

                ArrayList<DataMap> forecastDaysItems =
                        dataMapItem.getDataMap().getDataMapArrayList("/listday/");

                ArrayList<DataMap> forecastHoursItems =
                        dataMapItem.getDataMap().getDataMapArrayList("/listhour/");

                // The current-weather map can be absent, which updateWeather treats as an empty
                // CurrentWeather.
                updateWeather(dataMapItem.getDataMap().getDataMap("/current/"), forecastDaysItems, forecastHoursItems);
            }
        }
    }

    /**
     * Parses data maps and updates UI elements.
     *
     * @param currWeatherDataItem DataMap containing current weather data, may be null
     * @param forecastDaysItems   list of DataMaps each containing forecast day data
     * @param forecastHoursItems  list of DataMaps each containing forecast hour data
     */
    public void updateWeather(DataMap currWeatherDataItem, List<DataMap> forecastDaysItems,
                              List<DataMap> forecastHoursItems) {
        // All three fields are replaced on every update, so stale entries from an earlier push
        // never mix with new ones.
        dailyForecasts = new ArrayList<>();
        hourlyForecasts = new ArrayList<>();
        currentWeather = new CurrentWeather();
        // Both lists must be non-null; a null list from getDataMapArrayList would throw here.
        for (DataMap item : forecastDaysItems) {
            dailyForecasts.add(parseForecastDay(item));
        }
        for (DataMap item : forecastHoursItems) {
            hourlyForecasts.add(parseForecastHour(item));
        }
        if (currWeatherDataItem != null) {
            currentWeather = parseCurrentWeather(currWeatherDataItem);
        }
        updatePages();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        // The payload bytes are decoded with the platform default charset, matching getBytes on
        // the sender side.
        String payload = new String(messageEvent.getData());
        // A location failure and a location-permission failure each show their own short toast;
        // other messages are ignored.
        if (path.equals("fail") && payload.equals("location")) {
            Toast.makeText(getApplicationContext(), R.string.error_message_location, Toast.LENGTH_SHORT)
                    .show();
        } else if ("fail".equals(path) && "permission_location".equals(payload)) {
            Toast.makeText(this, getString(R.string.error_message_permission_location), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends a simple message over the Message API to every connected node.
     *
     * @param path    path of the Wearable message
     * @param message the message to send
     */
    protected void sendMessage(final String path, final String message) {
        // await() blocks, so node lookup and sending run on a background thread rather than the
        // caller's thread, which may be the UI thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                NodeApi.GetConnectedNodesResult connectedNodes = Wearable.NodeApi.getConnectedNodes(apiClient)
                        .await();
                for (Node node : connectedNodes.getNodes()) {
                    // Each send waits for completion before the next, so messages reach every node
                    // in order, one node at a time.
                    Wearable.MessageApi.sendMessage(apiClient, node.getId(), path, message.getBytes()).await();
                }
            }
        });
        t.start();
    }

    /**
     * Parses and returns a {@link WeatherForecastDay} object from a {@link DataMap}.
     *
     * @param forecastDay forecast data for a specific day
     * @return parsed weather data object
     */
    public WeatherForecastDay parseForecastDay(DataMap forecastDay) {

        return new WeatherForecastDay(forecastDay.getString("date"),
                forecastDay.getString("day"),
                forecastDay.getDouble("max"),
                forecastDay.getDouble("min"),
                forecastDay.getString("weather"),
                forecastDay.getString("icon"));
    }

    public WeatherForecastHour parseForecastHour(DataMap forecastHour) {
        return new WeatherForecastHour(forecastHour.getString("hour"), forecastHour.getString("icon"),
                forecastHour.getDouble("temp"),
                forecastHour.getString("weather"));
    }

    public void updatePages() {
        // Data callbacks may arrive off the UI thread, so the adapter swap and visibility changes
        // are posted to it.
        this.runOnUiThread(new Runnable() {
            public void run() {

                GridViewPager pager = (GridViewPager) findViewById(R.id.pager);
                // A new adapter is built on each update, taking the lists just assigned by
                // updateWeather.
                pager.setAdapter(new WeatherPagerAdapter(getApplicationContext(), getFragmentManager(), currentWeather, dailyForecasts, hourlyForecasts));
                // Hide the progress bar, showing the loaded pager
                progressBar.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear);
        final Resources res = getResources();
        final GridViewPager pager = (GridViewPager) findViewById(R.id.pager);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        pageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);

        // Column margin depends on whether the screen is round, known only once insets are
        // applied.
        pager.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                final boolean round = insets.isRound();
                int rowMargin = res.getDimensionPixelOffset(R.dimen.page_row_margin);
                int colMargin = res.getDimensionPixelOffset(round ?
                        R.dimen.page_column_margin_round : R.dimen.page_column_margin);
                pager.setPageMargins(rowMargin, colMargin);

                // Pass the insets on to the pager itself
                pager.onApplyWindowInsets(insets);
                // Insets are returned unconsumed so other views still receive them.
                return insets;
            }
        });

        pageIndicator.setPager(pager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Wearable.DataApi.removeListener(apiClient, this);
        Wearable.MessageApi.removeListener(apiClient, this);
        // The client is rebuilt in onResume, so each resume gets a fresh connection after this
        // disconnect.
        apiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
    }

}
