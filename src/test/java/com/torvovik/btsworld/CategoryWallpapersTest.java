/*
 * Exercises ActivityWallpaperByCategory, which takes the category to show from the static
 * AppConfig.categoryId and categoryName set before each build. The shown order is read back
 * through the slide viewer's intent: tapping the first cell yields the ITEMID array, and the other
 * extras are arrays parallel to it. Tests cover newest-first loading and the tap's extras, and
 * offline starts that show only the stored wallpapers of the requested category. They also cover
 * an unknown category that toasts an error and closes, tag search, shuffle, view-count sort, swipe
 * reload, and partial or non-JSON answers to WallpaperFetchTask.
 */
package com.torvovik.btsworld;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.torvovik.btsworld.activities.ActivitySlideImage;
import com.torvovik.btsworld.activities.ActivityWallpaperByCategory;

import app.net.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** One category's wallpapers (ActivityWallpaperByCategory), opened with AppConfig.categoryId/categoryName set. */
@RunWith(RobolectricTestRunner.class)
public class CategoryWallpapersTest {

    private ActivityWallpaperByCategory screen;
    private RecyclerView grid;

    private void start(String cid, String name) {
        TestSupport.backend();
        // The activity reads these statics, so they must be set before buildActivity; every start
        // overwrites them.
        AppConfig.categoryId = cid;
        AppConfig.categoryName = name;
        screen = Robolectric.buildActivity(ActivityWallpaperByCategory.class).setup().get();
        grid = screen.findViewById(R.id.recycler_view);
    }

