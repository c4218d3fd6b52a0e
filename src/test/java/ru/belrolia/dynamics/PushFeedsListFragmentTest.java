/*
 * Drives the push settings screen and checks what it lists and how a tap changes a feed's push
 * mode. Helpers open the screen once the list holds an expected row count, find a row by its
 * visible title, tell which bell icon a row shows and click an option in the change-push bottom
 * sheet. The first test switches a feed marked new to the breaking group on the server. The second
 * prepends a feed the server does not know and expects the change to fail with a toast, leaving
 * stored state as it was.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.belrolia.dynamics.dialog.BottomSheetChangePushFeedsDialogFragment;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.model.feed.FeedResponse;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.UserAppPreference;

/** The push settings screen (drawer row 40): stored feeds under type headers with their bells. */
public class PushFeedsListFragmentTest extends AppTest {

    /** The app launched and its news list loaded (so the feeds it refreshes are stored). */
    private static TabsActivity launched() {
        TabsActivity tabs = launch(null);
        RecyclerView news = tabs.findViewById(R.id.list_recycler_view);
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getItemCount() > 1);
        return tabs;
    }

    private static RecyclerView open(TabsActivity tabs, int rows) {
        drawerRow(tabs, 40).performClick();
        RecyclerView list = waitFor(() -> tabs.findViewById(R.id.fragment_push_feeds_list));
        // Both the adapter's exact row count, headers included, and more than two attached child
        // views are required, so that feedRow has bound rows to scan.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 2);
        return list;
    }

    private static View feedRow(RecyclerView list, String title) {
        // Scans only rows currently attached to the RecyclerView and gives null while none shows
        // the title, so a row that is off screen or not yet rebound is not found.
        return waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.item_push_feeds_text_view);
                if (text != null && title.equals(text.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
    }

    private static boolean bell(View row, int drawable) {
        ImageView bell = row.findViewById(R.id.item_push_feeds_state_image_view);
        // Comparing ConstantState identity tells which resource the bell shows, because drawables
        // loaded from one resource share it; comparing the Drawable objects themselves would fail,
        // since each getDrawable call returns a new one.
        return ContextCompat.getDrawable(row.getContext(), drawable).getConstantState() == bell.getDrawable().getConstantState();
    }

    private static void choose(TabsActivity tabs, int option) {
        // The first bottom sheet of this class in the fragment manager is used, and the option is
        // looked up by id in that sheet's own view.
        DialogFragment sheet = (DialogFragment) waitFor(() -> tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomSheetChangePushFeedsDialogFragment).findFirst().orElse(null));
        sheet.requireView().findViewById(option).performClick();
    }

    @Test
    public void feedsUnderHeadersTapDropsNewMarkAndChangesThePush() {
        TabsActivity tabs = launched();
        Feed economy = UserAppPreference.getInstance().getFeedById("economy");
        // Marking economy as new makes its row show the bubble that the tap below must clear.
        UserAppPreference.getInstance().putNewFeeds(new ArrayList<>(Arrays.asList(economy)));
        // Six rows: the two type headers, plus three feeds under the first header and one under
        // the second.
        RecyclerView list = open(tabs, 6);
        List<String> texts = new ArrayList<>();
        texts(list, texts);
        assertEquals(Arrays.asList("Общие ленты", "Главные новости дня", "Экономика и финансы", "Спортивные новости",
                "Сюжеты", "Сюжет: паводок в Сибири"), texts);
        assertEquals("Уведомления", ((androidx.appcompat.widget.Toolbar) tabs.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(bell(feedRow(list, "Главные новости дня"), R.drawable.ic_notifications_flash_gray));
        View row = feedRow(list, "Экономика и финансы");
        assertTrue(bell(row, R.drawable.ic_notifications_none_gray));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_push_feeds_bubble_image_view).getVisibility());

        // The new mark is dropped by the tap itself, before any option is chosen in the sheet that
        // opens.
        row.performClick();
        assertFalse(UserAppPreference.getInstance().getNewFeeds().contains(economy));
        choose(tabs, R.id.modal_bottom_sheet_change_push_feeds_change_to_breaking_group);
        // Success is read from the server's subscription map for this device's player id, where
        // the feed sid maps to the group name.
        waitFor(() -> "breakingnews".equals(SERVER.subscriptions(Const.getPlayerId()).get("economy")));
        waitFor(() -> bell(feedRow(list, "Экономика и финансы"), R.drawable.ic_notifications_flash_gray));
        assertEquals(View.GONE, feedRow(list, "Экономика и финансы").findViewById(R.id.item_push_feeds_bubble_image_view).getVisibility());
    }

    @Test
    public void aFeedTheServerNoLongerHasKeepsItsBellAndToasts() {
        TabsActivity tabs = launched();
        FeedResponse feeds = UserAppPreference.getInstance().getFeeds();
        Feed gone = new Feed();
        gone.setSid("gone");
        gone.setTitle("Закрытая лента");
        gone.setType("feed");
        // Prepended at index 0, so get(0) below still names this feed, and the screen now has
        // seven rows.
        feeds.getFeeds().add(0, gone);
        UserAppPreference.getInstance().putFeeds(feeds);
        RecyclerView list = open(tabs, 7);

        feedRow(list, "Закрытая лента").performClick();
        choose(tabs, R.id.modal_bottom_sheet_change_push_feeds_change_to_all_group);
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        // The server's 404 reaches the user as this toast text; the bell, the stored notification
        // and the progress view must all stay as they were before the request.
        assertEquals("Not Found:404", ShadowToast.getTextOfLatestToast());
        assertTrue(bell(feedRow(list, "Закрытая лента"), R.drawable.ic_notifications_none_gray));
        assertEquals(null, UserAppPreference.getInstance().getFeeds().getFeeds().get(0).getNotification());
        assertEquals(View.GONE, tabs.findViewById(R.id.fragment_push_feeds_progress_view).getVisibility());
    }
}
