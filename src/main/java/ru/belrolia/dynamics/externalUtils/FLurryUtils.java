/*
 * Logs analytics events to Firebase Analytics for feed, archive and search requests. sendEvent
 * reads filter values from the request bundle and maps the raw event name and the loaded count
 * onto one of the EventName values. It attaches parameters that depend on the chosen name and logs
 * the event. With a null bundle, the raw event name is logged with no parameters. Any Exception is
 * swallowed. The UserID parameter carries the device's ANDROID_ID.
 */
package ru.belrolia.dynamics.externalUtils;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.util.RiaDateUtils;

public class FLurryUtils {

    /**
     * These values are the names actually logged, but sendEvent writes the same strings as
     * literals, so changing a constant here does not change the logged names.
     */
    public static class EventName {
        public static final String FeedAutoUpdate = "FeedAutoUpdate";
        public static final String FeedLoadMore = "FeedLoadMore";
        public static final String FeedUpdate = "FeedUpdate";
        public static final String Search = "Search";
        public static final String SearchLoadMore = "SearchLoadMore";
        public static final String ArticleShare = "ArticleShare";
        public static final String ArchiveLoad = "ArchiveLoad";
        public static final String ArchiveLoadMore = "ArchiveLoadMore";
    }

    public static class ParamName {
        public static final String UserID = "UserID";
        public static final String Query = "Query";
        public static final String Interval = "Interval";
        public static final String QueryInterval = "QueryInterval";
        public static final String Title = "Title";
        public static final String IsBreakingEnabled = "IsBreakingEnabled";
        public static final String Channel = "Channel";
        public static final String Init = "Init";

    }

    public static String getApiKey() {
        return "YOUR_FLURRY_API_KEY";
    }

    /**
     * loaded acts only as zero or nonzero. Zero selects the first-load names (ArchiveLoad,
     * FeedUpdate, Search), and any other value selects the LoadMore variants.
     */
    public static void sendEvent(Bundle bundle, String event, long limit, long loaded) {
        try {
            if (bundle != null) {
                Bundle params = new Bundle();
                String search = bundle.getString("SEARCH");
                // getBoolean and getLong return false and 0 for missing keys, so an absent key is
                // treated the same as "not set" below.
                Boolean isBreaking = bundle.getBoolean("FLASH");
                Long archiveDate = bundle.getLong("ARCHIVE");
                long dateStart = bundle.getLong("DATE_START");
                long dateEnd = bundle.getLong("DATE_END");
                bundle.getString("24_HOURS");
                // query is built as "start::end". For example, with both dates set it becomes
                // "S::E", with only DATE_END it becomes "::E", and with neither it stays "".
                String query = "";
                String requestType = event;

                Calendar calendar = Calendar.getInstance();
                if (dateStart != 0L) {
                    calendar.setTimeInMillis(dateStart);
                    query = RiaDateUtils.formatFilterTime(calendar.getTime());
                }
                if (dateEnd != 0L) {
                    calendar.setTimeInMillis(dateEnd);
                    String dtEnd = "::" + RiaDateUtils.formatFilterTime(calendar.getTime());
                    query += dtEnd;
                }
                // The auto-update check comes first, so an AUTO_UPDATE_REQUESTED event is logged
                // as FeedAutoUpdate even when archive or search values are present.
                if (event.equals("AUTO_UPDATE_REQUESTED")) {
                    requestType = "FeedAutoUpdate";
                } else {
                    // Archive is checked before search, so a bundle carrying both ARCHIVE and
                    // SEARCH is logged as an archive load with the archive date in Interval.
                    if (archiveDate != 0L) {
                        String dtStart;
                        if (archiveDate == 0L) {
                            calendar.setTimeInMillis(RiaDateUtils.getTodayTime());
                            dtStart = RiaDateUtils.formatFilterTime(calendar.getTime());
                        } else {
                            calendar.setTimeInMillis(archiveDate);
                            dtStart = RiaDateUtils.formatFilterTime(calendar.getTime());
                        }
                        params.putString("Interval", dtStart);
                        if (loaded != 0L) {
                            requestType = "ArchiveLoadMore";
                        } else {
                            requestType = "ArchiveLoad";
                        }
                    } else if (!TextUtils.isEmpty(search) && query != null) {
                        requestType = "Search";
                    } else if (event.equals("ARTICLES_MORE_REQUESTED")) {
                        if (loaded != 0L) {
                            requestType = "FeedLoadMore";
                        } else {
                            requestType = "FeedUpdate";
                        }
                    } else if (event.equals("ARTICLES_FILTER_CHANGED")) {
                        requestType = "FeedUpdate";
                    }
                }
                // The search LoadMore switch happens only after the query parameters are added, so
                // SearchLoadMore carries the same Query and QueryInterval as Search.
                if (requestType.equals("Search")) {
                    params.putString("QueryInterval", query);
                    params.putString("Query", search);
                    if (loaded != 0L) {
                        requestType = "SearchLoadMore";
                    }
                }
                // Only feed and archive events get UserID and IsBreakingEnabled. Search events
                // carry just their query parameters.
                if (requestType.equals("FeedAutoUpdate") || requestType.equals("FeedLoadMore")
                        || requestType.equals("FeedUpdate") || requestType.equals("ArchiveLoad")
                        || requestType.equals("ArchiveLoadMore")) {
                    String adTrackingId = getId(MyApplication.getInstance());

                    params.putString("UserID", adTrackingId);
                    params.putString("IsBreakingEnabled", isBreaking.toString());
                    if (requestType.equals("ArchiveLoadMore")) {
                        params.putString("IsBreakingEnabled", isBreaking.toString());
                    }
                }

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.getInstance());

                mFirebaseAnalytics.logEvent(requestType, params);
            } else {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.getInstance());
                mFirebaseAnalytics.logEvent(event, null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, which is used as UserID in feed and archive events.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getId(Context context) {
        return getDeviceId(context);
    }
}
