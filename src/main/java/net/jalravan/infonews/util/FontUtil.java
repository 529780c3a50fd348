/*
 * Loads three Roboto typefaces from the assets on first request and caches each in a static field,
 * so every later call for the same weight returns the same Typeface; the public setFont methods
 * apply one of them to a TextView.
 */
package net.jalravan.infonews.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's fonts, loaded once from assets/fonts and shared.
 */
public class FontUtil {

    private static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
    private static final String ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";
    private static final String ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";

    /**
     * Null until first requested; once set, they are not cleared for the life of the process.
     */
    private static Typeface robotoRegular;
    private static Typeface robotoBold;
    private static Typeface robotoLight;

    /**
     * Synchronized so two threads asking at once create the typeface only once; the context is
     * used only on that first load, and later calls ignore it.
     */
    public static synchronized Typeface getFontRobotoRegular(Context context) {
        if (robotoRegular == null) {
            robotoRegular = Typeface.createFromAsset(context.getAssets(), ROBOTO_REGULAR);
        }
        return robotoRegular;
    }

    private static synchronized Typeface getFontRobotoBold(Context context) {
        if (robotoBold == null) {
            robotoBold = Typeface.createFromAsset(context.getAssets(), ROBOTO_BOLD);
        }
        return robotoBold;
    }

    private static synchronized Typeface getFontRobotoLight(Context context) {
        if (robotoLight == null) {
            robotoLight = Typeface.createFromAsset(context.getAssets(), ROBOTO_LIGHT);
        }
        return robotoLight;
    }

    /** Text of the app: Roboto regular. */
    public static void setFontApp(Context context, TextView textView) {
        textView.setTypeface(getFontRobotoRegular(context));
    }

    /** Titles: Roboto bold. */
    public static void setFontAppBold(Context context, TextView textView) {
        textView.setTypeface(getFontRobotoBold(context));
    }

    /** Dates: Roboto light. */
    public static void setFontDate(Context context, TextView textView) {
        textView.setTypeface(getFontRobotoLight(context));
    }
}
