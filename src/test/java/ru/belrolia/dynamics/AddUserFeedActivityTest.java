/*
 * Robolectric tests for AddUserFeedActivity. A full save sends the form to SERVER, and the new
 * line then shows in the lines list. A disabled save explains by toast that the query, then the
 * feeds, are missing. A save with no active network shows the connection error, keeps the screen
 * open and creates nothing. The helpers open the screen from a TabsActivity, find option rows by
 * title and wait for toolbar items.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.belrolia.dynamics.activity.AddUserFeedActivity;

/** Creating a user feed (AddUserFeedActivity, opened by the lines' FAB). */
public class AddUserFeedActivityTest extends AppTest {

    @Test
    public void saveCreatesFeedThatLinesThenShow() {
        TabsActivity tabs = launch(null);
        drawerRow(tabs, 20).performClick();
        RecyclerView lines = waitFor(() -> tabs.findViewById(R.id.fragment_user_feeds_list));
        AddUserFeedActivity add = start(tabs);
        option(add, "Все ленты").performClick();
        option(add, "Спортивные новости").performClick();
        ((EditText) add.findViewById(R.id.content_add_user_feed_query_edit_text)).setText("хоккей");
        ((EditText) add.findViewById(R.id.content_add_user_feed_name_edit_text)).setText("Хоккей");
        add.onOptionsItemSelected(item(add, R.id.menu_action_toolbar_add_user_feeds_save));
        waitFor(add::isFinishing);
        // Takes the newest created feed, so requests made before this test do not matter.
        Map<String, String> sent = SERVER.createdFeeds().get(SERVER.createdFeeds().size() - 1);
        assertEquals("Хоккей", sent.get("title"));
        assertEquals("хоккей", sent.get("query"));
        // match and fields are never set by the test, so these are the form's values as first
        // shown.
        assertEquals("all", sent.get("match"));
        assertEquals("title body keywords", sent.get("fields[0]") + " " + sent.get("fields[1]") + " " + sent.get("fields[2]"));
        // After the two clicks only the sport feed is sent.
        assertEquals("sport", sent.get("feeds[0]"));
        assertNull(sent.get("feeds[1]"));
        // The list shows the saved name, not the query.
        waitFor(() -> row(lines, "Хоккей"));
    }

    @Test
    public void disabledSaveTellsWhatIsMissing() {
        AddUserFeedActivity add = start(launch(null));
        // Called only to wait until the options are shown; nothing is clicked.
        option(add, "Все ленты");
        add.onOptionsItemSelected(item(add, R.id.menu_action_toolbar_add_user_feeds_disabled_save));
        assertEquals(add.getString(R.string.content_add_user_feed_disabled_save_button_check_query), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.content_add_user_feed_query_edit_text)).setText("хоккей");
        // Waits for the enabled save item, which the query text brings into the menu.
        item(add, R.id.menu_action_toolbar_add_user_feeds_save);
        // After this click no feed stays chosen, as the toast below requires.
        option(add, "Все ленты").performClick();
        add.onOptionsItemSelected(item(add, R.id.menu_action_toolbar_add_user_feeds_disabled_save));
        assertEquals(add.getString(R.string.content_add_user_feed_disabled_save_button_check_feeds), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void failedAddShowsItsErrorAndStays() {
        AddUserFeedActivity add = start(launch(null));
        option(add, "Все ленты");
        ((EditText) add.findViewById(R.id.content_add_user_feed_query_edit_text)).setText("нефть");
        int created = SERVER.createdFeeds().size();
        // Removes the active network through the Robolectric shadow before saving.
        shadowOf(MyApplication.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        add.onOptionsItemSelected(item(add, R.id.menu_action_toolbar_add_user_feeds_save));
        waitFor(() -> add.getString(R.string.connection_error_info).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // No create request reached SERVER.
        assertEquals(created, SERVER.createdFeeds().size());
    }

    /** Opens the screen as the lines' FAB does. */
    private static AddUserFeedActivity start(TabsActivity tabs) {
        // setup() takes the activity through create, start and resume so its views and menu exist.
        return Robolectric.buildActivity(AddUserFeedActivity.class, new Intent(tabs, AddUserFeedActivity.class)).setup().get();
    }

    /** The option row with this title, the list scrolled to its end (the feed switches) as a user would. */
    private static View option(AddUserFeedActivity add, String title) {
        RecyclerView options = add.findViewById(R.id.content_add_user_feed_list);
        return waitFor(() -> {
            // Repeated on each poll in case the adapter grew since the last one.
            options.scrollToPosition(options.getAdapter().getItemCount() - 1);
            return row(options, title);
        });
    }

    /** The toolbar's item with this id, once the menu holds it. */
    private static MenuItem item(AddUserFeedActivity add, int id) {
        Toolbar toolbar = add.findViewById(R.id.toolbar);
        return waitFor(() -> toolbar.getMenu().findItem(id));
    }
}
