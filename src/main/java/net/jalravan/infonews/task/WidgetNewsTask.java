/*
 * Builds one clickable row view per news item for the in-app news list and hands the rows to the
 * listener. onPreExecute notifies the listener before the work starts. doInBackground inflates
 * each row from the container_news layout and looks up its category icon, and onPostExecute
 * delivers the rows. Clicking a row opens that item's URL through InfonewsActivity.toNews.
 */
package net.jalravan.infonews.task;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.db.adapter.CategoryAdapter;
import net.jalravan.infonews.db.adapter.FeedAdapter;
import net.jalravan.infonews.manager.CategoryManager;
import net.jalravan.infonews.model.Category;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.task.listener.AsyncTaskListener;
import net.jalravan.infonews.util.FontUtil;

public class WidgetNewsTask extends AsyncTask<ArrayList<News>, Void, ArrayList<LinearLayout>> {

    public static final String TAG = "WidgetNewsTask";

    private InfonewsActivity activity;
    private AsyncTaskListener<ArrayList<LinearLayout>> listener;

    public WidgetNewsTask(InfonewsActivity activity, AsyncTaskListener<ArrayList<LinearLayout>> listener){
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onTaskNotStarted();

    }

    @Override
    protected ArrayList<LinearLayout> doInBackground(ArrayList<News>... params) {
        ArrayList<LinearLayout> widgets = new ArrayList<>();
        // Only the first list passed to execute is used; an empty list yields an empty result.
        ArrayList<News> news = params[0];
        for (int i = 0; i < news.size(); i++) {
            widgets.add(createNewsItem(news.get(i)));
        }
        return widgets;
    }

    @Override
    protected void onPostExecute(ArrayList<LinearLayout> widgets) {
        super.onPostExecute(widgets);
        listener.onTaskCompleted(widgets);
    }

    private LinearLayout createNewsItem(final News news) {
        // Two new adapters are created per item: the feed lookup gives the category id, and the
        // category lookup gives the icon.
        FeedAdapter feedAdapter = new FeedAdapter(activity);
        CategoryAdapter categoryAdapter = new CategoryAdapter(activity);
        Feed feed = feedAdapter.getFeedWithId(news.getFeedId());
        Category category = categoryAdapter.getCategoryWithId(feed.getCategory());
        // Inflated with no parent and attachToRoot false, so the row is detached and the caller
        // adds it to a container.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.container_news, null, false);
        TextView textView = (TextView) linearLayout.findViewById(R.id.container_news_text);
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.container_news_image);
        textView.setText(news.getTitle());
        imageView.setImageResource(CategoryManager.getIconId(category.getId()));
        // Applies the app font to the title text.
        FontUtil.setFontApp(activity, textView);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // news is captured as final, so each row opens its own item's URL.
                activity.toNews(news.getUrl());
            }
        });
        return linearLayout;
    }
}
