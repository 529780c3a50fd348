package net.jalravan.infonews.xmlrssparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.xmlrssparser.feedparser.BaseFeedParser;
import net.jalravan.infonews.xmlrssparser.object.NewsRSS;

/**
 * Reads the items of an RSS 2.0 feed: title, link, description, pubDate and an image from
 * <enclosure url="..."> or <media:content url="...">. Parse failures are rethrown unchecked, except
 * by parseFromString(String), whose callers take text that is not RSS as a feed with no items.
 */
public class XmlPullFeedParser extends BaseFeedParser {

	private static final String MEDIA_CONTENT = "media:" + IMAGE_MEDIA;
	private static final String URL = "url";

	public XmlPullFeedParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public List<NewsRSS> parseFromUrl() {
		InputStream inputStream = getInputStream();
		try {
			XmlPullParser parser = newParser();
			// The encoding is taken from the XML declaration.
			parser.setInput(inputStream, null);
			return parse(parser);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				// nothing more to read
			}
		}
	}

	public static ArrayList<NewsRSS> parseFromString(String xml) {
		try {
			XmlPullParser parser = newParser();
			parser.setInput(new StringReader(xml));
			return parse(parser);
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	public static ArrayList<NewsRSS> parseFromString(String xml, String charset) {
		try {
			XmlPullParser parser = newParser();
			parser.setInput(new ByteArrayInputStream(xml.getBytes(charset)), charset);
			return parse(parser);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static XmlPullParser newParser() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// Without namespace processing, tag names keep their prefix ("media:content",
		// "atom:link"), so only the plain RSS tags match the names below.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		return parser;
	}

	private static ArrayList<NewsRSS> parse(XmlPullParser parser) throws Exception {
		ArrayList<NewsRSS> newsList = new ArrayList<>();
		NewsRSS news = null;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name;
			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				if (name.equalsIgnoreCase(ITEM)) {
					news = new NewsRSS();
				} else if (news != null) {
					// Tags outside an item (the channel's own title, link...) are skipped.
					if (name.equalsIgnoreCase(TITLE)) {
						news.setTitle(parser.nextText().trim());
					} else if (name.equalsIgnoreCase(LINK)) {
						news.setUrl(parser.nextText().trim());
					} else if (name.equalsIgnoreCase(DESCRIPTION)) {
						news.setDescription(parser.nextText().trim());
					} else if (name.equalsIgnoreCase(PUB_DATE)) {
						news.setDatePub(parser.nextText().trim());
					} else if ((name.equalsIgnoreCase(IMAGE_ENCLOSURE) || name.equalsIgnoreCase(MEDIA_CONTENT))
							&& news.getImageUrl() == null) {
						// The first image of the item is kept.
						news.setImageUrl(parser.getAttributeValue(null, URL));
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				name = parser.getName();
				if (name.equalsIgnoreCase(ITEM) && news != null) {
					newsList.add(news);
					news = null;
				} else if (name.equalsIgnoreCase(CHANNEL)) {
					break;
				}
			}
			eventType = parser.next();
		}
		return newsList;
	}
}
