package net.jalravan.infonews.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.jalravan.infonews.converter.NewsConverter;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.task.listener.AsyncTaskListener;
import net.jalravan.infonews.xmlrssparser.XmlPullFeedParser;

/**
 * Parses an RSS XML string off the main thread and converts the items to News tagged with
 * categoryId.
 */
public class ParseXMLTask extends AsyncTask<Void, Void, ArrayList<News>> {

    private String xmlContent;
    private Context context;
    private AsyncTaskListener<ArrayList<News>> listener;
    private int categoryId;

    public ParseXMLTask(String xmlContent, int categoryId, Context context, AsyncTaskListener<ArrayList<News>> listener){
        this.xmlContent = xmlContent;
        this.context = context;
        this.listener = listener;
        this.categoryId = categoryId;
    }

    @Override
    protected ArrayList<News> doInBackground(Void... params) {
        // The raw cast passes the parser's list through unchecked; NewsConverter receives it as
        // is.
        ArrayList<News> news = NewsConverter.listRssToNews((ArrayList) XmlPullFeedParser.parseFromString(xmlContent), categoryId);
        return news;
    }

    @Override
    protected void onPostExecute(ArrayList<News> news) {
        super.onPostExecute(news);
        listener.onTaskCompleted(news);
    }
}
