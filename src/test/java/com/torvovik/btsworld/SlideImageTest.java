/*
 * Exercises ActivitySlideImage, a pager that shows one wallpaper per page from parallel string
 * arrays passed as extras, against the local backend. The launch helper builds an intent in which
 * index i of every array describes page i. The tests then check the header text, the view reports
 * counted by the backend, saving to external storage behind a runtime permission request,
 * set-as-wallpaper and share through the FileProvider, a download limit kept in preferences, and
 * favorites in FavoriteDb. Work that finishes off the main thread is awaited with
 * TestSupport.waitUntil, and backendCount reads counts back from the backend to see their effect
 * on the server.
 */
package com.torvovik.btsworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.karumi.dexter.DexterActivity;
import com.like.LikeButton;
import com.torvovik.btsworld.activities.ActivitySlideImage;
import com.torvovik.btsworld.activities.ActivityWallpaperByCategory;
import com.torvovik.btsworld.utilities.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import app.db.FavoriteDb;
import app.model.SettingsRecord;
import app.net.AppConfig;

/** The slide viewer over the parallel arrays ActivityWallpaperByCategory sends; download limit; favorites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideImageTest {

    /** Category 2 (Suga) as api.php?cat_id=2 lists it: id 7 suga_night.jpg, then id 2 suga_studio.png. */
    private static ActivitySlideImage suga(int position, String... images) {
        // The backend must be up before the activity is built, because opening a page reports a
        // view to it.
        TestSupport.backend();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivitySlideImage.class);
        i.putExtra("POSITION_ID", position);
        // Varargs lets a test substitute file names while keeping every other array; with no names
        // given, the two defaults are used.
        i.putExtra("IMAGE_ARRAY", images.length > 0 ? images : new String[]{"suga_night.jpg", "suga_studio.png"});
        i.putExtra("IMAGE_CATNAME", new String[]{"Suga", "Suga"});
        i.putExtra("ITEMID", new String[]{"7", "2"});
        // These are the view counts the header shows: position 1's "1205" appears as "1.2K", and
        // position 0's "56" appears unchanged.
        i.putExtra("IMAGE_COUNT", new String[]{"56", "1205"});
        i.putExtra("IMAGE_CAT", new String[]{"suga.png", "suga.png"});
        i.putExtra("CAT_ID", new String[]{"2", "2"});
        i.putExtra("DOWNLOAD_COUNT", new String[]{"2", "88"});
        i.putExtra("CREATED_DATE", new String[]{"2019-04-08 23:59:59", "2019-01-19 18:02:33"});
        // setup() runs create, start and resume, so the page at POSITION_ID is showing when this
        // returns.
        return Robolectric.buildActivity(ActivitySlideImage.class, i).setup().get();
    }

    static void grantStorage() {
        // Granting on the shadow application makes later permission checks pass; tests that skip
        // this get the Dexter request activity instead of a save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The backend's current count ("view_count" or "download_count") of a wallpaper id. */
    static long backendCount(String id, String field) throws Exception {
        // The "\A" delimiter makes next() return the whole response as one token. The host is
        // arbitrary, since the proxy settings route every plain HTTP request to the local backend.
        try (Scanner in = new Scanner(new URL("http://t.example/Bts/api.php?latest=").openStream(), "UTF-8")) {
            JSONArray items = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("MaterialWallpaper");
            for (int n = 0; n < items.length(); n++) {
                if (items.getJSONObject(n).getString("id").equals(id)) {
                    // Counts arrive as JSON strings, hence parseLong rather than getLong.
                    return Long.parseLong(items.getJSONObject(n).getString(field));
                }
            }
        }
        throw new AssertionError("no wallpaper " + id);
    }

    /** Live Volley network threads: each request queue started adds four. */
    static long volleyThreads() {
        // Counts NetworkDispatcher threads across the whole JVM, so comparing two snapshots shows
        // whether a request queue was started in between.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    static byte[] served(String name) throws Exception {
        // The path is relative to the working directory, the same folder the backend serves from
        // when backend.dir is unset.
        return Files.readAllBytes(new File("stubs/backend/upload", name).toPath());
    }

    static byte[] saved(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "BTS World/Image__" + name);
        // Null rather than an exception when nothing was saved, so tests can assert that no file
        // was written.
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** The bytes behind a content URI of the app's FileProvider (its "cache" root is the cache folder). */
    static byte[] read(Uri uri) throws Exception {
        assertEquals("com.torvovik.btsworld.omegashare", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().startsWith("/cache/"));
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // substring(7) drops the seven characters of "/cache/". For example, "/cache/a/b.png"
        // becomes "a/b.png", resolved under getCacheDir().
        return Files.readAllBytes(new File(cache, uri.getPath().substring(7)).toPath());
    }

    static Bitmap decode(byte[] bytes) {
        // Gives null for bytes that are not a decodable image, so callers' getWidth calls would
        // then throw.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static String toastAfter(Runnable click) throws Exception {
        // Resetting first keeps a toast from an earlier step from satisfying the wait.
        ShadowToast.reset();
        click.run();
        TestSupport.waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent startedAfter(Activity activity, Runnable click) throws Exception {
        click.run();
        // peek leaves the intent queued, so the get on the next line returns that same intent.
        TestSupport.waitUntil("a started activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCategoryAndViewCountReportsEachViewAndPages() throws Exception {
        TestSupport.backend();
        // Counts are read before the activity opens, so the waits below detect the increments its
        // view reports cause.
        long studioViews = backendCount("2", "view_count");
        long nightViews = backendCount("7", "view_count");
        ActivitySlideImage slide = suga(1);
        assertEquals("Suga", text(slide, R.id.tvName));
        assertEquals("1.2K", text(slide, R.id.tvView));
        View header = (View) slide.findViewById(R.id.back).getParent();
        View buttons = (View) slide.findViewById(R.id.fab_save).getParent();
        // The header holds the back control and the bar holds the save button, which is how their
        // layout positions are compared.
        assertTrue(header.getBottom() > 0 && buttons.getTop() >= header.getBottom()); // the bar sits below the header
        TestSupport.waitUntil("the view of id 2", () -> backendCount("2", "view_count") > studioViews);

        // The snapshot is taken after the first report's queue exists; equality after the page
        // change shows that no further queue was created.
        long threads = volleyThreads();
        ((ViewPager) slide.findViewById(R.id.image_slider)).setCurrentItem(0);
        // Moving to page 0 switches the header to that page's count, 56, and reports one view for
        // id 7.
        assertEquals("56", text(slide, R.id.tvView));
        TestSupport.waitUntil("the view of id 7", () -> backendCount("7", "view_count") > nightViews);
        assertEquals(threads, volleyThreads()); // a page change's view report starts no new request queue
        // The page change leaves the page's CAT_ID and IMAGE_CATNAME in AppConfig's static fields.
        assertEquals("2", AppConfig.categoryId);
        assertEquals("Suga", AppConfig.categoryName);
        Intent next = startedAfter(slide, () -> slide.findViewById(R.id.cvProfile).performClick());
        assertEquals(ActivityWallpaperByCategory.class.getName(), next.getComponent().getClassName());
    }

    /** Without storage permission the request runs first; once granted, the save goes on. */
    @Test
    public void saveAsksForPermissionThenCopiesPngBytesReencodesOthersAsJpeg() throws Exception {
        ActivitySlideImage slide = suga(1);
        Runnable save = () -> slide.findViewById(R.id.fab_save).performClick();
        // With no permission, the first save starts DexterActivity instead of writing, so no file
        // exists yet.
        Intent request = startedAfter(slide, save);
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(null, saved("suga_studio.png"));
        // Building the request activity from the captured intent lets the test play the system's
        // part; it must have asked for exactly WRITE_EXTERNAL_STORAGE.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(asked, shadowOf(dexter).getLastRequestedPermission().requestedPermissions);
        // The grant is set on the shadow before the result is delivered with the same request
        // code, so the pending save goes on and toasts.
        grantStorage();
        assertEquals("Image saved", toastAfter(() -> dexter.onRequestPermissionsResult(
                shadowOf(dexter).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED})));
        // The PNG page is saved byte for byte as served.
        assertArrayEquals(served("suga_studio.png"), saved("suga_studio.png"));
        // A second save of the same page is refused because the file already exists.
        assertEquals("This image is already saved", toastAfter(save));

        ((ViewPager) slide.findViewById(R.id.image_slider)).setCurrentItem(0);
        assertEquals("Image saved", toastAfter(save));
        byte[] jpeg = saved("suga_night.jpg");
        // The JPEG page is re-encoded rather than copied: its bytes differ from the served file,
        // yet it starts with the JPEG start-of-image marker and decodes to the same width and
        // height.
        assertFalse(java.util.Arrays.equals(served("suga_night.jpg"), jpeg));
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap original = decode(served("suga_night.jpg"));
        assertEquals(original.getWidth() + "x" + original.getHeight(), decode(jpeg).getWidth() + "x" + decode(jpeg).getHeight());
        assertEquals("This image is already saved", toastAfter(save));

        // images the server lacks: the wait closes with no success toast and no file
        ActivitySlideImage gone = suga(1, "gone.jpg", "gone.png");
        // Permission is already granted here, so each click goes straight to the download; page 1
        // is gone.png and page 0 is gone.jpg, covering both save paths.
        for (int page : new int[]{1, 0}) {
            ((ViewPager) gone.findViewById(R.id.image_slider)).setCurrentItem(page);
            ShadowToast.reset();
            gone.findViewById(R.id.fab_save).performClick();
            // The latest dialog after the click is the wait shown during the download, and its
            // closing marks the end of the failed attempt.
            Dialog wait = ShadowDialog.getLatestDialog();
            TestSupport.waitUntil("the failed save", () -> !wait.isShowing());
            assertEquals(null, ShadowToast.getTextOfLatestToast());
        }
        assertEquals(null, saved("gone.jpg"));
    }

    @Test
    public void setAsWallpaperAndShareSendTheImageThroughTheFileProvider() throws Exception {
        // Granted up front so both buttons act at once, without the permission detour.
        grantStorage();
        ActivitySlideImage slide = suga(1);
        Intent chooser = startedAfter(slide, () -> slide.findViewById(R.id.fab_set_as_wallpaper).performClick());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Only the decoded size is compared with the served PNG; the share check below compares
        // exact bytes.
        Bitmap shown = decode(read(attach.getData()));
        Bitmap original = decode(served("suga_studio.png"));
        assertEquals(original.getWidth() + "x" + original.getHeight(), shown.getWidth() + "x" + shown.getHeight());

        chooser = startedAfter(slide, () -> slide.findViewById(R.id.fab_share2).performClick());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share nests an ACTION_SEND intent whose EXTRA_STREAM URI yields exactly the served
        // bytes.
        assertArrayEquals(served("suga_studio.png"), read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    /** Blocked strictly after the stored download_time and before it + 240 min, and only past the stored count. */
    @Test
    public void downloadLimitDialogOnlyPastTheLimitWithinFourHours() throws Exception {
        grantStorage();
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        // The same minute-precision pattern the screen uses for download_time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
        // Times 1 and 238 minutes ago fall inside the 240-minute window, 241 falls after it, and
        // -2 lies in the future. Count 999999999 is never blocked, while 1000000000 is blocked
        // only inside the window.
        for (int minutesAgo : new int[]{1, 238, 241, -2}) {
            for (int count : new int[]{999999999, 1000000000}) {
                String time = format.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
                prefs.putString("download_time", time);
                prefs.putInt("download_count_new", count);
                prefs.putInt("download_count", 7);
                // Resetting makes getLatestDialog reflect only this click. A dialog appears even
                // when the save is not blocked, since it is read unconditionally, but then it
                // lacks tvOk or has already closed.
                ShadowDialog.reset();
                ShadowToast.reset();
                suga(0).findViewById(R.id.fab_save).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                boolean blocked = count > 999999999 && minutesAgo > 0 && minutesAgo < 240;
                String what = count + " at " + minutesAgo + " min ago";
                assertEquals(what, blocked, dialog.findViewById(R.id.tvOk) != null && dialog.isShowing());
                if (blocked) {
                    // Joining time and count checks both in one assertion: a blocked attempt
                    // leaves the stored values untouched.
                    assertEquals(what, time + count, prefs.getString("download_time") + prefs.getInt("download_count_new"));
                    dialog.findViewById(R.id.tvOk).performClick();
                    assertFalse(dialog.isShowing());
                } else {
                    // When allowed, 999999999 goes to 1000000000 and download_count goes from 7 to
                    // 8, while 1000000000 resets both counters to 1.
                    assertEquals(what, count > 999999999 ? 1 : count + 1, prefs.getInt("download_count_new"));
                    assertEquals(what, count > 999999999 ? 1 : 8, prefs.getInt("download_count"));
                    long stamped = format.parse(prefs.getString("download_time")).getTime();
                    // Two minutes of slack, because the stored time is truncated to the minute.
                    assertTrue(what, Math.abs(stamped - System.currentTimeMillis()) < 120000);
                    // Waits for the save's toast so its background work ends before the next
                    // iteration rewrites the preferences.
                    TestSupport.waitUntil("the save", () -> ShadowToast.getTextOfLatestToast() != null);
                }
            }
        }
    }

    /** Like button and menu toggle: add when absent, remove when present, never a second row. */
    @Test
    public void favoriteToggleAddsWhenAbsentRemovesWhenPresentWithoutDuplicates() throws Exception {
        ActivitySlideImage first = suga(1);
        // Two screens on the same page share one FavoriteDb, which lets the test check that the
        // stored row, not the button state, decides add or remove.
        ActivitySlideImage second = suga(1);
        LikeButton like = first.findViewById(R.id.fab_share);
        FavoriteDb store = new FavoriteDb(first);
        assertEquals("Added to favorites", toastAfter(like::performClick));
        List<SettingsRecord> stored = store.findByUrl("suga_studio.png");
        // The row takes position 1's values: the category name from IMAGE_CATNAME, id 2 from
        // ITEMID, 1205 from IMAGE_COUNT and category 2 from CAT_ID.
        assertEquals("Suga 2 1205 2", stored.get(0).getImageCatName() + " " + stored.get(0).getImageId() + " "
                + stored.get(0).getViewCount() + " " + stored.get(0).getCatId());
        // The second screen was built before the row existed, yet its click leaves exactly one
        // row.
        second.findViewById(R.id.fab_share).performClick();
        assertEquals(1, store.getAll().size());
        assertEquals("Removed from favorites", toastAfter(like::performClick));
        assertEquals(0, store.getAll().size());
        assertFalse(like.isLiked());

        // The menu toggle acts on the same row: it adds it back and also sets the first screen's
        // like button.
        first.onOptionsItemSelected(new RoboMenuItem(R.id.menu_fav));
        assertEquals(1, store.findByUrl("suga_studio.png").size());
        assertTrue(like.isLiked());
        assertTrue(ReflectionHelpers.getField(first, "mVisibleFromClient")); // the window stays shown
        // A second menu toggle removes the row again.
        first.onOptionsItemSelected(new RoboMenuItem(R.id.menu_fav));
        assertEquals(0, store.getAll().size());
    }
}
