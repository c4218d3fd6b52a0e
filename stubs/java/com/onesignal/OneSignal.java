// Stand-in for the OneSignal 3.x push SDK: only what this app calls, plus read-back and opened-push delivery.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static final Map<String, String> sTags = new LinkedHashMap<>();
    private static Boolean sSubscription;
    private static volatile NotificationOpenedHandler sOpenedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static synchronized void sendTag(String key, String value) {
        sTags.put(key, value);
    }

    public static synchronized void setSubscription(boolean enable) {
        sSubscription = enable;
    }

    /** Read-back: a copy of the tags sent so far, in the order first sent. */
    public static synchronized Map<String, String> getSentTags() {
        return new LinkedHashMap<>(sTags);
    }

    /** Read-back: the last subscription state sent, or null if none was. */
    public static synchronized Boolean getSubscription() {
        return sSubscription;
    }

    /** Reports a push the user opened to the handler given to init(); false if there is none. */
    public static boolean openNotification(String title, JSONObject additionalData) {
        NotificationOpenedHandler handler = sOpenedHandler;
        if (handler == null) return false;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = OSNotificationPayload.of(title, additionalData);
        handler.notificationOpened(result);
        return true;
    }

    public static class Builder {
        private NotificationOpenedHandler mOpenedHandler;

        public Builder autoPromptLocation(boolean enable) {
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mOpenedHandler = handler;
            return this;
        }

        public Builder disableGmsMissingPrompt(boolean disable) {
            return this;
        }

        public void init() {
            sOpenedHandler = mOpenedHandler;
        }
    }
}
