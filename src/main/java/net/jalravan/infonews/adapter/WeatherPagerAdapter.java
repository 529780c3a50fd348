/*
 * Feeds a wearable grid pager with one row of three fragment pages built from the weather data
 * given to the constructor. The constructor keeps the current conditions and copies both forecast
 * lists. getFragment then makes a new page for each column and packs that column's data into the
 * page's arguments under one shared key. Each page reads its data back from those arguments in
 * onCreateView and fills its layout. The two list pages do this through small inline RecyclerView
 * adapters, and temperatures are shown through formatTemp.
 */
package net.jalravan.infonews.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.R;
import net.jalravan.infonews.manager.WeatherManager;
import net.jalravan.infonews.model.CurrentWeather;
import net.jalravan.infonews.model.WeatherForecastDay;
import net.jalravan.infonews.model.WeatherForecastHour;

/**
 * Pages of the watch, in one row: the current weather, the next days, the next hours.
 */
public class WeatherPagerAdapter extends FragmentGridPagerAdapter {

    /**
     * One key serves all three pages because each page's arguments hold only its own value: a
     * CurrentWeather for column 0 and a list for columns 1 and 2.
     */
    private static final String ARG_WEATHER = "weather";

    private final CurrentWeather currentWeather;
    private final ArrayList<WeatherForecastDay> days;
    private final ArrayList<WeatherForecastHour> hours;

    public WeatherPagerAdapter(Context context, FragmentManager fm, CurrentWeather currentWeather,
                               List<WeatherForecastDay> days, List<WeatherForecastHour> hours) {
        super(fm);
        this.currentWeather = currentWeather;
        // Copies into ArrayLists, which Bundle.putParcelableArrayList requires; later changes to
        // the caller's lists do not reach the pages.
        this.days = new ArrayList<>(days);
        this.hours = new ArrayList<>(hours);
    }

    @Override
    public int getRowCount() {
        // There is always one row, so getFragment never needs to look at its row argument.
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return 3;
    }

    @Override
    public Fragment getFragment(int row, int column) {
        // Column 0 gives the current page, 1 the days page, and any other column the hours page;
        // with three columns that is only column 2.
        Fragment fragment;
        // Data goes through arguments rather than fields, so a page the system recreates from
        // saved state still finds it.
        Bundle args = new Bundle();
        if (column == 0) {
            fragment = new CurrentFragment();
            args.putParcelable(ARG_WEATHER, currentWeather);
        } else if (column == 1) {
            fragment = new DaysFragment();
            args.putParcelableArrayList(ARG_WEATHER, days);
        } else {
            fragment = new HoursFragment();
            args.putParcelableArrayList(ARG_WEATHER, hours);
        }
        fragment.setArguments(args);
        return fragment;
    }

    // One decimal place, as on the phone's weather screen
    private static String formatTemp(double temp) {
        // The pattern #0.0 keeps at least one integer digit and exactly one decimal, rounds
        // half-even and uses the default locale's separator: 21.46 gives 21.5°C and 3 gives 3.0°C.
        return new DecimalFormat("#0.0").format(temp) + "°C";
    }

    public static class CurrentFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.wear_page_current, container, false);
            // getFragment puts the constructor's CurrentWeather here, and it is dereferenced below
            // without a check, so it must not be null.
            CurrentWeather weather = getArguments().getParcelable(ARG_WEATHER);
            // An empty CurrentWeather (no current map received) has no icon
            if (weather.getIcon() != null)
                ((ImageView) view.findViewById(R.id.current_icon))
                        .setImageResource(WeatherManager.getWeatherIconId(weather.getIcon()));
            ((TextView) view.findViewById(R.id.current_location)).setText(weather.getLocation());
            ((TextView) view.findViewById(R.id.current_temp)).setText(formatTemp(weather.getTemperature()));
            ((TextView) view.findViewById(R.id.current_weather)).setText(weather.getWeather());
            ((TextView) view.findViewById(R.id.current_humidity))
                    .setText(getString(R.string.wear_humidity, weather.getHumidity()));
            ((TextView) view.findViewById(R.id.current_pressure))
                    .setText(getString(R.string.wear_pressure, weather.getPressure()));
            return view;
        }
    }

    public static class DaysFragment extends Fragment {

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Both list pages inflate the same list layout and differ only in the row layout and
            // the fields they bind.
            WearableListView list = (WearableListView) inflater.inflate(R.layout.wear_page_list, container, false);
            final ArrayList<WeatherForecastDay> days = getArguments().getParcelableArrayList(ARG_WEATHER);
            // The adapter indexes the list read from the arguments for both the row count and
            // binding, so positions run from 0 to size minus 1.
            list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass;
                    // views are looked up by id again on every bind instead of being kept in the
                    // holder.
                    return new RecyclerView.ViewHolder(inflater.inflate(R.layout.wear_row_day, parent, false)) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    WeatherForecastDay day = days.get(position);
                    View row = holder.itemView;
                    ((ImageView) row.findViewById(R.id.daylistimg))
                            .setImageResource(WeatherManager.getWeatherIconId(day.getIcon()));
                    ((TextView) row.findViewById(R.id.daylisttemp))
                            .setText(new DecimalFormat("#0.0").format(day.getMaxTemp()) + "/" + formatTemp(day.getMinTemp()));
                    ((TextView) row.findViewById(R.id.listdayweek)).setText(day.getDay());
                    ((TextView) row.findViewById(R.id.listdaydate)).setText(day.getDate());
                    ((TextView) row.findViewById(R.id.daylistweather)).setText(day.getWeather());
                }

                @Override
                public int getItemCount() {
                    return days.size();
                }
            });
            return list;
        }
    }

    public static class HoursFragment extends Fragment {

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Same structure as the days page, bound to hourly entries and the hour row layout.
            WearableListView list = (WearableListView) inflater.inflate(R.layout.wear_page_list, container, false);
            final ArrayList<WeatherForecastHour> hours = getArguments().getParcelableArrayList(ARG_WEATHER);
            list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(inflater.inflate(R.layout.wear_row_hour, parent, false)) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    WeatherForecastHour hour = hours.get(position);
                    View row = holder.itemView;
                    ((ImageView) row.findViewById(R.id.hourlistimg))
                            .setImageResource(WeatherManager.getWeatherIconId(hour.getIcon()));
                    ((TextView) row.findViewById(R.id.hourlisthour)).setText(hour.getHour());
                    ((TextView) row.findViewById(R.id.hourlisttemp)).setText(formatTemp(hour.getTemp()));
                    ((TextView) row.findViewById(R.id.hourlistweather)).setText(hour.getWeather());
                }

                @Override
                public int getItemCount() {
                    return hours.size();
                }
            });
            return list;
        }
    }
}
