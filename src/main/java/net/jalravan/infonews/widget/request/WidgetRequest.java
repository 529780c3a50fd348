package net.jalravan.infonews.widget.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.db.adapter.FeedAdapter;
import net.jalravan.infonews.db.adapter.IndexAdapter;
import net.jalravan.infonews.manager.CategoryManager;
import net.jalravan.infonews.manager.LangManager;
import net.jalravan.infonews.manager.WeatherManager;
import net.jalravan.infonews.model.Category;
import net.jalravan.infonews.model.City;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.Index;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.request.NewsParserRequest;
import net.jalravan.infonews.request.ResponseListener;

/**
 * The widget's three requests: the quote of an index, the current weather of cities and the latest
 * news of the selected categories. Every answer reaches its listener on the main thread.
 */
public class WidgetRequest {

    private RequestQueue requestQueue;

    public WidgetRequest(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Yahoo's CSV quote with the last price (l1) and the change in percent (p2), one line such as
     * 5000.00,"+1.25%"; an unknown symbol gives N/A, which fails like a network error.
     */
    public void getIndexRequest(final String symbol, final WidgetRequestIndexListener listener) {
        String url = "http://download.finance.yahoo.com/d/quotes.csv?s=" + Uri.encode(symbol) + "&f=l1p2";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double points;
                double variation;
                try {
                    String[] fields = response.trim().split(",");
                    points = Double.parseDouble(fields[0]);
                    variation = Double.parseDouble(fields[1].replaceAll("[\"%+]", ""));
                } catch (Exception e) {
                    listener.onErrorResponse(new ParseError(e));
                    return;
                }
                // The widget has opened the database before any answer is delivered, so the
                // adapter needs no context to reach it.
                Index index = new IndexAdapter(null).getIndexWithSymbol(symbol);
                listener.onResponse(new Index(index != null ? index.getName() : symbol, symbol, variation, points));
            }
        }, listener);
        requestQueue.add(request);
    }

    /**
     * Current weather of each city by name, in Celsius; the listener hears once, after the last
     * city has answered.
     */
    public void getWeatherRequest(Context context, ArrayList<City> cities, WidgetRequestWeatherListener listener) {
        final WeatherCollector collector = new WeatherCollector(cities, listener);
        for (final City city : cities) {
            String url = "http://api.openweathermap.org/data/2.5/weather?q=" + Uri.encode(city.getName())
                    + "&units=metric&APPID=YOUR_OPENWEATHERMAP_APP_ID";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        city.setCelciusTemp(response.getJSONObject("main").getDouble("temp"));
                        city.setIconWeatherId(WeatherManager.getWeatherIconId(
                                response.getJSONArray("weather").getJSONObject(0).getString("icon")));
                        collector.onCityAnswered();
                    } catch (JSONException e) {
                        collector.onErrorResponse(new ParseError(e));
                    }
                }
            }, collector);
            requestQueue.add(request);
        }
    }

    /**
     * The latest news of the first feed of the country in each selected category.
     */
    public void getNewsRequest(Context context, WidgetRequestNewsListener listener) {
        FeedAdapter feedAdapter = new FeedAdapter(context);
        int langCode = LangManager.getLangCode(context);
        List<Feed> feeds = new ArrayList<>();
        for (Category category : CategoryManager.getSelectedCategories(context)) {
            ArrayList<Feed> categoryFeeds = feedAdapter.getFeedsWithCountryAndCategory(langCode, category.getId());
            if (categoryFeeds.size() > 0) {
                feeds.add(categoryFeeds.get(0));
            }
        }
        if (feeds.isEmpty()) {
            listener.onErrorResponse(new VolleyError("No feed"));
            return;
        }
        NewsCollector collector = new NewsCollector(feeds.size(), listener);
        for (Feed feed : feeds) {
            NewsParserRequest request = new NewsParserRequest(feed, collector);
            // NewsParserRequest holds its listener weakly; the tag keeps the collector alive while
            // the request is queued.
            request.setTag(collector);
            requestQueue.add(request);
        }
    }

    private static class WeatherCollector implements Response.ErrorListener {

        private ArrayList<City> cities;
        private WidgetRequestWeatherListener listener;
        private int pendingCount;
        private VolleyError error;

        WeatherCollector(ArrayList<City> cities, WidgetRequestWeatherListener listener) {
            this.cities = cities;
            this.listener = listener;
            pendingCount = cities.size();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
            onCityAnswered();
        }

        void onCityAnswered() {
            if (--pendingCount == 0) {
                if (error == null)
                    listener.onResponse(cities);
                else
                    listener.onErrorResponse(error);
            }
        }
    }

    private static class NewsCollector implements ResponseListener<List<News>> {

        private ArrayList<News> news = new ArrayList<>();
        private WidgetRequestNewsListener listener;
        private int pendingCount;

        NewsCollector(int pendingCount, WidgetRequestNewsListener listener) {
            this.pendingCount = pendingCount;
            this.listener = listener;
        }

        @Override
        public void onSuccess(List<News> newsList) {
            // Feeds list their newest item first; the converter has set its feed id.
            if (newsList.size() > 0) {
                news.add(newsList.get(0));
            }
            onFeedAnswered();
        }

        @Override
        public void onError(int feedId) {
            onFeedAnswered();
        }

        private void onFeedAnswered() {
            if (--pendingCount == 0) {
                if (news.isEmpty())
                    listener.onErrorResponse(new VolleyError("No news"));
                else
                    listener.onResponse(news);
            }
        }
    }
}
