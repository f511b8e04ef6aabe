/*
 * Tests the favorites fragment opened from MainActivity's drawer, with records written straight
 * into FavoriteDb before or after it opens. openFavorites picks the drawer item and waits for the
 * fragment tagged "favorite" to be resumed. It then gives that fragment's grid a fixed size and
 * layout, so cell() and the taps have view holders to work on. One test checks the listed records,
 * the parallel arrays a tap passes to ActivitySlideImage, and that unliking and liking there
 * rewrites the record. The other checks the empty view, the refresh on resume and the toolbar's
 * clear action.
 */
package com.torvovik.btsworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.like.LikeButton;
import com.torvovik.btsworld.activities.ActivitySlideImage;
import com.torvovik.btsworld.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.db.FavoriteDb;
import app.model.SettingsRecord;

/** The favorites grid from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private RecyclerView grid;
    private View empty;

    /** Opens MainActivity and picks "favorites" in its drawer. */
    private void openFavorites() throws Exception {
        TestSupport.backend();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_favorite, 0);
        TestSupport.waitUntil("the favorites", () -> main.getSupportFragmentManager().findFragmentByTag("favorite") != null
                && main.getSupportFragmentManager().findFragmentByTag("favorite").isResumed());
        Fragment favorites = main.getSupportFragmentManager().findFragmentByTag("favorite");
        grid = favorites.getView().findViewById(R.id.recycler_view);
        empty = favorites.getView().findViewById(R.id.lyt_no_favorite);
        // The grid gets a fixed 1080 by 1920 size and a layout pass so its rows are bound; without
        // them findViewHolderForAdapterPosition would have no holders to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }

    private static void store(String category, String image, String views, String id, String cid) {
        // Only the first, second, third, fourth and sixth arguments vary; "cat.jpg", "1" and the
        // date are fixed, and the like check reads the last two back as download count and
        // creation date.
        new FavoriteDb(RuntimeEnvironment.getApplication()).insert(
                new SettingsRecord(category, image, views, id, "cat.jpg", cid, "1", "2019-01-01 00:00:00"));
    }

    private String cell(int position) {
        return TestSupport.texts(grid.findViewHolderForAdapterPosition(position).itemView).toString();
    }

    @Test
    public void drawerFavoritesShowsTheStoredOnesAndATapOpensTheSlideViewer() throws Exception {
        store("Suga", "suga_studio.png", "1205", "2", "2");
        store("Concert", "encore.jpg", "3075", "10", "3");
        openFavorites();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, empty.getVisibility());
        // Concert, stored second, is listed first; each cell's texts here are its category name
        // alone.
        assertEquals("[Concert][Suga]", cell(0) + cell(1));

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySlideImage.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("POSITION_ID", -1));
        // The viewer gets every favorite's image in grid order, plus POSITION_ID 1, so it opens on
        // Suga.
        assertArrayEquals(new String[]{"encore.jpg", "suga_studio.png"}, open.getStringArrayExtra("IMAGE_ARRAY"));
        ActivitySlideImage slide = Robolectric.buildActivity(ActivitySlideImage.class, open).setup().get();
        assertEquals("Suga", ((TextView) slide.findViewById(R.id.tvName)).getText().toString());
        // The stored 1205 views show as 1.2K.
        assertEquals("1.2K", ((TextView) slide.findViewById(R.id.tvView)).getText().toString());
        LikeButton like = slide.findViewById(R.id.fab_share);
        like.performClick(); // unliked: removed
        like.performClick(); // liked again: stored whole
        // The record is found by its image after the two clicks, and its category name, download
        // count "1" and date still match what store() wrote.
        SettingsRecord again = new FavoriteDb(main).findByUrl("suga_studio.png").get(0);
        assertEquals("Suga 1 2019-01-01 00:00:00", again.getImageCatName() + " " + again.getDownloadCount() + " " + again.getCreatedAt());
    }

    @Test
    public void emptyViewWhenNoneAndClearEmptiesTheStore() throws Exception {
        openFavorites();
        // With no favorites, the empty view is visible and the adapter holds nothing.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, grid.getAdapter().getItemCount());

        store("Jin", "jin_red.png", "415", "5", "1");
        screen.pause().resume(); // as when coming back from the slide viewer
        // The resume alone picks up the record written to the database while the fragment was
        // open.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, empty.getVisibility());
        Toolbar bar = main.findViewById(R.id.toolbar); // the favorites' own bar and menu
        assertEquals(main.getString(R.string.drawer_favorite), bar.getTitle().toString());
        // The clear action empties FavoriteDb and updates the grid and the empty view at once,
        // with no resume needed.
        bar.getMenu().performIdentifierAction(R.id.clear, 0);
        assertEquals(0, new FavoriteDb(main).getAll().size());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
