// Stand-in for the OneSignal 3.x push SDK: delivers a push carried by the starting Intent to onNotificationProcessing.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    public static final String ACTION = "com.onesignal.NotificationExtender";
    /** String extra: the push title. */
    public static final String EXTRA_TITLE = "com.onesignal.extra.TITLE";
    /** String extra: the push additional data as a JSON object string (absent or invalid: null). */
    public static final String EXTRA_ADDITIONAL_DATA = "com.onesignal.extra.ADDITIONAL_DATA";

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && ACTION.equals(intent.getAction())) {
                JSONObject data = null;
                String json = intent.getStringExtra(EXTRA_ADDITIONAL_DATA);
                if (json != null) {
                    try {
                        data = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                OSNotificationReceivedResult result = new OSNotificationReceivedResult();
                result.payload = OSNotificationPayload.of(intent.getStringExtra(EXTRA_TITLE), data);
                onNotificationProcessing(result);
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
