// Stand-in for the OneSignal 3.x push SDK: the title and additional data of a push.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public JSONObject additionalData;

    static OSNotificationPayload of(String title, JSONObject additionalData) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = title;
        payload.additionalData = additionalData;
        return payload;
    }
}
