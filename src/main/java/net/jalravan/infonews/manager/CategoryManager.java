/*
 * Stores per-category selection flags and a launch counter in the "CategoryStorage" preferences
 * file, and derives lists and counts from them. Category ids are 1-based positions in the
 * categories string array, so id i maps to name index i - 1, and an id never written counts as
 * selected. getSelectedCategories, isOneCategory and isTwoCategory all walk the same array and
 * query isCategoryPref per id; the last two stop as soon as they have their answer.
 */
package net.jalravan.infonews.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;

import net.jalravan.infonews.R;
import net.jalravan.infonews.model.Category;

public class CategoryManager {

    private static String categoryPrefix = "category_";
    private static String launchKey = "launch";

    public static void setCategoryPref(Context context, int id, boolean selected) {
        SharedPreferences sharedPref = context.getSharedPreferences("CategoryStorage", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        // Keys are the prefix plus the id, e.g. id 3 is stored under "category_3".
        editor.putBoolean(categoryPrefix + id, selected);
        // commit writes synchronously; its success flag is ignored here.
        editor.commit();
    }

    public static boolean isCategoryPref(Context context, int id) {
        SharedPreferences sharedPref = context.getSharedPreferences("CategoryStorage", Context.MODE_PRIVATE);
        // Defaults to true, so with no saved choices every category is selected.
        return sharedPref.getBoolean(categoryPrefix + id, true);
    }

    public static ArrayList<Category> getSelectedCategories(Context context) {
        ArrayList<Category> categories = new ArrayList<Category>();
        String[] categoriesName = context.getResources().getStringArray(R.array.categories);
        // Runs i from 1 to the array length so ids stay 1-based while names are read at i - 1;
        // e.g. with three names, id 3 reads index 2.
        for (int i = 1; i <= categoriesName.length; i++) {
            if (isCategoryPref(context, i)) {
                categories.add(new Category(i, categoriesName[i - 1]));
            }
        }

        return categories;
    }

    public static int getNumberSelectedCategories(Context context) {
        ArrayList<Category> categories = getSelectedCategories(context);

        return categories.size();
    }

    /**
     * True as soon as one id is selected; with defaults any non-empty array gives true, and an
     * empty array gives false.
     */
    public static boolean isOneCategory(Context context) {
        boolean oneCategory = false;

        String[] categoriesName = context.getResources().getStringArray(R.array.categories);
        for (int i = 1; i <= categoriesName.length; i++) {
            if (isCategoryPref(context, i)) {
                oneCategory = true;
                break;
            }
        }

        return oneCategory;
    }

    /**
     * True only when at least two ids are selected: the first selected id sets oneCategory, the
     * second sets twoCategory and stops the loop. E.g. with only ids 2 and 5 selected it returns
     * true at i = 5.
     */
    public static boolean isTwoCategory(Context context) {
        boolean oneCategory = false;
        boolean twoCategory = false;

        String[] categoriesName = context.getResources().getStringArray(R.array.categories);
        for (int i = 1; i <= categoriesName.length; i++) {
            if (isCategoryPref(context, i)) {
                if (oneCategory) {
                    twoCategory = true;
                    break;
                }
                oneCategory = true;
            }
        }

        return twoCategory;
    }

    public static int getIconId(int category) {
        // Any id outside 1 to 7 leaves -1, which is not a drawable resource, so a caller gets no
        // icon id for it.
        int icon = -1;
        switch (category) {
        case 1:
            icon = R.drawable.ic_news_cat;
            break;
        case 2:
            icon = R.drawable.ic_sports;
            break;
        case 3:
            icon = R.drawable.ic_economy;
            break;
        case 4:
            icon = R.drawable.ic_arts;
            break;
        case 5:
            icon = R.drawable.ic_international;
            break;
        case 6:
            icon = R.drawable.ic_politics;
            break;
        case 7:
            icon = R.drawable.ic_technology;
            break;
        default:
            break;
        }

        return icon;
    }

    public static int getLaunch(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("CategoryStorage", Context.MODE_PRIVATE);
        return sharedPref.getInt(launchKey, 0);
    }

    /**
     * Starts from 0 when nothing is stored, so the first call stores 1; apply saves
     * asynchronously.
     */
    public static void addLaunch(Context context) {
        int launchNbr = getLaunch(context);
        SharedPreferences sharedPref = context.getSharedPreferences("CategoryStorage", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putInt(launchKey, ++launchNbr);
        editor.apply();
    }
}
