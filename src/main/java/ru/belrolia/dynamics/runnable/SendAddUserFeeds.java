/*
 * Creates a user feed on the server from the create-feed form rows that PrepareAddFeedDataList
 * builds. run() reads the rows by their numeric ids to derive a match mode, a list of searched
 * fields and a list of feed sids. It encodes these, with the title and query, as indexed multipart
 * form fields and posts them to the create-feed URL from the stored handshake. Only HTTP 201
 * counts as success, and the result is reported through a SendAddUserFeedResult event with state
 * 1, or state 2 plus a message.
 */
package ru.belrolia.dynamics.runnable;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MultipartBody;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.SendAddUserFeedResult;
import ru.belrolia.dynamics.http.LoadDataManager;
import ru.belrolia.dynamics.model.add_feed.AddFeedSelected;
import ru.belrolia.dynamics.model.add_feed.AddFeedSwitched;
import ru.belrolia.dynamics.model.add_feed.IAddFeed;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.util.network.NetworkHelper;
import ru.belrolia.dynamics.util.network.NetworkWrapper;
import ru.belrolia.dynamics.util.network.RequestResult;

public class SendAddUserFeeds extends BaseRunnable
{
    //--------------------------------------------------
    //  Members
    //--------------------------------------------------

    private final ArrayList<IAddFeed> mDataForSending;
    private final String mQuery;
    private final String mName;
    //--------------------------------------------------
    //  Initialization
    //--------------------------------------------------

    public SendAddUserFeeds(String query, String name, ArrayList<IAddFeed> data)
    {
        mDataForSending = data;
        mQuery = query;
        // An empty name falls back to the query, so the feed is titled by its search text; name
        // must be non-null here.
        if (name.isEmpty()){
            mName = mQuery;
        }else {
            mName = name;
        }
    }


    //--------------------------------------------------
    //  Runnable implementation
    //--------------------------------------------------

    @Override
    public void run()
    {
        super.run();
        SendAddUserFeedResult event = new SendAddUserFeedResult();
        if (!NetworkHelper.isInternetAvailable(MyApplication.getInstance())){
            event.setErrorMessage(LocaleHelper.getString(R.string.connection_error_info));
            event.setState(2);
            event.post();
            return;
        }
        boolean withTags = false;
        // Starts at "all" so a form with no selected match row still sends a mode.
        String match =  "all";
        ArrayList<String> fields = new ArrayList<>();
        ArrayList<String> feeds = new ArrayList<>();

        // Each id is cast to the row type PrepareAddFeedDataList creates for it: 1xx as
        // AddFeedSelected, 2xx and 3xx as AddFeedSwitched.
        for (IAddFeed iAddFeed: mDataForSending){
            if (iAddFeed.getId()==110){
                if( ((AddFeedSelected)iAddFeed).isSelected()){
                    match =  "all";
                }
            }
            // If several match rows are selected, the last one in list order wins.
            if (iAddFeed.getId()==120){
                if( ((AddFeedSelected)iAddFeed).isSelected()){
                    match = "phrase";
                }
            }
            if (iAddFeed.getId()==130){
                if( ((AddFeedSelected)iAddFeed).isSelected()){
                    match = "any";
                }
            }

            if (iAddFeed.getId()==140){
                if( ((AddFeedSelected)iAddFeed).isSelected()){
                    match =  "extended";
                }
            }

            if (iAddFeed.getId() == 210){
                if( ((AddFeedSwitched)iAddFeed).isSwitchedOn() ){
                    fields.add("title");
                }
            }

            if (iAddFeed.getId() == 220){
                if( ((AddFeedSwitched)iAddFeed).isSwitchedOn() ){
                    fields.add("body");
                }
            }

            if (iAddFeed.getId() == 230){
                if( ((AddFeedSwitched)iAddFeed).isSwitchedOn() ){
                    fields.add("keywords");
                }
            }


            // The all-feeds switch affects only per-feed rows after it, and PrepareAddFeedDataList
            // places it before them.
            if (iAddFeed.getId() == 310){
                if( ((AddFeedSwitched)iAddFeed).isSwitchedOn() ){
                    withTags = true;
                }
            }

            // A feed's sid is sent if its own switch is on or the all-feeds switch was on. For
            // example, all-feeds on with two feeds switched off still sends both sids.
            if (iAddFeed.getId() == 320){
                if( ((AddFeedSwitched)iAddFeed).isSwitchedOn() ){
                    feeds.add(((AddFeedSwitched)iAddFeed).getAdditionalId());
                } else {
                    if (withTags){
                        feeds.add(((AddFeedSwitched)iAddFeed).getAdditionalId());
                    }
                }
            }

        }

        // If no field switch is on, all three fields are searched rather than none.
        if (fields.isEmpty()){
            fields.add("title");
            fields.add("body");
            fields.add("keywords");
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("appId",  LoadDataManager.QUERY_HS_APP_ID_DYNAMICS());
        builder.addFormDataPart("deviceId", Const.getPlayerId());

        builder.addFormDataPart("title", mName);
        builder.addFormDataPart("query", mQuery);
        builder.addFormDataPart("match", match);
        // Each list becomes indexed parts, e.g. fields [title, body] gives fields[0]=title and
        // fields[1]=body. HashMap iteration order is not index order, so the parts may appear in
        // any order.
        HashMap<String, String> fieldParts = createPartFromArray("fields", fields.toArray(new String[fields.size()]));
        for (Iterator<Map.Entry<String, String>> it = fieldParts.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            // Entries with a null value are left out of the form.
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            it.remove();
        }
        HashMap<String, String> feedParts = createPartFromArray("feeds", feeds.toArray(new String[fields.size()]));
        for (Iterator<Map.Entry<String, String>> it = feedParts.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            it.remove();
        }

        MultipartBody requestBody = builder.build();
        // The endpoint comes from the stored handshake's sources, so a handshake with a
        // create-feed source must be stored before this runs.
        String url  = UserAppPreference.getInstance().getHandshake().getSources().getCreateFeed().getUrl();
        RequestResult requestResult = NetworkWrapper.postRequestBody(url,
                requestBody,
                NetworkHelper.getUserAgent());

        if (requestResult == null){
            event.setErrorMessage(LocaleHelper.getString(R.string.connection_error_info));
            event.setState(2);
            event.post();
            return;
        }
        KLog.d("RequestResult:"+requestResult.responseCode);
        // Success here is 201; any other code, 200 included, is reported as failure with its
        // message and code.
        if (requestResult.responseCode != 201){
            event.setErrorMessage(requestResult.message + ":" + requestResult.responseCode);
            event.setState(2);
            event.post();
            return;
        }

        event.setState(1);
        event.post();
    }


    /**
     * Create HashMap with indexes
     */
    private HashMap<String, String> createPartFromArray(String name, String[] array){

        // Keys are the name plus a bracketed index. For example, name "feeds" with array [a, b]
        // gives feeds[0]=a and feeds[1]=b, and an empty array gives an empty map.
        HashMap<String, String> hashMap = new HashMap<>();
        for (int i = 0; i < array.length; i++) {
            String value = array[i];
            hashMap.put(name+"["+i+"]", value);
        }
        return hashMap;
    }
}
