/*
 * Shows an Android notification for an article push payload and announces it on the event bus.
 * showNotificationMessage reads the type and priority from the JSON and drops anything whose type
 * is not article. It attaches the JSON to the given intent behind a PendingIntent and builds the
 * notification. On Android O and later, it routes the notification through a channel that
 * createNotificationChannel creates once per instance. Finally it replaces any notification with
 * the same id and posts a PUSH_RECEIVED event carrying the JSON. The no-argument constructor
 * leaves mContext null, and showing a notification reads it.
 */
package ru.belrolia.dynamics.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import org.droidparts.bus.EventBus;
import org.json.JSONObject;

import ru.belrolia.dynamics.R;

public class NotificationUtils {

    private String TAG = NotificationUtils.class.getSimpleName();
    private Context mContext;

    /**
     * Fixed channel id and name, so every notification from this class goes to one channel.
     */
    String channelId = "dynamic_service_id";
    String channelName = "dynamic_channel";
    /**
     * Cached after the first creation, so later calls only assign the channel id.
     */
    NotificationChannel notificationChannel;

    public NotificationUtils() {
    }

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    public void showNotificationMessage(final String articleJson, final String title, final String message, final Intent intent, int notificationId) {

        String type = "";
        boolean isHigh = false;

        // If parsing fails, type stays empty and the method returns without notifying. isHigh
        // keeps whatever was set before the failure.
        try {
            final JSONObject parentArticle = new JSONObject(articleJson);
            type = parentArticle.getString("type");
            int priority = parentArticle.getInt("priority");
            // Lower numbers mean more urgent: 0 to 2 set isHigh, so priority 2 is high while
            // priority 3 or above is not.
            if (priority < 3) isHigh = true;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if(!type.equalsIgnoreCase("article"))return;

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The launched activity receives the raw JSON under the "article" extra.
        intent.putExtra("article", articleJson);

        // The notification id is the request code, so FLAG_CANCEL_CURRENT replaces only the
        // pending intent of a notification with the same id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity( mContext, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        NotificationCompat.Builder builder = new NotificationCompat.Builder( mContext );

        final int iconId;
        int colorId;

        // On Lollipop and later, isHigh chooses the flash background colour. Older versions get a
        // transparent colour and the old icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            colorId = isHigh ? R.color.small_icon_flash_bg_color : R.color.small_icon_bg_color;
            iconId = R.drawable.push_icon_color;
        } else {
            colorId = R.color.transparent;
            iconId = R.drawable.push_icon_old;
        }

        // Later setter calls override earlier ones, so the notification ends up with push_icon as
        // its small icon and the current time as its timestamp. iconId is used only for the large
        // icon bitmap.
        builder.setSmallIcon(iconId)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setContentIntent( resultPendingIntent )
                .setSound( RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ) )
                .setLargeIcon( BitmapFactory.decodeResource(mContext.getResources(), iconId ) )
                .setSmallIcon( R.drawable.push_icon )
                .setContentText( message );

        // From O onward, sound, lights and vibration come from the channel rather than from the
        // builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel(builder, notificationManager, isHigh);

        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? builder.setColor(ContextCompat.getColor(mContext, colorId)).build() : builder.build() ;

        // Any notification already shown with this id is removed first, so the new one is posted
        // fresh instead of updating it in place.
        notificationManager.cancel(notificationId);
        notificationManager.notify(notificationId, notification);

        // Listeners receive the same JSON string, and only after the notification has been posted.
        EventBus.postEvent("PUSH_RECEIVED", articleJson);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(NotificationCompat.Builder builder, NotificationManager notificationManager, boolean isHigh) {
        if(notificationChannel == null) {
            notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            if (isHigh) {
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
            }
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Set on every call, including when the channel already exists, so each builder targets
        // the channel.
        builder.setChannelId(channelId);
    }

}
