/*
 * Loads rows of the infonewscity table, either all of them or those whose fk_country equals a
 * given id. Both queries share the handle opened in the constructor, map each row through
 * cursorToCity and close their cursor before returning.
 */
package net.jalravan.infonews.db.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.model.City;

public class CityAdapter {

    private SQLiteDatabase database;

    public CityAdapter(Context context){
        database = DBOpenHelper.getDatabase(context, null);
    }

    /**
     * One moveToFirst followed by getCount moveToNext steps visits each row once. An empty result
     * leaves the list empty.
     */
    public ArrayList<City> getAllCities(){
        ArrayList<City> cities = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM infonewscity;", null);
        if (cursor.moveToFirst()) {
            int nbCities = cursor.getCount();
            for (int i = 1; i <= nbCities; i++) {
                cities.add(this.cursorToCity(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return cities;
    }

    /**
     * The id is passed as a bound argument. A country with no cities gives an empty list, never
     * null.
     */
    public ArrayList<City> getCitiesWithCountry(int countryId){
        ArrayList<City> cities = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM infonewscity WHERE fk_country = ?;", new String[]{Integer.toString(countryId)});
        if (cursor.moveToFirst()) {
            int nbCities = cursor.getCount();
            for (int i = 1; i <= nbCities; i++) {
                cities.add(this.cursorToCity(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return cities;
    }

    /**
     * Reads _id, name and the fk_country key from the current row. The cursor must already be
     * positioned on a row.
     */
    private City cursorToCity(Cursor cursor){
        return new City(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getInt(cursor.getColumnIndex("fk_country")));
    }
}
