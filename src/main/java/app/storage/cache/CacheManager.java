package app.storage.cache;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folder.
 */
public class CacheManager {

    private CacheManager() {
    }

    /**
     * Deletes every file and folder inside getCacheDir(); the cache folder itself stays.
     */
    public static void clearCache(Context context) {
        File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
