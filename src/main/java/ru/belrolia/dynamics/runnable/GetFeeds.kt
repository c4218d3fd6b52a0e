/*
 * Refreshes the feed list. refreshFeeds calls run() on the IO dispatcher, which synchronizes and
 * downloads feeds into UserAppPreference. It then builds the display list with
 * PrepareArticleFeedsDataList.fetch, and back on the main thread stores that list in feedsData and
 * passes it to the listener. run() returns early when there is no connection. Otherwise it
 * downloads JSON from the handshake's feed URL and, when parsing succeeds, records which 'feed'
 * items are new before replacing the stored feeds.
 */
package ru.belrolia.dynamics.runnable

import android.net.Uri
import android.text.TextUtils

import com.google.gson.GsonBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.belrolia.dynamics.MyApplication
import ru.belrolia.dynamics.http.LoadDataManager
import ru.belrolia.dynamics.model.feed.Feed
import ru.belrolia.dynamics.model.feed.FeedResponse
import ru.belrolia.dynamics.model.feed.IFeed
import ru.belrolia.dynamics.onesignal.Const
import ru.belrolia.dynamics.prefs.UserAppPreference
import ru.belrolia.dynamics.util.network.NetworkHelper
import ru.belrolia.dynamics.util.network.NetworkWrapper

object GetFeeds {

    /**
     * Holds the list from the latest refreshFeeds call; each refresh replaces it rather than
     * merging.
     */
    var feedsData = ArrayList<IFeed>()

    interface FeedsDataListener {
        fun onFetched(feeds: ArrayList<IFeed>)
    }

    /**
     * The listener is called on the main thread even when run() returned early, and it receives
     * whatever list the stored feeds yield.
     */
    fun refreshFeeds(listener: FeedsDataListener?) {
        CoroutineScope(Dispatchers.Main).launch {
            val feeds = withContext(Dispatchers.IO) {
                run()
                return@withContext PrepareArticleFeedsDataList.fetch()
            }
            feedsData = feeds
            listener?.onFetched(feedsData)
        }
    }

    fun run() {
        // With no connection nothing is stored, so the later fetch reads the previously stored
        // feeds.
        if (!NetworkHelper.isInternetAvailable(MyApplication.getInstance())) {
            return
        }
        val userAppPref = UserAppPreference.getInstance()
        val tokenStringKey = userAppPref.tokenStringKey
        // Synchronization runs only when the token is non-empty; its exceptions are printed, and
        // the download below still proceeds.
        if (!TextUtils.isEmpty(tokenStringKey)) {
            try {
                LoadDataManager.INSTANCE.synchronizeFeeds(UserAppPreference.getInstance().handshake!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        var newFeeds: FeedResponse? = null
        var currentFeeds: List<Feed>? = null
        val handshake = UserAppPreference.getInstance().handshake
        // The handshake must already be stored here, because !! throws when it is null.
        val feedSource = handshake!!.sources.feeds
        val feedUrl = Uri.parse(feedSource.url)
                .buildUpon()
                .appendQueryParameter("appId", LoadDataManager.QUERY_HS_APP_ID_DYNAMICS())
                .appendQueryParameter("deviceId", Const.getPlayerId())
                .build()
                .toString()
        val feedData = NetworkWrapper.getNetworkResult(feedUrl, NetworkHelper.getUserAgent())

        // Only a 200 response with a non-empty body is parsed. A parse error leaves newFeeds null,
        // so the stored feeds stay unchanged.
        if (!TextUtils.isEmpty(feedData.result) && feedData.responseCode == 200) {
            val gson = GsonBuilder().setPrettyPrinting().create()
            try {
                newFeeds = gson.fromJson(feedData.result, FeedResponse::class.java)
            } catch (ignored: Exception) {
            }

        }

        if (newFeeds != null) {
            val current = UserAppPreference.getInstance().feeds
            if (current != null) {
                currentFeeds = current.feeds
            }
            val newFeedList = ArrayList<Feed>()
            // When no feeds are stored yet, newFeedList stays empty and nothing is marked new, so
            // only later downloads report additions; contains relies on Feed equality.
            if (currentFeeds != null && !currentFeeds.isEmpty()) {

                val it = newFeeds.feeds.iterator()
                while (it.hasNext()) {
                    val feedItem = it.next()
                    if ("feed" == feedItem.type && !currentFeeds.contains(feedItem)) {
                        newFeedList.add(feedItem)
                        UserAppPreference.getInstance().putNewFeed(feedItem)
                    }
                }
            }
            // The new-feed list is saved, even when empty, before the whole response replaces the
            // stored feeds, so the next run compares against this response.
            UserAppPreference.getInstance().putNewFeeds(newFeedList)
            UserAppPreference.getInstance().putFeeds(newFeeds)
        }

    }
}
