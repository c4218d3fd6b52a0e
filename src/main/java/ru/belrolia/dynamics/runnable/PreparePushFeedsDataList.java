/*
 * Turns the stored feed list into rows for a push-settings list, filtered by a FeedType chosen at
 * construction, and posts them in an UpdatedPushFeedsData event. For EAll every feed is kept, and
 * a FeedHeader is inserted whenever a feed's type differs from the last header's, so grouping
 * follows the stored order. For EFeed only "feed" entries are kept, under one header. EUserFeed
 * and EStory keep their matching entries with no header. A caller-supplied event is reused,
 * otherwise one is created.
 */
package ru.belrolia.dynamics.runnable;

import android.text.TextUtils;

import java.util.ArrayList;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.UpdatedPushFeedsData;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.model.feed.FeedHeader;
import ru.belrolia.dynamics.model.feed.FeedResponse;
import ru.belrolia.dynamics.model.feed.IFeed;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.LocaleHelper;

public class PreparePushFeedsDataList extends BaseRunnable
{
    //--------------------------------------------------
    //  Contants
    //--------------------------------------------------

    public enum FeedType{
        EUserFeed,
        EStory,
        EFeed,
        EAll
    }



    /**
     * Stays EFeed when the no-argument constructor is used.
     */
    FeedType  feedType = FeedType.EFeed;
    //--------------------------------------------------
    //  Members
    //--------------------------------------------------

    private UpdatedPushFeedsData mEvent;


    //--------------------------------------------------
    //  Initialization
    //--------------------------------------------------

    public PreparePushFeedsDataList()
    {
    }

    public PreparePushFeedsDataList(FeedType type)
    {
        feedType = type;
    }


    /**
     * Lets the caller supply the event instance to fill and post, instead of a fresh one.
     */
    public PreparePushFeedsDataList(FeedType type, UpdatedPushFeedsData event){
        mEvent = event;
        feedType = type;
    }
    //--------------------------------------------------
    //  Runnable implementation
    //--------------------------------------------------

    @Override
    public void run()
    {
        super.run();
        ArrayList<IFeed> data = new ArrayList<IFeed>();
        FeedResponse feedResponse = UserAppPreference.getInstance() .getFeeds();
        if (feedResponse == null || feedResponse.getFeeds().isEmpty()){
            if(mEvent == null){
                mEvent = new UpdatedPushFeedsData();
            }
            mEvent.setData(data);
            mEvent.post();
            return;
        }
        // Type of the last header added; null until the first feed with a type is seen.
        String type = null;
        for (Feed f : feedResponse.getFeeds()){
            // Example for EAll: stored types feed, feed, story, feed give a header, feed, feed,
            // then a header and story, then a header and feed. A header follows each change of
            // type, not each distinct type, and feeds with a null type get no header.
            if (feedType == FeedType.EAll ) {
                if (type == null && f.getType() != null) {
                    type = f.getType();
                    data.add(new FeedHeader(getHeaderTitle(type)));
                } else if (type != null && f.getType() != null && !type.equalsIgnoreCase(f.getType())) {
                    type = f.getType();
                    data.add(new FeedHeader(getHeaderTitle(type)));
                }
                data.add(f);
            }else {
                // Headers are only added in the EFeed case, so EUserFeed and EStory lists come out
                // flat.
                if (feedType == FeedType.EFeed && "feed".equalsIgnoreCase(f.getType())) {
                    if (type == null && f.getType() != null) {
                        type = f.getType();
                        data.add(new FeedHeader(getHeaderTitle(type)));
                    } else if (type != null && f.getType() != null && !type.equalsIgnoreCase(f.getType())) {
                        type = f.getType();
                        data.add(new FeedHeader(getHeaderTitle(type)));
                    }
                }
                if (feedType == FeedType.EFeed){
                    if ("feed".equalsIgnoreCase(f.getType()) ){
                        data.add(f);
                    }
                }else if (feedType == FeedType.EUserFeed){
                    if ("user-feed".equalsIgnoreCase(f.getType()) ){
                        data.add(f);
                    }
                }else if (feedType == FeedType.EStory){
                    if ("story".equalsIgnoreCase(f.getType()) ){
                        data.add(f);
                    }
                }

            }
        }
        if (mEvent == null) {
            mEvent = new UpdatedPushFeedsData();
        }
        mEvent.setData(data);
        mEvent.post();
    }

    /**
     * Maps a feed type to its localized section title, comparing case-insensitively. Empty or
     * unknown types get an empty title.
     */
    private String getHeaderTitle(String type){
        if (TextUtils.isEmpty(type)){
            return "";
        }
        if ("feed".equalsIgnoreCase(type)){
            return LocaleHelper.getString(R.string.settings_notification_general_feeds);
        }
        if ("user-feed".equalsIgnoreCase(type)){
            return LocaleHelper.getString(R.string.tapes_tab_title);
        }
        if ("story".equalsIgnoreCase(type)){
            return LocaleHelper.getString(R.string.stories_tab_title);
        }
        return "";
    }
}
