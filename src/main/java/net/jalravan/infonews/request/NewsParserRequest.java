/*
 * Volley request that downloads one feed and turns it into News. parseNetworkResponse runs off the
 * main thread: it decodes the body with the charset from the response headers, parses it as RSS
 * and converts the items, tagging each with the feed's id. deliverResponse and deliverError then
 * hand either the list or the feed id to the listener.
 */
package net.jalravan.infonews.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.converter.NewsConverter;
import net.jalravan.infonews.helper.LogHelper;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.xmlrssparser.XmlPullFeedParser;

public class NewsParserRequest extends Request<List<News>> {

    private int feedId;
    /**
     * Held weakly so a pending request does not keep its listener alive; once the listener is
     * collected, answers are dropped.
     */
    private WeakReference<ResponseListener<List<News>>> listenerRef;

    public NewsParserRequest(Feed feed, ResponseListener<List<News>> listener)
    {
        super(Method.GET, feed.getUrl(), null);
        listenerRef = new WeakReference<>(listener);
        feedId = feed.getId();
    }

    @Override
    protected Response<List<News>> parseNetworkResponse(NetworkResponse response) {
        String charset = HttpHeaderParser.parseCharset(response.headers);
        try {

            String xmlFeed = new String(response.data, charset);
            ArrayList<News> newsFeed = NewsConverter.listRssToNews(XmlPullFeedParser.parseFromString(xmlFeed, charset), feedId);

            // A null list or any exception ends in an error whose message is the feed id, which
            // leads Volley to call deliverError.
            if(newsFeed != null)
                return Response.success(newsFeed, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            LogHelper.error("NewsParserRequest", e.getMessage(), e);
        }
        return Response.error(new VolleyError(String.valueOf(feedId)));
    }

    @Override
    protected void deliverResponse(List<News> response) {
        if(hasListener() && response != null)
            listenerRef.get().onSuccess(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Passes the stored feedId rather than reading it back from the error message.
        if(hasListener())
            listenerRef.get().onError(feedId);
    }

    private boolean hasListener() {
        return listenerRef != null
                && listenerRef.get() != null;
    }
}
