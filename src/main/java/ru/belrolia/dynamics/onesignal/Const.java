/*
 * Caches the push player id in a static field; setting it writes through to UserAppPreference, and
 * reading reloads it from there whenever the cached value is empty.
 */
package ru.belrolia.dynamics.onesignal;

import android.text.TextUtils;

import ru.belrolia.dynamics.prefs.UserAppPreference;

public class Const {
    
    static String playerId = "";
    
    public static String setPlayerId(String playerId) {
        UserAppPreference.getInstance().setPlayerId(playerId);
        Const.playerId = playerId;
        return playerId;
    }
    
    public static String getPlayerId() {
        if (TextUtils.isEmpty(playerId)) {
            playerId = UserAppPreference.getInstance().getPlayerId();
        }
        return playerId;
    }
    
}
