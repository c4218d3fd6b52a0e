/*
 * Feed list that shows the EUserFeed feed type.
 */
package ru.belrolia.dynamics.fragments;

import ru.belrolia.dynamics.runnable.PreparePushFeedsDataList;

public class NewsLinesFragment extends UserFeedsListFragment {
    @Override
    public PreparePushFeedsDataList.FeedType getFeedType() {
        return PreparePushFeedsDataList.FeedType.EUserFeed;
    }
}
