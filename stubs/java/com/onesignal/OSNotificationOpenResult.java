// Stand-in for the OneSignal 3.x push SDK: the result handed to NotificationOpenedHandler.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
