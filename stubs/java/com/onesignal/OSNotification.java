// Stand-in for OneSignal (not served by any registry): a pushed notification.
package com.onesignal;

public class OSNotification {
    public final String title;
    public final String body;

    public OSNotification(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
