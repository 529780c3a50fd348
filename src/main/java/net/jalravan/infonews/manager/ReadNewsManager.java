/*
 * Records ids of read news items as a string set under "recent_set" in the private
 * "cache_read_pref" file. addToCache rewrites the whole set, isNewsCached tests membership, and
 * cleanReadCache removes the entry.
 */
package net.jalravan.infonews.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class ReadNewsManager {

    private static void saveReadCache(Context context, Set<String> readCache) {
        SharedPreferences.Editor editor = context.getSharedPreferences("cache_read_pref", Context.MODE_PRIVATE).edit();
        editor.putStringSet("recent_set", readCache);
        // apply writes asynchronously, unlike the commit calls in the other managers.
        editor.apply();
    }


    public static Set<String> getReadCache(Context context){
        SharedPreferences preferences = context.getSharedPreferences("cache_read_pref", Context.MODE_PRIVATE);
        return preferences.getStringSet("recent_set", new HashSet<String>()); // default: empty set
    }

    public static void addToCache(Context context, String cacheId) {

        Set<String> readCache = ReadNewsManager.getReadCache(context);

        String[] recentArrayCache= new String[readCache.size()];
        readCache.toArray(recentArrayCache);

        // The new set takes at most 200 earlier ids plus cacheId, so the stored set never exceeds
        // 201 entries. The array order comes from the set's iteration order, so that order decides
        // which ids are kept once more than 200 exist.
        Set<String> reverseSet = new HashSet<>();

        int totalSize = recentArrayCache.length;
        for (int i = 0; i < totalSize && i < 200; i++) {
            reverseSet.add(recentArrayCache[totalSize - 1 - i]);
        }
        reverseSet.add(cacheId); // add the new id to the cache

        ReadNewsManager.saveReadCache(context, reverseSet);
    }


    public static void cleanReadCache(Context context) {
        // Passing null to putStringSet removes the key, so later reads get the empty default.
        ReadNewsManager.saveReadCache(context, null);
    }


    public static boolean isNewsCached(Context context, String id) {
        Set<String> cache = ReadNewsManager.getReadCache(context);
        return cache.contains(String.valueOf(id));
    }

}
