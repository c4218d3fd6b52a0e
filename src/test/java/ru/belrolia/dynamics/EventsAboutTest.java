/*
 * Tests the events screen from drawer row 100 and the about screen from row 50, both shown inside
 * TabsActivity, and AboutActivity reached from MainActivity's menu. The events come from the
 * launcher's notifications request: the feed-added one was already shown as a popup at launch, so
 * it is no longer new, while the custom one still is. Opening the list hides the drawer bubble,
 * and leaving it for another row marks every stored event as seen. assertLink checks that the
 * policy and rules rows start a VIEW intent to a fixed host carrying the page in its "url" query
 * parameter.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.belrolia.dynamics.externalUtils.ParseUtils;
import ru.belrolia.dynamics.model.event.Event;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.model.menu.MenuItem;
import ru.belrolia.dynamics.prefs.UserAppPreference;

/** The events screen (drawer row 100) and the about screen (drawer row 50; AboutActivity from MainActivity). */
public class EventsAboutTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsListedWithDateNewDotAndOpenAndTheBubbleCleared() {
        TabsActivity tabs = launch(null); // the feed-added event showed as a popup: no longer new
        // The bubble shows at launch because the custom event is still new.
        View bubble = drawerRow(tabs, 100).findViewById(R.id.item_bubble);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        drawerRow(tabs, 100).performClick();
        RecyclerView list = waitFor(() -> tabs.findViewById(R.id.fragment_events_list_list));
        // Both events must be bound before rows are read by position: index 0 is the feed-added
        // event, index 1 the custom one.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("События", ((Toolbar) tabs.findViewById(R.id.toolbar)).getTitle().toString());
        // The bubble ends INVISIBLE, not GONE, once the list has been opened.
        waitFor(() -> drawerRow(tabs, 100).findViewById(R.id.item_bubble).getVisibility() == View.INVISIBLE);

        View added = list.getChildAt(0), custom = list.getChildAt(1);
        assertEquals("Добавлена лента «Экономика»", text(added, R.id.event_title));
        // The date is formatted from the same epoch seconds in the default time zone, so the check
        // holds in any zone.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy, HH:mm").format(new Date(1715850000L * 1000)), text(added, R.id.event_date));
        assertEquals(View.INVISIBLE, added.findViewById(R.id.event_bubble_icon).getVisibility());
        assertEquals("Стенд новостей работает в тестовом режиме", text(custom, R.id.event_title));
        assertEquals(View.VISIBLE, custom.findViewById(R.id.event_bubble_icon).getVisibility());
        // The custom event shows no open button, unlike the feed-added one used below.
        assertEquals(View.GONE, custom.findViewById(R.id.event_open_btn).getVisibility());

        added.findViewById(R.id.event_open_btn).performClick();
        // That event's open button starts MainActivity in feed mode on the added feed.
        Intent feedMode = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), feedMode.getComponent().getClassName());
        assertEquals("economy", ((Feed) feedMode.getParcelableExtra("catId")).getSid());
        assertEquals("Экономика", feedMode.getStringExtra("SHOW_TITLE_AND_SEARCH_IT"));

        drawerRow(tabs, 50).performClick(); // leaving the screen: every event seen
        waitFor(() -> tabs.findViewById(R.id.about_app_version));
        for (Event event : UserAppPreference.getInstance().getEvents()) {
            assertFalse(event.isNew());
        }
    }

    @Test
    public void aboutFromTheDrawerAndFromMainActivity() {
        TabsActivity tabs = launch(null);
        drawerRow(tabs, 50).performClick();
        // The about fragment's view is attached asynchronously, so its version field is polled
        // for.
        TextView version = waitFor(() -> tabs.findViewById(R.id.about_app_version));
        assertEquals("Версия 1.0 (1)", version.getText().toString());
        // The user id line shows the value of ParseUtils.getClientId unchanged.
        assertEquals(ParseUtils.getClientId(), ((TextView) tabs.findViewById(R.id.about_app_user_id)).getText().toString());
        assertEquals("О приложении", ((Toolbar) tabs.findViewById(R.id.toolbar)).getTitle().toString());
        tabs.findViewById(R.id.privacy_policy).performClick();
        assertLink(tabs, "http://portal.example/docs/privacy/policy.html?xml=1");
        tabs.findViewById(R.id.using_rules).performClick();
        assertLink(tabs, "http://portal.example/docs/about/copyright.html?xml=1");

        // Builds the same feed-mode intent the story and event taps start, here for the stored
        // "main" feed; the cast picks the Parcelable overload of putExtra.
        Intent feedMode = new Intent(tabs, MainActivity.class).putExtra("catId", (android.os.Parcelable) UserAppPreference.getInstance().getFeedById("main"))
                .putExtra("SHOW_TITLE_AND_SEARCH_IT", "Главное").putExtra("IS_SEARCH_WIDGET_HIDDEN", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, feedMode).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Activity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // Idling the main looper runs posted view updates before the version text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Версия 1.0 (1)", ((TextView) aboutActivity.findViewById(R.id.about_app_version)).getText().toString());
        shadowOf(aboutActivity).clickMenuItem(android.R.id.home);
        assertTrue(aboutActivity.isFinishing());
    }

    private static void assertLink(Activity activity, String page) {
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("mirror.example", link.getData().getHost());
        assertEquals(page, link.getData().getQueryParameter("url"));
    }
}
