/*
 * Stores news items in infonewsnews and pages through them, linked to feeds by the feed column.
 * New items are inserted only when no stored row shares their url. Reads return items dated
 * strictly before a cutoff, newest first, for one feed or for a set of feeds that feedIdList turns
 * into an SQL IN list. Dates are written and parsed with the same formatter.
 */
package net.jalravan.infonews.db.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.helper.LogHelper;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.util.C;

public class NewsAdapter {

    /**
     * Rows per page. It is static, so every instance shares it.
     */
    private static int pageSize = 10;
    private SQLiteDatabase database;

    public NewsAdapter(Context context){
        database = DBOpenHelper.getDatabase(context, null);
    }

    /**
     * Pages start at 0. LIMIT skips pageSize*page rows and takes pageSize, so page 2 gives LIMIT
     * 20, 10, which is the 21st to 30th newest items before the cutoff.
     */
    public ArrayList<News> getLastNews(Calendar lastNewsDate, int feedId, int page){

        ArrayList<News> newsList = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT DISTINCT * FROM infonewsnews WHERE feed = "+feedId
                + " AND date < Datetime('" + C.DB_DATETIME_FORMATTER.format(lastNewsDate.getTime()) + "') ORDER BY date DESC LIMIT "+(pageSize*page)+", "+pageSize + ";", null);
        if (cursor.moveToFirst()) {
            int nbNews = cursor.getCount();
            for (int i = 1; i <= nbNews; i++) {
                newsList.add(this.cursorToNews(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return newsList;
    }

    /**
     * Same paging, but all given feeds are merged into one date-ordered stream. Feeds with ids 3
     * and 7 give feed IN (3, 7).
     */
    public ArrayList<News> getLastNews(Calendar lastNewsDate, ArrayList<Feed> feeds, int page){

        ArrayList<News> newsList = new ArrayList<News>();
        String feedIds = feedIdList(feeds);
        Cursor cursor = database.rawQuery("SELECT DISTINCT * FROM infonewsnews WHERE feed IN " + feedIds
                + " AND date < Datetime('" + C.DB_DATETIME_FORMATTER.format(lastNewsDate.getTime())
                + "') ORDER BY date DESC LIMIT "+(pageSize*page)+", "+pageSize + ";",null);
        if (cursor.moveToFirst()) {
            int nbNews = cursor.getCount();
            for (int i = 1; i <= nbNews; i++) {
                newsList.add(this.cursorToNews(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return newsList;
    }

    /**
     * A null url returns null without querying. Otherwise the first row with that url is mapped,
     * or null is returned when there is none.
     */
    public News getNewsWithUrl(String newsUrl) {
        if(newsUrl != null) {
            News news = null;
            Cursor cursor = database.rawQuery("SELECT DISTINCT * FROM infonewsnews WHERE url = ?;", new String[]{newsUrl});
            if (cursor.moveToFirst()) {
                news = cursorToNews(cursor);
                cursor.close();
                return news;
            } else {
                cursor.close();
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * An unparsable stored date prints its stack trace and leaves the News with a null date,
     * instead of failing the read.
     */
    private News cursorToNews(Cursor cursor){
        Calendar newsDate = Calendar.getInstance();
        try {
            newsDate.setTime(C.DB_DATETIME_FORMATTER.parse(cursor.getString(cursor.getColumnIndex("date"))));
        } catch (ParseException e) {
            e.printStackTrace();
            newsDate = null;
        }
        return new News(
                cursor.getString(cursor.getColumnIndex("title")),
                newsDate,
                cursor.getString(cursor.getColumnIndex("description")),
                cursor.getString(cursor.getColumnIndex("url")),
                cursor.getString(cursor.getColumnIndex("image")),
                cursor.getInt(cursor.getColumnIndex("feed")));
    }

    /**
     * The url lookup is the duplicate check: a stored url is skipped. A null url never matches, so
     * such items are inserted each time. A missing date is stored as an empty string.
     */
    public void addNews(News news){
        News newsInDb = getNewsWithUrl(news.getUrl());
        if(newsInDb == null){
            ContentValues values = new ContentValues();
            values.put("title", news.getTitle());
            values.put("description", news.getDescription());
            values.put("url", news.getUrl());
            values.put("image", news.getImage());
            if(news.getDate() != null){
                values.put("date", C.DB_DATETIME_FORMATTER.format(news.getDate().getTime()));
            }else{
                values.put("date", "");
            }
            values.put("feed", news.getFeedId());
            database.insert("infonewsnews", null, values);
        }
    }

    /**
     * Items are inserted one at a time, so a repeated url later in the list finds the earlier copy
     * and is skipped.
     */
    public void addNews(List<News> news){
        for (int i = 0; i < news.size(); i++) {
            this.addNews(news.get(i));
        }
    }

    /**
     * Counts all matching rows, ignoring paging. With pageSize 10, a count of 25 means pages 0 to
     * 2 hold data.
     */
    public int getNewsCount(Calendar lastNewsDate, int feedId){
        int newsCount= 0;
        String sql = "SELECT DISTINCT * FROM infonewsnews WHERE feed = "+feedId
                + " AND date < Datetime('" + C.DB_DATETIME_FORMATTER.format(lastNewsDate.getTime()) + "') ORDER BY date;";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            newsCount = cursor.getCount();
        }
        cursor.close();
        return newsCount;
    }

    /**
     * Uses the same IN list and cutoff as the multi-feed paged query, so the count matches its
     * pages.
     */
    public int getNewsCount(Calendar lastNewsDate, ArrayList<Feed> feeds){
        int newsCount= 0;
        String feedIdList = feedIdList(feeds);
        String sql = "SELECT DISTINCT * FROM infonewsnews WHERE feed IN " + feedIdList
                + " AND date < Datetime('" + C.DB_DATETIME_FORMATTER.format(lastNewsDate.getTime())
                + "') ORDER BY date DESC;";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            newsCount = cursor.getCount();
        }
        cursor.close();
        return newsCount;
    }

    /**
     * Age is judged by ROWID, not by date. The 200 kept rows are shared by the whole feed set, not
     * counted per feed. In SQLite, LIMIT -1 means no limit, so the subquery selects every row
     * after the first 200.
     */
    public void deleteOlderNewsFromFeeds(List<Feed> feeds){
        String feedIds = feedIdList(feeds);
        // Keeps only the 200 most recent rows of the given feeds
        String whereClause = "ROWID IN (SELECT ROWID FROM infonewsnews WHERE feed IN "+feedIds+" ORDER BY ROWID DESC LIMIT -1 OFFSET 200);";
        int rowsDeleted = database.delete("infonewsnews", whereClause, null);
        LogHelper.debug("NewsAdapter", "Erased : "+rowsDeleted+" news.");
    }


    /**
     * Builds a parenthesised, comma-separated id list. An empty list yields "()".
     */
    private String feedIdList(List<Feed> feeds) {
        String feedIdList = "(";
        for(int i = 0; i < feeds.size(); i++){
            if(i != 0) feedIdList += ", ";
            Feed feed = feeds.get(i);
            feedIdList += feed.getId();
        }
        feedIdList += ")";
        return feedIdList;
    }
}
