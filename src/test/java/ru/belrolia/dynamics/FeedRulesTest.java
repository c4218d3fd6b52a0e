/*
 * Checks feed logic without screens, mostly by calling runnables' run directly. GetFeeds compares
 * the server's feeds with the stored ones, PreparePushFeedsDataList groups feeds for the push
 * sheet, PrepareAddFeedDataList builds the add-feed rows and posts them on the EventBus, and
 * SendAddUserFeeds posts a form the server records. Feeds reach the preferences through
 * LoadDataManagerTest.handshake or storeFeeds; sids renders each Feed as its sid and each
 * FeedHeader as "# " plus its title, so a grouped list compares as one flat list of strings.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.droidparts.bus.EventBus;
import org.droidparts.bus.EventReceiver;
import org.junit.Test;

import ru.belrolia.dynamics.adapter.AddUserFeedAdapter;
import ru.belrolia.dynamics.events.ShowHideSendButtonAddUserFeed;
import ru.belrolia.dynamics.events.UpdatedAddUserFeedData;
import ru.belrolia.dynamics.events.UpdatedPushFeedsData;
import ru.belrolia.dynamics.model.add_feed.AddFeedSelected;
import ru.belrolia.dynamics.model.add_feed.AddFeedSwitched;
import ru.belrolia.dynamics.model.add_feed.IAddFeed;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.model.feed.FeedHeader;
import ru.belrolia.dynamics.model.feed.FeedResponse;
import ru.belrolia.dynamics.model.feed.IFeed;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.runnable.GetFeeds;
import ru.belrolia.dynamics.runnable.PrepareAddFeedDataList;
import ru.belrolia.dynamics.runnable.PreparePushFeedsDataList;
import ru.belrolia.dynamics.runnable.PreparePushFeedsDataList.FeedType;
import ru.belrolia.dynamics.runnable.SendAddUserFeeds;

/** Feeds: new-feed detection, the push list's groups, the add-feed rows and the form they send. */
public class FeedRulesTest extends AppTest {

    /**
     * The title is set to the sid, so a row made here reads the same under either field.
     */
    static Feed feed(String sid, String type) {
        Feed feed = new Feed();
        feed.setSid(sid);
        feed.setType(type);
        feed.setTitle(sid);
        return feed;
    }

    /**
     * Replaces the stored feed response with exactly these feeds, in this order.
     */
    static void storeFeeds(Feed... feeds) {
        FeedResponse response = new FeedResponse();
        response.setFeeds(new ArrayList<>(Arrays.asList(feeds)));
        UserAppPreference.getInstance().putFeeds(response);
    }

    /**
     * Any item that is not a Feed is cast to FeedHeader.
     */
    static List<String> sids(List<? extends IFeed> feeds) {
        List<String> out = new ArrayList<>();
        feeds.forEach(f -> out.add(f instanceof Feed ? ((Feed) f).getSid() : "# " + ((FeedHeader) f).getTitle()));
        return out;
    }

    @Test
    public void onlyUnknownPlainFeedsCountAsNew() {
        LoadDataManagerTest.handshake(); // stores main, economy, sport (feed) and story-flood (story)
        UserAppPreference prefs = UserAppPreference.getInstance();
        Feed renamed = feed("main", "feed");
        renamed.setTitle("renamed");
        // The stored set lacks sport and story-flood and has main under another title: only sport
        // is reported new, so a changed title does not count and a story feed is never new; the
        // stored list then becomes the server's four in server order.
        storeFeeds(renamed, feed("economy", "feed"));
        GetFeeds.INSTANCE.run();
        assertEquals(Arrays.asList("sport"), sids(prefs.getNewFeeds()));
        assertEquals(Arrays.asList("main", "economy", "sport", "story-flood"), sids(prefs.getFeeds().getFeeds()));

        // With nothing stored, no feed is marked new, yet all four are stored.
        prefs.clearFeeds(); // a first load marks nothing new
        GetFeeds.INSTANCE.run();
        assertTrue(prefs.getNewFeeds().isEmpty());
        assertEquals(4, prefs.getFeeds().getFeeds().size());
    }

    @Test
    public void aSelectionMissingFromTheRefreshedFeedsFallsBackToTheFirstFeed() {
        // The selected sid is absent from the refreshed feeds; the article request for feed=main
        // shows the selection fell back to the first feed.
        UserAppPreference.getInstance().setFeedSelected(feed("terminal", "feed")); // shown only when logged in
        // Marks where this test's requests begin in the shared server log.
        int before = SERVER.requests().size();
        launch(null);
        waitFor(() -> SERVER.requests().subList(before, SERVER.requests().size()).stream()
                .anyMatch(r -> r.startsWith("GET /api/v3/articles") && r.contains("feed=main")));
        assertEquals("main", UserAppPreference.getInstance().getFeedSelected().getSid());
    }

    @Test
    public void pushListPutsAHeaderOverEachTypeAndTheTabsKeepTheirType() {
        storeFeeds(feed("main", "feed"), feed("economy", "feed"), feed("flood", "story"), feed("mine", "user-feed"));
        assertEquals(Arrays.asList("# Общие ленты", "main", "economy", "# Сюжеты", "flood", "# Мои ленты", "mine"),
                pushRows(FeedType.EAll));
        // Asked for one type, only the plain-feed group keeps its header; story and user-feed
        // lists come back with none.
        assertEquals(Arrays.asList("# Общие ленты", "main", "economy"), pushRows(FeedType.EFeed));
        assertEquals(Arrays.asList("flood"), pushRows(FeedType.EStory));
        assertEquals(Arrays.asList("mine"), pushRows(FeedType.EUserFeed));
    }

