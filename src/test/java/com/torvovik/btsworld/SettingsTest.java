/*
 * Drives the settings screen of MainActivity through Robolectric. Each test opens a fresh activity
 * against the local backend, picks the settings entry in the navigation drawer, then clicks rows
 * and checks what they produced: stored preferences, the OneSignal subscription, intents queued on
 * the shadow activity, dialogs and toasts. The preference store reads the same application-wide
 * values the screen writes, so a value stored during one openSettings call is what the next call
 * reads back. The main looper is idled after drawer actions and dialog clicks so that the work
 * they post has run before anything is asserted.
 */
package com.torvovik.btsworld;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.torvovik.btsworld.activities.MainActivity;
import com.torvovik.btsworld.activities.SelectLanguageActivity;
import com.torvovik.btsworld.utilities.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The settings screen opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built on the application context, so it sees the screen's writes at once, without rebuilding
     * anything.
     */
    private final PreferenceStore preferences = new PreferenceStore(RuntimeEnvironment.getApplication());

    private static MainActivity openSettings() {
        // Makes sure the local backend is running and the JVM proxy properties point at it before
        // the activity is built; later calls reuse the same server.
        TestSupport.backend();
        // Each call builds a new activity, which is how the tests check what the screen reads from
        // stored preferences on creation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.drawer_settings, 0);
        // Runs the work the drawer action posted to the main looper, so the settings views exist
        // before the caller looks them up.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent from the shadow's queue, so successive clicks
        // each read their own intent; it gives null if the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pushSwitchStoresOneOrTwoAndFollowsTheSubscription() {
        MainActivity main = openSettings(); // nothing stored: on
        SwitchCompat push = main.findViewById(R.id.switchPush);
        assertTrue(push.isChecked());
        // Turning the switch off stores the string "2" under block_notification and unsubscribes;
        // turning it on below stores "1" and subscribes again.
        push.performClick();
        assertEquals("2", preferences.getString("block_notification"));
        assertFalse(OneSignal.isSubscribed());

        main = openSettings(); // "2" stored: off, and opening keeps push off
        push = main.findViewById(R.id.switchPush);
        assertFalse(push.isChecked());
        assertFalse(OneSignal.isSubscribed());
        push.performClick();
        assertEquals("1", preferences.getString("block_notification"));
        assertTrue(OneSignal.isSubscribed());
        // A third fresh screen reads the stored "1" and shows the switch on.
        assertTrue(((SwitchCompat) openSettings().findViewById(R.id.switchPush)).isChecked());
    }

    @Test
    public void rowsSendShareRateDmcaPrivacyBugReportAndLanguageIntents() {
        MainActivity main = openSettings();
        // With no language stored, the label defaults to English.
        assertEquals("/storage/emulated/0/BTS World",
                ((TextView) main.findViewById(R.id.storage_location)).getText().toString());
        assertEquals("English", ((TextView) main.findViewById(R.id.language)).getText().toString());

        // Share goes through a chooser: the real ACTION_SEND intent is nested as EXTRA_INTENT, and
        // its text ends with the app's store link.
        Intent share = click(main, R.id.llShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.torvovik.btsworld"));
        // Rate opens the market scheme for the app's package, while the DMCA and privacy rows open
        // URLs taken from string resources.
        assertEquals("market://details?id=com.torvovik.btsworld", click(main, R.id.llRate).getDataString());
        assertEquals(main.getString(R.string.dmca_url), click(main, R.id.llDmca).getDataString());
        assertEquals(main.getString(R.string.privacy_policy_url), click(main, R.id.llPrivacyPolicy).getDataString());

        Intent mail = click(main, R.id.llBugs);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto: data sits on the selector, not on the intent itself, so only mail apps
        // match.
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertArrayEquals(new String[]{"contact@developer.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the body as the assertion message shows the full text if the device brand, model
        // or OS release is missing from it.
        assertTrue(body, body.contains(Build.BRAND + " " + Build.MODEL) && body.contains(Build.VERSION.RELEASE));

        Intent language = click(main, R.id.llLanguage);
        assertEquals(SelectLanguageActivity.class.getName(), language.getComponent().getClassName());
        // The label is read from the "language" preference only when the screen is built, so the
        // stored value shows up only after the next openSettings.
        preferences.putString("language", "French");
        main = openSettings();
        assertEquals("French", ((TextView) main.findViewById(R.id.language)).getText().toString());
    }

    @Test
    public void clearCacheAsksThenEmptiesTheCacheFolderOrCancelKeepsIt() throws Exception {
        MainActivity main = openSettings();
        // One empty file in a nested folder of the cache dir is enough to see whether clearing
        // removes the folder.
        File folder = new File(main.getCacheDir(), "shared");
        folder.mkdirs();
        File file = new File(folder, "image.jpg");
        new FileOutputStream(file).close();

        main.findViewById(R.id.llCache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the file in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(file.exists());

        main.findViewById(R.id.llCache).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(folder.exists());
        // Only the contents go: the cache directory itself still exists after clearing.
        assertTrue(main.getCacheDir().isDirectory());
        // The toast comes after a delay. Right after the dialog closes none has been shown, and
        // advancing the looper clock 200 ms is enough for "Cache cleared" to appear.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
    }
}
