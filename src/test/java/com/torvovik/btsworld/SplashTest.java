/*
 * Builds ActivitySplash against the local backend and checks its start-up. The splash shows a
 * version label and an image, stores the display width and height in preferences, and after three
 * seconds of looper time starts MainActivity as a new, cleared task. The test then builds
 * MainActivity from that same intent and checks its three tabs in order.
 */
package com.torvovik.btsworld;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovik.btsworld.activities.ActivitySplash;
import com.torvovik.btsworld.activities.MainActivity;
import com.torvovik.btsworld.utilities.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashShowsVersionStoresScreenSizeAndHandsOverToTheTabsAfterThreeSeconds() throws Exception {
        TestSupport.backend();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals("V2", ((TextView) splash.findViewById(R.id.version_name)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.splash)).getDrawable());
        PreferenceStore preferences = new PreferenceStore(splash);
        // Both sizes are stored during setup, before any delay has run.
        assertTrue(preferences.getInt("device_width") > 0);
        assertTrue(preferences.getInt("device_height") > 0);

        // Nothing has started at 2900 ms, and 100 ms more brings the clock to 3000 ms, where the
        // handoff fires; this pins the delay between those two times.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking keeps only the two task flags, so any other flags on the intent don't affect the
        // check.
        int taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(taskFlags, next.getFlags() & taskFlags);

        // Passing the splash's own intent builds MainActivity exactly as the handoff would start
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Latest", tabs.getTabAt(0).getText().toString());
        assertEquals("Popular", tabs.getTabAt(1).getText().toString());
        assertEquals("Categories", tabs.getTabAt(2).getText().toString());
    }
}
