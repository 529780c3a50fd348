/*
 * Keeps one boolean under "ispremium" in the private "premium" preferences file; isPremiumVersion
 * reads it and setPremiumVersion writes it with a synchronous commit.
 */
package net.jalravan.infonews.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PremiumManager {

    public static boolean isPremiumVersion(Context context){
        SharedPreferences preferences = context.getSharedPreferences("premium", Context.MODE_PRIVATE);
        // Reads as false until a value is stored.
        return preferences.getBoolean("ispremium", false);
    }


    public static void setPremiumVersion(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("premium", Context.MODE_PRIVATE).edit();
        editor.putBoolean("ispremium", enable);
        editor.commit();
    }
}
