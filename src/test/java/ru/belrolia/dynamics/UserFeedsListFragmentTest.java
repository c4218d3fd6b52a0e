/*
 * Exercises the user feeds list behind drawer rows 20 and 80: what it lists, opening, deleting and
 * adding lines, and filtering stories. User feeds are created on the server through
 * SendAddUserFeeds, and favourites through addLineFavorite, before the screen opens. shown finds a
 * live fragment of a class, which the bottom-sheet and dialog steps rely on. Deleting a favourite
 * is checked locally and deleting a user feed on the server.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.belrolia.dynamics.prefs.BestPrefHelperKt.addLineFavorite;
import static ru.belrolia.dynamics.prefs.BestPrefHelperKt.isLineFavorite;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.belrolia.dynamics.activity.AddUserFeedActivity;
import ru.belrolia.dynamics.dialog.BottomSheetSelectNewLineType;
import ru.belrolia.dynamics.dialog.DeleteUserFeedDialogFragment;
import ru.belrolia.dynamics.dialog.SelectFeedDialogFragment;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.model.menu.MenuItem;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.runnable.SendAddUserFeeds;

/** My lines (drawer row 20) and stories (row 80): listing, opening, deleting, adding, filtering. */
public class UserFeedsListFragmentTest extends AppTest {

