/*
 * Builds the rows of the create-feed form from the stored feed list and delivers them in an
 * UpdatedAddUserFeedData event. The rows form three header-led groups. The first holds match-mode
 * options (ids 110 to 140, with 110 preselected). The second holds field switches (210 to 230, all
 * on). The third holds an all-feeds switch (310) followed by one switch per stored feed of type
 * "feed" (id 320, carrying the feed's sid). SendAddUserFeeds reads these same ids back, so the
 * numbers in both must stay in step.
 */
package ru.belrolia.dynamics.runnable;


import java.util.ArrayList;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.UpdatedAddUserFeedData;
import ru.belrolia.dynamics.model.add_feed.AddFeedBase;
import ru.belrolia.dynamics.model.add_feed.AddFeedHeader;
import ru.belrolia.dynamics.model.add_feed.AddFeedSelected;
import ru.belrolia.dynamics.model.add_feed.AddFeedSwitched;
import ru.belrolia.dynamics.model.add_feed.IAddFeed;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.model.feed.FeedResponse;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.LocaleHelper;

public class PrepareAddFeedDataList extends BaseRunnable
{
    //--------------------------------------------------
    //  Members
    //--------------------------------------------------

    private UpdatedAddUserFeedData mEvent;


    //--------------------------------------------------
    //  Initialization
    //--------------------------------------------------

    public PrepareAddFeedDataList()
    {
        // Created up front so run() can post it; the null check in run() is only a fallback.
        mEvent = new UpdatedAddUserFeedData();
    }

    //--------------------------------------------------
    //  Runnable implementation
    //--------------------------------------------------

    @Override
    public void run()
    {
        super.run();

        ArrayList<IAddFeed> data = new ArrayList<IAddFeed>();
        FeedResponse feedResponse = UserAppPreference.getInstance() .getFeeds();
        // With no stored feeds an empty list is posted instead of a form, so the receiver gets an
        // event either way.
        if (feedResponse == null || feedResponse.getFeeds().isEmpty()){
            if(mEvent == null){
                mEvent = new UpdatedAddUserFeedData();
            }
            mEvent.setData(data);
            mEvent.post();
            return;
        }
        // Ids are grouped by hundreds per section: 1xx for match mode, 2xx for fields, 3xx for
        // feeds.
        data.add(new AddFeedHeader(100, LocaleHelper.getString(R.string.create_feed_match_title)));
        IAddFeed feed = new AddFeedSelected(110, LocaleHelper.getString(R.string.create_feed_match_allwords));
        ((AddFeedSelected)feed).setSelected(true);
        data.add(feed);
        data.add(new AddFeedSelected(120, LocaleHelper.getString(R.string.create_feed_match_phrase)));
        data.add(new AddFeedSelected(130, LocaleHelper.getString(R.string.create_feed_match_any)));
        data.add(new AddFeedSelected(140, LocaleHelper.getString(R.string.create_feed_match_extended)));

        data.add(new AddFeedHeader(200, LocaleHelper.getString(R.string.create_feed_fields_title)));
        feed = new AddFeedSwitched(210, LocaleHelper.getString(R.string.create_feed_fields_head));
        ((AddFeedSwitched)feed).setSwitchedOn(true);
        data.add(feed);
        feed = new AddFeedSwitched(220, LocaleHelper.getString(R.string.create_feed_fields_body));
        ((AddFeedSwitched)feed).setSwitchedOn(true);
        data.add(feed);
        feed = new AddFeedSwitched(230, LocaleHelper.getString(R.string.create_feed_fields_keywords));
        ((AddFeedSwitched)feed).setSwitchedOn(true);
        data.add(feed);

        AddFeedHeader feedHeader = new AddFeedHeader(300,LocaleHelper.getString(R.string.create_feed_feeds_title) );
        data.add(feedHeader);
        // IsVisible is set only on the feeds-section rows; the other rows leave it untouched.
        feedHeader.IsVisible = true;
        IAddFeed iFeedAllFeeds =  new AddFeedSwitched(310, LocaleHelper.getString(R.string.create_feed_feeds_all_feeds));
        ((AddFeedSwitched)iFeedAllFeeds).setSwitchedOn(true);
        ((AddFeedBase)iFeedAllFeeds).IsVisible = true;
        data.add(iFeedAllFeeds);

        for (Feed f : feedResponse.getFeeds()){
            // Only entries of type "feed", compared in any case, become rows; user feeds and
            // stories are skipped.
            if (!"feed".equalsIgnoreCase(f.getType()) ){
                continue;
            }
            // Every feed row shares id 320, and individual feeds are told apart by the sid stored
            // as the additional id.
            IAddFeed iFeed =  new AddFeedSwitched(320, f.getTitleBig());
            ((AddFeedSwitched)iFeed).setSwitchedOn(true);
            ((AddFeedBase)iFeed).IsVisible = true;
            ((AddFeedSwitched)iFeed).setAdditionalId(f.getSid());
            data.add(iFeed);
        }

        mEvent.setData(data);
        mEvent.post();
    }
}
