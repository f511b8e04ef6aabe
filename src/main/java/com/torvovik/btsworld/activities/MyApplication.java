/*
 * Runs once when the process starts, before any activity. It starts Crashlytics through Fabric,
 * then configures OneSignal to show notifications while the app is in the foreground, pass
 * received and opened notifications to the two handlers, and unsubscribe when system notifications
 * are disabled.
 */
package com.torvovik.btsworld.activities;

import android.app.Application;

import app.notification.NotificationLogger;
import app.notification.NotificationOpenHandler;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric
                .with(this, new Crashlytics());

        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.setNotificationReceivedHandler(new NotificationLogger(this));
        builder.setNotificationOpenedHandler(new NotificationOpenHandler(this));
        builder.unsubscribeWhenNotificationsDisabled(true);
        builder.init();
    }
}
