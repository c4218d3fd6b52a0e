/*
 * Handles each incoming push before the push library shows it, and posts a local notification
 * through NotificationUtils instead. The payload title becomes the message text. If the payload
 * has additional JSON data, the title is added to that JSON under "title" and the whole JSON
 * string becomes the message. Tapping the notification opens EnterActivity in a fresh task.
 * Returning true tells the library the push was handled, so it does not show its own notification.
 */
package ru.belrolia.dynamics.onesignal;

import android.content.Context;
import android.content.Intent;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;
import org.json.JSONObject;

import ru.belrolia.dynamics.EnterActivity;
import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.util.NotificationUtils;

public class OneSignalBackgroundDataReceiver extends NotificationExtenderService {
    
    private final String TAG = OneSignalBackgroundDataReceiver.class.getSimpleName();
    
    private NotificationUtils notificationUtils;
    
    
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        
        Context context = getBaseContext();
        String TITLE = LocaleHelper.getString(R.string.app_name);
        String MESSAGE = receivedResult.payload.title;
        JSONObject notification = receivedResult.payload.additionalData;
        if (notification != null) {
            try {
                notification.put("title", MESSAGE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    
            // From here MESSAGE holds the JSON text rather than the title, so
            // showNotificationMessage gets the data payload as its message while the original
            // title is still passed separately as the third argument.
            MESSAGE = notification.toString();
        }
        
        Intent pushNotification = new Intent(context, EnterActivity.class);
        // NEW_TASK is required to start an activity from a service context; CLEAR_TASK also ends
        // any task the app already has, so the tap always starts EnterActivity fresh.
        pushNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        
        notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotificationMessage(MESSAGE, TITLE, receivedResult.payload.title, pushNotification, 100500);
        
        return true;
    }
    
    public void onReceive(Context context, Intent intent) {
    }
}
