/*
 * Stores a "widgetWeather" on/off flag in the private "WeatherStorage" file and maps weather
 * condition codes to drawable resources. getWeatherIconId and getWeatherBigIconId share one
 * mapping, and getWeatherBackgroundId picks a background drawable for the same codes.
 * getLocaleLang turns the device default locale into a lang query fragment. None of the mappers or
 * getLocaleLang read or write the stored flag.
 */
package net.jalravan.infonews.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

import net.jalravan.infonews.R;

public class WeatherManager {

    private static String weatherKey = "widgetWeather";

    public static void setWeather(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("WeatherStorage", Context.MODE_PRIVATE).edit();
        editor.putBoolean(weatherKey, enable);
        editor.commit();
    }

    public static boolean isWeather(Context context){
        SharedPreferences preferences = context.getSharedPreferences("WeatherStorage", Context.MODE_PRIVATE);
        // Defaults to true, so weather counts as on until setWeather(context, false) is committed.
        return preferences.getBoolean(weatherKey, true);
    }

    public static int getWeatherIconId(String icon){
        // Unknown codes keep the sun drawable, and icon must not be null because equals is called
        // on it.
        int iconId = R.drawable.w_sun;
        if (icon.equals("01d")) iconId = R.drawable.w_sun;
        else if (icon.equals("01n")) iconId = R.drawable.w_moon;
        else if (icon.equals("02d")) iconId = R.drawable.w_cloud_sun;
        else if (icon.equals("02n")) iconId = R.drawable.w_cloud;
        else if (icon.equals("03d") || icon.equals("03n") || icon.equals("04d") || icon.equals("04n")) iconId = R.drawable.w_cloud;
        else if (icon.equals("09d") || icon.equals("09n")) iconId = R.drawable.w_cloud_rain;
        else if (icon.equals("10d")) iconId = R.drawable.w_cloud_rain_sun;
        else if (icon.equals("10n")) iconId = R.drawable.w_cloud_rain_moon;
        else if (icon.equals("11d") || icon.equals("11n")) iconId = R.drawable.w_lightning;
        else if (icon.equals("13d") || icon.equals("13n")) iconId = R.drawable.w_snow;
        else if (icon.equals("50d") || icon.equals("50n")) iconId = R.drawable.w_fog;
        return iconId;
    }

    public static int getWeatherBigIconId(String icon){
        // Same mapping and the same sun fallback as getWeatherIconId, and a null icon also throws
        // here.
        int iconId = R.drawable.w_sun;
        if (icon.equals("01d")) iconId = R.drawable.w_sun;
        else if (icon.equals("01n")) iconId = R.drawable.w_moon;
        else if (icon.equals("02d")) iconId = R.drawable.w_cloud_sun;
        else if (icon.equals("02n")) iconId = R.drawable.w_cloud;
        else if (icon.equals("03d") || icon.equals("03n") || icon.equals("04d") || icon.equals("04n")) iconId = R.drawable.w_cloud;
        else if (icon.equals("09d") || icon.equals("09n")) iconId = R.drawable.w_cloud_rain;
        else if (icon.equals("10d")) iconId = R.drawable.w_cloud_rain_sun;
        else if (icon.equals("10n")) iconId = R.drawable.w_cloud_rain_moon;
        else if (icon.equals("11d") || icon.equals("11n")) iconId = R.drawable.w_lightning;
        else if (icon.equals("13d") || icon.equals("13n")) iconId = R.drawable.w_snow;
        else if (icon.equals("50d") || icon.equals("50n")) iconId = R.drawable.w_fog;
        return iconId;
    }

    public static int getWeatherBackgroundId(String icon){
        // Maps weather icon codes (day "d" / night "n") to background drawables.
        int backgroundId = R.drawable.bg_sun_phone_400x1200;
        // TextUtils.isEmpty also treats null as empty, so unlike the icon mappers this method
        // accepts a missing code and returns the sun background, as it does for unknown codes.
        if (!TextUtils.isEmpty(icon)) {
            if (icon.equals("01d")) backgroundId = R.drawable.bg_sun_phone_400x1200;
            else if (icon.equals("01n")) backgroundId = R.drawable.bg_moon_phone_400x1200;
            else if (icon.equals("02d")) backgroundId = R.drawable.bg_cloud_phone_400x1200;
            else if (icon.equals("02n")) backgroundId = R.drawable.bg_cloud_phone_400x1200;
            else if (icon.equals("03d") || icon.equals("03n") || icon.equals("04d") || icon.equals("04n")) backgroundId = R.drawable.bg_cloud_phone_400x1200;
            else if (icon.equals("09d") || icon.equals("09n")) backgroundId = R.drawable.bg_cloud_rain_phone_400x1200;
            else if (icon.equals("10d")) backgroundId = R.drawable.bg_cloud_rain_phone_400x1200;
            else if (icon.equals("10n")) backgroundId = R.drawable.bg_cloud_rain_moon_phone_400x1200;
            else if (icon.equals("11d") || icon.equals("11n")) backgroundId = R.drawable.bg_lightning_phone_400x1200;
            else if (icon.equals("13d") || icon.equals("13n")) backgroundId = R.drawable.bg_snow_phone_400x1200;
            else if (icon.equals("50d") || icon.equals("50n")) backgroundId = R.drawable.bg_fog_phone_400x1200;
        }
        return backgroundId;
    }



    /**
     * Builds a "&lang=xx" fragment, whose leading ampersand fits it after an existing query
     * string. It is based on the device default locale rather than the LangManager preference.
     */
    public static String getLocaleLang(){
        String localeLang;
        Locale locale = Locale.getDefault();
        String localeLangString = locale.toString();

        // These are case-sensitive substring tests on the whole locale string, so the order
        // decides ties. For example, "pt_BR" fails the en, de, es, fr, it and nl checks and
        // reaches "&lang=pt", while "ja_JP" matches none and gets "&lang=en".
        if (localeLangString.contains("en"))
            localeLang = "&lang=en";
        else if (localeLangString.contains("de"))
            localeLang = "&lang=de";
        else if (localeLangString.contains("es"))
            localeLang = "&lang=es";
        else if (localeLangString.contains("fr"))
            localeLang = "&lang=fr";
        else if (localeLangString.contains("it"))
            localeLang = "&lang=it";
        else if (localeLangString.contains("nl"))
            localeLang = "&lang=nl";
        else if (localeLangString.contains("pt"))
            localeLang = "&lang=pt";
        else
            localeLang = "&lang=en";

        return localeLang;
    }
}
