/*
 * Checks the push path from both ends: a delivered data message run through
 * OneSignalBackgroundDataReceiver, notifications posted directly by NotificationUtils, and an
 * opened push that ends in an article dialog. deliver builds the intent the service expects. The
 * assertions read Robolectric's shadows of the notification manager and of the intents saved in
 * pending intents.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import ru.belrolia.dynamics.onesignal.OneSignalBackgroundDataReceiver;
import ru.belrolia.dynamics.util.NotificationUtils;

/** A push delivered by the push SDK posts the app's notification; an opened push shows the article dialog. */
public class PushTest extends AppTest {
    private static final String TITLE = "Молния: в Сибири объявлен режим ЧС";
    /**
     * An article payload with its publication time in Unix seconds and no title; the title reaches
     * the app separately, as the push title.
     */
    private static final String DATA = "{\"type\":\"article\",\"priority\":1,\"pub_dt\":1715882400,\"article_id\":101}";

    @Test
    public void receivedPushPostsNotification() throws Exception {
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        // A promo payload must post nothing, which is why the manager still holds zero
        // notifications.
        deliver("{\"type\":\"promo\",\"priority\":5,\"pub_dt\":1715882400}");
        assertEquals(0, manager.size());
        deliver(DATA);
        Notification notification = manager.getNotification(100500);
        assertEquals("Динамика", shadowOf(notification).getContentTitle());
        assertEquals(TITLE, shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EnterActivity.class.getName(), open.getComponent().getClassName());
        // The article JSON carries the push title although DATA has none, so the receiver adds the
        // title to the payload it passes on.
        JSONObject article = new JSONObject(open.getStringExtra("article"));
        assertEquals(TITLE, article.getString("title"));
        assertEquals(101, article.getInt("article_id"));
    }

    @Test
    public void eachNotificationKeepsItsOwnArticle() throws Exception {
        NotificationUtils utils = new NotificationUtils(RuntimeEnvironment.getApplication());
        // The loop below checks that neither pending intent was canceled or given the other's
        // extras: id 1 must read 100 + 1 = 101 and id 2 must read 102.
        utils.showNotificationMessage(DATA, "Динамика", TITLE, new Intent(RuntimeEnvironment.getApplication(), EnterActivity.class), 1);
        utils.showNotificationMessage(DATA.replace("101", "102"), "Динамика", TITLE, new Intent(RuntimeEnvironment.getApplication(), EnterActivity.class), 2);
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        for (int id = 1; id <= 2; id++) {
            PendingIntent open = manager.getNotification(id).contentIntent;
            assertFalse(shadowOf(open).isCanceled());
            assertEquals(100 + id, new JSONObject(shadowOf(open).getSavedIntent().getStringExtra("article")).getInt("article_id"));
        }
    }

    /** Opened push -> EnterActivity with "article" -> handshake -> TabsActivity -> PushOpenDialog. */
    @Test
    public void openedPushShowsArticleDialog() throws Exception {
        // The opened push must start EnterActivity; the intent it saved is then handed to launch.
        assertTrue(OneSignal.openNotification(TITLE, new JSONObject(DATA)));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), open.getComponent().getClassName());
        TabsActivity tabs = launch(open);
        DialogFragment dialog = waitFor(() -> (DialogFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("PushOpenDialog"));
        View view = dialog.requireView();
        // pub_dt is in seconds, so 1715882400 × 1000 gives the milliseconds that Date expects;
        // both expected strings use the default time zone.
        Date date = new Date(1715882400000L);
        assertEquals(TITLE, text(view, R.id.article_title));
        assertEquals(new SimpleDateFormat("dd:MM:yy").format(date), text(view, R.id.article_pub_date));
        assertEquals(new SimpleDateFormat("HH:mm").format(date), text(view, R.id.article_pub_time));
        assertEquals(View.VISIBLE, view.findViewById(R.id.flash_icon).getVisibility());
        view.findViewById(R.id.share).performClick();
        // Share starts a wrapping intent, as a chooser does, whose EXTRA_INTENT holds the
        // ACTION_SEND.
        Intent share = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(TITLE));
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("PushOpenDialog") == null);
    }

    private static void deliver(String data) {
        Intent intent = new Intent(NotificationExtenderService.ACTION)
                .putExtra(NotificationExtenderService.EXTRA_TITLE, TITLE)
                .putExtra(NotificationExtenderService.EXTRA_ADDITIONAL_DATA, data);
        // The controller calls create and then onStartCommand with flags 0 and start id 1 directly
        // on the test thread.
        Robolectric.buildService(OneSignalBackgroundDataReceiver.class, intent).create().startCommand(0, 1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
