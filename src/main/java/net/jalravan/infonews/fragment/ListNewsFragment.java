/*
 * Lists the news of one or more feeds, fetching each feed with Volley and falling back to news
 * stored in the local database when a request fails. The feeds, title and page counters arrive as
 * fragment arguments; onActivityCreated either starts a fresh load through initNewsList or, when
 * news are already held, restores the page counters saved under a key built from the feed ids.
 * Fetched news are appended to newsList, which the list adapter shows, and parsed feed items are
 * also written to the database. Scrolling to the end starts a MoreNewsTask for the next page while
 * pages remain, with at most one such task running at a time.
 */
package net.jalravan.infonews.fragment;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.adapter.listview.ListNewsAdapter;
import net.jalravan.infonews.converter.NewsConverter;
import net.jalravan.infonews.db.adapter.NewsAdapter;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.model.comparator.NewsComparator;
import net.jalravan.infonews.task.MoreNewsTask;
import net.jalravan.infonews.task.listener.AsyncTaskListener;
import net.jalravan.infonews.xmlrssparser.XmlPullFeedParser;
import net.jalravan.infonews.xmlrssparser.object.NewsRSS;

public class ListNewsFragment extends InfonewsFragment {

	private ListView listView;
	private ProgressBar progressBar;

	private ArrayList<News> newsList;
	private ArrayList<Feed> feeds;

	private NewsAdapter newsDbAdapter;
	private ListNewsAdapter newsAdapter;

	/**
	 * nbPage is the number of pages available and currentPage the last one loaded; more news are
	 * fetched only while currentPage is below nbPage.
	 */
	private int nbPage;
	private int currentPage;

	private String name;

