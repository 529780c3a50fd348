/*
 * Persists, in the "JournalStorage" preferences file, which journals and categories are shown and
 * in what order, and builds the ordered, filtered list from them. getItemListFromSettings collects
 * the journals for the current language code from the database and the categories from the string
 * array, then getSortedSelectedItemList reorders them through getSortedItemList and drops items
 * whose flag is false. Journal keys use the journal id alone; category keys also carry the
 * language code, so category order and selection are kept separately per language. Missing entries
 * default to selected and to the item's index in the incoming list.
 */
package net.jalravan.infonews.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.Arrays;

import net.jalravan.infonews.R;
import net.jalravan.infonews.db.adapter.JournalAdapter;
import net.jalravan.infonews.model.Category;
import net.jalravan.infonews.model.Journal;

public class JournalManager {

    private static String journalSelectPrefix = "journal_select_";
    private static String journalPosPrefix = "journal_pos_";
    private static String journalCategorySelectPrefix = "journal_category_select_";
    private static String journalCategoryPosPrefix = "journal_category_pos_";

    public static void setJournalSelection(Context context, int id, boolean selected) {
        SharedPreferences sharedPref = context.getSharedPreferences("JournalStorage", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putBoolean(journalSelectPrefix + id, selected);
        editor.commit();
    }

    public static boolean isJournalSelected(Context context, int id) {
        SharedPreferences sharedPref = context.getSharedPreferences("JournalStorage", Context.MODE_PRIVATE);
        return sharedPref.getBoolean(journalSelectPrefix + id, true);
    }

    public static void setJournalPosition(Context context, int id, int position) {
        SharedPreferences sharedPref = context.getSharedPreferences("JournalStorage", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putInt(journalPosPrefix + id, position);
        editor.commit();
    }

    /**
     * The caller's position is returned when nothing was stored for this journal.
     */
    public static int getJournalPosition(Context context, int journalId, int position) {
        SharedPreferences sharedPref = context.getSharedPreferences("JournalStorage", Context.MODE_PRIVATE);
        return sharedPref.getInt(journalPosPrefix + journalId, position);
    }

    /**
     * Removes every key in the file, so journal and category selections and positions all return
     * to their defaults.
     */
    public static void clearJournal(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("JournalStorage", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
    }

    public static void setCategorySelection(Context context, int category, int langCode, boolean selected) {
        SharedPreferences sharedPref = context.getSharedPreferences("JournalStorage", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        // E.g. category 2 with language code 5 is stored under "journal_category_select_2_5".
        editor.putBoolean(journalCategorySelectPrefix + category + "_" + String.valueOf(langCode), selected);
        editor.commit();
    }

    public static boolean isCategorySelected(Context context, int category, int langCode) {
        SharedPreferences sharedPref = context.getSharedPreferences("JournalStorage", Context.MODE_PRIVATE);
        return sharedPref.getBoolean(journalCategorySelectPrefix + category + "_" + String.valueOf(langCode), true);
    }

    public static void setCategoryPosition(Context context, int category, int langCode, int position) {
        SharedPreferences sharedPref = context.getSharedPreferences("JournalStorage", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putInt(journalCategoryPosPrefix + category + "_" + String.valueOf(langCode), position);
        editor.commit();
    }

    public static int getCategoryPosition(Context context, int category, int langCode, int position) {
        SharedPreferences sharedPref = context.getSharedPreferences("JournalStorage", Context.MODE_PRIVATE);
        return sharedPref.getInt(journalCategoryPosPrefix + category + "_" + String.valueOf(langCode), position);
    }

    /**
     * Puts each item at its stored position in a fixed-size array, so stored positions must be
     * distinct and below the list size; a larger one throws ArrayIndexOutOfBoundsException. E.g.
     * [A, B, C] with stored positions 2, 0, 1 becomes [B, C, A].
     */
    public static ArrayList<Object> getSortedItemList(Context context, ArrayList<Object> journalAndCategories) {
        Object[] itemArray = new Object[journalAndCategories.size()];

        for (int i = 0; i < journalAndCategories.size(); i++) {
            Object item = journalAndCategories.get(i);
            if (item instanceof Journal) {
                int journalId = ((Journal) item).getId();
                int pos = getJournalPosition(context, journalId, i);
                itemArray[pos] = item;
            } else if (item instanceof Category) {
                int catId = ((Category) item).getId();
                int langCode = LangManager.getLangCode(context);
                int pos = getCategoryPosition(context, catId, langCode, i);
                itemArray[pos] = item;
            }
        }

        return new ArrayList<Object>(Arrays.asList(itemArray));
    }

    public static ArrayList<Object> getSortedSelectedItemList(Context context,
            ArrayList<Object> journalAndCategories) {
        ArrayList<Object> sortedList = getSortedItemList(context, journalAndCategories);

        ArrayList<Object> selectedList = new ArrayList<>();
        // Items that are neither Journal nor Category, including null slots, fail both instanceof
        // checks and are skipped.
        for (int i = 0; i < sortedList.size(); i++) {
            Object item = sortedList.get(i);
            if (item instanceof Journal) {
                int journalId = ((Journal) item).getId();
                boolean select = isJournalSelected(context, journalId);
                if (select) {
                    selectedList.add(item);
                }
            } else if (item instanceof Category) {
                int catId = ((Category) item).getId();
                int langCode = LangManager.getLangCode(context);
                boolean select = isCategorySelected(context, catId, langCode);
                if (select) {
                    selectedList.add(item);
                }
            }
        }

        return selectedList;
    }

    public static ArrayList<Object> getItemListFromSettings(Context context) {
        ArrayList<Object> journalAndCategories = new ArrayList<>();
        ArrayList<Journal> journals = getJournals(context);
        ArrayList<Category> categories = getCategories(context);
        // Journals go before categories, which sets each item's default position when none is
        // stored.
        journalAndCategories.addAll(journals);
        journalAndCategories.addAll(categories);

        return getSortedSelectedItemList(context, journalAndCategories);
    }

    public static ArrayList<Category> getCategories(Context context) {
        ArrayList<Category> categories = new ArrayList<>();
        String[] categoriesName = context.getResources().getStringArray(R.array.categories);
        for (int i = 0; i < categoriesName.length; i++) {
            // Ids are 1-based, matching the ids CategoryManager uses for the same array.
            Category category = new Category(i + 1, categoriesName[i]);
            categories.add(category);
        }

        return categories;
    }

    public static ArrayList<Journal> getJournals(Context context) {
        int langCode = LangManager.getLangCode(context);
        JournalAdapter journalAdapter = new JournalAdapter(context);

        return journalAdapter.getJournalsWithCountry(langCode);
    }
}
