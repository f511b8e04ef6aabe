// Stand-in for the OneSignal push library (not the real library): a notification the user opened.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;

    public OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
