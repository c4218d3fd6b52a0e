/*
 * Exercises TabsActivity's navigation drawer and what the app shows at start. Drawer rows are read
 * by their MenuItem ids. open clicks a row, waits for the fragment tagged with its simple class
 * name and for the toolbar title, and returns that class so the next step can check it left. Login
 * state comes from a token stored before launch; timed behaviour is driven by advancing the main
 * looper's clock.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;

import ru.belrolia.dynamics.fragments.AboutFragment;
import ru.belrolia.dynamics.fragments.AuthTerminalFragment;
import ru.belrolia.dynamics.fragments.EventsListFragment;
import ru.belrolia.dynamics.fragments.NewsLinesFragment;
import ru.belrolia.dynamics.fragments.NewsListFragment;
import ru.belrolia.dynamics.fragments.PushFeedsListFragment;
import ru.belrolia.dynamics.fragments.StoriesFragment;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.model.menu.MenuItem;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.UserAppPreference;

/** The drawer host: its rows, logout, Back on an open drawer, and the new-event popups. */
public class TabsActivityTest extends AppTest {

    @Test
    public void drawerRowsOpenTheirScreens() {
        TabsActivity tabs = launch(null);
        // Without a token the drawer shows these six rows in this order; the steps below pair each
        // with its screen and title.
        assertEquals(List.of(10, 20, 30, 40, 100, 50), rows(tabs));
        Class<?> shown = NewsListFragment.class;
        Object[][] steps = {{20, NewsLinesFragment.class, "Мои ленты"}, {30, AuthTerminalFragment.class, "Терминал"},
                {40, PushFeedsListFragment.class, "Уведомления"}, {100, EventsListFragment.class, "События"},
                {50, AboutFragment.class, "О приложении"}, {10, NewsListFragment.class, "Главное"}};
        // Each step starts from the screen the previous one left, beginning with the news list
        // shown at launch and ending back on it with row 10.
        for (Object[] step : steps) {
            shown = open(tabs, (Integer) step[0], (Class<?>) step[1], (String) step[2], shown);
        }
        DrawerLayout drawer = tabs.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The drawer child at index 1 reaching left 0 marks the panel at the start edge as fully
        // open.
        animate(drawer, () -> drawer.getChildAt(1).getLeft() == 0);
        // Back on an open drawer is consumed: onKeyUp returns true, the activity keeps running and
        // the drawer closes instead.
        assertTrue(tabs.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(tabs.isFinishing());
        animate(drawer, () -> !drawer.isDrawerOpen(GravityCompat.START));
    }

    /** With a token: terminal and stories rows; logout sends the logout request, clears the token and rebuilds the drawer. */
    @Test
    public void loggedInRowsAndLogout() {
        String token = SERVER.login("demo", "demo123");
        UserAppPreference.getInstance().setTokenStringKey(token);
        UserAppPreference.getInstance().setLoginStringKey("demo");
        TabsActivity tabs = launch(null);
        assertEquals("demo", ((TextView) tabs.findViewById(R.id.nav_header_login_text_view)).getText().toString());
        // A stored token makes the start send a feeds synchronize request.
        assertTrue(SERVER.requests().contains("POST /api/v3/feeds/synchronize"));
        // With a token, rows 60 and 80 lead, rows 10 and 30 are absent and row 70 comes last.
        assertEquals(List.of(60, 80, 20, 40, 100, 50, 70), rows(tabs));
        Class<?> shown = open(tabs, 80, StoriesFragment.class, "Сюжеты", NewsListFragment.class);
        open(tabs, 60, NewsListFragment.class, "Главное", shown);
        // With a token the stored feeds come to include the terminal feed.
        waitFor(() -> feedSids().contains("terminal"));

        drawerRow(tabs, 70).performClick();
        waitFor(() -> SERVER.requests().contains("POST /api/v3/logout"));
        // Logout leaves an empty token, not null.
        assertEquals("", UserAppPreference.getInstance().getTokenStringKey());
        // Rows, header and feeds are awaited because they change only after the logout request.
        waitFor(() -> rows(tabs).equals(List.of(10, 20, 30, 40, 100, 50)));
        assertTrue(((TextView) tabs.findViewById(R.id.nav_header_login_text_view)).getText().length() == 0);
        waitFor(() -> !feedSids().isEmpty() && !feedSids().contains("terminal"));
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("NewsListFragment") != null);
    }

