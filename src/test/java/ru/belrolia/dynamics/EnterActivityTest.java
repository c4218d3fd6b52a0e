/*
 * Exercises EnterActivity, the launcher: it turns push subscription off, tags the edition, empties
 * the article cache, requests handshake, feeds and notifications in that order, stores the policy
 * date and starts TabsActivity in a new cleared task. enter starts it once and returns the intent
 * it started. The second test calls enter repeatedly, changing the offer's stored start date in
 * UserAppPreference between calls, which persists across them, and then answers the offer dialog
 * in TabsActivity opened from the last intent.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;


import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.persist.sql.stmt.Is;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.belrolia.dynamics.db.ArticleEntryManager;
import ru.belrolia.dynamics.model.Article;
import ru.belrolia.dynamics.model.event.Event;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.BestPrefHelperKt;
import ru.belrolia.dynamics.prefs.UserAppPreference;

/** The launcher: push off, cache emptied, handshake chain and policy version, TabsActivity; the professional-version timer. */
public class EnterActivityTest extends AppTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;

    @Test
    public void handshakeOpensNewsList() {
        // A row with id 999999 is stored first; its count must be zero after the launch, showing
        // the cache is emptied on start.
        ArticleEntryManager entries = new ArticleEntryManager(RuntimeEnvironment.getApplication());
        Article stale = new Article();
        stale.artid = 999999;
        entries.create(stale);
        // Where this launch's requests begin in the shared server log, so the subList below sees
        // only them.
        int sent = SERVER.requests().size();
        Activity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertEquals(Boolean.FALSE, OneSignal.getSubscription());
        assertEquals("ru", OneSignal.getSentTags().get("edition"));
        Intent next = waitFor(() -> shadowOf(enter).getNextStartedActivity());
        assertEquals(TabsActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking with both flags checks that each is set while ignoring any other flags the
        // intent carries.
        assertEquals(flags, next.getFlags() & flags);
        assertFalse(next.hasExtra("article"));
        assertTrue(enter.isFinishing());
        assertEquals(0, entries.select().where("uid", Is.EQUAL, 999999).count());
        String device = Const.getPlayerId();
        // The device id is read after the launch and must appear in all three requests, which must
        // be the first three after the snapshot and in exactly this order.
        assertEquals(List.of("GET /api/v3/handshake?appId=1&deviceId=" + device + "&lang=ru",
                "GET /api/v3/feeds?appId=1&deviceId=" + device,
                "GET /api/v3/notifications?appId=1&deviceId=" + device), SERVER.requests().subList(sent, sent + 3));
        assertEquals(20240501L, BestPrefHelperKt.prefs().getLong("KEY_POLICY_DATE", 0));
        assertTrue(BestPrefHelperKt.prefs().getBoolean("KEY_POLICY_UPDATED", false));

        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, next).setup().get();
        RecyclerView list = tabs.findViewById(R.id.list_recycler_view);
        // Waits until the adapter exists and holds more than one item before reading the list's
        // texts.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        List<String> texts = new ArrayList<>();
        texts(list, texts);
        assertTrue(texts.contains("Молния: в Сибири объявлен режим ЧС"));
        assertEquals("Главное", ((Toolbar) tabs.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** No token: the first start stores the date, 14 days later the offer shows; "yes" mails, "no" restarts. */
    @Test
    public void profVersionOfferAfterTwoWeeks() {
        UserAppPreference prefs = UserAppPreference.getInstance();
        // With a token stored the start date stays 0: the offer timer is set only for users
        // without a token.
        prefs.setTokenStringKey("token");
        enter();
        assertEquals(0L, (long) prefs.getProfDialogToShowStartDate());
        prefs.clearTokenStringKey();
        long now = System.currentTimeMillis();
        enter();
        // With no token, the next start stores the current time, so the date is at least the
        // earlier snapshot.
        assertTrue(prefs.getProfDialogToShowStartDate() >= now);
        List<Event> events = prefs.getEvents();
        events.forEach(event -> event.setNew(false));
        prefs.putEvents(events);
        // Thirteen days back is under the threshold, so the flag stays false.
        prefs.setProfDialogToShowStartDate(now - 13 * DAY);
        enter();
        assertFalse(prefs.getProfDialogToShowFlag());
        // Fourteen days back, 14 × 86400000 ms, reaches it: the flag is raised and the start date
        // is reset to 0.
        prefs.setProfDialogToShowStartDate(now - 14 * DAY);
        Intent next = enter();
        assertTrue(prefs.getProfDialogToShowFlag());
        assertEquals(0L, (long) prefs.getProfDialogToShowStartDate());

        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, next).setup().get();
        offer(tabs).requireView().findViewById(R.id.yes).performClick();
        // "yes" starts a chooser holding a SENDTO mail intent and clears the flag.
        Intent mail = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("sales@company.example", mail.getData().getSchemeSpecificPart());
        assertFalse(prefs.getProfDialogToShowFlag());

        // A raised flag makes a fresh TabsActivity show the dialog again; "no" stores the current
        // time, so the fourteen days start anew.
        prefs.setProfDialogToShowFlag(true);
        TabsActivity again = Robolectric.buildActivity(TabsActivity.class, next).setup().get();
        long before = System.currentTimeMillis();
        offer(again).requireView().findViewById(R.id.no).performClick();
        assertTrue(prefs.getProfDialogToShowStartDate() >= before);
    }

    private static Intent enter() {
        Activity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        return waitFor(() -> shadowOf(enter).getNextStartedActivity());
    }

    private static DialogFragment offer(TabsActivity tabs) {
        // The dialog is found by its tag and added asynchronously, so the lookup is polled.
        return waitFor(() -> (DialogFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("ProfVersionAvailableDialog"));
    }
}
