/*
 * Drives MainActivity in the two modes chosen by the extras start() builds. In search mode,
 * article requests wait for a submitted query. In feed mode, the given feed loads at once with its
 * title shown and search hidden. The before field records SERVER's request count at launch, and
 * articleRequests() uses it to keep only this test's article-list requests, URL-decoded. Other
 * tests cover the overflow items, Home, and the add button of AddNewLineActivity.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.prefs.UserAppPreference;

/** MainActivity: search mode, feed mode, the overflow items and Home. */
public class MainActivityTest extends AppTest {
    private int before;

    /** Starts MainActivity with the feed under "catId" and, for feed mode, the extras UserFeedsAdapter sends. */
    private MainActivity start(String sid, String title, boolean feedMode) {
        Feed feed = new Feed();
        feed.setSid(sid);
        feed.setTitle(title);
        feed.setType("feed");
        // The cast picks the Parcelable overload of putExtra for the feed under "catId".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("catId", (android.os.Parcelable) feed);
        if (feedMode) {
            intent.putExtra(MainActivity.SHOW_TITLE_AND_SEARCH_IT, title)
                    .putExtra(MainActivity.IS_SEARCH_WIDGET_HIDDEN, true)
                    .putExtra(MainActivity.IS_SEARCH_FILTER_BTN_HIDDEN, true)
                    .putExtra(MainActivity.IS_ADD_NEWS_LINE_BTN_HIDDEN, true);
        } else {
            // Search mode sets only the filter-button flag and leaves the search widget shown.
            intent.putExtra(MainActivity.IS_SEARCH_FILTER_BTN_HIDDEN, false);
        }
        // Counted before the activity is built, because setup() may already send the first article
        // request.
        before = SERVER.requests().size();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Decoded article-list requests of this test. */
    private List<String> articleRequests() {
        List<String> requests = SERVER.requests(), out = new ArrayList<>();
        for (String request : requests.subList(before, requests.size())) {
            if (request.startsWith("GET /api/v3/articles?")) {
                // Decoding turns percent-escaped Cyrillic back into text, so the contains checks
                // can use the plain query.
                out.add(Uri.decode(request));
            }
        }
        return out;
    }

    @Test
    public void searchModeShowsTheFoundArticles() {
        MainActivity main = start("main", "Главное", false);
        RecyclerView list = main.findViewById(R.id.list_recycler_view);
        SearchView search = waitFor(() -> main.searchView);
        // In search mode the search view opens expanded, and nothing is requested until a query is
        // submitted.
        assertFalse(search.isIconified());
        assertTrue(articleRequests().isEmpty());

        search.setQuery("паводок", true);
        waitFor(() -> texts(list).contains("Синоптики предупредили о паводке в Сибири"));
        // The first request puts the query ahead of limit=20 and the feed, and only the matching
        // rows appear.
        assertTrue(articleRequests().get(0).contains("?query=паводок&limit=20&feed=main&"));
        assertTrue(texts(list).contains("Уровень воды в Оби превысил критическую отметку"));
        assertFalse(texts(list).contains("Центробанк"));

        search.setQuery("землетрясение", true); // nothing found: the earlier rows go
        // Both conditions are needed: the last request must be the new query, and the list must
        // hold only the empty-state text, so the old rows are gone.
        waitFor(() -> articleRequests().get(articleRequests().size() - 1).contains("?query=землетрясение&") && texts(list).equals("Новостей нет"));
    }

    @Test
    public void feedModeShowsThatFeed() {
        MainActivity main = start("economy", "Экономика", true);
        RecyclerView list = main.findViewById(R.id.list_recycler_view);
        waitFor(() -> texts(list).contains("Цены на нефть выросли на два процента"));
        assertTrue(articleRequests().get(0).contains("feed=economy"));
        assertEquals("Экономика", main.getSupportActionBar().getTitle().toString());
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.search_news).isVisible());
        assertNull(shadowOf(main).getOptionsMenu().findItem(R.id.menu_action_toolbar_search)); // no token
    }

    @Test
    public void eachNewDayGetsItsHeader() { // 112 is a week before 110, on the same weekday
        MainActivity main = start("sport", "Спорт", true);
        RecyclerView list = main.findViewById(R.id.list_recycler_view);
        waitFor(() -> texts(list).contains("Теннисистка вышла в финал турнира"));
        // Each of the first three rows shows its own day header, so two dates a week apart on the
        // same weekday still count as different days.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.day_header_pub_date).getVisibility());
        }
    }

    @Test
    public void addButtonCreatesANewsLineFromThreeCharacters() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewLineActivity.class);
        // AddNewLineActivity fits a MainActivity variable, so it has searchView and the same
        // options menu.
        MainActivity main = Robolectric.buildActivity(AddNewLineActivity.class, intent).setup().get();
        SearchView search = waitFor(() -> main.searchView);
        View add = shadowOf(main).getOptionsMenu().findItem(R.id.action_add_news_line).getActionView();
        // Passing false fills the box without submitting; the two-character text must not create a
        // line, and the five-character one must.
        search.setQuery("нб", false);
        add.performClick();
        search.setQuery("нефть", false);
        add.performClick();
        waitFor(() -> SERVER.requests().contains("POST /api/v3/tapes/create"));
        // Exactly one tape exists, named after the second query, so the first click sent nothing.
        assertEquals(1, SERVER.tapes("").size());
        assertEquals("нефть", SERVER.tapes("").get(0).get("name"));
    }

    @Test
    public void missingFeedGivesAToastAndNoRows() {
        MainActivity main = start("no-such-feed", "Нет", true);
        RecyclerView list = main.findViewById(R.id.list_recycler_view);
        // With an unknown feed the request fails: a connection-error toast appears, the list holds
        // one item instead of article rows, and pull-to-refresh is switched off.
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.connection_error_info), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(main.findViewById(R.id.swipeRefreshLayout).isEnabled());
    }

    @Test
    public void aboutItemOpensAboutActivity() {
        MainActivity main = start("main", "Главное", true);
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheCredentialsAndRestarts() {
        // A real token from SERVER.login is stored so that the logout request has one to send.
        UserAppPreference.getInstance().setTokenStringKey(SERVER.login("demo", "demo123"));
        UserAppPreference.getInstance().setPassStringKey("demo123");
        MainActivity main = start("main", "Главное", true);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals(EnterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logout opens EnterActivity, finishes this activity and clears token and password to
        // empty strings right away; the POST to the logout endpoint is only awaited afterwards.
        assertTrue(main.isFinishing());
        assertEquals("", UserAppPreference.getInstance().getTokenStringKey());
        assertEquals("", UserAppPreference.getInstance().getPassStringKey());
        waitFor(() -> SERVER.requests().contains("POST /api/v3/logout"));
    }

    @Test
    public void homeFinishes() {
        MainActivity main = start("main", "Главное", true);
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.isFinishing());
    }
}
