/*
 * Contract for parsers that turn a feed into a list of NewsRSS items.
 */
package net.jalravan.infonews.xmlrssparser.feedparser;

import java.util.List;

import net.jalravan.infonews.xmlrssparser.object.NewsRSS;

public interface IFeedParser {

	public List<NewsRSS> parseFromUrl();
}
