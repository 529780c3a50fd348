package net.jalravan.infonews.xmlrssparser.feedparser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Subclasses read the feed through getInputStream(), which opens a new connection on every call.
 */
public abstract class BaseFeedParser implements IFeedParser{

	//names of the XML tags
	public static final String CHANNEL ="channel";
	public static final String PUB_DATE ="pubDate";
	public static final String DESCRIPTION ="description";
	public static final String LINK ="link";
	public static final String TITLE ="title";
	public static final String ITEM ="item";
	public static final String IMAGE_ENCLOSURE ="enclosure";
	public static final String IMAGE_MEDIA ="content";

	private final URL url;

	/**
	 * <p>
	 * Creates a parser for the given feed.
	 * </p>
	 * @param feedUrl the URL of the feed to parse.
	 */
	protected BaseFeedParser(String feedUrl){
		// A malformed URL fails at construction as an unchecked exception, so callers never get a
		// parser without a URL.
		try {
			this.url = new URL(feedUrl);
		} catch (MalformedURLException e) {
			throw  new RuntimeException(e);
		}
	}

	/**
	 * Each call opens a fresh stream, and the caller must close it. I/O failures are rethrown
	 * unchecked.
	 */
	protected InputStream getInputStream() {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
