/*
 * Tests LoadDataManager against two servers. SERVER from AppTest serves the handshake chain, the
 * events and the article pages. The local ANSWERS server, whose reply is spelled out in the
 * request path, covers the rules on status codes and bodies. handshake() drives the full chain and
 * blocks until its observer finishes, synchronize() sends one feeds sync that gets a chosen
 * ANSWERS reply, and store() seeds the article table directly.
 */
package ru.belrolia.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.droidparts.bus.EventBus;
import org.droidparts.bus.EventReceiver;
import org.junit.Test;

import ru.belrolia.dynamics.db.ArticleEntryManager;
import ru.belrolia.dynamics.http.LoadDataManager;
import ru.belrolia.dynamics.loaders.ArticlesLoader;
import ru.belrolia.dynamics.loaders.BaseWeLoader;
import ru.belrolia.dynamics.model.Article;
import ru.belrolia.dynamics.model.event.Event;
import ru.belrolia.dynamics.model.hs.Handshake;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.BestPrefHelperKt;
import ru.belrolia.dynamics.prefs.UserAppPreference;

/** LoadDataManager: which answers count, the policy version, new events, and the pages of a news list. */
public class LoadDataManagerTest extends AppTest {
    /** Answers "/CODE/BODY" with that status and body ("/CODE": no body). */
    private static final HttpServer ANSWERS;

