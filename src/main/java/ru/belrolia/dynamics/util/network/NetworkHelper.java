/*
 * Network helpers: the JVM http.agent value, an active-connection check, a device id, and an
 * override of a url's origin.
 */
package ru.belrolia.dynamics.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.externalUtils.FLurryUtils;

public class NetworkHelper {

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static String getUserId() {
        return FLurryUtils.getDeviceId(MyApplication.mContext);
    }

    /** The address with its scheme, host and port replaced by the dynamics.server system property, when set. */
    public static String server(String url) {
        String server = System.getProperty("dynamics.server");
        return server == null || server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }
}
