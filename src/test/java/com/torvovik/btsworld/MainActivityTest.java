/*
 * Drives MainActivity under Robolectric through its drawer, rating dialog, push subscription,
 * version check and search. It asserts on the shown fragment, the intents started, dialogs, toasts
 * and stored preferences. Each test builds fresh activities through start(), or directly after
 * TestSupport.backend(), and drawer() with settle() stand in for a finger on the navigation
 * drawer. Work posted to the main looper runs only when a test idles it, so checks follow an idle
 * call or a TestSupport.waitUntil poll. tabGrid is package-private so NewSlideImageTest can reach
 * a tab's grid through it too.
 */
package com.torvovik.btsworld;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.onesignal.OneSignal;
import com.torvovik.btsworld.activities.MainActivity;
import com.torvovik.btsworld.utilities.PreferenceStore;

import app.ui.TabsFragment;
import app.ui.fragments.FavoriteFragment;
import app.ui.fragments.RecentWallpaperFragment;
import app.ui.fragments.RecentWallpapersFragment;
import app.ui.fragments.SettingsFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its drawer, rating dialog, push subscription, version check and search. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected data string of the update dialog's intent and the required ending of the shared
     * text; the rate item's intent uses a different scheme.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.torvovik.btsworld";

    /**
     * Each call runs a full create, start and resume, so it counts as one more use of the app; the
     * rating test relies on that to step the stored use count.
     */
    private static MainActivity start() {
        TestSupport.backend();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the drawer's item itemId, as a finger does. */
    private static void drawer(MainActivity main, int itemId) {
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        // The NavigationView keeps its menu rows in a RecyclerView as its first child, so rows are
        // matched by their title text rather than by menu id.
        RecyclerView items = (RecyclerView) navigation.getChildAt(0);
        TestSupport.row(items, 0);
        String title = navigation.getMenu().findItem(itemId).getTitle().toString();
        // Every laid-out row whose texts include the title is clicked; a title that matches no row
        // clicks nothing, and the caller's next assert then fails.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (TestSupport.texts(items.getChildAt(i)).contains(title)) {
                items.getChildAt(i).performClick();
            }
        }
        settle(main);
    }

    /** Ends the drawer's slide, which Robolectric does not draw. */
    private static void settle(MainActivity main) {
        // Lets a second of looper time pass so the drawer's open or close animation reaches its
        // end before the scroll is applied by hand.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll, normally run while drawing, applies the finished slide so isDrawerOpen
        // reflects it.
        main.findViewById(R.id.drawer_layout).computeScroll();
        // Runs the callbacks the finished slide posted.
        shadowOf(getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity main) {
        // The fragment now in the container, which picking a drawer item replaces.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void drawerOpensFromTheToolbarAndItsItemsSwitchScreensOrSendIntents() {
        MainActivity main = start();
        // The first screen is the tabs host, with three tabs.
        assertTrue(shown(main) instanceof TabsFragment);
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        for (int round = 0; round < 2; round++) { // after Back the tabs' toolbar works and favorites open again
            Toolbar toolbar = main.findViewById(R.id.toolbar);
            assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick(); // the navigation button
                }
            }
            settle(main);
            assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));

            drawer(main, R.id.drawer_favorite);
            assertTrue(shown(main) instanceof FavoriteFragment);
            // Picking an item both swaps the screen and closes the drawer.
            assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
            // Back pops the favorites screen and returns to the tabs host.
            main.onBackPressed();
            shadowOf(getMainLooper()).idle();
            assertTrue(shown(main) instanceof TabsFragment);
        }

        drawer(main, R.id.drawer_settings);
        assertTrue(shown(main) instanceof SettingsFragment);
        // The recent item leads back from settings to the tabs host.
        drawer(main, R.id.drawer_recent);
        assertTrue(shown(main) instanceof TabsFragment);

        drawer(main, R.id.drawer_rate);
        // Rate starts one activity whose data is the store-app link for this package.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.torvovik.btsworld", rate.getDataString());
        drawer(main, R.id.drawer_share);
        // Share starts a chooser that carries the ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));
    }

    @Test
    public void ratingDialogEverySecondUseUntilRatedStorePageAboveFourThanksUnderThreshold() {
        // A second PreferenceStore over the same application reads what the activity stores.
        PreferenceStore preferences = new PreferenceStore(RuntimeEnvironment.getApplication());
        start();
        // Use 1 stores a count of 1 and shows no dialog; use 2 shows it.
        assertEquals(1, preferences.getInt("app_use_count"));
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity main = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar))
                .setRating(5);
        // Giving 5 stars on the dialog's bar marks the app as rated at once.
        assertTrue(preferences.getBoolean("is_rating_given"));
        boolean storePage = false;
        // Drains every started intent, so the check passes if any one of them opens the store
        // page.
        for (Intent sent; (sent = shadowOf(main).getNextStartedActivity()) != null; ) {
            storePage |= STORE_PAGE.equals(sent.getDataString());
        }
        assertTrue(storePage);
        // Clears the latest dialog, so the null checks below see only dialogs from the later
        // starts.
        ShadowDialog.reset();
        start();
        start(); // fourth use, but rated
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing the flag brings the dialog back: use 5 shows nothing and use 6 shows it again.
        preferences.putBoolean("is_rating_given", false);
        start(); // fifth use
        assertNull(ShadowDialog.getLatestDialog());
        main = start();
        dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar))
                .setRating(2);
        // Two stars fall under the threshold: a thanks toast, the dialog closes, nothing starts,
        // and the app still counts as rated.
        assertEquals(main.getString(R.string.thank_for_feedback), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(preferences.getBoolean("is_rating_given"));
    }

    @Test
    public void pushSubscriptionFollowsStoredBlockNotification() {
        PreferenceStore preferences = new PreferenceStore(RuntimeEnvironment.getApplication());
        // The stored value sets the subscription on each start: "2" unsubscribes and "1"
        // subscribes.
        preferences.putString("block_notification", "2");
        start();
        assertFalse(OneSignal.isSubscribed());
        preferences.putString("block_notification", "1");
        start();
        assertTrue(OneSignal.isSubscribed());
        preferences.putString("block_notification", "2");
        start();
        preferences.putString("block_notification", ""); // never chosen
        start();
        // A start with an empty value ends subscribed, even right after a start with "2".
        assertTrue(OneSignal.isSubscribed());
    }

    @Test
    public void versionAboveTwoMarksUpdateItemAndUpdateShowsTheDialog() throws Exception {
        MainActivity main = start();
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        // The update item's action view is an ImageView that gets a drawable once the version
        // answer arrives.
        ImageView badge = (ImageView) MenuItemCompat.getActionView(navigation.getMenu().findItem(R.id.drawer_update));
        // Polls instead of asserting at once, since the answer arrives after setup returns.
        TestSupport.waitUntil("the version answer", () -> badge.getDrawable() != null);
        drawer(main, R.id.drawer_update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Update now closes the dialog and opens the store page.
        dialog.findViewById(R.id.update_now).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAVersionAnswerUpdateToastsNoUpdate() throws Exception {
        TestSupport.backend();
        // Keeps the old value so the finally block can put it back for the other tests in the run.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens: the version check fails
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Gives the failing request time to return before its callbacks run on the idled
            // looper.
            Thread.sleep(300);
            shadowOf(getMainLooper()).idle();
            drawer(main, R.id.drawer_update);
            // With no version answer, the update item opens no dialog and only shows the no-update
            // toast.
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(main.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /**
     * Finds the tab fragment of the given class among the tabs host's child fragments and waits
     * until its grid has bound twelve wallpapers. It throws AssertionError when no child matches,
     * for example a tab the pager has not created.
     */
    static RecyclerView tabGrid(MainActivity main, Class<?> tabClass) throws Exception {
        for (Fragment tab : shown(main).getChildFragmentManager().getFragments()) {
            if (tabClass.isInstance(tab)) {
                RecyclerView grid = tab.getView().findViewById(R.id.recycler_view);
                TestSupport.waitUntil("the tab's wallpapers", () -> grid.getAdapter() != null
                        && grid.getAdapter().getItemCount() == 12);
                return grid;
            }
        }
        throw new AssertionError("no tab " + tabClass);
    }

    @Test
    public void searchIntentFiltersTheVisibleTab() throws Exception {
        TestSupport.backend();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView latest = tabGrid(main, RecentWallpapersFragment.class);
        // newIntent delivers ACTION_SEARCH to the running activity; "Jin" cuts the Latest grid
        // from 12 items to 4.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Jin"));
        TestSupport.waitUntil("the filtered latest tab", () -> latest.getAdapter().getItemCount() == 4);

        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(2, false); // the latest tab goes out of the pager and comes back after the others
        pager.setCurrentItem(1, false);
        // Pauses and resumes after the pager change, before the next search is sent.
        controller.pause().resume();
        RecyclerView popular = tabGrid(main, RecentWallpaperFragment.class);
        // "suga" leaves 2 of the Popular tab's 12 items, so the filter reaches the tab that is
        // visible now.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "suga"));
        TestSupport.waitUntil("the filtered popular tab", () -> popular.getAdapter().getItemCount() == 2);
    }
}
