/*
 * Reads rows of infonewsfeed, each carrying a url plus journal, category and country keys, and
 * maps them to Feed objects. Lookups go by id, by country and category together, by journal, or by
 * journal limited to category id 1. Every query uses the handle obtained in the constructor,
 * converts rows through cursorToFeed and closes its cursor before returning. List queries return
 * an empty list when nothing matches, and single lookups return null.
 */
package net.jalravan.infonews.db.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.model.Feed;

public class FeedAdapter {

    private SQLiteDatabase database;

    public FeedAdapter(Context context){
        database = DBOpenHelper.getDatabase(context, null);
    }

    public ArrayList<Feed> getAllFeeds(){
        ArrayList<Feed> feeds = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM infonewsfeed;", null);
        if (cursor.moveToFirst()) {
            int nbFeeds = cursor.getCount();
            for (int i = 1; i <= nbFeeds; i++) {
                feeds.add(this.cursorToFeed(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return feeds;
    }

    /**
     * Returns null for an unknown id. Only the first matching row is mapped.
     */
    public Feed getFeedWithId(int id){
        Feed feed = null;
        Cursor cursor = database.rawQuery("SELECT DISTINCT * FROM infonewsfeed WHERE _id = ?;", new String[]{String.valueOf(id)});
        if(cursor.moveToFirst())
            feed = cursorToFeed(cursor);
        cursor.close();
        return feed;
    }

    /**
     * Both keys must match. For example, country 2 with category 5 returns only feeds whose
     * fk_country is 2 and fk_category is 5.
     */
    public ArrayList<Feed> getFeedsWithCountryAndCategory(int countryId, int categoryId){
        ArrayList<Feed> feeds = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT DISTINCT * FROM infonewsfeed WHERE fk_country = ? AND fk_category = ?;", new String[]{Integer.toString(countryId), Integer.toString(categoryId)});
        if (cursor.moveToFirst()) {
            int nbFeeds = cursor.getCount();
            for (int i = 1; i <= nbFeeds; i++) {
                feeds.add(this.cursorToFeed(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return feeds;
    }

    /**
     * The category argument is fixed at 1, so only a feed of that category for the journal is
     * found. When several match, the first row returned wins. Null means the journal has no such
     * feed.
     */
    public Feed getHomeFeedWithJournal (int journalId){
        Feed feed;
        Cursor cursor = database.rawQuery("SELECT DISTINCT * FROM infonewsfeed WHERE fk_journal = ? AND fk_category = ?;", new String[]{Integer.toString(journalId), Integer.toString(1)});
        if(cursor.moveToFirst()){
            feed = cursorToFeed(cursor);
            cursor.close();
        }else{
            feed = null;
            cursor.close();
        }
        return feed;
    }

    /**
     * Returns every feed of the journal, whatever its category or country. The result is declared
     * as a List rather than an ArrayList.
     */
    public List<Feed> getFeedsForJournal(int journalId){
        List<Feed> feeds = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT DISTINCT * FROM infonewsfeed WHERE fk_journal = ?;",new String[]{Integer.toString(journalId)});
        if (cursor.moveToFirst())
        {
            int nbFeeds = cursor.getCount();
            for (int i = 1; i <= nbFeeds; i++)
            {
                feeds.add(cursorToFeed(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return feeds;
    }

    /**
     * Columns are looked up by name, so the mapping is independent of table column order. The
     * cursor must already be on a row.
     */
    private Feed cursorToFeed(Cursor cursor){
        return new Feed(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("url")),
                cursor.getInt(cursor.getColumnIndex("fk_journal")),
                cursor.getInt(cursor.getColumnIndex("fk_category")),
                cursor.getInt(cursor.getColumnIndex("fk_country")));
    }
}
