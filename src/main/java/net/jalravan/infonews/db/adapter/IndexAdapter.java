/*
 * Reads rows of infonewsindex, each holding a name and a symbol, and maps them to Index objects.
 * Single lookups go by symbol rather than by a numeric id. Both queries reuse the constructor's
 * handle and close their cursor before returning.
 */
package net.jalravan.infonews.db.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.model.Index;

public class IndexAdapter {

    private SQLiteDatabase database;

    public IndexAdapter(Context context){
        database = DBOpenHelper.getDatabase(context, null);
    }

    /**
     * Returns all rows in table order, or an empty list when the table has none.
     */
    public ArrayList<Index> getAllIndexes(){
        ArrayList<Index> indexes = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM infonewsindex;", null);
        if (cursor.moveToFirst()) {
            int nbIndexes = cursor.getCount();
            for (int i = 1; i <= nbIndexes; i++) {
                indexes.add(this.cursorToIndex(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return indexes;
    }

    /**
     * The symbol is bound as a query argument and compared exactly. Null is returned when no row
     * has it, and the first row is used if several do.
     */
    public Index getIndexWithSymbol(String symbol){
        Index index = null;
        Cursor cursor = database.rawQuery("SELECT * FROM infonewsindex WHERE symbol = ?;", new String[]{symbol});
        if (cursor.moveToFirst()) {
            index = this.cursorToIndex(cursor);
        }
        cursor.close();
        return index;
    }

    /**
     * Only the name and symbol columns of the current row are read.
     */
    private Index cursorToIndex(Cursor cursor){
        return new Index(
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("symbol")));
    }
}