    @Test
    public void linesListUserFeedsAndFavouritesAndOpenOne() {
        TabsActivity tabs = launch(null);
        String sid = userFeed("паводок", "Мой паводок");
        // Of the general feeds, only favourites appear, so economy shows and the main news feed
        // does not.
        addLineFavorite("economy");
        RecyclerView list = open(tabs, 20);
        View mine = waitFor(() -> row(list, "Мой паводок"));
        List<String> shown = new ArrayList<>();
        texts(list, shown);
        // The favourites header and its one feed come at the end of the list.
        assertEquals(List.of("Избранное", "Экономика и финансы"), shown.subList(shown.size() - 2, shown.size()));
        assertFalse(shown.contains("Главные новости дня"));
        mine.performClick();
        // Opening a user feed starts MainActivity with the feed as catId and its name as the title
        // extra.
        Intent feedMode = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), feedMode.getComponent().getClassName());
        assertEquals(sid, ((Feed) feedMode.getParcelableExtra("catId")).getSid());
        assertEquals("Мой паводок", feedMode.getStringExtra("SHOW_TITLE_AND_SEARCH_IT"));
        // Without a token the button goes straight to AddUserFeedActivity; with one it opens a
        // type sheet first, as the token test shows.
        tabs.findViewById(R.id.fragment_user_feeds_create_new_fab).performClick();
        assertEquals(AddUserFeedActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressDeletesFavouriteLocallyAndUserFeedOnServer() {
        TabsActivity tabs = launch(null);
        String sid = userFeed("рубль", "Курс рубля");
        addLineFavorite("sport");
        RecyclerView list = open(tabs, 20);
        waitFor(() -> row(list, "Спортивные новости")).performLongClick();
        delete(tabs);
        // A favourite is removed locally: its flag clears and, with no favourite left, so does the
        // header.
        waitFor(() -> row(list, "Спортивные новости") == null);
        assertFalse(isLineFavorite("sport"));
        assertNull(row(list, "Избранное"));
        waitFor(() -> row(list, "Курс рубля")).performLongClick();
        delete(tabs);
        waitFor(() -> row(list, "Курс рубля") == null);
        // A user feed is deleted on the server, with this device's player id as deviceId.
        assertTrue(SERVER.requests().contains("DELETE /api/v3/feeds/" + sid + "?deviceId=" + Const.getPlayerId()));
        assertFalse(SERVER.userFeeds(Const.getPlayerId()).contains(sid));
    }

    @Test
    public void failedDeleteShowsItsMessageAndStopsProgress() {
        TabsActivity tabs = launch(null);
        String sid = userFeed("нефть", "Нефть");
        RecyclerView list = open(tabs, 20);
        View line = waitFor(() -> row(list, "Нефть"));
        // With no active network the delete fails: a connection-error toast, a hidden progress
        // view and the feed still on the server.
        shadowOf(MyApplication.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        line.performLongClick();
        delete(tabs);
        waitFor(() -> tabs.getString(R.string.connection_error_info).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, tabs.findViewById(R.id.fragment_user_feeds_progress_view).getVisibility());
        assertTrue(SERVER.userFeeds(Const.getPlayerId()).contains(sid));
    }

    @Test
    public void fabWithTokenCreatesLineOrPicksTerminalFeedAsFavourite() {
        // A token stored before launch changes what the button opens.
        UserAppPreference.getInstance().setTokenStringKey(SERVER.login("demo", "demo123"));
        TabsActivity tabs = launch(null);
        RecyclerView list = open(tabs, 20);
        View fab = tabs.findViewById(R.id.fragment_user_feeds_create_new_fab);
        fab.performClick();
        shown(tabs, BottomSheetSelectNewLineType.class).requireView().findViewById(R.id.createCustomLine).performClick();
        assertEquals(AddUserFeedActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        fab.performClick();
        // The second click finds the new sheet and not the first one that is being dismissed.
        shown(tabs, BottomSheetSelectNewLineType.class).requireView().findViewById(R.id.selectFromTerminal).performClick();
        SelectFeedDialogFragment picker = shown(tabs, SelectFeedDialogFragment.class);
        RecyclerView feeds = picker.requireView().findViewById(R.id.fragment_push_feeds_list);
        View terminal = waitFor(() -> row(feeds, "Лента терминала"));
        ((com.rey.material.widget.Switch) terminal.findViewById(R.id.itemAddToFavoriteSwitch)).toggle();
        assertTrue(isLineFavorite("terminal"));
        assertNull(row(list, "Лента терминала"));
        picker.dismiss();
        waitFor(() -> row(list, "Лента терминала"));
    }

    @Test
    public void storiesListedAndFiltered() {
        UserAppPreference.getInstance().setTokenStringKey(SERVER.login("demo", "demo123"));
        TabsActivity tabs = launch(null);
        RecyclerView list = open(tabs, 80);
        waitFor(() -> row(list, "Сюжет: бюджет на 2025 год"));
        waitFor(() -> row(list, "Сюжет: паводок в Сибири"));
        assertNull(row(list, "Главные новости дня"));
        // In stories mode the create button is hidden.
        assertEquals(View.GONE, tabs.findViewById(R.id.fragment_user_feeds_create_new_fab).getVisibility());
        Toolbar toolbar = tabs.findViewById(R.id.toolbar);
        assertEquals("Сюжеты", toolbar.getTitle().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the drawer re-inflates the menu 100 ms later
        // The search item exists only once the menu has been inflated again; its action view is a
        // SearchView.
        SearchView filter = (SearchView) waitFor(() -> toolbar.getMenu().findItem(R.id.action_search)).getActionView();
        waitFor(() -> { // typed again if the list's own reload (at create) has just replaced the filtered rows
            filter.setQuery("", false);
            filter.setQuery("бюджет", false);
            shadowOf(Looper.getMainLooper()).idle();
            return row(list, "Сюжет: паводок в Сибири") == null;
        });
        assertTrue(row(list, "Сюжет: бюджет на 2025 год") != null);
        // Clearing the query brings back the story that was filtered out.
        filter.setQuery("", false);
        waitFor(() -> row(list, "Сюжет: паводок в Сибири"));
    }

    /** Creates a user feed of this device through the app's sender; returns its sid. */
    private static String userFeed(String query, String name) {
        // run is called on the test thread, and the sid is taken from the last feed the server
        // recorded.
        new SendAddUserFeeds(query, name, new ArrayList<>()).run();
        List<java.util.Map<String, String>> created = SERVER.createdFeeds();
        return created.get(created.size() - 1).get("sid");
    }

    private static RecyclerView open(TabsActivity tabs, int id) {
        drawerRow(tabs, id).performClick();
        // Rows 20 and 80 both show this list view, so either is found by this id.
        return waitFor(() -> tabs.findViewById(R.id.fragment_user_feeds_list));
    }

    static <T extends Fragment> T shown(TabsActivity tabs, Class<T> type) {
        return waitFor(() -> {
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                // A fragment counts only while it has a view and is not being removed, so a sheet
                // that is closing is not returned when the same class is shown again.
                if (type.isInstance(f) && f.getView() != null && !f.isRemoving()) {
                    return type.cast(f);
                }
            }
            return null;
        });
    }

    private static void delete(TabsActivity tabs) {
        // Clicks the delete option once the delete sheet is live.
        shown(tabs, DeleteUserFeedDialogFragment.class).requireView()
                .findViewById(R.id.modal_bottom_sheet_delete_user_feed_delete_group).performClick();
    }
}
