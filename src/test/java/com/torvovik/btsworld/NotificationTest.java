/*
 * Calls the OneSignal opened and received handlers directly with hand-built notifications and
 * checks what the app starts and logs. Opening starts NewActivitySlideImage for a non-empty "id"
 * in the data and starts nothing otherwise; receiving writes the title to the log.
 */
package com.torvovik.btsworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.torvovik.btsworld.activities.NewActivitySlideImage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The push handlers MyApplication registers. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Wraps an optional JSON data string in a notification titled "New wallpaper"; null gives a
     * notification without data.
     */
    private static void open(String data) throws Exception {
        OneSignal.getOpenedHandler().notificationOpened(new OSNotificationOpenResult(
                new OSNotification("New wallpaper", "", data == null ? null : new JSONObject(data))));
    }

    @Test
    public void openingANotificationWithAnImageIdOpensThatImageAndOneWithoutOpensNothing() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        for (String id : new String[]{"7", "12"}) {
            open("{\"id\":\"" + id + "\"}");
            // The start comes from the application, not an activity, so the new-task flag is
            // required and is checked below.
            Intent started = shadowOf(application).getNextStartedActivity();
            assertEquals(NewActivitySlideImage.class.getName(), started.getComponent().getClassName());
            assertEquals(id, started.getStringExtra("id"));
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // No data, data without an id key, and an empty id each start nothing.
        open(null);
        open("{\"url\":\"x\"}");
        open("{\"id\":\"\"}");
        assertNull(shadowOf(application).getNextStartedActivity());

        OneSignal.getReceivedHandler().notificationReceived(
                new OSNotification("New wallpaper", "", new JSONObject("{\"id\":\"7\"}")));
        // The received handler's first log under its tag holds the title.
        assertTrue(ShadowLog.getLogsForTag("NotificationLogger").get(0).msg.contains("New wallpaper"));
    }
}
