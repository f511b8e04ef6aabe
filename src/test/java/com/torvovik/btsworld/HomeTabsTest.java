/*
 * Tests the three pager tabs of MainActivity, found in page order as the child fragments of the
 * fragment tagged "collapsing_toolbar". start() builds the activity, moves the pager to a page and
 * idles the main looper before findTab reads that page's grid. Loads, menu actions and search each
 * swap the grid's adapter, so tests wait for a new adapter instance. What a tab shows is read from
 * the ParcelableItem list that a tap on the first cell hands to the slide viewer. Tests cover
 * ordering, offline starts, search, shuffle, sorting, reloads, partial and non-JSON answers,
 * return from favorites, and CategoryAdapter's ad rows.
 */
package com.torvovik.btsworld;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.torvovik.btsworld.activities.ActivityWallpaperByCategory;
import com.torvovik.btsworld.activities.MainActivity;
import com.torvovik.btsworld.activities.NewActivitySlideImage;
import com.torvovik.btsworld.utilities.AppUtils;

import app.adapter.CategoryAdapter;
import app.model.Item;
import app.model.ParcelableItem;
import app.net.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The Latest (RecentWallpapersFragment), Popular (RecentWallpaperFragment) and Categories
 * (CategoryFragment) tabs in MainActivity's pager, and CategoryAdapter's ad rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * The twelve backend ids in the order the Latest tab loads them.
     */
    private static final List<String> NEWEST_FIRST =
            Arrays.asList("12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1");

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Fragment tab;
    private RecyclerView grid;

    /** Starts MainActivity and shows the tab at page (0 latest, 1 popular, 2 categories). */
    private void start(int page) throws Exception {
        TestSupport.backend();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Idling runs the page change so the fragment for that page exists with a view before
        // findTab reads it.
        shadowOf(getMainLooper()).idle();
        findTab(page);
    }

    /** Points tab and grid at the pager's tab at page. */
    private void findTab(int page) {
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag("collapsing_toolbar");
        // Tabs are taken by list index, so this relies on the child manager holding the three tabs
        // in page order.
        tab = tabs.getChildFragmentManager().getFragments().get(page);
        grid = tab.getView().findViewById(R.id.recycler_view);
    }

    /** Starts page offline with nothing stored (the first-load message, no items), then after an online load stored its items. */
    private void startOfflineAfterAStoredLoad(int page) throws Exception {
        TestSupport.online(false);
        start(page);
        assertEquals(main.getString(R.string.network_first_load), ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getAdapter().getItemCount());
        // Back online, the second start loads and stores the page's items; the third start,
        // offline again, is left for the caller to check against them.
        TestSupport.online(true);
        start(page);
        waitForNewGrid(null);
        TestSupport.online(false);
        start(page);
    }

    private void waitForNewGrid(Object before) throws Exception {
        // Any adapter other than before counts as done, including the first one when before is
        // null.
        TestSupport.waitUntil("the grid", () -> grid.getAdapter() != before);
    }

    /** The items of the list a tap hands to the slide viewer, in grid order. */
    private List<ParcelableItem> items() {
        if (grid.getAdapter().getItemCount() == 0) {
            return new ArrayList<>();
        }
        // The tap's intent carries the whole list under "images", so rows off screen count too;
        // assertMostViewedFirst relies on that for its size of 12.
        return TestSupport.tap(main, grid, 0, R.id.item).getParcelableArrayListExtra("images");
    }

    private List<String> shown() {
        List<String> ids = new ArrayList<>();
        for (ParcelableItem item : items()) {
            ids.add(item.getId());
        }
        return ids;
    }

    private void assertMostViewedFirst() {
        List<ParcelableItem> items = items();
        assertEquals(12, items.size());
        for (int i = 1; i < items.size(); i++) {
            // Views are compared as longs: "9" before "10" fails here, where a string comparison
            // would pass it.
            assertTrue(Long.parseLong(items.get(i - 1).getViewCount()) >= Long.parseLong(items.get(i).getViewCount()));
        }
    }

    private void menu(int id) throws Exception {
        // Recorded before the action, so the wait only ends once the action has set a different
        // adapter; an action that keeps the adapter never satisfies it.
        Object before = grid.getAdapter();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        waitForNewGrid(before);
    }

    private void type(String query) throws Exception {
        Object before = grid.getAdapter();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        waitForNewGrid(before);
    }

    /** Typed queries match the category name or a tag, in any case; an empty one brings all back. */
    private void assertSearch() throws Exception {
        // "JIN" in capitals gives Jin's four wallpapers, compared as a set because each tab keeps
        // its own order; "Wings" matches only wallpaper 4, by tag.
        type("JIN");
        assertEquals(new HashSet<>(Arrays.asList("12", "9", "5", "1")), new HashSet<>(shown()));
        type("Wings");
        assertEquals(Arrays.asList("4"), shown());
        type("nothing");
        assertEquals(0, grid.getAdapter().getItemCount());
        type("");
        // An empty query brings back all twelve.
        assertEquals(12, grid.getAdapter().getItemCount());
    }

    private void shuffle() throws Exception {
        // The test fails if a shuffle keeps the same order; with twelve items and a uniform
        // shuffle that chance is 1 in 12 factorial, about 1 in 479 million.
        List<String> before = shown();
        menu(R.id.shuffle);
        List<String> shuffled = shown();
        assertNotEquals(before, shuffled);
        assertEquals(new HashSet<>(before), new HashSet<>(shuffled));
    }

    @Test
    public void latestLoadsNewestFirstAndATapOpensTheSlideViewerAtThatItem() throws Exception {
        start(0);
        waitForNewGrid(null);
        // The first text in the grid belongs to the first cell, wallpaper 12, whose category is
        // Jin.
        assertEquals("Jin", TestSupport.texts(grid).get(0));
        Intent slide = TestSupport.tap(main, grid, 3, R.id.item);
        assertEquals(NewActivitySlideImage.class.getName(), slide.getComponent().getClassName());
        // POSITION_ID is the tapped row, 3, while the list passed is the whole grid.
        assertEquals(3, slide.getIntExtra("POSITION_ID", -1));
        assertEquals(NEWEST_FIRST, shown());
    }

    @Test
    public void latestOfflineShowsTheFirstLoadMessageOrWhatAnOnlineLoadStored() throws Exception {
        startOfflineAfterAStoredLoad(0);
        assertEquals(NEWEST_FIRST, shown());
        assertSearch();
    }

    @Test
    public void latestMenuSortsNewestFirstAfterAShuffleAndSearchFiltersByCategoryOrTag() throws Exception {
        start(0);
        waitForNewGrid(null);
        shuffle();
        // The latest menu action after a shuffle brings back newest-first order.
        menu(R.id.latest);
        assertEquals(NEWEST_FIRST, shown());
        assertSearch();
    }

    @Test
    public void afterFavoritesAndBackTheShownTabKeepsAllItsLoadedRows() throws Exception {
        for (int page = 0; page < 3; page++) {
            start(page);
            waitForNewGrid(null);
            int loaded = grid.getAdapter().getItemCount();
            ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_favorite, 0);
            shadowOf(getMainLooper()).idle();
            main.onBackPressed();
            shadowOf(getMainLooper()).idle();
            findTab(page);
            TestSupport.waitUntil("the reload", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == loaded);
            // A marker task on AppUtils.FILTER_THREAD is awaited, and the looper idled, so filter
            // work queued before it has run and posted its result; the row count must still equal
            // the load.
            CountDownLatch searched = new CountDownLatch(1);
            AppUtils.FILTER_THREAD.execute(searched::countDown);
            searched.await();
            shadowOf(getMainLooper()).idle();
            assertEquals(loaded, grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void latestRetryAndSwipeReloadAndAnOfflineSwipeSaysSo() throws Exception {
        start(0);
        waitForNewGrid(null);
        View root = tab.getView();
        shuffle();
        Object before = grid.getAdapter();
        // refresh1 is the retry button; pressing it after a shuffle reloads the list in
        // newest-first order.
        root.findViewById(R.id.refresh1).performClick();
        waitForNewGrid(before);
        assertEquals(NEWEST_FIRST, shown());
        shuffle();
        before = grid.getAdapter();
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeRefreshLayout);
        TestSupport.swipe(swipe);
        waitForNewGrid(before);
        assertEquals(NEWEST_FIRST, shown());

        // Offline, a swipe only toasts refresh_alert, and the twelve loaded rows stay.
        TestSupport.online(false);
        TestSupport.swipe(swipe);
        TestSupport.waitUntil("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.refresh_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(12, grid.getAdapter().getItemCount());
    }

    @Test
    public void popularLoadsMostViewedFirstAndATapOpensTheSlideViewerAtThatItem() throws Exception {
        start(1);
        waitForNewGrid(null);
        assertMostViewedFirst();
        // Row 2 is tapped, and the viewer receives that index as its position.
        Intent slide = TestSupport.tap(main, grid, 2, R.id.item);
        assertEquals(NewActivitySlideImage.class.getName(), slide.getComponent().getClassName());
        assertEquals(2, slide.getIntExtra("POSITION_ID", -1));

        NewActivitySlideImage viewer = Robolectric.buildActivity(NewActivitySlideImage.class, slide).setup().get();
        // Clicking the viewer's cvProfile starts ActivityWallpaperByCategory, whose title must
        // equal the name shown in the viewer, and which then loads that category's wallpapers.
        Intent avatar = SlideImageTest.startedAfter(viewer, () -> viewer.findViewById(R.id.cvProfile).performClick());
        ActivityWallpaperByCategory category = Robolectric.buildActivity(ActivityWallpaperByCategory.class, avatar).setup().get();
        assertEquals(((TextView) viewer.findViewById(R.id.tvName)).getText(), category.getTitle());
        RecyclerView wallpapers = category.findViewById(R.id.recycler_view);
        TestSupport.waitUntil("the item's category", () -> wallpapers.getAdapter() != null && wallpapers.getAdapter().getItemCount() > 0);
    }

    @Test
    public void popularOfflineShowsTheFirstLoadMessageThenRetryLoadsAndStores() throws Exception {
        TestSupport.online(false);
        start(1);
        assertEquals(main.getString(R.string.network_first_load), ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getAdapter().getItemCount());

        TestSupport.online(true);
        // After the offline start left an empty grid, the retry button loads online and replaces
        // its adapter.
        Object before = grid.getAdapter();
        tab.getView().findViewById(R.id.refresh1).performClick();
        waitForNewGrid(before);
        assertMostViewedFirst();
        TestSupport.online(false);
        start(1);
        // The offline start after that retry shows the same twelve ids; only the set is compared,
        // not the order.
        assertEquals(new HashSet<>(NEWEST_FIRST), new HashSet<>(shown()));
        assertSearch();
    }

    @Test
    public void popularMenuSortsByViewCountAfterAShuffleAndSearchFiltersByCategoryOrTag() throws Exception {
        start(1);
        waitForNewGrid(null);
        shuffle();
        menu(R.id.popular);
        assertMostViewedFirst();
        assertSearch();
    }

    @Test
    public void latestAndPopularKeepTheItemsBeforeAMissingKeyAndTheListOnANonJsonAnswerAndDropOneAfterBack() throws Exception {
        for (int page = 0; page < 2; page++) {
            start(page);
            waitForNewGrid(null);
            // Page 0 uses the Latest tab's task and path, page 1 the popular ones; the path
            // chooses which backend answer withoutKey trims.
            String task = page == 0 ? "RecentWallpapersTask" : "WallpaperFetchTask";
            String path = page == 0 ? "/Bts/api.php?latest=" : "/Bts/api.php?latest=popular";
            List<String> loaded = shown();
            TestSupport.answer(tab, task, TestSupport.withoutKey(path, "view_count", 3));
            List<String> kept = shown();
            // With view_count removed at index 3, only the three items before it are kept.
            assertEquals(loaded.subList(0, 3), kept);
            TestSupport.answer(tab, task, "<html>busy</html>");
            assertEquals(kept, shown());
            // After the activity is destroyed, the same answers and an empty body are still fed to
            // the tab's task; the test only expects no exception.
            controller.pause().stop().destroy();
            TestSupport.answer(tab, task, TestSupport.withoutKey(path, "view_count", 3));
            TestSupport.answer(tab, task, "");
        }
    }

    private List<String> names() {
        return TestSupport.categoryNames(grid);
    }

    @Test
    public void categoriesLoadAndATapOpensThatCategory() throws Exception {
        start(2);
        waitForNewGrid(null);
        assertEquals(Arrays.asList("Jin", "Suga", "Concert", "Album Art"), names());
        // The tap on row 1's relativeLayout, Suga, sets the statics that
        // ActivityWallpaperByCategory reads and starts that activity.
        Intent open = TestSupport.tap(main, grid, 1, R.id.relativeLayout);
        assertEquals(ActivityWallpaperByCategory.class.getName(), open.getComponent().getClassName());
        assertEquals("2", AppConfig.categoryId);
        assertEquals("Suga", AppConfig.categoryName);
    }

    @Test
    public void categoriesOfflineShowTheFirstLoadMessageOrWhatAnOnlineLoadStored() throws Exception {
        startOfflineAfterAStoredLoad(2);
        assertEquals(Arrays.asList("Jin", "Suga", "Concert", "Album Art"), names());
        type("CON");
        assertEquals(Arrays.asList("Concert"), names());
        type("");
        assertEquals(Arrays.asList("Jin", "Suga", "Concert", "Album Art"), names());
    }

    @Test
    public void categoriesSortAToZAndZToAAndSearchFiltersByName() throws Exception {
        start(2);
        waitForNewGrid(null);
        Object before = grid.getAdapter();
        TestSupport.swipe(tab.getView().findViewById(R.id.swipeRefreshLayout));
        waitForNewGrid(before); // a reload replaces the search source
        // Sorting is by name, A to Z and then Z to A; clearing the query at the end gives load
        // order again, not the last sort.
        menu(R.id.action_asc);
        assertEquals(Arrays.asList("Album Art", "Concert", "Jin", "Suga"), names());
        menu(R.id.action_desc);
        assertEquals(Arrays.asList("Suga", "Jin", "Concert", "Album Art"), names());
        type("CON");
        assertEquals(Arrays.asList("Concert"), names());
        type("x");
        assertEquals(0, grid.getAdapter().getItemCount());
        type("");
        assertEquals(Arrays.asList("Jin", "Suga", "Concert", "Album Art"), names());
    }

    @Test
    public void categoryAdapterPutsAnAdRowBeforeEveryFourthCategory() throws Exception {
        start(2);
        // Nine categories give eleven rows: an "ad" row follows c3 and c7, so one sits before c4
        // and c8; start(2) only supplies the activity and grid.
        List<Item> nine = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            nine.add(new Item(String.valueOf(i), "c" + i, "c.jpg", "1"));
        }
        grid.setAdapter(new CategoryAdapter(main, nine));
        assertEquals(Arrays.asList("c0", "c1", "c2", "c3", "ad", "c4", "c5", "c6", "c7", "ad", "c8"), names());
    }

    @Test
    public void categoriesKeepTheItemsBeforeAMissingKeyAndTheListOnANonJsonAnswer() throws Exception {
        start(2);
        waitForNewGrid(null);
        // On the Categories tab, category_image removed at index 2 keeps Jin and Suga, and a
        // non-JSON answer then keeps them.
        TestSupport.answer(tab, "CategoryLoadTask", TestSupport.withoutKey("/Bts/api.php", "category_image", 2));
        assertEquals(Arrays.asList("Jin", "Suga"), names());
        TestSupport.answer(tab, "CategoryLoadTask", "<html>busy</html>");
        assertEquals(Arrays.asList("Jin", "Suga"), names());
    }
}
