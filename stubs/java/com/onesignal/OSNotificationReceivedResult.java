// Stand-in for the OneSignal 3.x push SDK: the result handed to NotificationExtenderService.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