    private void waitForItems(int count) throws Exception {
        TestSupport.waitUntil(count + " wallpapers",
                () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
    }

    /** The slide viewer's intent from a tap on the first item. */
    private Intent slide() {
        return TestSupport.tap(screen, grid, 0, R.id.item);
    }

    private List<String> shown() {
        // An empty grid has no cell to tap, so it reads as an empty list instead of tapping.
        return grid.getAdapter().getItemCount() == 0 ? Arrays.asList()
                : Arrays.asList(slide().getStringArrayExtra("ITEMID"));
    }

    private void type(String query) {
        // The search view lives in the activity's own Toolbar menu, not in the options menu that
        // the category search screen uses.
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    @Test
    public void showsTheCategoryNewestFirstAndATapOpensTheSlideViewerWithParallelArrays() throws Exception {
        // Category 1 holds wallpapers 12, 9, 5 and 1, newest first; tapping row 1 passes
        // POSITION_ID 1 together with the whole list, not only the tapped item.
        start("1", "Jin");
        assertEquals("Jin", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        waitForItems(4);
        Intent slide = TestSupport.tap(screen, grid, 1, R.id.item);
        assertEquals(ActivitySlideImage.class.getName(), slide.getComponent().getClassName());
        assertEquals(1, slide.getIntExtra("POSITION_ID", -1));
        assertArrayEquals(new String[]{"12", "9", "5", "1"}, slide.getStringArrayExtra("ITEMID"));
        // Each of these extras has length 4 and lines up with ITEMID, so index 1 describes
        // wallpaper 9: its image, category name, category image, category id, download count and
        // date.
        String[] keys = {"IMAGE_ARRAY", "IMAGE_CATNAME", "IMAGE_CAT", "CAT_ID", "DOWNLOAD_COUNT", "CREATED_DATE"};
        String[] second = {"jin_blue.jpg", "Jin", "jin.jpg", "1", "9", "2019-06-03 16:20:00"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(4, slide.getStringArrayExtra(keys[i]).length);
            assertEquals(second[i], slide.getStringArrayExtra(keys[i])[1]);
        }
        assertEquals(4, slide.getStringArrayExtra("IMAGE_COUNT").length);

        // A second start in the same test, with category 3, shows only that category's three
        // wallpapers: 10, 6 and 3.
        start("3", "Concert");
        waitForItems(3);
        assertEquals(Arrays.asList("10", "6", "3"), shown());
    }

    @Test
    public void offlineShowsTheStoredWallpapersOfThatCategoryOrTheFirstLoadMessage() throws Exception {
        TestSupport.online(false);
        start("2", "Suga");
        assertEquals(screen.getString(R.string.network_first_load), ShadowToast.getTextOfLatestToast());
        TestSupport.online(true);
        start("2", "Suga");
        waitForItems(2);
        TestSupport.online(false);
        // After an online load stored Suga's two wallpapers, an offline start shows 7 and 2, and
        // "night" keeps only 7, so search also works on stored items.
        start("2", "Suga");
        assertEquals(Arrays.asList("7", "2"), shown());
        type("night");
        assertEquals(Arrays.asList("7"), shown());
        type("");
        assertEquals(Arrays.asList("7", "2"), shown());
        // The toast is reset so the assertion below can only pass on a toast from this start;
        // Concert was never loaded online, so nothing is stored for it.
        ShadowToast.reset();
        start("3", "Concert");
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.network_first_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownCategoryShowsTheNetworkErrorAndCloses() throws Exception {
        // Category 99 is not in the backend's data; the screen toasts network_error and finishes
        // itself, and waitUntil polls isFinishing for that.
        start("99", "Nobody");
        TestSupport.waitUntil("the close", screen::isFinishing);
        assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchByTagShuffleSortByViewsAndSwipeReload() throws Exception {
        // Shuffle and sort picked while the first fetch waits behind hold on AsyncTask's serial executor.
        CompletableFuture<Void> hold = new CompletableFuture<>();
        AsyncTask.execute(hold::join);
        start("1", "Jin");
        // Both menu choices are made before any item exists, yet the list is expected newest first
        // once the query is cleared below.
        shadowOf(screen).clickMenuItem(R.id.shuffle);
        shadowOf(screen).clickMenuItem(R.id.view_count);
        hold.complete(null);
        waitForItems(4);
        // "SKETCH" in capitals keeps only wallpaper 12, so tag matching ignores case; "Suga" is
        // another category's name and matches nothing in Jin's list.
        type("SKETCH");
        assertEquals(Arrays.asList("12"), shown());
        type("portrait");
        assertEquals(Arrays.asList("5", "1"), shown());
        type("Suga");
        assertEquals(0, grid.getAdapter().getItemCount());
        type("");
        assertEquals(Arrays.asList("12", "9", "5", "1"), shown());

        List<String> shuffled = shown();
        // A shuffle can give back the same order by chance (1 in 24 for four items if uniform), so
        // it is retried up to ten times before a change is asserted.
        for (int i = 0; i < 10 && shuffled.equals(Arrays.asList("12", "9", "5", "1")); i++) {
            shadowOf(screen).clickMenuItem(R.id.shuffle);
            shuffled = shown();
        }
        assertNotEquals(Arrays.asList("12", "9", "5", "1"), shuffled);
        // The set comparison checks that shuffling kept the same four ids.
        assertEquals(new HashSet<>(Arrays.asList("12", "9", "5", "1")), new HashSet<>(shuffled));
        shadowOf(screen).clickMenuItem(R.id.view_count);
        // IMAGE_COUNT holds each item's view count in ITEMID order, so values that never increase
        // show the sort by views.
        String[] views = slide().getStringArrayExtra("IMAGE_COUNT");
        for (int i = 1; i < views.length; i++) {
            assertTrue(Long.parseLong(views[i - 1]) >= Long.parseLong(views[i]));
        }
        assertEquals(4, views.length);

        // A swipe reload brings back newest-first order, and clearing a query afterwards still
        // gives all four, so search uses the reloaded data.
        TestSupport.swipe(screen.findViewById(R.id.swipeRefreshLayout));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForItems(4);
        assertEquals(Arrays.asList("12", "9", "5", "1"), shown());
        type("x");
        type("");
        assertEquals(Arrays.asList("12", "9", "5", "1"), shown());
    }

    @Test
    public void aMissingKeyKeepsTheItemsBeforeItAndANonJsonAnswerKeepsTheList() throws Exception {
        TestSupport.online(false);
        start("4", "Album Art");
        // The start is offline so only the injected answers fill the grid; category 1's list with
        // tag_name removed at index 2 keeps 12 and 9, the items before the broken one.
        TestSupport.answer(screen, "WallpaperFetchTask", TestSupport.withoutKey("/Bts/api.php?cat_id=1", "tag_name", 2));
        assertEquals(Arrays.asList("12", "9"), shown());
        // A non-JSON answer keeps those two, and unlike an unknown category the screen stays open.
        TestSupport.answer(screen, "WallpaperFetchTask", "<html>busy</html>");
        assertEquals(Arrays.asList("12", "9"), shown());
        assertFalse(screen.isFinishing());
    }
}
