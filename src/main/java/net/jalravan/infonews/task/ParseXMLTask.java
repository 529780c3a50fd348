/*
 * The caller supplies the XML text and feed id in the constructor and starts the task with
 * execute. doInBackground does the parsing and conversion, and the resulting list reaches the
 * listener's onTaskCompleted on the UI thread.
 */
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
 * feedId.
 */
public class ParseXMLTask extends AsyncTask<Void, Void, ArrayList<News>> {

    private String xmlContent;
    private Context context;
    private AsyncTaskListener<ArrayList<News>> listener;
    private int feedId;

    public ParseXMLTask(String xmlContent, int feedId, Context context, AsyncTaskListener<ArrayList<News>> listener){
        this.xmlContent = xmlContent;
        this.context = context;
        this.listener = listener;
        this.feedId = feedId;
    }

    @Override
    protected ArrayList<News> doInBackground(Void... params) {
        // XmlPullFeedParser turns the string into RSS items and NewsConverter maps them, so the
        // listener receives only the converted list.
        return NewsConverter.listRssToNews(XmlPullFeedParser.parseFromString(xmlContent), feedId);
    }

    @Override
    protected void onPostExecute(ArrayList<News> news) {
        super.onPostExecute(news);
        listener.onTaskCompleted(news);
    }
}
