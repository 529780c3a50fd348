/*
 * Loads a batch of recent news for a set of feeds from the local database off the main thread and
 * returns it through the listener. onPreExecute creates the adapter and notifies the listener on
 * the UI thread before the query starts; onPostExecute then delivers the list.
 */
package net.jalravan.infonews.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

import net.jalravan.infonews.db.adapter.NewsAdapter;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.task.listener.AsyncTaskListener;

public class MoreNewsTask extends AsyncTask<Void, Void, ArrayList<News>> {

    public static final String TAG = "MoreNewsTask";

    private Context context;
    private AsyncTaskListener<ArrayList<News>> listener;
    private NewsAdapter newsAdapter;
    private int newsCount;
    private ArrayList<Feed> feeds;

    public MoreNewsTask(int newsCount, ArrayList<Feed> feeds, Context context, AsyncTaskListener<ArrayList<News>> listener){
        this.context = context;
        this.listener = listener;
        this.newsCount = newsCount;
        this.feeds = feeds;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The adapter is created on the UI thread before doInBackground reads it.
        if (newsAdapter == null) {
            newsAdapter = new NewsAdapter(context);
        }
        listener.onTaskNotStarted();
    }

    @Override
    protected ArrayList<News> doInBackground(Void... params) {
        // The current time is taken when the background work starts and passed, with the feeds and
        // newsCount, to getLastNews.
        return newsAdapter.getLastNews(Calendar.getInstance(), feeds, newsCount);
    }

    @Override
    protected void onPostExecute(ArrayList<News> news) {
        super.onPostExecute(news);
        listener.onTaskCompleted(news);
    }
}
