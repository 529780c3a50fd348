package net.jalravan.infonews.converter;

import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.model.News;
import net.jalravan.infonews.xmlrssparser.object.NewsRSS;

public class NewsConverter {

    /**
     * @param newsRss: переменная типа {@link NewsRSS}, которая нуждается в конвертации.
     * @param feedId: идентификатор источника.
     * @return Возвращает переменную типа {@link News}, полученную из переданной {@link NewsRSS} путем конвертации.
     */
    public static News rssToNews(NewsRSS newsRss, int feedId) {
        // Copies the fields one to one. The feed id comes from the caller, not from the RSS item.
        return new News(
                newsRss.getTitle(),
                newsRss.getDatePub(),
                newsRss.getDescription(),
                newsRss.getUrl(),
                newsRss.getImageUrl(),
                feedId);
    }


    /**
     * @param listRss: список типа {@link NewsRSS}, который нуждается в конвертации.
     * @param feedId: идентификатор источника.
     * @return Возвращает список типа {@link News}, полученный из списка типа {@link NewsRSS} путем конвертации.
     */
    public static ArrayList<News> listRssToNews(List<NewsRSS> listRss, int feedId) {
        // A null input list gives a null result rather than an empty list. An empty input gives an
        // empty list.
        ArrayList<News> listNews = null;

        if (listRss != null) {
            listNews = new ArrayList<>();

            for (int i = 0; i < listRss.size(); i++) {
                listNews.add(NewsConverter.rssToNews(listRss.get(i), feedId));
            }
        }

        return listNews;
    }
}
