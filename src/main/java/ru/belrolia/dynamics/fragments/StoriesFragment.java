/*
 * Reuses UserFeedsListFragment with the EStory feed type, so the inherited list shows stories.
 */
package ru.belrolia.dynamics.fragments;

import ru.belrolia.dynamics.runnable.PreparePushFeedsDataList;

public class StoriesFragment extends UserFeedsListFragment {
    @Override
    public PreparePushFeedsDataList.FeedType getFeedType() {
        return PreparePushFeedsDataList.FeedType.EStory;
    }
}
