/*
 * Keeps the chosen app language in prefs() and applies it: setLocale stores it and switches the
 * default Locale and, given a context, its resources; getString reads a string in the stored
 * language, defaulting to "ru", whatever the app's current resources say.
 */
package ru.belrolia.dynamics.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.StringRes;

import java.util.Locale;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.prefs.BestPrefHelperKt;

/**
 * The chosen language is kept in prefs(); the context argument may be null.
 */
public class LocaleHelper {

    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";

    public static void setLocale(Context context, String lang) {
        BestPrefHelperKt.prefs().edit().putString(KEY_LANGUAGE, lang).apply();
        Locale locale = new Locale(lang);
        // Changing the default Locale also changes what locale-less formatters, such as
        // RiaDateUtils' SimpleDateFormat instances, use.
        Locale.setDefault(locale);
        if (context != null) {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public static String getLanguage(Context context) {
        return BestPrefHelperKt.prefs().getString(KEY_LANGUAGE, "ru");
    }

    public static String getString(@StringRes int resId) {
        Context context = MyApplication.mContext;
        // Copies the configuration so the app's own resources stay untouched; a new configuration
        // context is made on every call.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(getLanguage(context)));
        return context.createConfigurationContext(configuration).getString(resId);
    }

    public static String getStringResourceByName(int viewId, Context context) {
        return MyApplication.mContext.getResources().getResourceEntryName(viewId);
    }
}
