/*
 * Drives NewActivitySlideImage under Robolectric from both of its inputs: an "images" list with a
 * POSITION_ID, and an "id" extra whose details the backend answers. The tests check the shown
 * header texts and the view and download counts the backend records. They also compare saved file
 * bytes with the served ones, and check favorites in FavoriteDb and the like state across page
 * changes. Helpers from SlideImageTest count backend values, read served and saved files and
 * return the toast an action leaves. freshStart runs before each test, so the shared wallpaper
 * list starts empty every time.
 */
package com.torvovik.btsworld;

import static com.torvovik.btsworld.SlideImageTest.backendCount;
import static com.torvovik.btsworld.SlideImageTest.saved;
import static com.torvovik.btsworld.SlideImageTest.served;
import static com.torvovik.btsworld.SlideImageTest.toastAfter;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.like.LikeButton;
import com.torvovik.btsworld.activities.MainActivity;
import com.torvovik.btsworld.activities.NewActivitySlideImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import app.adapter.WallpaperListAdapter;
import app.db.FavoriteDb;
import app.model.ParcelableItem;
import app.net.AppConfig;
import app.ui.fragments.RecentWallpapersFragment;

/** The slide viewer over the "images" list extra or over the one image of an "id" extra. */
@RunWith(RobolectricTestRunner.class)
public class NewSlideImageTest {

    @Before
    public void freshStart() {
        TestSupport.backend();
        // as in a new process: no list screen has filled the shared list yet
        WallpaperListAdapter.sharedWallpapers = null;
        // Saving writes files, so the storage permission is granted before each test.
        SlideImageTest.grantStorage();
    }

    /**
     * Builds a list entry with only the fields the viewer shows or reports: id, image file name,
     * category, category id, and view count as a string.
     */
    private static ParcelableItem item(String id, String image, String category, String cid, String views) {
        ParcelableItem item = new ParcelableItem();
        item.setId(id);
        item.setImage(image);
        item.setCategoryName(category);
        item.setCid(cid);
        item.setViewCount(views);
        return item;
    }

    private static NewActivitySlideImage start(Intent intent) {
        // Binds the caller's extras-only intent to the viewer class.
        intent.setClass(RuntimeEnvironment.getApplication(), NewActivitySlideImage.class);
        return Robolectric.buildActivity(NewActivitySlideImage.class, intent).setup().get();
    }

    private static String text(android.app.Activity slide, int id) {
        return ((TextView) slide.findViewById(id)).getText().toString();
    }

    @Test
    public void listExtraSkipsTheLeadingPlaceholderPagesAndReportsEachSave() throws Exception {
        ArrayList<ParcelableItem> images = new ArrayList<>();
        images.add(new ParcelableItem());
        images.get(0).setPlaceholder(true);
        images.add(item("12", "jin_sketch.png", "Jin", "1", "23"));
        images.add(item("11", "map_of_the_soul.jpg", "Album Art", "4", "642"));
        images.add(item("10", "encore.jpg", "Concert", "3", "3075"));
        images.add(item("99", "gone.jpg", "Concert", "3", "0"));
        // Counts are read before start, so the waits below detect an increase rather than an
        // absolute value.
        long encoreViews = backendCount("10", "view_count");
        long encoreDownloads = backendCount("10", "download_count");
        // POSITION_ID indexes the list including its placeholder: 3 picks id 10, which the pager
        // shows as page 2 because the leading placeholder gets no page.
        NewActivitySlideImage slide = start(new Intent().putExtra("POSITION_ID", 3).putExtra("images", images));
        assertEquals("Concert", text(slide, R.id.tvName));
        // 3075 views show as 3.1K.
        assertEquals("3.1K", text(slide, R.id.tvView));
        // Showing a page reports a view of that item to the backend.
        TestSupport.waitUntil("the view of id 10", () -> backendCount("10", "view_count") > encoreViews);

        Runnable save = () -> slide.findViewById(R.id.fab_save).performClick();
        // The first save writes the served bytes under the same file name and reports a download.
        assertEquals("Image saved", toastAfter(save));
        assertArrayEquals(served("encore.jpg"), saved("encore.jpg"));
        TestSupport.waitUntil("the download of id 10", () -> backendCount("10", "download_count") > encoreDownloads);
        // A second save of the same file is refused with a toast.
        assertEquals("This image is already saved", toastAfter(save));

        ((ViewPager) slide.findViewById(R.id.image_slider)).setCurrentItem(1);
        // Page 1 is list index 2, one back for the skipped placeholder; 642 views stay
        // unabbreviated.
        assertEquals("Album Art", text(slide, R.id.tvName));
        assertEquals("642", text(slide, R.id.tvView));

        // an image the server lacks: the wait closes with no success toast and no file
        ((ViewPager) slide.findViewById(R.id.image_slider)).setCurrentItem(3);
        // Page 3 is the last entry, gone.jpg; clearing toasts first makes a null latest toast mean
        // this save showed none.
        ShadowToast.reset();
        save.run();
        // The save puts up a wait dialog, which closes when the download fails.
        Dialog wait = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the failed save", () -> !wait.isShowing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(null, saved("gone.jpg"));

        WallpaperListAdapter.sharedWallpapers = new ArrayList<>(images);
        Intent premium = new Intent(RuntimeEnvironment.getApplication(), NewActivitySlideImage.class).putExtra("migratedFrom", "premium");
        // nothing is left to show, so the screen closes: Android then goes straight to onDestroy
        assertTrue(Robolectric.buildActivity(NewActivitySlideImage.class, premium).create().destroy().get().isFinishing());
    }

