/*
 * Logs the user in on a worker thread. It checks connectivity, sends username, password and push
 * device id as a multipart form to the login endpoint, and parses the JSON reply into a
 * LoginResponse. On success it stores the login and token, resets the profile-dialog start date,
 * tries a feed synchronization and posts a ChangedToken event with state 1. Every failure path
 * posts the same event with state 2 and a message, then returns, so callers learn the outcome only
 * through that event.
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
import ru.belrolia.dynamics.http.LoadDataManager;
import ru.belrolia.dynamics.model.hs.Handshake;
import ru.belrolia.dynamics.model.terminal.LoginResponse;
import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.util.network.NetworkHelper;
import ru.belrolia.dynamics.util.network.NetworkWrapper;
import ru.belrolia.dynamics.util.network.RequestResult;

public class DoLogin extends BaseRunnable
{
    //--------------------------------------------------
    //  Members
    //--------------------------------------------------

    private final String mLogin;
    private final String mPassword;

    //--------------------------------------------------
    //  Initialization
    //--------------------------------------------------

    public DoLogin(String login, String password)
    {
        mLogin = login;
        mPassword = password;
    }

    //--------------------------------------------------
    //  Runnable implementation
    //--------------------------------------------------

    @Override
    public void run()
    {
        // Gives this worker thread a Looper if it has none, as BaseRunnable requires.
        super.run();

        // One event object serves every exit path: state 2 marks failure and state 1 success.
        ChangedToken event = new ChangedToken();
        if (!NetworkHelper.isInternetAvailable(MyApplication.getInstance())){
            event.setErrorMessage(LocaleHelper.getString(R.string.connection_error_info));
            event.setState(2);
            event.post();
            return;
        }


        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("username", mLogin);
        builder.addFormDataPart("password", mPassword);
        builder.addFormDataPart("deviceId", Const.getPlayerId());
        RequestResult requestResult = NetworkWrapper.postRequestBody(NetworkHelper.server("https://terminal.example/api/v3/login"),
                builder.build(),
                NetworkHelper.getUserAgent());

        // A null result is handled the same as having no network.
        if (requestResult == null){
            event.setErrorMessage(LocaleHelper.getString(R.string.connection_error_info));
            event.setState(2);
            event.post();
            return;
        }
        KLog.d("RequestResult:"+requestResult.responseCode);
        // A 200 reply with an empty body also fails, since there is nothing to parse.
        if (requestResult.responseCode != 200 || TextUtils.isEmpty(requestResult.result)){
            event.setErrorMessage("Ошибка, код:"+requestResult.responseCode+", сообщение:"+requestResult.message);
            event.setState(2);
            event.post();
            return;
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        LoginResponse loginResponse = null;
        // Parse errors are swallowed. loginResponse stays null and falls into the generic
        // wrong-login message below.
        try {
            loginResponse = gson.fromJson(requestResult.result, LoginResponse.class);
        }catch (Exception e){
        }

        // A reply without a token is a failed login. The server's own message is shown when
        // present, otherwise the generic wrong-login text.
        if (loginResponse == null || TextUtils.isEmpty(loginResponse.getToken())){
            if (loginResponse!=null && !TextUtils.isEmpty(loginResponse.getMessage())){
                event.setErrorMessage(loginResponse.getMessage());
            }else {
                event.setErrorMessage(MyApplication.getInstance().getString(R.string.login_passsword_error));
            }
            event.setState(2);
            event.post();
            return;
        }
        // Login and token are written only after a non-empty token is confirmed, so every failed
        // attempt returns before touching stored credentials.
        UserAppPreference.getInstance().setLoginStringKey(mLogin);
        UserAppPreference.getInstance().setTokenStringKey(loginResponse.getToken());

        //reset showing time to zero
        UserAppPreference.getInstance().setProfDialogToShowStartDate(0L);

        Handshake hs = UserAppPreference.getInstance().getHandshake();
        // Synchronization errors are only printed, so the login still counts as successful and the
        // success event is posted.
        try {
            LoadDataManager.INSTANCE.synchronizeFeeds(hs);

        }catch (Exception e ){
            e.printStackTrace();
        }

        // The success text travels in the event's error-message field.
        event.setErrorMessage(LocaleHelper.getString(R.string.auth_terminal_success));
        event.setState(1);
        event.post();
    }
}