	/**
	 * Non-null while a page load runs; onScroll starts no further load until appendNews clears it.
	 */
	private MoreNewsTask moreNewsTask;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_list_news;
	}

	@Override
	protected boolean getOptionsMenu() {
		return false;
	}

	@Override
	protected int getMenuTypePosition() {
		return 0;
	}

	public static ListNewsFragment newInstance(ArrayList<Feed> feedList,
			String name, int nbPage, int currentPage) {

		ListNewsFragment fragment = new ListNewsFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList("feedlist", feedList);
		args.putString("feedname", name);
		args.putInt("feednbpage", nbPage);
		args.putInt("feedcurrentpage", currentPage);

		fragment.setArguments(args);

		// The name is also set on the new instance directly, besides the argument that onCreate
		// reads back.
		fragment.name = name;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.feeds = getArguments().getParcelableArrayList("feedlist");
		this.name = getArguments().getString("feedname");
		this.nbPage = getArguments().getInt("feednbpage");
		this.currentPage = getArguments().getInt("current_");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setMenuType(1);
		super.onActivityCreated(savedInstanceState);

		progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar_news);
		listView = (ListView) getView().findViewById(R.id.listview_news);

		// newsList is only non-empty when this instance already loaded news and just its view is
		// rebuilt; then the news are reused and only the page counters are read back, each
		// defaulting to 1.
		if (newsList == null) {
			newsList = new ArrayList<News>();
		}
		if (newsList.isEmpty()) {
			initNewsList();
		} else {
			SharedPreferences pref = getActivity().getSharedPreferences(
					"NewsStorage", InfonewsActivity.MODE_PRIVATE);

			String key = storageKey();
			currentPage = pref.getInt("current_" + key, 1);
			nbPage = pref.getInt("nb_page_" + key, 1);
		}

		InfonewsActivity infonewsActivity = getSuperActivity();
		newsDbAdapter = new NewsAdapter(infonewsActivity);
		newsAdapter = new ListNewsAdapter(infonewsActivity, newsList, nbPage,
				currentPage);
		listView.setAdapter(newsAdapter);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// A load needs no running task, a non-empty list, a page left and the last row in
				// view; e.g. first 10, visible 5, total 15 gives 15 >= 15 and loads.
				if (moreNewsTask == null && totalItemCount > 0) {
					final boolean isNotOnLastPage = currentPage < nbPage;
					if (isNotOnLastPage) {
						final boolean needToLoadMoreResults = firstVisibleItem
								+ visibleItemCount >= totalItemCount;
						if (needToLoadMoreResults) {
							loadMoreNews();
						}
					}
				}
			}
		});
	}

	@Override
	public void onPause() {
		// Saving the counters under the feed-id key lets a later onActivityCreated that still
		// holds news continue from the same page; commit writes them before returning.
		SharedPreferences pref = getActivity().getSharedPreferences(
				"NewsStorage", InfonewsActivity.MODE_PRIVATE);
		Editor editor = pref.edit();
		String key = storageKey();
		if (editor != null) {
			editor.putInt("current_" + key, currentPage);
			editor.putInt("nb_page_" + key, nbPage);
			editor.commit();
		}
		super.onPause();
	}

	public void initNewsList() {
		// A fresh load starts from page 0 and drops old news, notifying the adapter only when
		// there were rows to remove.
		currentPage = 0;
		progressBar.setVisibility(View.VISIBLE);
		if (newsList == null) {
			newsList = new ArrayList<News>();
		} else if (!newsList.isEmpty()) {
			newsList.clear();
			newsAdapter.notifyDataSetChanged();
		}

		// With no feeds neither branch runs, so nothing is requested and the progress bar stays
		// shown.
		if (feeds.size() == 1) {
			loadSingleFeed();
		} else if (feeds.size() > 1) {
			loadMultipleFeeds();
		}
	}

	private void loadMoreNews() {
		// The page is raised before the task is built, so it receives the page to load:
		// currentPage 1 constructs the task with 2.
		currentPage++;
		if (moreNewsTask == null) {
			moreNewsTask = new MoreNewsTask(currentPage, feeds,
					getSuperActivity(), new AsyncTaskListener() {
						@Override
						public void onTaskCompleted(Object result) {
							@SuppressWarnings("unchecked")
							ArrayList<News> moreNews = (ArrayList<News>) result;
							appendNews(moreNews);
						}

						@Override
						public void onTaskNotStarted() {
							// When the task does not start, only the adapter's page number is
							// updated.
							newsAdapter.setCurrentPage(currentPage);
						}

						public void appendNews(ArrayList<News> moreNews) {
							newsList.addAll(moreNews);
							newsAdapter.notifyDataSetChanged();
							// Clearing the task here lets the next scroll to the end start another
							// page.
							moreNewsTask = null;
						}
					});
			moreNewsTask.execute();
		}
	}

	private void loadSingleFeed() {
		StringRequest request = new StringRequest(StringRequest.Method.GET,
				feeds.get(0).getUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseSingleFeed(response);
					}

					public void parseSingleFeed(String response) {
						ArrayList<NewsRSS> rssItems = XmlPullFeedParser
								.parseFromString(response);
						ArrayList<News> feedNews = NewsConverter.listRssToNews(
								rssItems, feeds.get(0).getId());
						// Shows at most 11 news of a single feed
						int from = 0, to = feedNews.size();
						// For example, 25 parsed items show items 0 to 10, while all 25 are stored
						// in the database below.
						if (10 < feedNews.size()) {
							to = 11;
						}
						if (feedNews.size() > 0) {
							newsList.addAll(feedNews.subList(from, to));

							newsDbAdapter.addNews(feedNews);
						}
						// A feed with no items still ends the loading.
						showNews();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						int journalId = feeds.get(0).getId();
						// On a failed request the stored news for this feed's id, the current date
						// and currentPage are shown instead.
						newsList.addAll(newsDbAdapter.getLastNews(
								Calendar.getInstance(), journalId, currentPage));
						showNews();
					}
				});
		getSuperActivity().getRequestQueue().add(request);
	}

	private void loadMultipleFeeds() {
		// Starts at the feed count and is decremented once per reply; with 3 feeds it goes 3, 2,
		// 1, 0 and only the reply reaching 0 finishes the load.
		final AtomicInteger counter = new AtomicInteger(feeds.size());
		for (int i = 0; i < feeds.size(); i++) {
			// The feed id is read from feeds at this index.
			final int feedIndex = i;
			StringRequest request = new StringRequest(StringRequest.Method.GET,
					feeds.get(i).getUrl(), new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							parseMultipleFeed(response);

						}

						public void parseMultipleFeed(String response) {

							ArrayList<NewsRSS> rssItems = XmlPullFeedParser
									.parseFromString(response);
							// Takes at most 3 news from each feed
							int from = 0, to = rssItems.size();
							// The cut is made on the RSS items before conversion, so only these up
							// to three items are converted and stored, whereas the single-feed
							// path stores every item.
							if (2 < rssItems.size()) {
								to = 3;
							}
							if (rssItems.size() > 0) {
								ArrayList<News> feedNews = NewsConverter
										.listRssToNews(
												rssItems.subList(from, to),
												feeds.get(feedIndex).getId());

								newsList.addAll(feedNews);

								newsDbAdapter.addNews(feedNews);
							}

							// Success or error, each feed counts down once; the last reply sorts
							// the merged news by date and shows them, so feeds appear interleaved
							// by date rather than in feed order.
							if (counter.decrementAndGet() == 0) {
								Collections.sort(newsList,
										NewsComparator.COMPARE_BY_DATE);
								showNews();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							int feedId = feeds.get(feedIndex).getId();

							// A failed feed contributes up to three of its stored news, the same
							// cap as a successful one.
							ArrayList<News> feedNews = newsDbAdapter
									.getLastNews(Calendar.getInstance(),
											feedId, currentPage);
							int from = 0, to = feedNews.size();
							if (2 < feedNews.size()) {
								to = 3;
							}
							if (feedNews.size() > 0) {
								newsList.addAll(feedNews.subList(from, to));
							}

							if (counter.decrementAndGet() == 0) {
								Collections.sort(newsList,
										NewsComparator.COMPARE_BY_DATE);
								showNews();
							}
						}
					});
			getSuperActivity().getRequestQueue().add(request);
		}
	}

	/**
	 * Ends a load: refreshes the rows, hides the progress bar and reveals the list.
	 */
	private void showNews() {
		newsAdapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private String storageKey() {
		// Built from the feed ids, each followed by "_", e.g. ids 1 and 23 give "1_23_", so ids
		// 12 and 3 cannot give the same key.
		String key = "";
		for (int i = 0; i < feeds.size(); i++) {
			key += feeds.get(i).getId() + "_";
		}
		return key;
	}

	public ArrayList<Feed> getFeedList() {
		return feeds;
	}

	/**
	 * Replacing the feeds changes the key storageKey builds and the feeds the next initNewsList
	 * requests; news already shown are kept.
	 */
	public void setFeedList(ArrayList<Feed> feedList) {
		this.feeds = feedList;
	}

	public int getNbPage() {
		return nbPage;
	}

	public void setNbPage(int nbPage) {
		this.nbPage = nbPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Only the field changes; the adapter keeps the page number it was given when it was built.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
