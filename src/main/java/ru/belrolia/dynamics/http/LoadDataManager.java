/*
 * Singleton client for the news server, holding local caches of articles, user tapes, promos,
 * handshake data and notifications. Server URLs start with a host resolved through
 * NetworkHelper.server plus the v3 segment; feed lists and feed sync use URLs taken from the
 * stored handshake instead. Article pages run on a bolts Task; the result is written through
 * ArticleEntryManager and the outcome is posted on EventBus. Handshake, attachment and
 * tape/settings calls run in RxJava Observables subscribed on a new thread and delivered to the
 * observer on the Android main thread. reqHandshake makes sure a player id exists before the
 * handshake chain sends it; other requests send "undefined" when it is empty.
 */
package ru.belrolia.dynamics.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.MultipartBody;
import okhttp3.Response;

import org.droidparts.bus.EventBus;
import org.droidparts.net.http.HTTPException;
import org.droidparts.net.http.HTTPResponse;
import org.droidparts.net.http.RESTClient2;
import org.droidparts.persist.serializer.JSONSerializer;
import org.droidparts.persist.sql.stmt.Is;
import org.droidparts.persist.sql.stmt.Select;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.TabsActivity;
import ru.belrolia.dynamics.db.ArticleEntryManager;
import ru.belrolia.dynamics.db.NewsLineEntryManager;
import ru.belrolia.dynamics.externalUtils.FLurryUtils;
import ru.belrolia.dynamics.model.Article;
import ru.belrolia.dynamics.model.Attachment;
import ru.belrolia.dynamics.model.NewsLine;
import ru.belrolia.dynamics.model.Promo;
import ru.belrolia.dynamics.model.event.Event;
import ru.belrolia.dynamics.model.event.EventsResponse;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.model.feed.FeedResponse;
import ru.belrolia.dynamics.model.hs.Handshake;
import ru.belrolia.dynamics.model.hs.Source;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.BestPrefHelperKt;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.FileReadWriteServiceKt;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.util.TimeStampsRange;
import ru.belrolia.dynamics.util.network.NetworkHelper;
import ru.belrolia.dynamics.util.network.NetworkWrapper;
import ru.belrolia.dynamics.util.network.RequestResult;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A single-constant enum, so the constructor runs once, on first access to INSTANCE. It reads
 * MyApplication.mContext, which must already be set by then.
 */
public enum  LoadDataManager {

    INSTANCE;

    /**
     * Path segment appended directly after the host in every URL built from HOST_PATH or the
     * events host.
     */
    private static final String VER_PATH_V3 = "v3"; // версия сервера

    private static final String MSG_PATH = "articles";
    private static final String NOTIFICATIONS_PATH = "notifications";
    private static final String PATH_TAPE = "tapes";
    private static final String PATH_TAPE_CREATE = "create";
    private static final String PATH_TAPE_DELETE = "delete";

    /**
     * Shared, static promo list, replaced as a whole by parsePromo. It stays null until a parse
     * succeeds and is read by getPromoFirst and getPromoSubsId.
     */
    public static ArrayList<Promo> promoArray;

    private static final String HANDSHAKE_PATH = "handshake";
    /**
     * Only requestEvents uses this host, passing it through NetworkHelper.server. The release host
     * below is resolved once, in the constructor, into HOST_PATH.
     */
    private static final String HOST_DEV_PATH = "https://news-terminal.example/api/";
    private static final String HOST_RELEASE_PATH = "https://news-terminal.example/api/";

    /**
     * These keys serve both as query parameter names in GET URLs and as form field names in
     * multipart bodies.
     */
    public static final String QUERY_HS_DEVICE_ID = "deviceId";
    public static final String QUERY_HS_APP_ID = "appId";

    //    REQUEST FEED
    private static final String QUERY = "query";
    public static final String QUERY_USERNAME = "username";
    public static final String QUERY_PASSWORD = "password";
    public static final String QUERY_FEED_FEEDS = "feeds";
    public static final String QUERY_FEED_TITLE = "title";
    public static final String QUERY_FEED_QUERY = "query";
    public static final String QUERY_FEED_MATCH = "match";
    public static final String QUERY_FEED_MATCH_ALL = "all";
    public static final String QUERY_FEED_MATCH_ANY = "any";
    public static final String QUERY_FEED_MATCH_PHRASE = "phrase";
    public static final String QUERY_FEED_MATCH_EXTENDED = "extended";
    public static final String QUERY_FEED_FIELDS = "fields";
    public static final String QUERY_FEED_FIELDS_TITLE = "title";
    public static final String QUERY_FEED_FIELDS_BODY = "body";
    public static final String QUERY_FEED_FIELDS_KEYWORDS = "keywords";

