/*
 * Reads rows of infonewsjournal, either all of them or those tied to one country through
 * fk_country. The handle comes from the constructor and is reused. Each query walks its cursor row
 * by row through cursorToJournal and closes it before returning the list.
 */
package net.jalravan.infonews.db.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.model.Journal;

public class JournalAdapter {

    private SQLiteDatabase database;

    public JournalAdapter(Context context){
        database = DBOpenHelper.getDatabase(context, null);
    }

    /**
     * Every row is returned in table order. An empty table yields an empty list because
     * moveToFirst returns false.
     */
    public ArrayList<Journal> getAllJournals(){
        ArrayList<Journal> journals = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM infonewsjournal;", null);
        if (cursor.moveToFirst()) {
            int nbJournals = cursor.getCount();
            for (int i = 1; i <= nbJournals; i++) {
                journals.add(this.cursorToJournal(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return journals;
    }

    /**
     * A country with no journals gives an empty list, not null. The id is bound as an argument
     * rather than spliced into the SQL.
     */
    public ArrayList<Journal> getJournalsWithCountry(int countryId){
        ArrayList<Journal> journals = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM infonewsjournal WHERE fk_country = ?;", new String[]{Integer.toString(countryId)});
        if (cursor.moveToFirst()) {
            int nbJournals = cursor.getCount();
            for (int i = 1; i <= nbJournals; i++) {
                journals.add(this.cursorToJournal(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return journals;
    }

    /**
     * The cursor must already be on a valid row. The calling loop advances it.
     */
    private Journal cursorToJournal(Cursor cursor){
        return new Journal(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getInt(cursor.getColumnIndex("fk_country")));
    }
}