    /** Opened from the Latest tab's tap at its second item: each page change shows that page's header and like state. */
    @Test
    public void eachPageChangeFromATabTapShowsThatPagesHeaderAndLikeState() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = MainActivityTest.tabGrid(main, RecentWallpapersFragment.class);
        // TestSupport.tap returns the intent that tapping item 1 of the grid starts, so the viewer
        // opens just as the tab opens it, on Album Art.
        NewActivitySlideImage slide = start(TestSupport.tap(main, grid, 1, R.id.item));
        ViewPager pager = slide.findViewById(R.id.image_slider);
        // fab_share is the like button here; clicking it adds the shown image to favorites.
        LikeButton like = slide.findViewById(R.id.fab_share);
        FavoriteDb store = new FavoriteDb(slide);
        assertEquals("Album Art", text(slide, R.id.tvName));
        assertEquals("Added to favorites", toastAfter(like::performClick));

        long sketchViews = backendCount("12", "view_count");
        // The request-thread count before paging, compared again after the page changes.
        long threads = SlideImageTest.volleyThreads();
        pager.setCurrentItem(0);
        assertEquals("Jin", text(slide, R.id.tvName));
        assertEquals("23", text(slide, R.id.tvView));
        // Paging sets the shared category id from the page's item: cid "1" of id 12.
        assertEquals("1", AppConfig.categoryId);
        TestSupport.waitUntil("the view of id 12", () -> backendCount("12", "view_count") > sketchViews);
        // Like state is read per page: the sketch starts unliked, and page 1 shows liked again on
        // the return.
        assertFalse(like.isLiked());
        assertEquals("Added to favorites", toastAfter(like::performClick));
        // Favorites are looked up by image file name.
        assertEquals(1, store.findByUrl("jin_sketch.png").size());
        pager.setCurrentItem(1);
        assertTrue(like.isLiked());
        assertEquals(threads, SlideImageTest.volleyThreads()); // page changes start no new request queue
        slide.onOptionsItemSelected(new RoboMenuItem(R.id.menu_fav)); // the menu's toggle removes it
        assertEquals(0, store.findByUrl("map_of_the_soul.jpg").size());
        assertTrue(ReflectionHelpers.getField(slide, "mVisibleFromClient")); // the window stays shown
    }

    @Test
    public void idExtraShowsTheImageTheDetailsAnswerGives() throws Exception {
        long views = backendCount("8", "view_count");
        long downloads = backendCount("8", "download_count");
        NewActivitySlideImage slide = start(new Intent().putExtra("id", "8"));
        ViewPager pager = slide.findViewById(R.id.image_slider);
        // The pager gets its adapter only after the details answer, and then holds one page.
        TestSupport.waitUntil("the details", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // The answer's view count shows abbreviated as 1.8K, and the page shows its category.
        assertEquals("1.8K", text(slide, R.id.tvView));
        assertEquals("[Album Art]", TestSupport.texts(pager).toString());
        TestSupport.waitUntil("the view of id 8", () -> backendCount("8", "view_count") > views);
        assertEquals("Image saved", toastAfter(() -> slide.findViewById(R.id.fab_save).performClick()));
        assertArrayEquals(served("love_yourself.png"), saved("love_yourself.png"));
        TestSupport.waitUntil("the download of id 8", () -> backendCount("8", "download_count") > downloads);

        // an id the backend does not know: the wait closes and no page shows
        NewActivitySlideImage unknown = start(new Intent().putExtra("id", "99"));
        // The wait dialog of the unknown id's request.
        Dialog wait = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the error answer", () -> !wait.isShowing());
        ViewPager empty = unknown.findViewById(R.id.image_slider);
        // Passes with no adapter or with an empty one.
        assertFalse(empty.getAdapter() != null && empty.getAdapter().getCount() > 0);
    }
}