    private static final String SETTING_GET_URL = "settings";
    private static final String SETTING_UPDATE_URL = "settings-update";


    /**
     * Base URL for articles, handshake, tapes, settings and hits. It is assigned only in the
     * constructor.
     */
    private String HOST_PATH;


    /** флаг наличия еще новостей в ленте */
    private boolean mHasMoreItemsFlag = true;

    /**
     * Field initializer, so the attachment endpoint is resolved when the singleton is created,
     * before the constructor body runs. loadAttach posts to it.
     */
    String attachUrl = NetworkHelper.server("http://news-terminal.example/api/v3/attachments/content");
    ArticleEntryManager articleEntryManager;
    NewsLineEntryManager newsLineEntryManager;

    public ArticleEntryManager getArticleEntryManager()
    {
        return articleEntryManager;
    }

    /** конструктор */
    private LoadDataManager() {

        // Both entry managers use the application context because they live as long as the
        // singleton.
        articleEntryManager = new ArticleEntryManager(MyApplication.mContext);
        newsLineEntryManager = new NewsLineEntryManager(MyApplication.mContext);

        HOST_PATH = NetworkHelper.server(HOST_RELEASE_PATH);

    }

    /** есть еще новости в ленте */
    public boolean hasMoreItems() {
        // Set to true after a page fetch that has a stop timestamp and no start timestamp. It is
        // initialised to true.
        return mHasMoreItemsFlag;
    }

    /** запрос новостей с сервера */
    public void requestNewsFromServer(Context aContext, String aEventName, Feed aChanel) {
        // Shorthand with no filter and both timestamps at 0, so no time range is logged or sent to
        // analytics.
        requestNewsFromServer(aContext, null, 0, 0, aEventName, aChanel);
    }

    /** запрос новостей с сервера */
    public void requestNewsFromServer(Context aContext, Bundle aFilterBundle, String aEventName, Feed aChanel) {
        // The start and stop timestamps come from the filter bundle through TimeStampsRange before
        // the full overload is called.
        TimeStampsRange.Range _range = TimeStampsRange.parseTimeStampsRangeFromBundle(aContext, aFilterBundle);
        requestNewsFromServer(aContext, aFilterBundle, _range.startTimeStamp, _range.stopTimeStamp, aEventName, aChanel);
    }

