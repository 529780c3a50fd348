/*
 * Persists the user's chosen news locale in the private "LangStorage" preferences file and
 * converts it to and from an integer code. setLangPref and getLangPref write and read the single
 * LANG_SAVED entry. getLangCode reads that entry and maps it to a code, and setLangFromCode stores
 * the locale for a code back through setLangPref. The two mappings are not exact inverses: en_CA
 * and fr_CA both give 7 while 7 stores en_CA, and de_AT has a constant but no code of its own.
 */
package net.jalravan.infonews.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LangManager {

    /**
     * Key of the stored locale string inside "LangStorage". The LOCALE_ constants below use the
     * language_COUNTRY form that Locale.toString produces, so a device default such as "en_GB" can
     * match them directly.
     */
    public static final String LANG_SAVED = "langSaved";
    public static final String LOCALE_FRANCE = "fr_FR";
    public static final String LOCALE_GERMANY = "de_DE";
    public static final String LOCALE_GB = "en_GB";
    public static final String LOCALE_USA = "en_US";
    public static final String LOCALE_SPAIN = "es_ES";
    public static final String LOCALE_AUSTRALIA = "en_AU";
    public static final String LOCALE_CANADA_EN = "en_CA";
    public static final String LOCALE_CANADA_FR = "fr_CA";
    public static final String LOCALE_COLOMBIA = "es_CO";
    public static final String LOCALE_MEXICO = "es_MX";
    public static final String LOCALE_NETHERLANDS = "nl_NL";
    public static final String LOCALE_IRELAND = "en_IE";
    public static final String LOCALE_ITALIA = "it_IT";
    public static final String LOCALE_AUSTRIA = "de_AT";
    public static final String LOCALE_PORTUGAL = "pt_PT";
    public static final String LOCALE_BRAZIL = "pt_BR";

    public static void setLangPref(Context context, String locale) {
        // commit writes synchronously, so a getLangPref call made right after this already sees
        // the new value.
        SharedPreferences.Editor editor = context.getSharedPreferences("LangStorage", Context.MODE_PRIVATE).edit();
        editor.putString(LANG_SAVED, locale);
        editor.commit();
    }

    public static String getLangPref(Context context){
        SharedPreferences preferences = context.getSharedPreferences("LangStorage", Context.MODE_PRIVATE);
        // Before any locale is saved this returns the device default string, for example "fr_FR"
        // on a French device, which may not be one of the constants above.
        return preferences.getString(LANG_SAVED, Locale.getDefault().toString());
    }

    public static int getLangCode(Context context) {
        // 4 is the result for any locale without a branch, such as de_AT or an unlisted device
        // default like "ja_JP".
        int code = 4;
        String lang = LangManager.getLangPref(context);
        // Example: a stored "es_MX" misses every branch before the Mexico one and yields 9.
        if (lang.equals(LangManager.LOCALE_USA)) code = 4;
        else if (lang.equals(LangManager.LOCALE_FRANCE)) code = 1;
        else if (lang.equals(LangManager.LOCALE_GERMANY)) code = 2;
        else if (lang.equals(LangManager.LOCALE_GB)) code = 3;
        else if (lang.equals(LangManager.LOCALE_SPAIN)) code = 5;
        else if (lang.equals(LangManager.LOCALE_AUSTRALIA)) code = 6;
        else if (lang.equals(LangManager.LOCALE_CANADA_EN) || lang.equals(LangManager.LOCALE_CANADA_FR)) code = 7;
        else if (lang.equals(LangManager.LOCALE_COLOMBIA)) code = 8;
        else if (lang.equals(LangManager.LOCALE_MEXICO)) code = 9;
        else if (lang.equals(LangManager.LOCALE_NETHERLANDS)) code = 10;
        else if (lang.equals(LangManager.LOCALE_IRELAND)) code = 11;
        else if (lang.equals(LangManager.LOCALE_ITALIA)) code = 12;
        else if (lang.equals(LangManager.LOCALE_PORTUGAL)) code = 13;
        else if (lang.equals(LangManager.LOCALE_BRAZIL)) code = 14;
        return code;
    }

    /**
     * Any code outside 1 to 14, such as 0 or 15, stores en_US, which getLangCode then reads back
     * as 4.
     */
    public static void setLangFromCode(Context context, int code) {
        if (code == 1) LangManager.setLangPref(context, LangManager.LOCALE_FRANCE);
        else if (code == 2) LangManager.setLangPref(context, LangManager.LOCALE_GERMANY);
        else if (code == 3) LangManager.setLangPref(context, LangManager.LOCALE_GB);
        else if (code == 4) LangManager.setLangPref(context, LangManager.LOCALE_USA);
        else if (code == 5) LangManager.setLangPref(context, LangManager.LOCALE_SPAIN);
        else if (code == 6) LangManager.setLangPref(context, LangManager.LOCALE_AUSTRALIA);
        else if (code == 7) LangManager.setLangPref(context, LangManager.LOCALE_CANADA_EN);
        else if (code == 8) LangManager.setLangPref(context, LangManager.LOCALE_COLOMBIA);
        else if (code == 9) LangManager.setLangPref(context, LangManager.LOCALE_MEXICO);
        else if (code == 10) LangManager.setLangPref(context, LangManager.LOCALE_NETHERLANDS);
        else if (code == 11) LangManager.setLangPref(context, LangManager.LOCALE_IRELAND);
        else if (code == 12) LangManager.setLangPref(context, LangManager.LOCALE_ITALIA);
        else if (code == 13) LangManager.setLangPref(context, LangManager.LOCALE_PORTUGAL);
        else if (code == 14) LangManager.setLangPref(context, LangManager.LOCALE_BRAZIL);
        else LangManager.setLangPref(context, LangManager.LOCALE_USA);
    }
}
