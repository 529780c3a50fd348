/*
 * Holds quote symbols for market indices, commodities and currency pairs, and keeps the one a
 * widget shows in the "IndexStorage" preferences file. getIndex returns the stored symbol, or,
 * while none is stored, a default chosen by defaultIndexForLang from the current language
 * preference. Until setIndex writes a value, the default is recomputed on each read and so follows
 * language changes.
 */
package net.jalravan.infonews.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class IndexManager {

    public static final String TA100 = "^TA100";
    public static final String AEX = "AEX.AS";
    public static final String BEL20 = "BEL20.BR";
    public static final String CAC40 = "^FCHI";
    public static final String ISEQ = "^ISEQ";
    public static final String DAX = "^GDAXI";
    public static final String OMXC20 = "OMXC20.CO";
    public static final String SMI = "^SSMI";
    public static final String FTSE100 = "^FTSE";
    public static final String DOWJONES = "^DJI";
    public static final String SP500 = "^GSPC";
    public static final String NASDAQ = "^IXIC";
    public static final String BOVESPA = "^BVSP";
    public static final String IPC = "^MXX";
    public static final String MERVAL = "^MERV";
    public static final String OMXS30 = "^OMX";
    public static final String IBEX35 = "^IBEX";
    public static final String MIB = "FTSEMIB.MI";
    public static final String PSI20 = "PSI20.LS";
    public static final String STI = "^STI";
    public static final String HSI = "^HSI";
    public static final String KLSE = "^KLSE";
    public static final String JKSE = "^JKSE";
    public static final String NIKKEI225 = "^N225";
    public static final String NZX50 = "^NZ50";
    public static final String OIL = "CLZ13.NYM";
    public static final String GOLD = "GCG14.CMX";
    public static final String EURUSD = "EURUSD=X";
    public static final String GBPUSD = "GBPUSD=X";
    public static final String USDJPY = "USDJPY=X";

    private static String widgetIndexKey = "widgetIndex";

    public static void setIndex(Context context, String index) {
        SharedPreferences sharedPref = context.getSharedPreferences("IndexStorage", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putString(widgetIndexKey, index);
        editor.commit();
    }

    public static String getIndex(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("IndexStorage", Context.MODE_PRIVATE);
        // The default argument is evaluated before the lookup, so defaultIndexForLang runs even
        // when a symbol is stored.
        return sharedPref.getString(widgetIndexKey, defaultIndexForLang(context));
    }

    /**
     * Matches the exact language preference string; unlisted codes and several listed ones such as
     * en_AU, en_CA, fr_CA, es_CO and nl_NL give DOWJONES. E.g. "it_IT" gives "FTSEMIB.MI" and
     * "pt_BR" gives "^BVSP".
     */
    private static String defaultIndexForLang(Context context) {
        String indexId = DOWJONES;
        String langString = LangManager.getLangPref(context);
        // getLangPref must return a non-null string here, since equals is called on it.
        if (langString.equals("fr_FR"))
            indexId = CAC40;
        else if (langString.equals("de_DE"))
            indexId = DAX;
        else if (langString.equals("en_GB"))
            indexId = FTSE100;
        else if (langString.equals("en_US"))
            indexId = DOWJONES;
        else if (langString.equals("es_ES"))
            indexId = IBEX35;
        else if (langString.equals("en_AU"))
            indexId = DOWJONES;
        else if (langString.equals("en_CA") || langString.equals("fr_CA"))
            indexId = DOWJONES;
        else if (langString.equals("es_CO"))
            indexId = DOWJONES;
        else if (langString.equals("es_MX"))
            indexId = IPC;
        else if (langString.equals("nl_NL"))
            indexId = DOWJONES;
        else if (langString.equals("en_IE"))
            indexId = ISEQ;
        else if (langString.equals("it_IT"))
            indexId = MIB;
        else if (langString.equals("pt_PT"))
            indexId = PSI20;
        else if (langString.equals("pt_BR"))
            indexId = BOVESPA;

        return indexId;
    }
}