    /** запрос новостей с сервера */
    public synchronized void requestNewsFromServer(Context aContext, final Bundle aFilterBundle, final long aStartTimeStamp, final long aStopTimeStamp, String aEventName, Feed aChanel) {

        // currentOffset stays 0 unless this is a "load more" request; it then becomes the server
        // offset parameter.
        String search = null;
        int currentOffset = 0;

        // A null channel returns before any database change, progress bar or event, so listeners
        // hear nothing.
        if (null == aChanel) {
            return;
        }

        // For "load more", the offset is the number of stored articles whose feed column contains
        // the channel sid; for example, 40 stored rows give offset=40. Any other event wipes the
        // whole article table first, so the new page replaces everything shown.
        if (aEventName.equals("ARTICLES_MORE_REQUESTED")) {

            Select<Article> select = new ArticleEntryManager(aContext).select();
            Cursor cursor = select.where("feed", Is.LIKE, "%" + aChanel.getSid() + "%" ).execute();
            currentOffset = cursor.getCount();
            cursor.close();

        } else {
            articleEntryManager.delete().execute();
        }

        // Auto updates run without a progress bar; every other event shows it.
        if (!aEventName.equals("AUTO_UPDATE_REQUESTED")) {
            EventBus.postEvent("SHOW_POGRESS_BAR");
        }

        FLurryUtils.sendEvent(aFilterBundle, aEventName, aStartTimeStamp, aStopTimeStamp);

        // парсинг данных фильтра
        if (aFilterBundle != null) {
            search = aFilterBundle.getString(("SEARCH"));
        }

        Log.i("LoadDataManager", aEventName + " since = " + aStartTimeStamp + " tail = " + aStopTimeStamp);

        // Resulting URL shape:
        // <host>/v3/articles?query=<search>&limit=20&offset=<n>&flash_only=true&feed=<sid>&deviceId=<id>.
        // Each optional parameter appears only when its condition holds.
        final Uri.Builder validatedUrlBuilder = Uri.parse(HOST_PATH).buildUpon();
        validatedUrlBuilder.appendPath(VER_PATH_V3);     // версию используем 3-ю
        validatedUrlBuilder.appendPath(MSG_PATH);

        // An empty or missing search string adds no query parameter.
        if (search != null && !TextUtils.isEmpty(search)) {
            validatedUrlBuilder.appendQueryParameter("query", search);
        }

        //limit
        validatedUrlBuilder.appendQueryParameter("limit", "20");

        //offset
        if (0 != currentOffset)
        { validatedUrlBuilder.appendQueryParameter("offset", currentOffset + ""); }

        /** только срочные новости */
        if (aFilterBundle != null && aFilterBundle.getBoolean(("FLASH"))) {
            // The FLASH flag in the filter bundle limits results to flash_only items.
            validatedUrlBuilder.appendQueryParameter("flash_only", "true");
        }

        /** фильтр по каналам */
            if (!TextUtils.isEmpty(aChanel.getSid())) {
                // The feed parameter is sent only when the channel sid is non-empty, so an empty
                // sid asks for all feeds.
                validatedUrlBuilder.appendQueryParameter("feed", null != aChanel.getSid() ? aChanel.getSid() : "");
            }

        // The server always receives a deviceId; an empty player id is sent as "undefined".
        validatedUrlBuilder.appendQueryParameter("deviceId", Const.getPlayerId().isEmpty() ? "undefined" : Const.getPlayerId());

        // The serializer is created on the calling thread with the caller's context and is then
        // used inside the continuation.
        final JSONSerializer jsonSerializer = new JSONSerializer<>(Article.class, aContext);

        // getJsonObj throws on a null result, an empty body or a non-200 code, so any of these
        // marks the task as faulted and leads to the error branch below.
        Task.callInBackground(new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                return getJsonObj(validatedUrlBuilder.build().toString(), aContext);
            }
        }).continueWith(new Continuation<JSONObject, Task<Object>>() {
            public Task<Object> then(Task<JSONObject> task) {

                // Errors go to processNetworkException, which casts aContext to Activity.
                // NO_ARTICLES_RECEIVED is posted here even for auto updates, unlike the
                // empty-result branches.
                if (task.isFaulted()) {
                    processNetworkException(task.getError(), aContext);
                    EventBus.postEvent("NO_ARTICLES_RECEIVED", aFilterBundle);
                } else {
                    ArrayList<Article> articlesArrayList = new ArrayList<>();
                    final JSONObject _jsonObject = task.getResult();

                    try {
                        // A request with only a stop timestamp, which is the shape of a "load
                        // older" request, marks the feed as having more items.
                        if (aStopTimeStamp != 0 && aStartTimeStamp == 0) {
                            mHasMoreItemsFlag = true;
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                        mHasMoreItemsFlag = true;
                    }

                    try {
                        // If the reply has no "articles" array or fails to deserialize, the list
                        // stays empty and flow ends in the no-articles branch.
                        articlesArrayList = jsonSerializer.deserializeAll(_jsonObject.getJSONArray("articles"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    boolean needSave = false;

                    if (articlesArrayList != null) {
                        if (articlesArrayList.size() > 0) {
                            needSave = true;
                            try {
                                // A page of exactly one article whose uid already exists locally
                                // counts as nothing new. For example, an auto update that returns
                                // only the newest, already stored article saves nothing and shows
                                // no button.
                                if (articlesArrayList.size() == 1) {
                                    Select<Article> select = articleEntryManager.select();
                                    if (select.where("uid", Is.EQUAL, articlesArrayList.get(0).artid).count() > 0) {
                                        needSave = false;
                                    }
                                }
                            } catch (Exception exc) {
                            }

                            if (needSave) {

                                if (aFilterBundle != null) {
                                    String _paramSearch = aFilterBundle.getString(("SEARCH"));
                                    if (!TextUtils.isEmpty(_paramSearch)) {
                                        Log.i("LoadDataManager", "paramSearch = " + _paramSearch + " articlesArrayList = " + articlesArrayList.size());
                                    }
                                }

                                // The search text is read again from the bundle here, because the
                                // anonymous class declares its own local variable.
                                String search = null;

                                if (aFilterBundle != null) {
                                    search = aFilterBundle.getString(("SEARCH"));
                                }

                                for (Article article:articlesArrayList) {

                                    // Each saved article is tagged with the channel sid; the LIKE
                                    // count used for "load more" offsets relies on this column.
                                    article.feed = aChanel.getSid();

                                    if (search != null && !TextUtils.isEmpty(search)) {
                                        // Articles from a search store the lower-cased query in
                                        // keywords.
                                        article.keywords = search.toLowerCase();
                                    }

                                    try {
                                        // article.feeds is read as a JSON array. The first element
                                        // whose type is "story" is stored as a JSON string in
                                        // story. Parsing errors only skip this step, and the
                                        // article is still saved.
                                        JSONArray jsonArray = new JSONArray(article.feeds);
                                        for (int i = 0; i < jsonArray.length(); i++){

                                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            if ("story".equals(jsonObject.getString("type"))) {
                                                article.story = jsonObject.toString();
                                                break;
                                            }

                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // createOrUpdate keys on the entity, so a repeated article
                                    // updates its row instead of adding a second one.
                                    articleEntryManager.createOrUpdate(article);

                                }

                                // Logs the total row count across all channels, not the size of
                                // this page.
                                Log.i("LoadDataManager", "create = " + articleEntryManager.select().count());

                                if (aEventName.equals("AUTO_UPDATE_REQUESTED")) {
                                    // Auto updates require aContext to be a TabsActivity. The
                                    // sticky event carries the page size when auto update is on,
                                    // and 0 otherwise, so the button can be hidden.
                                    if (((TabsActivity) aContext).isAutoUpdateActivated() && needSave) {
                                        EventBus.postEventSticky("SHOW_NEW_ARTICLES_BUTTON", articlesArrayList.size());
                                    } else {
                                        EventBus.postEventSticky("SHOW_NEW_ARTICLES_BUTTON", 0);
                                    }

                                } else {
                                    // Any other successful load posts the filter bundle as a
                                    // sticky event so late subscribers still refresh the list.
                                    EventBus.postEventSticky("ARTICLES_FILTER_CHANGED", aFilterBundle);
                                }
                            } else {
                                // This no-articles event is skipped for auto updates so background
                                // polling stays silent.
                                if (!aEventName.equals("AUTO_UPDATE_REQUESTED")) {
                                    EventBus.postEvent("NO_ARTICLES_RECEIVED", aFilterBundle);
                                }
                            }
                        } else {
                            if (!aEventName.equals("AUTO_UPDATE_REQUESTED")) {
                                EventBus.postEvent("NO_ARTICLES_RECEIVED", aFilterBundle);
                            }
                        }
                    } else {
                        if (!aEventName.equals("AUTO_UPDATE_REQUESTED")) {
                            EventBus.postEvent("NO_ARTICLES_RECEIVED", aFilterBundle);
                        }
                    }
                }
                return null;
            }
        });
    }

    /** получить промо */
    public static Promo getPromoFirst() {
        // Returns the first promo, or null when none have been parsed or the list is empty.
        if (promoArray != null && promoArray.size() > 0) {
            return promoArray.get(0);
        }

        return null;
    }

    /** парсинг промо кампаний */
    void parsePromo(JSONObject jsonObject) {

        try {
            // On any failure, such as a missing "promo" key, the previous promoArray is kept.
            promoArray = new JSONSerializer<>(Promo.class, MyApplication.mContext).deserializeAll(jsonObject.getJSONArray("promo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** парсинг данных пользовательских лент */
    void parseTapes(JSONObject jsonObject) throws JSONException {

        // Throws JSONException when "tapes" is missing or malformed, before anything is written.
        // Each element needs integer "id" and string "name".
        JSONArray jsonArray = jsonObject.getJSONArray("tapes");
        ArrayList<NewsLine> array = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            NewsLine item = new NewsLine();
            JSONObject element = (JSONObject) jsonArray.get(i);
            item.artid = element.getInt("id");
            item.name = element.getString("name");
            // Parsed tapes always start with hasNewPush cleared. Stored tapes keep their own
            // value, because existing rows are not touched.
            item.hasNewPush = false;
            array.add(item);
        }

        for (NewsLine item:array) {

            try {

                // Inserts only tapes whose id is not yet stored. Existing rows are never updated,
                // so a renamed tape keeps its old local name. Database errors for one tape are
                // swallowed and the loop goes on.
                if (newsLineEntryManager.select().where("artid", Is.EQUAL, item.artid).count() <= 0) {
                    newsLineEntryManager.create(item);
                }

            } catch (Exception e) {}
        }
    }

    public synchronized void reqHandshake(final Observer observer) {
        Log.d("xxx", "reqHandshake");

        // A random UUID becomes the player id when none exists. Every later request then sends it
        // instead of "undefined".
        if (TextUtils.isEmpty(Const.getPlayerId())) {
            Const.setPlayerId(UUID.randomUUID().toString());
            doReqHandshake(observer);
        } else {
            doReqHandshake(observer);
        }
    }

    /**
     * Fetches the attachment on a new thread. On success the observer receives the same Attachment
     * object, not the file Uri. Any failure reaches onError as one localized connection-error
     * message.
     */
    public synchronized void doLoadAttach(final Attachment attach, final Observer observer) {
        Log.d("xxx", "doReqHandshake");

        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    loadAttach(attach);

                    subscriber.onNext(attach);
                    subscriber.onCompleted();

                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(new Exception(LocaleHelper.getString(R.string.connection_error_info)));
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The order matters: the handshake runs first because feed sync and the feed list use URLs
     * from it. Events follow. A failure at any step skips the rest and reports a generic error.
     */
    public synchronized void doReqHandshake(final Observer observer) {
        Log.d("xxx", "doReqHandshake");

        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    String aHost;

                    Handshake handshake = requestHS();
                    // Feed sync runs only for a logged-in user, meaning a stored token exists. A
                    // 401 anywhere clears the token, so later handshakes skip it.
                    if (!TextUtils.isEmpty(UserAppPreference.getInstance().getTokenStringKey())) {
                        synchronizeFeeds(handshake);
                    }

                    // The feed list is fetched only when none is cached, so it is requested once
                    // per install unless preferences are cleared.
                    if (null == UserAppPreference.getInstance().getFeeds()) {
                        requestFeeds(handshake);
                    }

                    // Notifications are refreshed on every handshake.
                    requestEvents();

                    HashMap<String, String> params = new HashMap<>();
                    params.put("UserID", FLurryUtils.getId(MyApplication.mContext));
                    // An analytics "Init" event is sent with no filter and zero timestamps.
                    FLurryUtils.sendEvent(null, "Init", 0, 0);

                    aHost = null;

                    // The push host from the handshake environment is only logged here.
                    if (null != handshake.environment) {
                        aHost = handshake.environment.onesignal;
                    }

                    if (null != handshake.gdpr) {
                        // The GDPR version must parse as a long; otherwise the outer catch turns
                        // it into onError. Example: server version 5 with stored 4 sets
                        // KEY_POLICY_UPDATED and stores 5, and a later 5 changes nothing.
                        long ver = Long.parseLong(handshake.gdpr.version);

                        if (ver > BestPrefHelperKt.prefs().getLong("KEY_POLICY_DATE", 0)) {
                            BestPrefHelperKt.prefs().edit().putBoolean("KEY_POLICY_UPDATED", true).apply();
                            BestPrefHelperKt.prefs().edit().putLong("KEY_POLICY_DATE", ver).apply();
                        }
                    }

                    Log.d("xxx", "onesignalHost " + "=" + aHost);

                    // The observer gets onCompleted with no onNext; results are read from
                    // UserAppPreference.
                    subscriber.onCompleted();

                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(new Exception(LocaleHelper.getString(R.string.connection_error_info)));
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private Handshake requestHS() throws Exception {
        // URL: <host>/v3/handshake?appId=1&deviceId=<id>&lang=<app language>.
        String aUrl = Uri.parse(HOST_PATH)
                .buildUpon()
                .appendPath(VER_PATH_V3)
                .appendPath(HANDSHAKE_PATH)

                .appendQueryParameter(QUERY_HS_APP_ID, QUERY_HS_APP_ID_DYNAMICS())
                .appendQueryParameter(QUERY_HS_DEVICE_ID, Const.getPlayerId().isEmpty() ? "undefined" : Const.getPlayerId())
                .appendQueryParameter("lang", LocaleHelper.getLanguage(MyApplication.getInstance()))
                .build()
                .toString();

        // requestResultProcess throws before Gson runs, so a failed call never overwrites the
        // stored handshake.
        RequestResult requestResult = NetworkWrapper.getNetworkResult(aUrl, NetworkHelper.getUserAgent());
        requestResultProcess(requestResult, aUrl);

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // The parsed handshake is persisted before it is returned, so later calls can read its
        // sources even if a following step fails.
        Handshake handshake = gson.fromJson(requestResult.result, Handshake.class);
        UserAppPreference.getInstance().putHandshake(handshake);
        return handshake;
    }

    private RequestResult requestFeeds(Handshake aHandshake) throws Exception {
        // The feeds URL comes from the handshake sources, so a handshake without a feeds source
        // fails here. appId and deviceId are added to its own query string.
        String aUrl = Uri.parse(aHandshake.getSources().getFeeds().getUrl())
                .buildUpon()
                .appendQueryParameter(QUERY_HS_APP_ID, QUERY_HS_APP_ID_DYNAMICS())
                .appendQueryParameter(QUERY_HS_DEVICE_ID, Const.getPlayerId().isEmpty() ? "undefined" : Const.getPlayerId())
                .build()
                .toString();

        RequestResult requestResult = NetworkWrapper.getNetworkResult(aUrl, NetworkHelper.getUserAgent());
        requestResultProcess(requestResult, aUrl);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        FeedResponse response = gson.fromJson(requestResult.result, FeedResponse.class);
        // Caching the response makes the null check in doReqHandshake skip this call next time.
        UserAppPreference.getInstance().putFeeds(response);
        return requestResult;
    }

    private RequestResult requestEvents() throws Exception {
        // URL: <events host>/v3/notifications?appId=1&deviceId=<id>.
        String aUrl = Uri.parse(NetworkHelper.server(HOST_DEV_PATH)).buildUpon()
                .appendPath(VER_PATH_V3)
                .appendPath(NOTIFICATIONS_PATH)
                .appendQueryParameter(QUERY_HS_APP_ID, QUERY_HS_APP_ID_DYNAMICS())
                .appendQueryParameter(QUERY_HS_DEVICE_ID, Const.getPlayerId().isEmpty() ? "undefined" : Const.getPlayerId())
                .build()
                .toString();

        RequestResult requestResult = NetworkWrapper.getNetworkResult(aUrl, NetworkHelper.getUserAgent());
        requestResultProcess(requestResult, aUrl);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        EventsResponse response = gson.fromJson(requestResult.result, EventsResponse.class);

        List<Event> oldEvents = UserAppPreference.getInstance().getEvents();

        // событие новое, если его не было раньше или оно ещё не просмотрено
        for (Event newEvent : response.getEvents()) {
            boolean isNew;

            if (oldEvents != null) {
                int index = oldEvents.indexOf(newEvent);
                boolean isNewPrev = (index >= 0 && oldEvents.get(index).isNew());
                isNew = (index == -1 || isNewPrev);
            } else {
                isNew = true;
            }

            newEvent.setNew(isNew);
        }

        // The merged flags are saved with the response, replacing the old list; stored events
        // missing from the reply are dropped.
        UserAppPreference.getInstance().putEvents(response);
        return requestResult;
    }

    /**
     * Treats a null result, an empty body or any code other than 200 as failure. A null result's
     * message includes the URL; any other failure uses the localized connection-error text. A 401
     * also clears the stored token before throwing.
     */
    private void requestResultProcess(RequestResult result, String aUrl) throws Exception {
        String message = "";

        if (result == null || TextUtils.isEmpty(result.result) || result.responseCode != 200) {

            if (result == null) {
                message = "Не удалось выполнить запрос: " + aUrl;
            } else {
                if (result.responseCode == 401) {
                    UserAppPreference.getInstance().setTokenStringKey("");
                }
                message = MyApplication.getInstance().getString(R.string.connection_error_info);
            }

            throw new Exception(message);
        }
    }

    /**
     * Posts id, appId and deviceId as a multipart form to attachUrl. On success the body bytes are
     * saved under the last segment of the display name, and the Uri from the file writer is
     * returned. Otherwise the response is closed and a localized exception is thrown.
     */
    public Uri loadAttach(Attachment attach) throws Exception {

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("id", attach.getId());
        builder.addFormDataPart(QUERY_HS_APP_ID, QUERY_HS_APP_ID_DYNAMICS());
        builder.addFormDataPart(QUERY_HS_DEVICE_ID, Const.getPlayerId().isEmpty() ? "undefined" : Const.getPlayerId());

        MultipartBody body = builder.build();

        Response response = NetworkWrapper.getBytes(attachUrl, body, NetworkHelper.getUserAgent());
        String name = lastPathSegment(attach.getDisplayName());
        if (response.isSuccessful()) {
            // The whole body is read into memory at once before writing.
            byte[] data = response.body().bytes();
            return FileReadWriteServiceKt.writeFileOnInternalStorage(name, data);
        } else {
            response.close();
            throw new Exception(MyApplication.getInstance().getString(R.string.connection_error_info));
        }
    }

    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        // Both separator kinds count, so "docs\\a/b.pdf" gives "b.pdf". A name without separators
        // gives -1, and substring(0) returns it whole.
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(separator + 1);
    }

    //
    // Синхронизация лент с сервером
    //
    public RequestResult synchronizeFeeds(Handshake aHandshake) throws Exception {
        // Posts appId and deviceId to the sync URL from the handshake. The reply is only validated
        // and returned; its body is not parsed here.
        Source sourceSynchronize = aHandshake.getSources().getSynchronizeFeeds();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart(QUERY_HS_APP_ID, QUERY_HS_APP_ID_DYNAMICS());
        builder.addFormDataPart(QUERY_HS_DEVICE_ID, Const.getPlayerId().isEmpty() ? "undefined" : Const.getPlayerId());

        MultipartBody body = builder.build();

        RequestResult requestResult = NetworkWrapper.postRequestBody(sourceSynchronize.getUrl(), body, NetworkHelper.getUserAgent());
        requestResultProcess(requestResult, sourceSynchronize.getUrl());
        return requestResult;
    }

    /**
     * Builds "dynamics/<versionName> (android; N; <OS release>; <manufacturer> <product>) <device
     * id>". The version part is empty when the package lookup fails.
     */
    private String getUserAgent(Context aContext) {

        String versionName = "";

        try {
            PackageInfo pInfo = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "dynamics/" + versionName + " (android; N; " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.PRODUCT + ") " + FLurryUtils.getDeviceId(aContext);
    }

    HTTPResponse postParams(Context aContext, String url, HashMap params) throws HTTPException {
        RESTClient2 httpUtils = new RESTClient2(aContext, getUserAgent(aContext));

        // Build mode and Accept are always set. The token header is added only when a non-empty
        // token is stored.
        httpUtils.setHeader("X-Rian-Application-Build-Mode", "prod");
        httpUtils.setHeader("Accept", "application/json");
        httpUtils.setHeader("User-Agent", NetworkWrapper.sVerifiedUserAgent);

        final String token = UserAppPreference.getInstance().getTokenStringKey();
        if (!TextUtils.isEmpty(token)) {
            httpUtils.setHeader("Mterm-Token", token);
        }

        return httpUtils.post(url, params);
    }

    /**
     * Returns null for an empty body and throws JSONException for a non-object body. parseTapes
     * then fails on null, so an empty reply to deleteUserNewsLine reaches its observer as an
     * error.
     */
    private JSONObject getJsonObjByPostParams(Context aContext, String url, HashMap params) throws HTTPException, JSONException {

        Log.i("LoadDataManager", url);
        HTTPResponse response = postParams(aContext, url, params);

        if (!TextUtils.isEmpty(response.body)) {
            return new JSONObject(response.body);
        } else {
            return null;
        }
    }

    /**
     * GET through NetworkWrapper, then the same validation as the handshake calls. The body must
     * be a JSON object, not an array.
     */
    private JSONObject getJsonObj(String aUrl, Context aContext) throws Exception {
        Log.i("LoadDataManager", aUrl);
        RequestResult requestResult = NetworkWrapper.getNetworkResult(aUrl, NetworkHelper.getUserAgent());
        requestResultProcess(requestResult, aUrl);
        return new JSONObject(requestResult.result);
    }

    /**
     * The context must be an Activity because UI work is posted with runOnUiThread. An exception
     * with a null message does nothing, not even a toast.
     */
    void processNetworkException(Exception ex, final Context context) {

            final String errorCode = ex.getMessage();

            if (errorCode != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A message containing "401" logs the user out by clearing token and
                        // password and posting WRONG_PASSWORD. Every other message posts
                        // NO_INTERNET_ACCESS, and every non-null case shows the toast.
                        if (errorCode.contains("401")) {

                            UserAppPreference.getInstance().setTokenStringKey("");
                            UserAppPreference.getInstance().setPassStringKey("");
                            EventBus.postEvent("WRONG_PASSWORD");

                        } else if (errorCode.contains("java.net.UnknownHostException")) {

                            EventBus.postEvent("NO_INTERNET_ACCESS");
                        } else {
                            EventBus.postEvent("NO_INTERNET_ACCESS");
                        }

                        Toast.makeText(context, LocaleHelper.getString(R.string.connection_error_info), Toast.LENGTH_LONG).show();
                    }
                });
            }
    }

    /** события при открытии статьи */

    public void onArticleOpenEvent(final Context aContext, final String articleId) {
        // Fire-and-forget POST to <host>/v3/articles/<id>/hit with the id as a form parameter. The
        // reply and any exception stay inside the returned task, which nothing reads.
        Task.callInBackground(() -> {
            String _url_article;

            HashMap params = new HashMap();
            params.put("id", articleId);

            _url_article = Uri.parse(HOST_PATH).buildUpon()
                    .appendPath(VER_PATH_V3)
                    .appendPath(MSG_PATH)
                    .appendPath(articleId)
                    .appendPath("hit").build().toString();

            getJsonObjByPostParams(aContext, _url_article, params);

            return null;
        });
    }

    /**
     * Posts id and user_id to <host>/v3/tapes/delete. The reply's tape list goes through
     * parseTapes, and the observer then gets onCompleted with no value.
     */
    public void deleteUserNewsLine(final Context context, final Observer observer, final Integer id) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {

                    String _url;
                    HashMap params = new HashMap();
                    params.put("id", id.toString());
                    params.put("user_id", Const.getPlayerId());

                    _url = Uri.parse(HOST_PATH).buildUpon()
                            .appendPath(VER_PATH_V3)
                            .appendPath(PATH_TAPE)
                            .appendPath(PATH_TAPE_DELETE).build().toString();

                    JSONObject _jsonObject = getJsonObjByPostParams(context, _url, params);

                    parseTapes(_jsonObject);

                    subscriber.onCompleted();

                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(new Exception(LocaleHelper.getString(R.string.connection_error_info)));
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Posts name, value and user_id to <host>/v3/settings-update. On success the observer receives
     * settingValue through onNext, so it can apply the new value; the reply body is ignored.
     */
    public void updateSettings(final Context context, final Observer observer, final String settingName, final String settingValue) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {

                    String _url_updater;
                    HashMap params_updater = new HashMap();
                    params_updater.put("name", settingName);
                    params_updater.put("value", settingValue);
                    params_updater.put("user_id", Const.getPlayerId());

                    _url_updater = Uri.parse(HOST_PATH).buildUpon()
                            .appendPath(VER_PATH_V3)
                            .appendPath(SETTING_UPDATE_URL).build().toString();

                    getJsonObjByPostParams(context, _url_updater, params_updater);

                    subscriber.onNext(settingValue);
                    subscriber.onCompleted();

                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(new Exception(LocaleHelper.getString(R.string.connection_error_info)));
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Posts name, user_id and language to <host>/v3/tapes/create. An empty body or a literal "[]"
     * counts as success without parsing; any other body must be an object with "tapes".
     */
    public void createUserNewsLine(final Context context, final Observer observer, final String name) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {

                    String _url;
                    HashMap params = new HashMap();

                    params.put("name", name);
                    params.put("user_id", Const.getPlayerId());
                    params.put("lang", LocaleHelper.getLanguage(MyApplication.mContext));

                    _url = Uri.parse(HOST_PATH).buildUpon()
                            .appendPath(VER_PATH_V3)
                            .appendPath(PATH_TAPE)
                            .appendPath(PATH_TAPE_CREATE).build().toString();

                    Log.i("LoadDataManager", _url);

                    HTTPResponse _response = postParams(context, _url, params);

                    if (!TextUtils.isEmpty(_response.body) && !_response.body.equals("[]")) {

                        JSONObject _jsonObject = new JSONObject(_response.body);

                        parseTapes(_jsonObject);
                    }

                    subscriber.onCompleted();

                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(new Exception(LocaleHelper.getString(R.string.connection_error_info)));
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Returns the subsid of the first subscription of the first promo, as a string. Returns null
     * when there is no promo or it has no subscriptions.
     */
    public static String getPromoSubsId() {
        if (getPromoFirst() != null && getPromoFirst().subscriptions != null && getPromoFirst().subscriptions.size() > 0) {
            return getPromoFirst().subscriptions.get(0).subsid.toString();
        }

        return null;
    }

    /**
     * Application id sent as appId in every handshake, feed, events, sync and attachment request.
     */
    public static final String QUERY_HS_APP_ID_DYNAMICS() {
        return "1";
    }
}
