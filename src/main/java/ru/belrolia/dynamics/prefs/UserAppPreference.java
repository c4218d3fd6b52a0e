/*
 * Wraps one private SharedPreferences file in a lazily created singleton holding settings flags,
 * login data, a token, the player id and several objects serialised to strings by Converter. Every
 * setter writes through a shared editor with apply, so later reads see the value at once while the
 * disk write runs in the background. Feeds, events, the selected feed and the handshake are stored
 * as strings and converted back on read. Such a read returns null when the string is missing,
 * empty or fails to convert. getFeedById also keeps an in-memory map that it fills from the stored
 * feeds on a miss.
 */
package ru.belrolia.dynamics.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.model.event.Event;
import ru.belrolia.dynamics.model.event.EventsResponse;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.model.feed.FeedResponse;
import ru.belrolia.dynamics.model.hs.Handshake;
import ru.belrolia.dynamics.util.Converter;

public class UserAppPreference {
    
    public static final String           TAG                   = "UserAppPreference";
    public static final String           PROMO_DIALOG_FLAG     = "PROMO_DIALOG_FLAG";
    public static final String           SEARCH_TYPE_AND       = "and"; // словить все условия
    public static final String           SEARCH_TYPE_OR        = "or"; // словить любое условие
    public static final String           SEARCH_TYPE_ALL       = "all";
    public static final String           SETTING_PROMO_OPEN_FLAG    = "SETTING_PROMO_OPEN_FLAG";
    public static final String           SETTING_MY_FLASHES    = "SETTING_MY_FLASHES";
    public static final String           SETTING_MY_NEWS       = "SETTING_MY_NEWS";
    public static final String           SETTING_PROMO_NEWS    = "SETTING_PROMO_NEWS";
    public static final String           SETTING_ALL_NEWS      = "SETTING_ALL_NEWS";
    /**
     * 14 days × 24 h × 60 min × 60 s × 1000 ms = 1,209,600,000 milliseconds.
     */
    public static final long             TWO_WEEKS_PERIOD      = 1209600000;
    private static final String          PASS_STRING_KEY       = "PASS_STRING_KEY";
    private static final String          LOGIN_STRING_KEY      = "LOGIN_STRING_KEY";
    private static final String          TOKEN_STRING_KEY      = "TOKEN_STRING_KEY";
    private static final String          SAMPLE_LONG_KEY       = "SAMPLE_LONG_KEY";
    private static final String          FIRST_LAUNCH_KEY      = "LAUNCH_KEY";
    private static final String          PROF_DIALOG_SHOW_KEY  = "PROF_DIALOG_SHOW_KEY";
    private static final String          FEEDS = "FEEDS";
    private static final String          EVENTS = "EVENTS";
    private static final String          FEEDS_NEW = "FEEDS_NEW";
    private static final String          HANDSHAKE = "HANDSHAKE";
    private static final String          SEARCH_TYPE_KEY       = "SEARCH_TYPE_KEY";
    private static final String          FLASH_BOOLEAN_KEY     = "FLASH_BOOLEAN_KEY";
    private static final String          FEED_SELECTED          = "FEED_SELECTED";
    /**
     * These three are static and set only by getInstance. The constructor is private, so any
     * instance already has them filled before its methods run.
     */
    private static UserAppPreference     mInstance             = null;
    private static SharedPreferences     mPreferences          = null;
    private static SharedPreferences.Editor mEditor             = null;
    /**
     * In-memory cache keyed by feed sid, filled by putNewFeed and by getFeedById on a miss. It is
     * never persisted and lives as long as the singleton.
     */
    HashMap<String, Feed> feedsMap = new HashMap<>();
    
    /**
     * Creates the instance once and opens the preference file whenever the preferences or the
     * editor is still null. MyApplication.mContext must already be set on the first call, or
     * getSharedPreferences is called on null and throws.
     */
    public static UserAppPreference getInstance() {
        final Context mContext = MyApplication.mContext;
        if (mInstance == null) {
            mInstance = new UserAppPreference();
        }
        if (mPreferences == null || mEditor == null) {
            mPreferences = mContext.getSharedPreferences("riaterminal", Context.MODE_PRIVATE);
            mEditor = mPreferences.edit();
        }
        return mInstance;
    }
    
    private UserAppPreference() {
    }
    
    public String getPlayerId() {
        // Returns an empty string when no id was saved; Const.getPlayerId treats that as not
        // cached and will read again next time.
        return mPreferences.getString("PlayerId", "");
    }
    
