// Stand-in for OneSignal (not served by any registry): keeps the handlers and tags; deliver() is the push service handing over a notification.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    private static final HashMap<String, String> tags = new HashMap<>();
    private static Builder settings;

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenDisabled = true;
        NotificationOpenedHandler openedHandler;
        NotificationReceivedHandler receivedHandler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            settings = this;
        }
    }

    /**
     * The context is ignored and init only keeps the settings, whereas the real SDK starts its
     * service and registers the device for push.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        if (value == null || value.isEmpty())
            tags.remove(key);
        else
            tags.put(key, value);
    }

    public static Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    public static void deliver(OSNotificationOpenResult result) {
        if (settings == null)
            return;
        if (settings.receivedHandler != null)
            settings.receivedHandler.notificationReceived(result.notification);
        if (settings.openedHandler != null)
            settings.openedHandler.notificationOpened(result);
    }
}
