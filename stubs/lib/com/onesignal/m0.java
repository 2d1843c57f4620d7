// Stand-in for the OneSignal push SDK entry point under the short name the app uses; no push service behind it: openNotification plays a user opening a notification.
package com.onesignal;

import android.content.Context;

public class m0 {
    private static OpenedHandler openedHandler;

    public enum w {
        Notification
    }

    public interface OpenedHandler {
        void onNotificationOpened(OpenResult result);
    }

    public static class OpenResult {
        public final OpenedNotification a;

        OpenResult(OpenedNotification notification) {
            a = notification;
        }
    }

    public static class OpenedNotification {
        public final NotificationPayload a;

        OpenedNotification(NotificationPayload payload) {
            a = payload;
        }
    }

    public static class NotificationPayload {
        /** Launch data (URL) of the notification. */
        public final String f;

        NotificationPayload(String launchData) {
            f = launchData;
        }
    }

    public static l n(Context context) {
        // The context is ignored, and each call gives a fresh builder.
        return new l();
    }

    public static class l {
        private OpenedHandler handler;

        /** Display type of notifications received in the foreground: no notifications arrive here. */
        public l a(w displayType) {
            return this;
        }

        /** Unsubscribe when notifications are disabled: there is no subscription here. */
        public l a(boolean unsubscribe) {
            return this;
        }

        public l a(OpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void a() {
            // Unlike OneSignal's init, which starts the SDK, this only keeps the handler; a later
            // init replaces it.
            openedHandler = handler;
        }
    }

    /** For the host and tests: calls the handler kept by init as if the user opened a notification carrying this launch data. */
    public static void openNotification(String launchData) {
        OpenedHandler handler = openedHandler;
        if (handler != null) handler.onNotificationOpened(new OpenResult(new OpenedNotification(new NotificationPayload(launchData))));
    }
}
