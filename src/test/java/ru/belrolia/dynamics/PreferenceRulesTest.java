/*
 * Checks UserAppPreference against values it stores itself and against raw strings written
 * straight into its SharedPreferences file. Feeds are stored through FeedRulesTest helpers, and
 * the test reads back the feed list, the kept selection and a handshake parsed by Gson. The second
 * test expects each getter to give null for a stored value it cannot read.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;

import ru.belrolia.dynamics.model.hs.Handshake;
import ru.belrolia.dynamics.prefs.UserAppPreference;

/** UserAppPreference and Converter: stored objects come back, the default selection, unreadable values. */
public class PreferenceRulesTest extends AppTest {

    @Test
    public void storedFeedsComeBackAndTheFirstBecomesTheKeptSelection() {
        UserAppPreference prefs = UserAppPreference.getInstance();
        assertNull(prefs.getFeedSelected());
        FeedRulesTest.storeFeeds(FeedRulesTest.feed("main", "feed"), FeedRulesTest.feed("sport", "feed"));
        assertEquals(Arrays.asList("main", "sport"), FeedRulesTest.sids(prefs.getFeeds().getFeeds()));
        assertEquals("main", prefs.getFeedSelected().getSid());
        // Storing a list without "main" leaves the kept selection on "main", even though lookup by
        // id no longer finds it; only cleanSelectedFeed moves the selection to the first stored
        // feed, "sport".
        FeedRulesTest.storeFeeds(FeedRulesTest.feed("sport", "feed"));
        assertEquals("main", prefs.getFeedSelected().getSid());
        assertNull(prefs.getFeedById("main"));
        assertEquals("sport", prefs.getFeedById("sport").getSid());
        prefs.cleanSelectedFeed();
        assertEquals("sport", prefs.getFeedSelected().getSid());

        String url = SERVER.url() + "/api/v3/feeds";
        // Gson's lenient parsing accepts the unquoted names and single quotes in this handshake
        // JSON.
        prefs.putHandshake(new Gson().fromJson("{gdpr:{version:'7'},sources:{feeds:{url:'" + url + "'}}}", Handshake.class));
        assertEquals(url, prefs.getHandshake().getSources().getFeeds().getUrl());
        assertEquals("7", prefs.getHandshake().gdpr.version);
    }

    @Test
    public void anUnreadableStoredValueReadsAsNothing() {
        UserAppPreference prefs = UserAppPreference.getInstance();
        for (String stored : new String[] {"%%%", "AAAA"}) {
            // commit writes synchronously, so the getters below read these strings under the three
            // keys and not values left from an earlier round.
            MyApplication.mContext.getSharedPreferences("riaterminal", 0).edit()
                    .putString("FEEDS", stored).putString("HANDSHAKE", stored).putString("FEED_SELECTED", stored).commit();
            assertNull(prefs.getFeeds());
            assertNull(prefs.getHandshake());
            assertNull(prefs.getFeedSelected());
        }
    }
}
