/*
 * Registers or withdraws this device for OneSignal push by sending descriptive tags and toggling
 * the subscription. subscribe sends a series of tags and then turns the subscription on; these
 * include the language edition, the app version name and code, the platform, the OS release, and
 * the player and device ids. unSubscribe refreshes only the language, the version name and the OS
 * release before turning the subscription off. In both methods an exception is printed and
 * dropped, so a failing tag call also skips setSubscription. Both version helpers return "" when
 * the package lookup fails.
 */
package ru.belrolia.dynamics.externalUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.onesignal.OneSignal;

import ru.belrolia.dynamics.onesignal.Const;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.util.network.NetworkHelper;

public class ParseUtils {

    public static void subscribe(Context context) {
        try {
            OneSignal.sendTag("edition", LocaleHelper.getLanguage(context));
            OneSignal.sendTag("aversion", getAppVersion(context));
            OneSignal.sendTag("onesignal_base_url", "https://onesignal.com");
            OneSignal.sendTag("bversion", getCodeVersion(context));
            OneSignal.sendTag("userId", Const.getPlayerId());
            OneSignal.sendTag("deviceId", NetworkHelper.getUserId());
            OneSignal.sendTag("platform", "android");
            OneSignal.sendTag("osversion", Build.VERSION.RELEASE + "");
            OneSignal.sendTag("mode", "prod");

            OneSignal.setSubscription(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unSubscribe(Context context) {
        try {
            OneSignal.sendTag("edition", LocaleHelper.getLanguage(context));
            OneSignal.sendTag("aversion", getAppVersion(context));
            OneSignal.sendTag("osversion", Build.VERSION.RELEASE + "");
            OneSignal.setSubscription(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCodeVersion(Context context) {
        String appVersion = "";
        try {
            // Appending the int to "" turns versionCode into its decimal text, so code 57 becomes
            // "57".
            appVersion += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            // versionName is already text and is assigned directly. On NameNotFoundException the
            // initial "" is returned.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public static String getAppId(){
        return "YOUR_PARSE_APP_ID";
    }

    public static String getClientId(){
        return "YOUR_PARSE_CLIENT_KEY";

    }

}
