/*
 * Shows a flip-page carousel of news items with images. The items come from up to five feeds of
 * category 1 for the current language. initFlipList hides the pages, cancels this fragment's
 * pending requests, clears the list and calls fetchFeeds. fetchFeeds sends one request per feed;
 * each adds up to three items with images, either parsed from the response or, on error, taken
 * from stored news. A shared counter calls showFlipView after the last request; it sorts by date
 * and shows the pages. Two UpdateThreads started in onResume reload the list and advance one page,
 * and onStop halts them through their mustRun flags.
 */
package net.jalravan.infonews.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.adapter.listview.FlipNewsAdapter;
import net.jalravan.infonews.converter.NewsConverter;
import net.jalravan.infonews.db.adapter.FeedAdapter;
import net.jalravan.infonews.db.adapter.NewsAdapter;
import net.jalravan.infonews.handler.OuterHandler;
import net.jalravan.infonews.handler.listener.HandlerListener;
import net.jalravan.infonews.manager.LangManager;
import net.jalravan.infonews.manager.PremiumManager;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.model.comparator.NewsComparator;
import net.jalravan.infonews.thread.UpdateThread;
import net.jalravan.infonews.xmlrssparser.XmlPullFeedParser;
import net.jalravan.infonews.xmlrssparser.object.NewsRSS;

import se.emilsjolander.flipview.FlipView;

public class FlipNewsFragment extends InfonewsFragment{

	/**
	 * Cached in onAttach so the request callbacks and threads reach the same activity.
	 */
	private InfonewsActivity activity;
	private FrameLayout flipLayout;
	private FlipView flipView;
	private ProgressBar progressBar;

	private FlipNewsAdapter flipAdapter;

	private NewsAdapter newsAdapter;

	/**
	 * Filled in place by the request callbacks and cleared by initFlipList; changes reach the flip
	 * view through notifyDataSetChanged.
	 */
	private ArrayList<News> newsList;

