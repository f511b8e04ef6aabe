// Stand-in for the OneSignal push library (not the real library): nothing is ever received; it only keeps the
// subscription flag and the handlers it is given.
package com.onesignal;

import android.content.Context;

/**
 * Keeps a subscription flag and the handlers given to Builder.init; nothing here ever calls them.
 */
public class OneSignal {

    private static boolean subscribed = true;
    private static NotificationReceivedHandler receivedHandler;
    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static synchronized void setSubscription(boolean subscribed) {
        OneSignal.subscribed = subscribed;
    }

    public static synchronized boolean isSubscribed() {
        return subscribed;
    }

    public static synchronized NotificationReceivedHandler getReceivedHandler() {
        return receivedHandler;
    }

    public static synchronized NotificationOpenedHandler getOpenedHandler() {
        return openedHandler;
    }

    public static class Builder {

        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;

        Builder() {
        }

        /**
         * The option is ignored here, unlike OneSignal, which uses it to choose how notifications
         * show while the app is in focus.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /** Ignored. */
        public Builder unsubscribeWhenNotificationsDisabled(boolean unsubscribe) {
            return this;
        }

        /** Stores the handlers in OneSignal. */
        public void init() {
            synchronized (OneSignal.class) {
                OneSignal.receivedHandler = receivedHandler;
                OneSignal.openedHandler = openedHandler;
            }
        }
    }
}
