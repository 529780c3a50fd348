/*
 * Shows the news of one feed or of a category in a staggered grid and pages in more items as the
 * user scrolls. The first load sends a NewsParserRequest for a single feed or a
 * CategoryNewsRequest for several feeds. Results reach onSuccess or WeakCategoryNewsListener, and
 * a failed feed falls back to news stored in the database. Scrolling near the end starts a
 * MoreNewsTask for the next page. The page counters are kept in the instance state and in
 * SharedPreferences, keyed by the feed ids. Pulling down to refresh clears the list and reloads
 * it, and the scroll direction slides the floating button layout of SlidingNewsFragment in or out.
 */
package net.jalravan.infonews.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.wasabeef.recyclerview.animators.adapters.SlideInBottomAnimationAdapter;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.adapter.listview.RecyclerNewsAdapter;
import net.jalravan.infonews.db.adapter.NewsAdapter;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.request.CategoryNewsRequest;
import net.jalravan.infonews.request.NewsParserRequest;
import net.jalravan.infonews.request.ResponseListener;
import net.jalravan.infonews.task.MoreNewsTask;
import net.jalravan.infonews.task.listener.AsyncTaskListener;

/**
 * Fragment contenant une liste des news d'un site ou d'une catégorie
 */
public class ListRecyclerNewsFragment extends InfonewsFragment implements ResponseListener<List<News>>{

    /**
     * Given to RecyclerNewsAdapter at creation. Every load only adds to, clears or refills this
     * same instance and then notifies both adapters.
     */
    private ArrayList<News> newsList;
    private RecyclerNewsAdapter recyclerNewsAdapter;
    private NewsAdapter newsDbAdapter;

    private ArrayList<Feed> feedList;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;

    private ProgressBar progressBar;

    /**
     * Non-null while a page load is running. The scroll listener starts no other load until
     * addMoreNews sets it back to null.
     */
    private MoreNewsTask moreNewsTask;

    /**
     * currentPage counts the pages already loaded, and initNewsList sets it to 0. Paging stops
     * once it reaches nbPages.
     */
    private int currentPage, nbPages;
    private String feedName;

    private CategoryNewsRequest categoryNewsRequest;

    private SlideInBottomAnimationAdapter animationAdapter;