	private UpdateThread refreshThread;
	private UpdateThread flipThread;


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_fliping_news;
	}

	@Override
	protected boolean getOptionsMenu() {
		return true;
	}

	public static FlipNewsFragment newInstance() {
		return new FlipNewsFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getSuperActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setMenuType(6);

		super.onActivityCreated(savedInstanceState);

		flipLayout = (FrameLayout) getView().findViewById(R.id.fragment_flip_layout);
		progressBar = (ProgressBar) getView().findViewById(R.id.fragment_flip_progress_bar_news);
		flipView = (FlipView) getView().findViewById(R.id.fragment_flip_news);

		PremiumManager.isPremiumVersion(activity);

		// The list is kept while the fragment instance lives, so a non-empty list skips reloading
		// when the view is rebuilt.
		if (newsList == null) {
			newsList = new ArrayList<>();
		}

		if (newsList.isEmpty()) {
			initFlipList();
		}

		newsAdapter = new NewsAdapter(this.activity);
		flipAdapter = new FlipNewsAdapter(this.activity, newsList);
		flipView.setAdapter(flipAdapter);
	}

	private void startUpdateThreads() {
		// A new thread is made only when none exists or the old one's mustRun flag has been
		// cleared in onStop. This avoids a second running thread on each resume.
		if (refreshThread == null || !refreshThread.getMustRun().get()) {
			refreshThread = new UpdateThread(new OuterHandler(new HandlerListener() {
				@Override
				public void onHandleMessage(Message msg) {
					initFlipList();
				}
			}), 300000L);
			refreshThread.start();
		}
		if (flipThread == null || !flipThread.getMustRun().get()) {
			flipThread = new UpdateThread(new OuterHandler(new HandlerListener() {
				@Override
				public void onHandleMessage(Message msg) {
					// Worked example with 4 pages: page 2 flips to 3, and page 3 wraps to 0. With
					// no pages nothing happens.
					int currentPosition = flipView.getCurrentPage();
					int count = flipView.getPageCount();
					if (currentPosition < count - 1 && count != 0) {
						flipView.smoothFlipTo(currentPosition + 1);
					} else if (count != 0) {
						flipView.smoothFlipTo(0);
					}
				}
			}), 20000L);
			flipThread.start();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		switch (getMenuType()) {
			// The refresh and "go all" items are added only while the menu type is 6, the value
			// set in onActivityCreated.
			case 6:
				menu.add(1, 1, 1, getString(R.string.action_bar_refresh)).setIcon(R.drawable.ic_action_refresh).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add(1, 2, 2, getString(R.string.action_bar_go_all)).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case 1:
				initFlipList();
				break;
			case 2:
				// Switching the menu type to 1 before toHome(false) stops this fragment's menu
				// items from being rebuilt.
				setMenuType(1);
				getSuperActivity().toHome(false);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		startUpdateThreads();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		if (refreshThread != null) {
			// Clearing the flags stops both threads, and the next onResume makes new ones.
			refreshThread.getMustRun().set(false);
		}
		if (flipThread != null) {
			flipThread.getMustRun().set(false);
		}
		super.onStop();
	}

	public void initFlipList() {
		flipView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// Requests of an earlier load still pending are cancelled, so they add nothing to the new one.
		this.activity.getRequestQueue().cancelAll(this);
		// Skipped when the list is empty, which keeps the first load from touching flipAdapter
		// before it is assigned.
		if (!newsList.isEmpty()) {
			newsList.clear();
			flipAdapter.notifyDataSetChanged();
		}
		fetchFeeds();
	}

	private void fetchFeeds() {
		FeedAdapter feedAdapter = new FeedAdapter(this.activity);
		int langCode = LangManager.getLangCode(this.activity);
		ArrayList<Feed> feedList = new ArrayList<>();
		// Only feeds matching the current language code and category 1 are used.
		feedList.addAll(feedAdapter.getFeedsWithCountryAndCategory(langCode, 1));
		int size;
		// At most the first 5 feeds are requested; for example, 8 feeds give 5 requests and a
		// counter of 5.
		if (feedList.size() > 5) {
			size = 5;
		} else {
			size = feedList.size();
		}
		// Starts at the request count; a zero count sends no request, so the view is shown once the
		// current step ends (the first load runs before flipAdapter is made).
		final AtomicInteger finishedRequestCounter = new AtomicInteger(size);
		if (size == 0) {
			flipView.post(new Runnable() {
				@Override
				public void run() {
					showFlipView();
				}
			});
		}

		for (int i = 0; i < size; i++) {
			final Feed feed = feedList.get(i);
			StringRequest request = new StringRequest(Request.Method.GET, feed.getUrl(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							parseFeed(response);
						}

						public void parseFeed(String response) {
							// A response that parses to no items adds nothing, but it still counts
							// down.
							ArrayList<NewsRSS> rssList = XmlPullFeedParser.parseFromString(response);
							if (rssList.size() > 0) {
								ArrayList<News> newsList = NewsConverter.listRssToNews(
										filterRssWithImages(rssList),
										feed.getId());
								FlipNewsFragment.this.newsList.addAll(newsList);
							}

							// Whichever listener takes the counter to zero shows the list, so this
							// happens once per load. With 3 requests the counts are 2, 1, then 0.
							if (finishedRequestCounter.decrementAndGet() == 0) {
								showFlipView();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the feed's stored news is used instead, filtered to at
							// most three items with images.
							ArrayList<News> newsList = newsAdapter.getLastNews(Calendar.getInstance(), feed.getId(), 0);
							if (newsList.size() > 0) {
								ArrayList<News> newsWithImages = filterNewsWithImages(newsList);
								FlipNewsFragment.this.newsList.addAll(newsWithImages);
							}
							if (finishedRequestCounter.decrementAndGet() == 0) {
								showFlipView();
							}
						}
					});
			// Tagging each request with this fragment is what lets cancelAll(this) in initFlipList
			// find it.
			request.setTag(this);
			this.activity.getRequestQueue().add(request);
		}
	}

	private void showFlipView() {
		// Responses arrive in any order, so the list is sorted by date only once all requests are
		// done.
		Collections.sort(newsList, NewsComparator.COMPARE_BY_DATE);
		flipAdapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
		flipView.setVisibility(View.VISIBLE);
		flipView.peakNext(true);

		// An empty result leaves a blank flip view, so a toast reports that no items with images
		// were found.
		if (newsList.size() == 0) {
			Toast.makeText(this.activity, R.string.error_flip_no_image, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Keeps, in order, the first three items whose image URL is not null, then stops scanning. For
	 * example, images at positions 0, 2, 5 and 7 give 0, 2 and 5.
	 */
	private ArrayList<NewsRSS> filterRssWithImages(ArrayList<NewsRSS> rssList) {
		ArrayList<NewsRSS> resultList = new ArrayList<>();
		int ct = 0;
		int i = 0;

		while (i < rssList.size() && ct < 3) {
			NewsRSS rss = rssList.get(i);
			if (rss.getImageUrl() != null) {
				resultList.add(rss);
				ct++;
			}
			i++;
		}

		return resultList;
	}

	/**
	 * Same rule as filterRssWithImages, applied to stored News items and their image field.
	 */
	private ArrayList<News> filterNewsWithImages(ArrayList<News> newsList) {
		ArrayList<News> resultList = new ArrayList<>();
		int ct = 0;
		int i = 0;

		while (i < newsList.size() && ct < 3) {
			News news = newsList.get(i);
			if (news.getImage() != null) {
				resultList.add(news);
				ct++;
			}
			i++;
		}

		return resultList;
	}

	@Override
	protected int getMenuTypePosition() {
		// The base onAttach passes this value to the activity's onSectionAttached.
		return 6;
	}
}
