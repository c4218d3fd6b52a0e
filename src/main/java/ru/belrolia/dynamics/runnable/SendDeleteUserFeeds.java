/*
 * Deletes one user feed on the server and then from the locally stored feed list. The delete URL
 * comes from the stored handshake as a template whose {sid} and {deviceId} placeholders are filled
 * from the feed and the push device id, and it is sent as an HTTP DELETE. After a 200 reply the
 * matching feed is removed from the stored list and the list is saved back. Outcomes are posted as
 * a ChangedUserFeedsData event: state 1 on success, state 2 with a message on failure.
 */
package ru.belrolia.dynamics.runnable;

import android.text.TextUtils;

import com.socks.library.KLog;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.ChangedUserFeedsData;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.model.feed.FeedResponse;
import ru.belrolia.dynamics.model.hs.Handshake;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.util.network.NetworkHelper;
import ru.belrolia.dynamics.util.network.NetworkWrapper;
import ru.belrolia.dynamics.util.network.RequestResult;

public class SendDeleteUserFeeds  extends BaseRunnable {
    //--------------------------------------------------
    //  Members
    //--------------------------------------------------

    private final Feed mFeed;
    //--------------------------------------------------
    //  Initialization
    //--------------------------------------------------

    public SendDeleteUserFeeds(Feed feed){
        mFeed = feed;
    }


    //--------------------------------------------------
    //  Runnable implementation
    //--------------------------------------------------

    @Override
    public void run()
    {
        super.run();
        ChangedUserFeedsData event = new ChangedUserFeedsData();
        if (!NetworkHelper.isInternetAvailable(MyApplication.getInstance())){
            event.setErrorMessage(LocaleHelper.getString(R.string.connection_error_info));
            event.setState(2);
            event.post();
            return;
        }

        Handshake  handshake = UserAppPreference.getInstance().getHandshake();
        String url = null;
        // A missing handshake or sources leaves url null, which is reported as a connection error.
        if(handshake != null && handshake.getSources() != null) {
            url = handshake.getSources().getDeleteFeed().getUrl();
        }
        String uri = url;
        if (uri == null){
            event.setErrorMessage(LocaleHelper.getString(R.string.connection_error_info));
            event.setState(2);
            event.post();
            return;
        }
        // Example: a template ending in /feeds/{sid}?device={deviceId} with sid abc becomes
        // /feeds/abc?device= followed by the push device id.
        uri = uri.replace("{sid}", mFeed.getSid());
        uri = uri.replace("{deviceId}", Const.getPlayerId());
        if (TextUtils.isEmpty(uri)) {
            event.setErrorMessage(LocaleHelper.getString(R.string.connection_error_info));
            event.setState(2);
            event.post();
            return;
        }
        RequestResult requestResult = NetworkWrapper.deleteRequest(uri,
                NetworkHelper.getUserAgent());

        if (requestResult == null){
            event.setErrorMessage(LocaleHelper.getString(R.string.connection_error_info));
            event.setState(2);
            event.post();
            return;
        }
        KLog.d("RequestResult:"+requestResult.responseCode);
        if (requestResult.responseCode != 200){
            event.setErrorMessage(requestResult.message+":"+requestResult.responseCode);
            event.setState(2);
            event.post();
            return;
        }

        FeedResponse feedResponse = UserAppPreference.getInstance() .getFeeds();
        // With nothing stored locally, the event is posted without any state being set, after the
        // server delete has already succeeded.
        if (feedResponse == null || feedResponse.getFeeds()==null||feedResponse.getFeeds().isEmpty()){
            event.post();
            return;
        }

        Feed newFeedToSave = null;
        for (Feed f : feedResponse.getFeeds()){
            // Sids are compared case-insensitively, and only the first match is removed.
            if (mFeed.getSid().equalsIgnoreCase(f.getSid())){
                newFeedToSave = f;
                break;
            }
        }

        if (newFeedToSave != null){
            feedResponse.getFeeds().remove(newFeedToSave);
        }
        // The list is saved back even when no match was found, in which case it is unchanged.
        UserAppPreference.getInstance().putFeeds(feedResponse);

        event.setState(1);
        event.post();
    }
}
