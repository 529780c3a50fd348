/*
 * Reads rows of the infonewscategory table and turns each into a Category. The constructor gets a
 * database handle once. Both queries reuse it, map rows through cursorToCategory and close the
 * cursor before returning.
 */
package net.jalravan.infonews.db.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.model.Category;

public class CategoryAdapter {

    private SQLiteDatabase database;

    public CategoryAdapter(Context context){
        database = DBOpenHelper.getDatabase(context, null);
    }

    /**
     * Returns every row in table order. An empty table gives an empty list, because moveToFirst
     * fails and the loop is skipped.
     */
    public ArrayList<Category> getAllCategories(){
        ArrayList<Category> categories = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM infonewscategory;", null);
        if (cursor.moveToFirst()) {
            int nbCategories = cursor.getCount();
            for (int i = 1; i <= nbCategories; i++) {
                categories.add(this.cursorToCategory(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return categories;
    }

    /**
     * Returns null when no row has this _id. Only the first matching row is mapped.
     */
    public Category getCategoryWithId(int id){
        Category category = null;
        Cursor cursor = database.rawQuery("SELECT DISTINCT * FROM infonewscategory WHERE _id = ?;", new String[]{String.valueOf(id)});
        if(cursor.moveToFirst())
            category = cursorToCategory(cursor);
        cursor.close();
        return category;
    }

    /**
     * The cursor must already sit on a row. Callers position and advance it.
     */
    private Category cursorToCategory(Cursor cursor){
        return new Category(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")));
    }
}
