/*
 * Sends a push subscription change for one feed to the server and mirrors it in the locally stored
 * feed list. The runnable checks connectivity first. It then posts a multipart form with the
 * device id, the feed sid and an optional notification mode to the upsert-subscription URL from
 * the stored handshake. On HTTP 200 it updates the matching cached feed and saves the list back.
 * Each path ends by posting exactly one ChangedSubscriptionPushFeedsData event, which carries
 * state 2 and an error message on failure.
 */
package ru.belrolia.dynamics.runnable;

import com.socks.library.KLog;

import okhttp3.MultipartBody;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.ChangedSubscriptionPushFeedsData;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.model.feed.FeedResponse;
import ru.belrolia.dynamics.model.hs.Handshake;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.util.network.NetworkHelper;
import ru.belrolia.dynamics.util.network.NetworkWrapper;
import ru.belrolia.dynamics.util.network.RequestResult;

public class SendSubscriptionPushFeeds extends BaseRunnable{

    /**
     * The feed whose subscription changes; only its sid is sent to the server and used for
     * matching.
     */
    private final Feed mFeed;
    /**
     * 1 requests all news and 2 requests breaking news. Any other value sends no notification part
     * and clears the local notification mode.
     */
    private final int mRequiredTypeSub;

    public SendSubscriptionPushFeeds(Feed feed, int requiredTypeSub){
        super();
        this.mFeed = feed;
        this.mRequiredTypeSub=requiredTypeSub;
    }

    @Override
    public void run() {
        super.run();

        final ChangedSubscriptionPushFeedsData changedSubscriptionPushFeedsData = new ChangedSubscriptionPushFeedsData();

        // State 2 = error, state 1 = success
        if (!NetworkHelper.isInternetAvailable(MyApplication.getInstance())) {
            changedSubscriptionPushFeedsData.setErrorMessage( LocaleHelper.getString(R.string.connection_error_info));
            changedSubscriptionPushFeedsData.setState(2);
            changedSubscriptionPushFeedsData.post();
            return;
        }

        final MultipartBody.Builder multipartBuilderBase = new MultipartBody.Builder();
        multipartBuilderBase.setType(MultipartBody.FORM);
        // The device is identified by the push player id, so the server ties the subscription to
        // this install.
        multipartBuilderBase.addFormDataPart("deviceId", Const.getPlayerId());
        multipartBuilderBase.addFormDataPart("feed", mFeed.getSid());

        if(mRequiredTypeSub==1){
            multipartBuilderBase.addFormDataPart("notification", "allnews");
        }else if(mRequiredTypeSub==2){
            multipartBuilderBase.addFormDataPart("notification", "breakingnews");
        }

        // Expects a handshake to be stored already, because its sources supply the endpoint URL.
        final Handshake handshake = UserAppPreference.getInstance().getHandshake();

        final MultipartBody requestBody = multipartBuilderBase.build();

        final String urlRequest = handshake.getSources().getUpsertSubscription().getUrl();

        final RequestResult requestResult = NetworkWrapper.postRequestBody(urlRequest, requestBody, NetworkHelper.getUserAgent());

        // A null result is reported like a lost connection, with the same localized message.
        if (requestResult != null) {
            KLog.d("RequestResult:" + requestResult.responseCode);

            // Only 200 counts as success. Any other code is reported as message:code, so a 500
            // gives the server message followed by ":500".
            if (requestResult.responseCode == 200) {

                final FeedResponse feeds = UserAppPreference.getInstance().getFeeds();

                if (feeds != null && feeds.getFeeds() != null && !feeds.getFeeds().isEmpty()) {
                    // Sids are compared ignoring case, and only the first matching feed is
                    // changed.
                    for ( final Feed feed : feeds.getFeeds() ) {
                        if ( mFeed.getSid().equalsIgnoreCase( feed.getSid() ) ) {

                            if(mRequiredTypeSub==1){
                                feed.setNotification("allnews");
                            }else if(mRequiredTypeSub==2){
                                feed.setNotification("breakingnews");
                            }else{
                                feed.setNotification(null);
                            }
                            break;
                        }
                    }

                    // The list is saved even when no sid matched, so a 200 still ends in state 1.
                    UserAppPreference.getInstance().putFeeds(feeds);

                    changedSubscriptionPushFeedsData.setState(1);
                    changedSubscriptionPushFeedsData.post();
                } else {
                    // With no cached feeds, the event is posted without setting a state or an
                    // error message.
                    changedSubscriptionPushFeedsData.post();
                }
            } else {
                changedSubscriptionPushFeedsData.setErrorMessage( requestResult.message + ":" +  requestResult.responseCode);
                changedSubscriptionPushFeedsData.setState(2);
                changedSubscriptionPushFeedsData.post();
            }
        }else{
            changedSubscriptionPushFeedsData.setErrorMessage( LocaleHelper.getString(R.string.connection_error_info));
            changedSubscriptionPushFeedsData.setState(2);
            changedSubscriptionPushFeedsData.post();
        }
    }
}