    static {
        try {
            // Loopback address and port 0: the system picks a free port, which is read back later
            // through getAddress().
            ANSWERS = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        ANSWERS.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            // The limit of 3 keeps any slashes inside the body: "/401/{}" gives ["", "401", "{}"],
            // while "/200" gives only two parts and so an empty body.
            String[] part = ex.getRequestURI().getPath().split("/", 3);
            byte[] body = part.length > 2 ? part[2].getBytes() : new byte[0];
            // A length of -1 tells HttpServer to send no body at all, which is how the bare "200"
            // case differs from a "{}" body.
            ex.sendResponseHeaders(Integer.parseInt(part[1]), body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        ANSWERS.start();
    }

    /** Runs the app's handshake chain (handshake, feeds when none stored, events) and waits for its end. */
    static void handshake() {
        // A one-element array lets the anonymous observer report back; it stays null until
        // onCompleted or onError stores the outcome, so an error shows up as the throwable in the
        // failed assertEquals.
        Object[] end = {null};
        LoadDataManager.INSTANCE.reqHandshake(new rx.Observer<Object>() {
            public void onCompleted() { end[0] = "done"; }
            public void onError(Throwable e) { end[0] = e; }
            public void onNext(Object o) { }
        });
        assertEquals("done", waitFor(() -> end[0]));
    }

    private static Object synchronize(String answer) {
        String url = "http://127.0.0.1:" + ANSWERS.getAddress().getPort() + "/" + answer;
        // Gson's lenient parsing accepts the unquoted names and single quotes, giving a Handshake
        // whose only source is the feeds sync at the ANSWERS address.
        Handshake hs = new Gson().fromJson("{sources:{synchronizeFeeds:{url:'" + url + "'}}}", Handshake.class);
        try {
            return LoadDataManager.INSTANCE.synchronizeFeeds(hs);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void onlyA200WithABodySucceedsAndA401DropsTheToken() {
        UserAppPreference prefs = UserAppPreference.getInstance();
        prefs.setTokenStringKey("tok-1");
        // Of the four replies, only status 200 with a body yields a result; 201 and a bodiless 200
        // fail without touching the token, while 401 resets it to an empty string.
        assertNotNull(synchronize("200/{}"));
        assertNull(synchronize("201/{}"));
        assertNull(synchronize("200"));
        assertEquals("tok-1", prefs.getTokenStringKey());
        assertNull(synchronize("401/{}"));
        assertEquals("", prefs.getTokenStringKey());
    }

    @Test
    public void onlyANewerPolicyVersionMarksThePolicyUpdated() {
        SharedPreferences prefs = BestPrefHelperKt.prefs();
        prefs.edit().putLong("KEY_POLICY_DATE", 20240501).apply();
        // The handshake reports the first stored value, as the final check shows, so an equal
        // version leaves the flag unset; the smaller stored value sets the flag and is overwritten
        // with the server's.
        handshake();
        assertFalse(prefs.getBoolean("KEY_POLICY_UPDATED", false));
        prefs.edit().putLong("KEY_POLICY_DATE", 20240430).apply();
        handshake();
        assertTrue(prefs.getBoolean("KEY_POLICY_UPDATED", false));
        assertEquals(20240501, prefs.getLong("KEY_POLICY_DATE", 0));
    }

    @Test
    public void anEventIsNewUntilSeenAndAnUnknownOneIsNew() {
        handshake();
        UserAppPreference prefs = UserAppPreference.getInstance();
        List<Event> first = prefs.getEvents();
        first.forEach(event -> assertTrue(event.isNew()));
        // Only the first event is marked seen; after one more event is added for this device, the
        // list grows by one, index 0 keeps its seen flag and every other event, the unknown new
        // one included, reads as new.
        prefs.setEventNew(first.get(0), false);
        SERVER.addEvent(Const.getPlayerId(), "custom", null, "Новое событие");
        handshake();
        List<Event> second = prefs.getEvents();
        assertEquals(first.size() + 1, second.size());
        assertFalse(second.get(0).isNew());
        second.subList(1, second.size()).forEach(event -> assertTrue(event.isNew()));
    }

    @Test
    public void morePagesStartAfterTheStoredRowsAndAKnownSingleArticleIsNoNews() {
        ArticleEntryManager entries = LoadDataManager.INSTANCE.getArticleEntryManager();
        List<String> got = new ArrayList<>();
        EventReceiver<Object> receiver = (name, data) -> got.add(name);
        EventBus.registerReceiver(receiver, "ARTICLES_FILTER_CHANGED", "NO_ARTICLES_RECEIVED");
        // economy's articles, newest first: 103, 104, 109
        entries.delete().execute();
        store(entries, 103, "economy");
        store(entries, 104, "economy");
        LoadDataManager.INSTANCE.requestNewsFromServer(MyApplication.mContext, "ARTICLES_MORE_REQUESTED", FeedRulesTest.feed("economy", "feed"));
        // Two stored economy rows make the more-request start at offset=2, and the one article
        // that comes back is stored as a third row.
        waitFor(() -> got.size() == 1);
        assertTrue(SERVER.requests().get(SERVER.requests().size() - 1).contains("offset=2"));
        assertEquals("ARTICLES_FILTER_CHANGED", got.get(0));
        assertEquals(3, entries.select().count());

        entries.delete().execute();
        store(entries, 103, "economy");
        store(entries, 104, "economy");
        // This time the article the server returns is already stored, though under another feed,
        // so no news is reported.
        store(entries, 109, "main");
        LoadDataManager.INSTANCE.requestNewsFromServer(MyApplication.mContext, "ARTICLES_MORE_REQUESTED", FeedRulesTest.feed("economy", "feed"));
        waitFor(() -> got.size() == 2);
        assertEquals("NO_ARTICLES_RECEIVED", got.get(1));
        // The receiver sits on the static EventBus, so it is removed to keep later tests from
        // adding to this list.
        EventBus.unregisterReceiver(receiver);
    }

    @Test
    public void articlesLoaderWithoutAFeedListsEveryStoredArticle() {
        ArticleEntryManager entries = LoadDataManager.INSTANCE.getArticleEntryManager();
        entries.delete().execute();
        store(entries, 103, "economy");
        store(entries, 105, "sport");
        // With a null feed the loader returns rows from both feeds.
        BaseWeLoader.LoaderResult<Cursor> loaded = new ArticlesLoader(MyApplication.mContext, null).loadInBackground();
        assertNull(loaded.exception);
        assertEquals(2, loaded.result.getCount());
        loaded.result.close();
    }

    private static void store(ArticleEntryManager entries, int id, String feed) {
        Article article = new Article();
        article.artid = id;
        article.feed = feed;
        entries.create(article);
    }
}
