package app.notification;

import android.content.Context;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

/**
 * Logs each push notification that arrives: its title and its extra data.
 */
public class NotificationLogger implements OneSignal.NotificationReceivedHandler {

    private static final String TAG = "NotificationLogger";

    /**
     * Takes the application like NotificationOpenHandler does; logging needs no context.
     */
    public NotificationLogger(Context context) {
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        Log.d(TAG, "title: " + notification.title + ", data: " + notification.additionalData);
    }
}
