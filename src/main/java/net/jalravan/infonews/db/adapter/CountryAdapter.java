/*
 * Reads rows of the infonewscountry table, either as a full list or as the name of a single
 * country by id. Each query uses the handle obtained in the constructor, maps the current row
 * through cursorToCountry and closes its cursor.
 */
package net.jalravan.infonews.db.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.model.Country;

public class CountryAdapter {

    private SQLiteDatabase database;

    public CountryAdapter(Context context){
        database = DBOpenHelper.getDatabase(context, null);
    }

    /**
     * Returns all rows in table order. When the table is empty, moveToFirst fails and the list
     * stays empty.
     */
    public ArrayList<Country> getAllCountries(){
        ArrayList<Country> countries = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM infonewscountry;", null);
        if (cursor.moveToFirst()) {
            int nbCountries = cursor.getCount();
            for (int i = 1; i <= nbCountries; i++) {
                countries.add(this.cursorToCountry(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return countries;
    }

    /**
     * A missing id yields an empty string rather than null. The whole row is mapped, but only its
     * name is kept.
     */
    public String getCountryName(int id){
        Cursor cursor = database.rawQuery("SELECT * FROM infonewscountry WHERE _id = ?;", new String[]{Integer.toString(id)});
        String countryName = "";
        if (cursor.moveToFirst()) {
            countryName = this.cursorToCountry(cursor).getName();
        }
        cursor.close();
        return countryName;
    }

    /**
     * Columns are found by name, so the mapping does not depend on column order.
     */
    private Country cursorToCountry(Cursor cursor){
        return new Country(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")));
    }
}