    public void setPlayerId(String playerId) {
        mEditor.putString("PlayerId", playerId).apply();
    }
    
    public boolean getSettingAllNews() {
        return mPreferences.getBoolean(SETTING_ALL_NEWS, false);
    }
    
    public void setSettingAllNews(boolean state) {
        mEditor.putBoolean(SETTING_ALL_NEWS, state).apply();
    }
    
    
    public boolean getSettingMyFlashes() {
        return mPreferences.getBoolean(SETTING_MY_FLASHES, false);
    }
    
    public void setSettingMyFlashes(boolean state) {
        mEditor.putBoolean(SETTING_MY_FLASHES, state).apply();
    }
    
    public boolean getSettingPromoOpenFlag() {
        return mPreferences.getBoolean(SETTING_PROMO_OPEN_FLAG, false);
    }
    
    public void setSettingPromoOpenFlag(boolean state) {
        mEditor.putBoolean(SETTING_PROMO_OPEN_FLAG, state).apply();
    }
    
    
    public boolean getSettingPromoNews() {
        return mPreferences.getBoolean(SETTING_PROMO_NEWS, false);
    }
    
    public void setSettingPromoNews(boolean state) {
        mEditor.putBoolean(SETTING_PROMO_NEWS, state).apply();
    }
    
    public boolean getSettingMyNews() {
        return mPreferences.getBoolean(SETTING_MY_NEWS, false);
    }
    
    public void setSettingMyNews(boolean state) {
        mEditor.putBoolean(SETTING_MY_NEWS, state).apply();
    }
    
    public boolean getPromoDialogFlag() {
        return mPreferences.getBoolean(PROMO_DIALOG_FLAG, false);
    }
    
    public void setPromoDialogFlag(boolean flag) {
        mEditor.putBoolean(PROMO_DIALOG_FLAG, flag).apply();
    }
    
    public boolean getFlashFilter() {
        return mPreferences.getBoolean(FLASH_BOOLEAN_KEY, false);
    }
    
    public void setFlashFilter(boolean filter) {
        mEditor.putBoolean(FLASH_BOOLEAN_KEY, filter).apply();
    }
    
    public String getTokenStringKey() {
        return mPreferences.getString(TOKEN_STRING_KEY, "");
    }
    
    public void setTokenStringKey(final String token) {
        mEditor.putString(TOKEN_STRING_KEY, token).apply();
    }
    
    public void clearTokenStringKey() {
        mEditor.remove(TOKEN_STRING_KEY);
        mEditor.apply();
    }
    
    // and - если указано два слова, то найдет только если есть два слова
    // or - если указано два слова, то найдет любое из: одно или два
    public String getSearchTypeStringKey() {
        // Returns SEARCH_TYPE_AND when nothing has been stored yet.
        return mPreferences.getString(SEARCH_TYPE_KEY, SEARCH_TYPE_AND);
    }
    
    public void setSearchTypeStringKey(final String searchType) {
        mEditor.putString(SEARCH_TYPE_KEY, searchType).apply();
    }
    
    public String getPassStringKey() {
        return mPreferences.getString(PASS_STRING_KEY, "");
    }
    
    public void setPassStringKey(final String pass) {
        mEditor.putString(PASS_STRING_KEY, pass).apply();
    }
    
    public String getLoginStringKey() {
        return mPreferences.getString(LOGIN_STRING_KEY, "");
    }
    
    public void setLoginStringKey(final String login) {
        mEditor.putString(LOGIN_STRING_KEY, login).apply();
    }
    
    public void clearLoginStringKey() {
        mEditor.remove(LOGIN_STRING_KEY).apply();
    }
    
    public long getSampleLongKey() {
        // Returns 0 when the key was never written.
        return mPreferences.getLong(SAMPLE_LONG_KEY, 0);
    }
    
    public void setSampleLongKey(long key) {
        mEditor.putLong(SAMPLE_LONG_KEY, key).apply();
    }
    
    public Boolean getFirstLaunchKey() {
        // Defaults to true, so a fresh install reads as a first launch until
        // setFirstLaunchKey(false) is stored.
        boolean firstLaunch = mPreferences.getBoolean(FIRST_LAUNCH_KEY, true);
        Log.i(TAG, "getFirstLaunchKey " + firstLaunch);
        return firstLaunch;
    }
    
