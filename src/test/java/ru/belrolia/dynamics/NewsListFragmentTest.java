/*
 * Runs the app into TabsActivity and checks the article list of the selected feed against SERVER
 * and the article table. start() launches and waits for the first 20 rows of feed "main", and
 * before keeps articleRequests() to this test's requests. relayout() forces a layout pass so the
 * RecyclerView binds rows after a scroll or inside a sheet. shown() finds a dialog fragment once
 * its view exists. Each test acts through the list or menu, then waits for requests, stored rows
 * or the screen to change.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.junit.Test;

import ru.belrolia.dynamics.activity.ArticleActivity;
import ru.belrolia.dynamics.dialog.BottomSheetChangePushFeedsDialogFragment;
import ru.belrolia.dynamics.dialog.SelectFeedDialogFragment;
import ru.belrolia.dynamics.http.LoadDataManager;
import ru.belrolia.dynamics.model.Article;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.UserAppPreference;

/** The news list of the selected feed in TabsActivity: refresh, paging, row taps, feed selection, search, bell. */
public class NewsListFragmentTest extends AppTest {
    private TabsActivity tabs;
    private RecyclerView list;
    private int before;

    /** Launches the app and waits for the first page of feed "main". */
    private void start() {
        before = SERVER.requests().size();
        tabs = launch(null);
        list = tabs.findViewById(R.id.list_recycler_view);
        // Waiting for laid-out children as well as 20 adapter items lets tests reach view holders
        // straight away.
        waitFor(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0);
    }

    /** Article-list requests of this test whose address holds part. */
    private int articleRequests(String part) {
        List<String> requests = SERVER.requests();
        return (int) requests.subList(before, requests.size()).stream().filter(r -> r.startsWith("GET /api/v3/articles?") && r.contains(part)).count();
    }

    private static int stored() {
        return LoadDataManager.INSTANCE.getArticleEntryManager().select().count();
    }

    private static void relayout(View view) {
        // Measuring at exactly the current size and laying out at the same bounds runs a layout
        // pass without a frame, so the RecyclerView creates and binds views for its current scroll
        // position.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private Fragment shown(Class<?> type) {
        return tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.getView() != null).findFirst().orElse(null);
    }

    @Test
    public void showsTheSelectedFeedFromTheServer() {
        start();
        // Exactly one first-page request, with limit 20, feed main and this device's player id,
        // fills the table with 20 rows.
        assertEquals(1, articleRequests("limit=20&feed=main&deviceId=" + Const.getPlayerId()));
        assertEquals(20, stored());
        assertEquals("Главное", ((Toolbar) tabs.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(texts(list).contains("Уровень воды в Оби превысил критическую отметку"));
    }

    @Test
    public void pullToRefreshWipesAndRefills() throws Exception {
        start();
        Article old = new Article();
        old.artid = 999;
        old.title = "Старая статья";
        old.feed = "main";
        // A row the server never sends is stored first; after refresh it must be gone and the
        // table back at 20, so refresh clears the stored rows before refilling.
        LoadDataManager.INSTANCE.getArticleEntryManager().create(old);
        // The listener field is private, so reflection fetches it and onRefresh is called as a
        // swipe would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tabs.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        waitFor(() -> articleRequests("feed=main") == 2 && stored() == 20);
        assertEquals(0, LoadDataManager.INSTANCE.getArticleEntryManager().select().where("uid", org.droidparts.persist.sql.stmt.Is.EQUAL, 999).count());
    }

    @Test
    public void lastRowLoadsTheNextPage() {
        start();
        // Scrolling to the last of 20 rows and relaying out binds that row, which requests the
        // next page at offset 20; the two articles it brings make 22 items and 22 stored rows.
        list.scrollToPosition(19);
        relayout(list);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        assertEquals(1, articleRequests("limit=20&offset=20&feed=main"));
        assertEquals(22, stored());
    }

    @Test
    public void tapOpensTheArticleAndLongPressShares() {
        start();
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // flash with an empty body: not opened
        assertNull(shadowOf(tabs).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        // The opened article travels as the Parcelable "article" inside the "bundle" extra; row 1
        // is article 102.
        Article article = open.getBundleExtra("bundle").getParcelable("article");
        assertEquals(Integer.valueOf(102), article.artid);

        // A long press puts an ACTION_SEND, whose text holds the article's title, inside a
        // chooser.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        Intent chooser = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Центробанк сохранил ключевую ставку"));
    }

    @Test
    public void pickingAnotherFeedReloadsItsList() {
        start();
        Toolbar toolbar = tabs.findViewById(R.id.toolbar);
        // The select-feed item may be missing at first, so it is awaited before the click.
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_action_toolbar_select_feed));
        shadowOf(tabs).clickMenuItem(R.id.menu_action_toolbar_select_feed);
        Fragment sheet = waitFor(() -> shown(SelectFeedDialogFragment.class));
        RecyclerView feeds = sheet.getView().findViewById(R.id.fragment_push_feeds_list);
        // Without this layout pass the sheet's list has no child views to search.
        relayout(feeds);
        View economy = null;
        for (int i = 0; i < feeds.getChildCount(); i++) {
            // Rows are matched on their full text, which differs from the shorter title the
            // toolbar shows later.
            if (texts(feeds.getChildAt(i)).equals("Экономика и финансы")) {
                economy = feeds.getChildAt(i);
            }
        }
        economy.performClick();
        waitFor(() -> articleRequests("feed=economy") > 0 && texts(list).contains("Цены на нефть выросли на два процента"));
        assertEquals("economy", UserAppPreference.getInstance().getFeedSelected().getSid());
        assertEquals("Экономика", toolbar.getTitle().toString());
        assertFalse(texts(list).contains("Уровень воды в Оби"));
    }

    @Test
    public void searchItemOpensMainActivityInSearchMode() {
        start();
        shadowOf(tabs).clickMenuItem(R.id.menu_action_toolbar_search);
        Intent search = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("main", ((Feed) search.getParcelableExtra("catId")).getSid());
        // getBooleanExtra defaults to false, so this check also passes when the extra is absent.
        assertFalse(search.getBooleanExtra(MainActivity.IS_SEARCH_WIDGET_HIDDEN, false));
    }

    @Test
    public void bellChangesThePushSubscription() {
        start();
        FloatingActionButton bell = tabs.findViewById(R.id.buttonFloat);
        // The bell starts with the flash icon; choosing the all-news group in the sheet must set
        // this device's "main" subscription to "allnews" and swap the icon.
        assertEquals(R.drawable.ic_notifications_flash, shadowOf(bell.getDrawable()).getCreatedFromResId());
        bell.performClick();
        Fragment sheet = waitFor(() -> shown(BottomSheetChangePushFeedsDialogFragment.class));
        sheet.getView().findViewById(R.id.modal_bottom_sheet_change_push_feeds_change_to_all_group).performClick();
        waitFor(() -> "allnews".equals(SERVER.subscriptions(Const.getPlayerId()).get("main"))
                && shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.ic_notifications_all);
    }
}
