/*
 * Stores the "widgetStock" boolean in the private "StockStorage" preferences file. It reads as
 * true until setStock writes false with a synchronous commit.
 */
package net.jalravan.infonews.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class StockManager {

    private static String stockKey = "widgetStock";

    public static void setStock(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("StockStorage", Context.MODE_PRIVATE).edit();
        editor.putBoolean(stockKey, enable);
        editor.commit();
    }

    public static boolean isStock(Context context){
        SharedPreferences preferences = context.getSharedPreferences("StockStorage", Context.MODE_PRIVATE);
        return preferences.getBoolean(stockKey, true);
    }
}