    public void setFirstLaunchKey(Boolean key) {
        Log.i(TAG, "setFirstLaunchKey " + key);
        mEditor.putBoolean(FIRST_LAUNCH_KEY, key).apply();
    }
    
    /**
     * The Long is unboxed for putLong, so passing null throws a NullPointerException.
     */
    public void setProfDialogToShowStartDate(Long date){
        mEditor.putLong("prof_dialog_start_date", date).apply();
    }
    public Long getProfDialogToShowStartDate(){
        // Returns 0 when no start date was stored.
        return mPreferences.getLong("prof_dialog_start_date", 0);
    }
    
    public Boolean getProfDialogToShowFlag() {
        boolean showProfDialog = mPreferences.getBoolean(PROF_DIALOG_SHOW_KEY, false);
        Log.i(TAG, "getProfDiaologToShowFlag " + showProfDialog);
        return showProfDialog;
    }
    
    public void setProfDialogToShowFlag(Boolean key) {
        Log.i(TAG, "setProfDiaologToShowFlag" + key);
        mEditor.putBoolean(PROF_DIALOG_SHOW_KEY, key).apply();
    }
    
    /**
     * If conversion throws or yields nothing, an empty string is stored, and getFeeds reads that
     * as null. So a failed write also wipes the feeds saved before.
     */
    public void putFeeds(FeedResponse feedResponse) {
        String data = null;
        try {
            data = Converter.convertObjectToString(feedResponse);
        } catch (Exception ignore) {}
        if (TextUtils.isEmpty(data)) data = "";
        mEditor.putString(FEEDS, data).apply();
    }
    
    public void putEvents(EventsResponse eventsResponse) {
        String data = null;
        try {
            data = Converter.convertObjectToString(eventsResponse);
        } catch (Exception ignore) {}
        if (TextUtils.isEmpty(data)) data = "";
        // Same empty-string fallback as putFeeds: a failed conversion leaves getEvents returning
        // null.
        mEditor.putString(EVENTS, data).apply();
    }
    
    private Feed setDefaultFeedSelected(List<Feed> feeds){
        Feed feed = null;
        if(TextUtils.isEmpty(getTokenStringKey())){
        
        }
        return feed;
    }
    
    /**
     * Stores the feed as a string. A failed conversion stores an empty string, which
     * getFeedSelected treats as no selection and answers with the first stored feed.
     */
    public synchronized void setFeedSelected(Feed feed) {
        String data = null;
        try {
            data = Converter.convertObjectToString(feed);
        } catch (Exception ignore) {}
        if (TextUtils.isEmpty(data)) data = "";
        mEditor.putString(FEED_SELECTED, data).apply();
    }
    
    public void cleanSelectedFeed() {
        // A null value removes the key, so the next getFeedSelected falls back to choosing the
        // first stored feed.
        mEditor.putString(FEED_SELECTED, null).apply();
    }
    