    @Test
    public void autoUpdateAsksForNewerArticlesEvery20Seconds() {
        TabsActivity tabs = launch(null);
        RecyclerView list = tabs.findViewById(R.id.list_recycler_view);
        // Twenty rows means the first page has loaded before auto update starts.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        tabs.startAutoUpdate();
        for (int round = 1; round <= 2; round++) {
            // Only requests after this count are searched, so each round needs its own articles
            // request, and two rounds show the timer repeats.
            int before = SERVER.requests().size();
            // Advancing the main looper's clock by 20 seconds runs the delayed update without real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            waitFor(() -> SERVER.requests().subList(before, SERVER.requests().size()).stream()
                    .anyMatch(r -> r.startsWith("GET /api/v3/articles?")));
        }
        assertTrue(tabs.isAutoUpdateActivated());
    }

    /**
     * The stored feed-added event opens PromoAddedDialog ("yes": that feed) and is seen; the other event a Snackbar
     * -> events. Next start: it is still new, with one more: one "many" Snackbar.
     */
    @Test
    public void newEventsPopUp() {
        TabsActivity tabs = launch(null);
        View promo = popup(tabs).requireView();
        assertEquals("Добавлена лента «Экономика»", ((TextView) promo.findViewById(R.id.promo_quest)).getText().toString());
        promo.findViewById(R.id.yes).performClick();
        Intent feed = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals("economy", ((Feed) feed.getParcelableExtra("catId")).getSid());
        assertEquals("Экономика", feed.getStringExtra("SHOW_TITLE_AND_SEARCH_IT"));
        // Answering yes marks the first stored event as seen.
        assertFalse(UserAppPreference.getInstance().getEvents().get(0).isNew());

        assertEquals("Стенд новостей работает в тестовом режиме", snackbarText(tabs));
        tabs.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("EventsListFragment"));

        // A second event for this device, added on the server while the first stays new, makes the
        // next launch show the summary Snackbar.
        SERVER.addEvent(Const.getPlayerId(), "custom", null, "Второе событие");
        assertEquals("Есть новые события", snackbarText(launch(null)));
    }

    /** Waits for a condition while the clock runs; Robolectric does not draw, so the drawer's settling is driven here. */
    private static void animate(DrawerLayout drawer, Supplier<Boolean> condition) {
        waitFor(() -> {
            // Each poll advances the clock by 50 ms and steps the drawer's scroller, until the
            // condition holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
            return condition.get();
        });
    }

    private static DialogFragment popup(TabsActivity tabs) {
        // The cast gives null while no fragment has this tag.
        return waitFor(() -> (DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("PromoAddedDialog"));
    }

    private static String snackbarText(TabsActivity tabs) {
        TextView text = waitFor(() -> tabs.findViewById(com.google.android.material.R.id.snackbar_text));
        return text.getText().toString();
    }

    /** Clicks a drawer row and waits for its fragment and title; the previous fragment must be gone. */
    private static Class<?> open(TabsActivity tabs, int id, Class<?> fragment, String title, Class<?> previous) {
        drawerRow(tabs, id).performClick();
        FragmentManager fm = tabs.getSupportFragmentManager();
        // String.valueOf turns a null toolbar title into a string, so the comparison cannot throw.
        waitFor(() -> fm.findFragmentByTag(fragment.getSimpleName()) != null
                && title.equals(String.valueOf(((Toolbar) tabs.findViewById(R.id.toolbar)).getTitle())));
        // The previous screen is replaced, not kept under the new one.
        assertNull(fm.findFragmentByTag(previous.getSimpleName()));
        return fragment;
    }

    private static List<Integer> rows(TabsActivity tabs) {
        RecyclerView menu = tabs.findViewById(R.id.listView_mainmenu);
        List<Integer> ids = new ArrayList<>();
        // Counts only attached children tagged with a MenuItem, so children without one are
        // skipped and rows off screen are not listed.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getTag() instanceof MenuItem) {
                ids.add(((MenuItem) menu.getChildAt(i).getTag()).getId());
            }
        }
        return ids;
    }

    private static List<String> feedSids() {
        List<String> sids = new ArrayList<>();
        // Gives an empty list while no feeds are stored, so the waits above can poll before the
        // first load.
        if (UserAppPreference.getInstance().getFeeds() != null) {
            UserAppPreference.getInstance().getFeeds().getFeeds().forEach(feed -> sids.add(feed.getSid()));
        }
        return sids;
    }
}