    private static List<String> pushRows(FeedType type) {
        UpdatedPushFeedsData event = new UpdatedPushFeedsData();
        // run fills the event's data during the call, so it is read right after.
        new PreparePushFeedsDataList(type, event).run();
        return sids(event.getData());
    }

    @Test
    public void addFeedRowsOfferMatchModesFieldsAndEachPlainFeed() {
        LoadDataManagerTest.handshake();
        List<IAddFeed> rows = addFeedRows();
        List<Integer> ids = new ArrayList<>();
        List<String> feeds = new ArrayList<>();
        for (IAddFeed row : rows) {
            ids.add(row.getId());
            if (row.getId() == 320) {
                feeds.add(((AddFeedSwitched) row).getAdditionalId());
            }
        }
        // Indexes by id: 0 to 4 are the match modes, 5 to 8 the field group (6, 7 and 8 being
        // title, body and keywords), 9 and 10 the feed group header and "all feeds", then one 320
        // row per plain feed; story-flood gets no row.
        assertEquals(Arrays.asList(100, 110, 120, 130, 140, 200, 210, 220, 230, 300, 310, 320, 320, 320), ids);
        assertEquals(Arrays.asList("main", "economy", "sport"), feeds);
        assertTrue(((AddFeedSelected) rows.get(1)).isSelected());
        assertFalse(((AddFeedSelected) rows.get(2)).isSelected());
        // Every field and feed switch starts on; index 9 is left out of this check.
        for (int i = 6; i < rows.size(); i++) {
            if (i != 9) {
                assertTrue(((AddFeedSwitched) rows.get(i)).isSwitchedOn());
            }
        }
    }

    @Test
    public void feedSwitchesAskForSaveByTheirNewStates() {
        LoadDataManagerTest.handshake();
        AddUserFeedAdapter adapter = new AddUserFeedAdapter(MyApplication.mContext);
        adapter.setData(addFeedRows());
        List<Boolean> shown = new ArrayList<>();
        // Not unregistered: the next test's forgetStaticState clears the bus's receiver map.
        EventBus.registerReceiver((EventReceiver<ShowHideSendButtonAddUserFeed>) (name, data) -> shown.add(data.isShow()), "ShowHideSendButtonAddUserFeed");
        // Each change posts one ShowHideSendButtonAddUserFeed; turning "all feeds" off hides
        // saving, turning sport back on shows it.
        adapter.changedFeed(310, null, false); // all off
        adapter.changedFeed(320, "sport", true);
        // The events are delivered asynchronously, so both are waited for before the order is
        // checked.
        waitFor(() -> shown.size() == 2);
        assertEquals(Arrays.asList(false, true), shown);
    }

    @Test
    public void addFeedFormSendsTheChosenOptions() {
        LoadDataManagerTest.handshake();
        ArrayList<IAddFeed> rows = addFeedRows();
        ((AddFeedSelected) rows.get(1)).setSelected(false);
        ((AddFeedSelected) rows.get(3)).setSelected(true); // any word
        ((AddFeedSwitched) rows.get(7)).setSwitchedOn(false); // body
        ((AddFeedSwitched) rows.get(10)).setSwitchedOn(false); // all feeds
        ((AddFeedSwitched) rows.get(12)).setSwitchedOn(false); // economy
        // The title is empty, so the sent title falls back to the query.
        new SendAddUserFeeds("нефть", "", rows).run();
        Map<String, String> sent = lastCreated();
        assertEquals(Arrays.asList("нефть", "нефть", "any"), Arrays.asList(sent.get("query"), sent.get("title"), sent.get("match")));
        // Fields are packed by index: with body off, keywords moves to index 1 and index 2 is
        // absent.
        assertEquals(Arrays.asList("title", "keywords", null), Arrays.asList(sent.get("fields[0]"), sent.get("fields[1]"), sent.get("fields[2]")));
        // With "all feeds" and economy off, only main and sport are sent.
        assertEquals(Arrays.asList("main", "sport", null), Arrays.asList(sent.get("feeds[0]"), sent.get("feeds[1]"), sent.get("feeds[2]")));

        // "all feeds" on sends every feed; no field on sends all three
        ((AddFeedSwitched) rows.get(10)).setSwitchedOn(true);
        // All three fields off sends all three, the same as all on.
        for (int i = 6; i < 9; i++) {
            ((AddFeedSwitched) rows.get(i)).setSwitchedOn(false);
        }
        new SendAddUserFeeds("нефть", "Нефть", rows).run();
        sent = lastCreated();
        assertEquals("Нефть", sent.get("title"));
        assertEquals(Arrays.asList("title", "body", "keywords"), Arrays.asList(sent.get("fields[0]"), sent.get("fields[1]"), sent.get("fields[2]")));
        // "all feeds" on sends every plain feed, including economy whose own switch is still off.
        assertEquals(Arrays.asList("main", "economy", "sport", null),
                Arrays.asList(sent.get("feeds[0]"), sent.get("feeds[1]"), sent.get("feeds[2]"), sent.get("feeds[3]")));
    }

    private static Map<String, String> lastCreated() {
        // The server keeps every created form across tests; the last one is from the run just
        // made.
        List<Map<String, String>> created = SERVER.createdFeeds();
        return created.get(created.size() - 1);
    }

    private static ArrayList<IAddFeed> addFeedRows() {
        List<UpdatedAddUserFeedData> got = new ArrayList<>();
        EventReceiver<UpdatedAddUserFeedData> receiver = (name, data) -> got.add(data);
        // Rows arrive only through the EventBus, so a receiver collects them, is removed after the
        // first delivery and its data is returned.
        EventBus.registerReceiver(receiver, "UpdatedAddUserFeedData");
        new PrepareAddFeedDataList().run();
        waitFor(() -> !got.isEmpty());
        EventBus.unregisterReceiver(receiver);
        return got.get(0).getData();
    }
}
