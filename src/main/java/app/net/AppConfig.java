package app.net;

/**
 * The category chosen last, shared between screens: CategoryAdapter and the slide viewers write
 * it, ActivityWallpaperByCategory reads it.
 */
public class AppConfig {

    /**
     * The category id (cid).
     */
    public static String categoryId;

    public static String categoryName;
}
