/*
 * Logs out on a worker thread by posting the push device id to the logout endpoint and reading the
 * JSON reply as a LoginResponse. Success needs HTTP 200, a non-empty body and a non-empty token in
 * the parsed reply, and only then is the selected feed cleared from preferences. Every outcome is
 * reported through a ChangedToken event: state 1 on success, state 2 with a message on failure.
 */
package ru.belrolia.dynamics.runnable;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.socks.library.KLog;

import okhttp3.MultipartBody;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.ChangedToken;
import ru.belrolia.dynamics.model.terminal.LoginResponse;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.util.network.NetworkHelper;
import ru.belrolia.dynamics.util.network.NetworkWrapper;
import ru.belrolia.dynamics.util.network.RequestResult;

public class DoLogout  extends BaseRunnable {
    //--------------------------------------------------
    //  Initialization
    //--------------------------------------------------

    public DoLogout()
    {
    }


    //--------------------------------------------------
    //  Runnable implementation
    //--------------------------------------------------

    @Override
    public void run()
    {
        super.run();
        ChangedToken event = new ChangedToken();
        if (!NetworkHelper.isInternetAvailable(MyApplication.getInstance())){
            event.setErrorMessage(LocaleHelper.getString(R.string.connection_error_info));
            event.setState(2);
            event.post();
            return;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("deviceId", Const.getPlayerId());
        RequestResult requestResult = NetworkWrapper.postRequestBody(NetworkHelper.server("https://terminal.example/api/v3/logout"),
                builder.build(),
                NetworkHelper.getUserAgent());
        if (requestResult == null){
            event.setErrorMessage(LocaleHelper.getString(R.string.connection_error_info));
            event.setState(2);
            event.post();
            return;
        }
        KLog.d("RequestResult:"+requestResult.responseCode);
        if (requestResult.responseCode != 200 || TextUtils.isEmpty(requestResult.result)){
            // The failure text is the HTTP message and code joined by a colon, e.g. a 404 reply
            // gives its message followed by ":404".
            event.setErrorMessage(requestResult.message+":"+requestResult.responseCode);
            event.setState(2);
            event.post();
            return;
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        LoginResponse loginResponse = null;
        // Kept so the failure branch below can report the parser's own message.
        Exception exception = null;
        try {
            loginResponse = gson.fromJson(requestResult.result, LoginResponse.class);
        }catch (Exception e){
            exception = e;
        }

        if (loginResponse == null || TextUtils.isEmpty(loginResponse.getToken())){
            // Three failure cases. Gson returned null without throwing, so message and code are
            // shown. The parsed reply lacks a token, so its message is shown. Or parsing threw, so
            // the exception message is shown.
            if (exception == null && loginResponse == null){
                event.setErrorMessage(requestResult.message + ":" + requestResult.responseCode);
            }else if (exception == null){
                event.setErrorMessage(loginResponse.getMessage());
            }else {
                event.setErrorMessage(exception.getMessage());
            }
            event.setState(2);
            event.post();
            return;
        }

        // On success only the selected feed is cleared; this method writes nothing else to
        // preferences.
        UserAppPreference.getInstance().cleanSelectedFeed();
        event.setState(1);
        event.post();
    }
}
