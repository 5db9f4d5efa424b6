// Stand-in for OneSignal (not served by any registry): a notification the user opened.
package com.onesignal;

public class OSNotificationOpenResult {
    public final OSNotification notification;

    public OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
