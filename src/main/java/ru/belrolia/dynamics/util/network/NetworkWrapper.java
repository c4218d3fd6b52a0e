/*
 * Sends blocking HTTP requests through one lazily built OkHttpClient that every call shares. Each
 * request is marked no-cache and no-store, carries a JSON Accept header, a User-Agent that is
 * cleaned once and then cached in sVerifiedUserAgent, and the stored token header when one exists.
 * The GET, POST and DELETE methods fold the response code, message and body into a RequestResult,
 * while getBytes hands back the raw Response. All public entry points are synchronized on the
 * class, so they run one request at a time, and since execute() blocks they must not be called on
 * the Android main thread.
 */
package ru.belrolia.dynamics.util.network;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.belrolia.dynamics.prefs.UserAppPreference;

public class NetworkWrapper {
    public static final String TAG = "NetworkWrapper";

    public static final String HEADER_TOKEN = "Mterm-Token";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_ACCEPT_VALUE_APP_JSON = "application/json";
    public static final String HEADER_USER_AGENT = "User-Agent";

    public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; Android 6.0.1; SM-A510F Build/MMB29K; wv) " +
            "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 " +
            "Chrome/59.0.3071.125 " +
            "Mobile Safari/537.36";

    /**
     * Milliseconds: 5 s to connect, and 20 s each for reading and writing.
     */
    public static final int HTTP_TIMEOUT_CONNECTION = 5000;
    public static final int HTTP_TIMEOUT_REQUEST = 20000;

    /**
     * Created by initOkHttpClient; requestBuild also calls it, so getBytes and postRequestBody
     * find it set.
     */
    private static OkHttpClient sClient;

    /**
     * Set by the first call whose cleaned value is non-empty; after that, the user-agent arguments
     * of later calls are ignored.
     */
    public static String sVerifiedUserAgent;

    public synchronized static RequestResult getNetworkResult(String urlPath, String userAgentCurrent) {
        RequestResult requestResult = new RequestResult();

        initOkHttpClient();

        Request.Builder builder = new Request.Builder();

        CacheControl cacheControl = new CacheControl.Builder().noCache().noStore().build();

        builder.cacheControl(cacheControl);

        if (TextUtils.isEmpty(sVerifiedUserAgent)) {
            sVerifiedUserAgent = getCheckedUserAgentValueImpl(userAgentCurrent);
        }

        builder.addHeader(HEADER_ACCEPT, HEADER_ACCEPT_VALUE_APP_JSON);
        builder.addHeader(HEADER_USER_AGENT, sVerifiedUserAgent);
        // The token is read on every request, so a new token applies from the next call onward.
        String token = UserAppPreference.getInstance().getTokenStringKey();

        if (!TextUtils.isEmpty(token)) {
            builder.addHeader(HEADER_TOKEN, token);
        }

        builder.url(urlPath);

        Request request = builder.build();

        Response response;
        try {
            // Any exception leaves the result with no code, and its text as the message.
            response = sClient.newCall(request).execute();

            requestResult.message = response.message();
            requestResult.responseCode = response.code();
            // The body and Last-Modified are read only for 2xx codes; otherwise result stays unset
            // while the message and code are still filled in.
            if (response.isSuccessful()) {
                requestResult.result = response.body().string();

                requestResult.lastModified = response.header("Last-Modified");
            }
            response.close();
        } catch (Exception e) {
            requestResult.message = e.getMessage();
        }
        return requestResult;
    }

    /**
     * Lazy setup without its own lock; every caller is a synchronized method, so only one client
     * is ever built.
     */
    private static void initOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(HTTP_TIMEOUT_CONNECTION, TimeUnit.MILLISECONDS)
                    .writeTimeout(HTTP_TIMEOUT_REQUEST, TimeUnit.MILLISECONDS)
                    .readTimeout(HTTP_TIMEOUT_REQUEST, TimeUnit.MILLISECONDS)
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .build();
        }
    }

    /**
     * Cleans the value because OkHttp rejects header values with control or non-ASCII characters.
     * For example, "Agent\nXé" becomes "AgentX": the newline (0x0a) and é (0xe9) are both dropped,
     * and an empty input gives DEFAULT_USER_AGENT.
     */
    private static String getCheckedUserAgentValueImpl(String currentUserAgent) {
        if (TextUtils.isEmpty(currentUserAgent)) {
            return DEFAULT_USER_AGENT;
        }

        StringBuilder sb = new StringBuilder();
        int len = currentUserAgent.length();
        for (int i = 0; i < len; i++) {
            char c = currentUserAgent.charAt(i);
            // Keep printable ASCII and tab; drop other control characters and DEL (0x7f)
            if (c > 0x1f || c == 0x09) {
                if (c < 0x7f) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Always builds a POST with the same headers as the other calls; it does not send anything.
     */
    public synchronized static Request requestBuild(String requestUrl, RequestBody bodyRequest, String userAgent) {
        initOkHttpClient();

        Request.Builder builder = new Request.Builder();

        CacheControl cacheControl = new CacheControl.Builder().noCache().noStore().build();

        builder.cacheControl(cacheControl);
        if (TextUtils.isEmpty(sVerifiedUserAgent)) {
            sVerifiedUserAgent = getCheckedUserAgentValueImpl(userAgent);
        }

        builder.addHeader(HEADER_ACCEPT, HEADER_ACCEPT_VALUE_APP_JSON);
        builder.addHeader(HEADER_USER_AGENT, sVerifiedUserAgent);
        String token = UserAppPreference.getInstance().getTokenStringKey();

        if (!TextUtils.isEmpty(token)) {
            builder.addHeader(HEADER_TOKEN, token);
        }

        builder.url(requestUrl);
        builder.post(bodyRequest);

        return builder.build();
    }

    /**
     * Exceptions propagate instead of being folded into a result, and the caller owns the Response
     * and must close it; the class lock covers only execute(), so reading the body happens outside
     * it.
     */
    public synchronized static Response getBytes(String requestUrl, RequestBody bodyRequest, String userAgent) throws IOException {
        Request request = requestBuild(requestUrl, bodyRequest, userAgent);

        return sClient.newCall(request).execute();
    }

    public synchronized static RequestResult postRequestBody(String requestUrl, RequestBody bodyRequest, String userAgent) {
        RequestResult requestResult = new RequestResult();

        Request request = requestBuild(requestUrl, bodyRequest, userAgent);
        Response response;
        try {
            response = sClient.newCall(request).execute();

            requestResult.message = response.message();
            requestResult.responseCode = response.code();

            if (response.isSuccessful()) {
                requestResult.result = response.body().string();
            }
            response.close();
        } catch (Exception e) {
            requestResult.message = e.getMessage();
        }

        return requestResult;
    }

    public synchronized static RequestResult deleteRequest(String urlPath, String userAgentCurrent) {
        RequestResult requestResult = new RequestResult();

        initOkHttpClient();

        Request.Builder builder = new Request.Builder();

        CacheControl cacheControl = new CacheControl.Builder().noCache().noStore().build();

        builder.cacheControl(cacheControl);

        if (TextUtils.isEmpty(sVerifiedUserAgent)) {
            sVerifiedUserAgent = getCheckedUserAgentValueImpl(userAgentCurrent);
        }

        String token = UserAppPreference.getInstance().getTokenStringKey();

        if (!TextUtils.isEmpty(token)) {
            builder.addHeader(HEADER_TOKEN, token);
        }

        builder.addHeader(HEADER_ACCEPT, HEADER_ACCEPT_VALUE_APP_JSON);
        builder.addHeader(HEADER_USER_AGENT, sVerifiedUserAgent);
        builder.url(urlPath);
        // delete() with no argument sends an empty request body.
        builder.delete();

        Request request = builder.build();

        try {
            Response response = sClient.newCall(request).execute();

            requestResult.message = response.message();
            requestResult.responseCode = response.code();
            if (response.isSuccessful()) {
                requestResult.result = response.body().string();
            }
            response.close();

        } catch (Exception e) {
            requestResult.message = e.getMessage();
        }

        return requestResult;
    }
}