    public FeedResponse getFeeds() {
        // Yields null when nothing is stored, when the stored string is empty, or when conversion
        // throws.
        String data = mPreferences.getString(FEEDS, null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        
        FeedResponse feedResponse = null;
        try {
            feedResponse = Converter.convertStringToObject(data, FeedResponse.class);
        } catch (Exception ignore) {
        
        }
        return feedResponse;
    }
    
    /**
     * With no selection stored, the first stored feed is picked and saved. For example, with
     * stored feeds [A, B] the result is A and A becomes the selection. With no stored feeds or an
     * empty list, the result is null.
     */
    public Feed getFeedSelected() {
        String data = mPreferences.getString(FEED_SELECTED, null);
        
        if (TextUtils.isEmpty(data)) {
            FeedResponse feeds = getFeeds();
            if(feeds != null && feeds.getFeeds().size() > 0) {
                Feed feed = setDefaultFeedSelected(feeds.getFeeds());
                // setDefaultFeedSelected returns null as written, so this branch always runs and
                // the first feed is chosen and persisted.
                if(feed == null){
                    feed = feeds.getFeeds().get(0);
                    setFeedSelected(feed);
                }
                return feed;
            }
            return null;
        }
        
        Feed feed = null;
        try {
            // If the stored selection fails to convert, null is returned with no fallback to the
            // first feed.
            feed = Converter.convertStringToObject(data, Feed.class);
        } catch (Exception ignore) {
        
        }
    
        return feed;
    }
    
    public void putNewFeed(Feed feed) {
        // Only updates the in-memory map; nothing is written to preferences. A feed with the same
        // sid replaces the earlier entry.
        feedsMap.put(feed.getSid(), feed);
    }
    
    /**
     * On a miss, loads every stored feed into the map and looks up again, returning null if the id
     * is still absent. For example, with the map empty and stored feeds with sids "1" and "2",
     * getFeedById("2") fills both entries and returns feed "2". The reload overwrites any entry
     * put by putNewFeed that has the same sid.
     */
    public Feed getFeedById(String id) {
        
        Feed feed = feedsMap.get(id);
        if(feed == null){
            FeedResponse feedsResponse = getFeeds();
            if(feedsResponse != null){
                for (Feed fd : feedsResponse.getFeeds()){
                    feedsMap.put(fd.getSid(), fd);
                }
            }
        }
    
        return  feedsMap.get(id);
    }
    
    /**
     * Uses the separate FEEDS_NEW key, so FEEDS, the selected feed and the in-memory map are left
     * untouched. A failed conversion stores an empty string, which getNewFeeds reads as null.
     */
    public void putNewFeeds(List<Feed> feed) {
        FeedResponse feedResponses = new FeedResponse();
        feedResponses.setFeeds(feed);
        String data = null;
        try {
            data = Converter.convertObjectToString(feedResponses);
        } catch (Exception ignore) {}
        if (TextUtils.isEmpty(data)) data = "";
        mEditor.putString(FEEDS_NEW, data).apply();
    }
    
    public List<Feed> getNewFeeds() {
        // Returns null when nothing is stored, when conversion fails, or when the stored response
        // holds no list.
        String data = mPreferences.getString(FEEDS_NEW, null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        FeedResponse feedResponses = null;
        try {
            feedResponses = Converter.convertStringToObject(data, FeedResponse.class);
        } catch (Exception ignore) {
        
        }
        if(feedResponses != null){
            return feedResponses.getFeeds();
        }
        return null;
    }
    
    public List<Event> getEvents(){
        // Returns null when no events are stored or the string fails to convert.
        String data = mPreferences.getString(EVENTS, null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        EventsResponse eventsResponse = null;
        try {
            eventsResponse = Converter.convertStringToObject(data, EventsResponse.class);
        } catch (Exception ignore) {}
        if(eventsResponse != null){
           return eventsResponse.getEvents();
        }
        
        return null;
        
    }
    
    /**
     * Wraps the list and delegates to putEvents(EventsResponse), so the same empty-string fallback
     * on failure applies.
     */
    public void putEvents(List<Event>events){
        EventsResponse eventsResponses = new EventsResponse();
        eventsResponses.setEvents(events);
        putEvents(eventsResponses);
    }
    
    /**
     * Updates every stored event equal to the given one, then writes the whole list back. Does
     * nothing when no list is stored, as getEvents then returns null.
     */
    public void setEventNew(Event event, boolean isNew){
        List<Event> events = getEvents();
        if (events == null) return;
        for (Event evt : events){
            // Matching relies on Event.equals against objects freshly converted from storage; the
            // Event passed in is never changed itself.
            if(evt.equals(event)){
                evt.setNew(isNew);
            }
        }
        // Writes the list back even when no event matched, which stores the same content again.
        putEvents(events);
    }
    
    public void putHandshake(Handshake hs){
        String data = null;
        try {
            data = Converter.convertObjectToString(hs);
        } catch (Exception ignore) {}
        // Unlike the other writers, a failed or empty conversion returns early, so the handshake
        // stored before is kept rather than cleared.
        if (TextUtils.isEmpty(data)) return;
        mEditor.putString(HANDSHAKE, data).apply();
    }
    
    public void clearHandshake(){
        mEditor.remove(HANDSHAKE);
        mEditor.apply();
    }
    
    public Handshake getHandshake() {
        // Returns null when no handshake is stored or it fails to convert; clearHandshake also
        // leads to null here.
        String data = mPreferences.getString(HANDSHAKE, null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        Handshake hs = null;
        try {
            hs = Converter.convertStringToObject(data, Handshake.class);
        } catch (Exception ignore) {
        
        }
        
        return hs;
    }
    
    /**
     * Removes only the FEEDS key. FEEDS_NEW, the selected feed and the in-memory map keep their
     * contents, so getFeedById can still return feeds cached before this call.
     */
    public void clearFeeds() {
        mEditor.remove(FEEDS);
        mEditor.apply();
    }
}
