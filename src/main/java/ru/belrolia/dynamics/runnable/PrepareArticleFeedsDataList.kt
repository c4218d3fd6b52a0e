/*
 * Builds the display list from the feeds stored in UserAppPreference. Only items whose type equals
 * 'feed', ignoring case, are kept. A FeedHeader is inserted before the first kept item, and again
 * wherever the tracked type changes. When nothing is stored, or the stored list is empty, an empty
 * list is returned.
 */
package ru.belrolia.dynamics.runnable

import android.text.TextUtils

import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.model.feed.FeedHeader
import ru.belrolia.dynamics.model.feed.IFeed
import ru.belrolia.dynamics.prefs.UserAppPreference
import ru.belrolia.dynamics.util.LocaleHelper

object PrepareArticleFeedsDataList {

    fun fetch(): ArrayList<IFeed> {
        val objectsList = ArrayList<IFeed>()

        val feeds = UserAppPreference.getInstance().feeds

        if (feeds != null) {
            val feedItems = feeds.feeds
            if (feedItems != null && !feedItems.isEmpty()) {
                var currentFeedType: String? = null

                val isAuth = !TextUtils.isEmpty(UserAppPreference.getInstance().tokenStringKey)

                for (feedsItem in feeds.feeds) {

                    if ("feed".equals(feedsItem.type, true)) {
                        // For stored types feed, story, FEED, the result is one header with the
                        // general-feeds title followed by the two feed items; the story item is
                        // dropped.
                        if (currentFeedType == null && feedsItem.type != null) {
                            currentFeedType = feedsItem.type
                            objectsList.add(FeedHeader(getHeaderTitle(currentFeedType)))
                        } else if (currentFeedType != null && feedsItem.type != null && !currentFeedType.equals(feedsItem.type, true)) {
                            currentFeedType = feedsItem.type
                            objectsList.add(FeedHeader(getHeaderTitle(currentFeedType)))
                        }
                    }

                    if ("feed".equals(feedsItem.type,true)) {
                        objectsList.add(feedsItem)
                    }

                }
            }
        }
        return objectsList
    }

    /**
     * Maps a feed type, ignoring case, to a localized header title: 'feed', 'user-feed' and
     * 'story' each get a string resource, and null, empty or any other type gives an empty string.
     */
    private fun getHeaderTitle(feedType: String?): String {

        if (TextUtils.isEmpty(feedType)) {
            return ""
        }
        var title = ""

        if ("feed".equals(feedType, true)) {
            title = LocaleHelper.getString(R.string.settings_notification_general_feeds)
        } else if ("user-feed".equals(feedType, true)) {
            title = LocaleHelper.getString(R.string.tapes_tab_title)
        } else if ("story".equals(feedType, true)) {
            title = LocaleHelper.getString(R.string.stories_tab_title)
        }

        return title

    }
}
