/*
 * Checks the category search screen through the SearchView in its options menu: the four
 * categories the backend serves load into the recycler, and typed queries narrow them by name. It
 * also covers offline starts, a swipe reload, and partial or non-JSON answers fed to the screen's
 * WallpaperLoadTask. Each call to start() builds a new activity, and what an earlier online start
 * stored is still there for a later offline start in the same test. That is how the offline cases
 * get their data.
 */
package com.torvovik.btsworld;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.torvovik.btsworld.activities.SearchWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The category search screen (SearchWallpaperActivity). */
@RunWith(RobolectricTestRunner.class)
public class CategorySearchTest {

    private static final List<String> ALL = Arrays.asList("Jin", "Suga", "Concert", "Album Art");

    private SearchWallpaperActivity screen;
    private RecyclerView list;

    private void start() {
        TestSupport.backend();
        screen = Robolectric.buildActivity(SearchWallpaperActivity.class).setup().get();
        list = screen.findViewById(R.id.recycler_view);
    }

    private void waitForAll() throws Exception {
        // The load finishes asynchronously, so this waits for an adapter to exist and hold all
        // four rows before anything is compared.
        TestSupport.waitUntil("the categories", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
    }

    private List<String> names() {
        return TestSupport.categoryNames(list);
    }

    private void type(String query) {
        // setQuery with submit false only changes the query text, so the filtering seen here comes
        // from text changes, not from a submit.
        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.menuSearch).getActionView();
        search.setQuery(query, false);
    }

    @Test
    public void loadsTheCategoriesAndFiltersThemAsTheQueryIsTyped() throws Exception {
        start();
        waitForAll();
        assertEquals(ALL, names());
        assertEquals("4 photos", ((TextView) TestSupport.row(list, 0).findViewById(R.id.category_count)).getText().toString());
        // "A" keeps Suga and Album Art and drops Jin and Concert, so the match is a substring test
        // that ignores case; a prefix match would keep only Album Art.
        type("A");
        assertEquals(Arrays.asList("Suga", "Album Art"), names());
        type("aLbUm");
        assertEquals(Arrays.asList("Album Art"), names());
        type("zz");
        // A query matching no name leaves an empty adapter rather than the full list.
        assertEquals(0, list.getAdapter().getItemCount());
        type("");
        assertEquals(ALL, names());
    }

    @Test
    public void offlineShowsWhatAnOnlineLoadStoredAndASwipeReloads() throws Exception {
        // Offline with nothing stored yet, the first start toasts the first-load message and
        // leaves the list empty.
        TestSupport.online(false);
        start();
        assertEquals(screen.getString(R.string.network_first_load), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
        TestSupport.online(true);
        start();
        waitForAll();
        TestSupport.online(false);
        // Offline again after an online load, the start shows the stored four, and search still
        // filters that stored list.
        start();
        assertEquals(ALL, names());
        type("j");
        assertEquals(Arrays.asList("Jin"), names());
        type("");
        assertEquals(ALL, names());

        TestSupport.online(true);
        start();
        waitForAll();
        // The current adapter is kept so the wait below can recognise the swipe reload by a new
        // adapter instance.
        Object before = list.getAdapter();
        TestSupport.swipe(screen.findViewById(R.id.swipeRefreshLayout));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitUntil("the reload", () -> list.getAdapter() != before);
        // Searching after the reload shows the filter works on the reloaded list, not on the old
        // one.
        type("J");
        assertEquals(Arrays.asList("Jin"), names());
        type("");
        assertEquals(ALL, names());
    }

    @Test
    public void aMissingKeyKeepsTheCategoriesBeforeItAndANonJsonAnswerKeepsTheList() throws Exception {
        TestSupport.online(false);
        start();
        // The answer has category_image removed from the entry at index 2, and only the two
        // categories before it, Jin and Suga, are kept.
        TestSupport.answer(screen, "WallpaperLoadTask", TestSupport.withoutKey("/Bts/api.php", "category_image", 2));
        assertEquals(Arrays.asList("Jin", "Suga"), names());
        // A non-JSON body leaves the list as it was: Jin and Suga stay.
        TestSupport.answer(screen, "WallpaperLoadTask", "<html>busy</html>");
        assertEquals(Arrays.asList("Jin", "Suga"), names());
    }
}
