/*
 * Gathers the latest news of several feeds for one category. start queues one NewsParserRequest
 * per feed on the activity's request queue. Each answer comes back through onSuccess, which keeps
 * and stores the first three items, or through onError, which falls back to up to three stored
 * items of that feed. pendingCount counts the answers down, and the last one sorts the shared
 * newsList newest first and hands it to the listener.
 */
package net.jalravan.infonews.request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.db.adapter.NewsAdapter;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.model.comparator.NewsComparator;

public class CategoryNewsRequest implements ResponseListener<List<News>> {

    private List<News> newsList;
    private List<Feed> feeds;
    private InfonewsActivity activity;
    private NewsAdapter newsAdapter;
    private CategoryNewsListener listener;
    private AtomicInteger pendingCount;

    public CategoryNewsRequest(InfonewsActivity activity, List<Feed> feeds, CategoryNewsListener listener)
    {
        // One pending slot per feed; an empty feed list has none, so start() reports it at once.
        pendingCount = new AtomicInteger(feeds.size());
        newsAdapter = new NewsAdapter(activity);
        newsList = new ArrayList<>();
        this.listener = listener;
        this.activity = activity;
        this.feeds = feeds;
    }

    public void start()
    {
        for(Feed feed : feeds)
        {
            NewsParserRequest request = new NewsParserRequest(feed, this);
            activity.getRequestQueue().add(request);
        }
        // No feed means no answer to wait for: the empty list is the result.
        if(feeds.isEmpty()) {
            listener.onUpdate(newsList);
        }
    }

    @Override
    public void onSuccess(List<News> newsList)
    {
        storeNews(newsList);
        onRequestFinished();
    }

    @Override
    public void onError(int feedId)
    {
        loadStoredNews(feedId);
        onRequestFinished();
    }

    private void storeNews(List<News> newsList)
    {
        List<News> topNews = takeTopNews(newsList);
        this.newsList.addAll(topNews);
        // Saves the kept items through NewsAdapter, so a later failure of the same feed can read
        // them back in loadStoredNews.
        newsAdapter.addNews(topNews);
    }

    private void loadStoredNews(int feedId)
    {
        List<News> lastNews = takeTopNews(newsAdapter.getLastNews(Calendar.getInstance(), feedId, 0));
        this.newsList.addAll(lastNews);
    }

    private List<News> takeTopNews(List<News> newsList)
    {
        // Returns a view of the first min(3, size) items: 5 items give indexes 0 to 2, 2 items
        // give both, and an empty list stays empty.
        return newsList.subList(0, 3 >= newsList.size() ? newsList.size() : 3);
    }

    private void onRequestFinished()
    {
        // decrementAndGet lets exactly one caller see 0, so the sort and onUpdate run once, after
        // every feed has answered.
        if(pendingCount.decrementAndGet() == 0) {
            Collections.sort(newsList, NewsComparator.COMPARE_BY_DATE);
            listener.onUpdate(newsList);
        }
    }

    public interface CategoryNewsListener
    {
        void onUpdate(List<News> newsList);
    }
}