    private LinearLayout fabLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    public ListRecyclerNewsFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycler_list_news;
    }

    @Override
    protected boolean getOptionsMenu() {
        return false;
    }

    /**
     * The values are stored under the argument keys that onCreate reads back. The name is also set
     * right away so getName works before onCreate.
     */
    public static ListRecyclerNewsFragment newInstance(ArrayList<Feed> feedList, String name, int nbPages, int currentPage) {
        ListRecyclerNewsFragment fragment = new ListRecyclerNewsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("feedlist", feedList);
        args.putString("feedname",name);
        args.putInt("feednbpage",nbPages);
        args.putInt("feedcurrentpage",currentPage);
        fragment.setArguments(args);
        fragment.setName(name);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the values come from the saved state in onActivityCreated instead, where
        // the current page is stored under "current_" and not under the argument key.
        if (savedInstanceState == null) {
            feedList = getArguments().getParcelableArrayList("feedlist");
            feedName = getArguments().getString("feedname");
            nbPages = getArguments().getInt("feednbpage");
            currentPage = getArguments().getInt("feedcurrentpage");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("feedlist", feedList);
        outState.putString("feedname", feedName);
        outState.putInt("feednbpage", nbPages);
        outState.putInt("current_", currentPage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setMenuType(1);
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            feedList = savedInstanceState.getParcelableArrayList("feedlist");
            feedName = savedInstanceState.getString("feedname");
            nbPages = savedInstanceState.getInt("feednbpage");
            currentPage = savedInstanceState.getInt("current_");
        }

        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar_news);
        recyclerView = (RecyclerView) getView().findViewById(R.id.listview_news);

        // The button layout belongs to another fragment, found by its tag. If that fragment is
        // absent, fabLayout stays null and the scroll listener skips every show and hide.
        SlidingNewsFragment sliding = (SlidingNewsFragment)getSuperActivity().
                getSupportFragmentManager().findFragmentByTag("SlidingNewsFragment");

        if (sliding != null) {
            fabLayout = (LinearLayout) sliding.getView().findViewById(R.id.fab_layout);
        }

        // The column count comes from a resource, so it can change with the device configuration.
        int col = getResources().getInteger(R.integer.recycle_view_span_count);
        layoutManager = new StaggeredGridLayoutManager(col, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (newsList == null) {
            newsList = new ArrayList<>();
        }

        InfonewsActivity act = getSuperActivity();

        newsDbAdapter = new NewsAdapter(act);
        recyclerNewsAdapter = new RecyclerNewsAdapter(act, newsList, nbPages,currentPage, feedName );

        // The animation adapter wraps the news adapter, so each change below notifies both of
        // them.
        animationAdapter = new SlideInBottomAnimationAdapter(recyclerNewsAdapter);

        recyclerView.setAdapter(animationAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_recycler_swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initNewsList();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.app_primary);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only scrolls of more than 2 pixels change the button. Downward scrolls hide it,
                // upward scrolls show it, and jitter from -2 to 2 does nothing.
                if(dy > 2){
                    if(fabLayout != null) {
                        hideFab();
                    }
                }
                else if(dy < -2){
                    if(fabLayout != null) {
                        showFab();
                    }
                }

                int visibleItemCount = ListRecyclerNewsFragment.this.recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Only the first visible position of span 0 is used. For example, 4 attached
                // children, a first position of 16 and 20 items give 4 + 16 = 20 >= 20, so the
                // next page loads if currentPage < nbPages.
                int pastVisiblesItems = (layoutManager.findFirstVisibleItemPositions(null))[0];

                // The check totalItemCount > 0 stops paging while the list is still empty and the
                // first load is pending.
                if (moreNewsTask == null && totalItemCount > 0 && currentPage < nbPages
                        && (visibleItemCount + pastVisiblesItems) >= totalItemCount ) {
                    // We are visible enough, load more news !
                    loadMoreNews();
                }
            }
        });

        // In first, we check if already news are saved before...
        // If not, we init news
        if (newsList.isEmpty()) {
            // The list is non-empty only when this fragment object already holds news while its
            // view is rebuilt. In that case only the counters are restored, and the news is not
            // fetched again.
            initNewsList();
        }
        else {
            SharedPreferences preferences = getActivity().getSharedPreferences("NewsStorage",Context.MODE_PRIVATE);
            String feedIdentifier = buildStorageKey();
            // These keys are the ones onPause writes. If an entry is missing, the value defaults
            // to 1.
            currentPage = preferences.getInt("current_"+feedIdentifier, 1);
            nbPages = preferences.getInt("nb_page_"+feedIdentifier, 1);
        }
    }

    public void showFab() {
        // The button is animated only when it is hidden, so repeated scroll events do not restart
        // the slide. It moves up over 200 ms from its own height plus 35 px below its place.
        if(fabLayout.getVisibility() == View.INVISIBLE) {
            Animation slideUpIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.ABSOLUTE, fabLayout.getHeight() + 35f,
                    Animation.ABSOLUTE, 0f);

            slideUpIn.setDuration(200);
            slideUpIn.setInterpolator(new AccelerateDecelerateInterpolator());
            fabLayout.startAnimation(slideUpIn);
            fabLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideFab() {
        // This mirrors showFab. The view is marked invisible right after its slide-down animation
        // starts.
        if(fabLayout.getVisibility() == View.VISIBLE) {
            Animation slideDownOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, fabLayout.getHeight() + 35f);

            slideDownOut.setDuration(200);
            slideDownOut.setInterpolator(new AccelerateDecelerateInterpolator());
            fabLayout.startAnimation(slideDownOut);
            fabLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        // On save les préférences...
        SharedPreferences preferences = getActivity().getSharedPreferences("NewsStorage", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        // The key is built from the current feed list, so each feed or category keeps its own
        // counters.
        String feedIdentifier = buildStorageKey();

        if (editor != null) {
            editor.putInt("current_"+feedIdentifier, currentPage);
            editor.putInt("nb_page_"+feedIdentifier,nbPages);
            // commit writes synchronously, so the counters are stored before the fragment pauses.
            editor.commit();
        }

        super.onPause();
    }

    public void initNewsList() {
        // Setting 0 here makes the first scroll-triggered load ask for page 1.
        currentPage = 0;

        // During a pull-to-refresh the swipe spinner already shows, so the progress bar appears
        // only for other loads.
        if (swipeRefreshLayout != null  && !swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (newsList == null) {
            newsList = new ArrayList<>();
        } else if (!newsList.isEmpty()) { // Clear list
            // The old items are cleared and the adapters notified at once, so stale news
            // disappears before the new request answers.
            newsList.clear();
            recyclerNewsAdapter.notifyDataSetChanged();
            animationAdapter.notifyDataSetChanged();
        }

        if(feedList != null) {
            // One feed gets a direct parser request and several feeds get a category request. A
            // null or empty feed list sends nothing.
            if (feedList.size() == 1) {
                requestFirstFeed();
            } else if (feedList.size() > 1) {
                requestCategoryNews();
            }
        }
    }

    private void loadMoreNews() {
        // The counter goes up before the task is built, so the task receives the page it must
        // fetch. onTaskNotStarted passes that same page to the adapter.
        currentPage++;

        if (moreNewsTask == null) {
            moreNewsTask =new MoreNewsTask(currentPage, feedList, getSuperActivity(), new AsyncTaskListener() {
                @Override
                public void onTaskCompleted(Object object) {
                    addMoreNews((ArrayList<News>) object);
                }
                @Override
                public void onTaskNotStarted() {
                    recyclerNewsAdapter.setCurrentPage(currentPage);
                }

                // The fetched page is appended, and moreNewsTask is cleared last so the scroll
                // listener can start the next page.
                public void addMoreNews(ArrayList<News> newsList) {
                    ListRecyclerNewsFragment.this.newsList.addAll(newsList);
                    recyclerNewsAdapter.notifyDataSetChanged();
                    animationAdapter.notifyDataSetChanged();
                    moreNewsTask = null;
                }
            });
            moreNewsTask.execute();
        }
    }


    // *** Requêtes *** //

    private void requestFirstFeed() {
        // Only the first feed is requested. Its answer comes back through onSuccess or onError of
        // this fragment.
        Feed feed = feedList.get(0);
        NewsParserRequest newsParserRequest = new NewsParserRequest(feed, this);
        getSuperActivity().getRequestQueue().add(newsParserRequest);
    }

    private void onNewsLoaded(List<News> newsList) {
        int size = newsList.size();
        // Only the first 10 fetched news items are shown, as many as a stored page holds (the next
        // page starts at stored row 10), but the whole response goes to the database. A response
        // of 30 shows 10, and a response of 5 shows all 5.
        int max = 10;

        if (max >= size) {
            max = size;
        }
        // An empty response adds nothing, but the progress indicators still stop.
        if (size > 0) {
            this.newsList.addAll(newsList.subList(0,max));
            newsDbAdapter.addNews(newsList);
        }
        refreshViews();
    }

    private void loadLastNews(int feedId) {
        // This runs when a feed fails. It reads that feed's stored news for currentPage, using the
        // current time, and appends them.
        this.newsList.addAll(newsDbAdapter.getLastNews(Calendar.getInstance(), feedId, currentPage));
        refreshViews();
    }

    private void requestCategoryNews() {
        // The listener holds this fragment only weakly, so a pending category request does not
        // keep it alive. Updates that arrive after it is detached are dropped.
        categoryNewsRequest = new CategoryNewsRequest(getSuperActivity(), feedList,
                new WeakCategoryNewsListener(this));
        categoryNewsRequest.start();
    }

    /**
     * Each category update replaces the whole list, so a later update shows all feeds fetched so
     * far and does not add duplicates.
     */
    private void replaceNews(List<News> newsList) {
        this.newsList.clear();
        this.newsList.addAll(newsList);

        refreshViews();
    }

    /**
     * Every load path ends here, which stops both progress indicators and makes the list visible.
     */
    private void refreshViews() {
        recyclerNewsAdapter.notifyDataSetChanged();
        animationAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The storage key is the feed ids, each followed by "_". Ids 3 and 12 give "3_12_", not the
     * key of ids 31 and 2. An empty feed list gives a key made of the prefix alone.
     */
    private String buildStorageKey() {
        String feedIdentifier = "";
        for (int i = 0; i < feedList.size(); i++) {
            feedIdentifier += feedList.get(i).getId() + "_";
        }
        return feedIdentifier;
    }


    public String getName() {
        return feedName;
    }

    public void setName(String name) {
        // newInstance calls this before the arguments are read, and onCreate then sets the same
        // value again from the arguments.
        this.feedName = name;
    }

    @Override
    protected int getMenuTypePosition() {
        return 0;
    }


    /*
     * Requests listeners
     */

    @Override
    public void onSuccess(List<News> response) {
        // This is called for the single-feed parser request built in requestFirstFeed.
        onNewsLoaded(response);
    }

    @Override
    public void onError(int feedId) {
        // The feed id names the feed whose request failed, so only its stored news is loaded.
        loadLastNews(feedId);
    }

    private static class WeakCategoryNewsListener
            implements CategoryNewsRequest.CategoryNewsListener {

        private WeakReference<ListRecyclerNewsFragment> fragmentRef;

        WeakCategoryNewsListener(ListRecyclerNewsFragment fragment) {
            super();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onUpdate(List<News> response) {
            if (fragmentRef != null) {
                ListRecyclerNewsFragment fragment = fragmentRef.get();
                // The fragment must still be alive and attached, because replaceNews touches its
                // views.
                if (fragment != null && fragment.isAdded()) {
                    fragment.replaceNews(response);
                }
            }
        }
    }

}
