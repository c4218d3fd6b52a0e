/*
 * Helpers over the private best_prefs file: an indexing setter for common types and a stored set
 * of favourite line sids.
 */
package ru.belrolia.dynamics.prefs

import android.content.Context
import android.content.SharedPreferences
import ru.belrolia.dynamics.MyApplication

private const val KEY_LINE_FAVORITES = "KEY_LINE_FAVORITES"

fun prefs(): SharedPreferences = MyApplication.mContext.getSharedPreferences("best_prefs", Context.MODE_PRIVATE)

/**
 * prefs()[key] = value writes a Boolean, Int, Long or String; null removes the key, and any other
 * type, such as Float, writes nothing.
 */
operator fun SharedPreferences.set(key: String, value: Any?) {
    val editor = edit()
    when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is String -> editor.putString(key, value)
        null -> editor.remove(key)
    }
    editor.apply()
}

private fun lineFavorites(): Set<String> = prefs().getStringSet(KEY_LINE_FAVORITES, null) ?: emptySet()

private fun saveLineFavorites(favorites: Set<String>) = prefs().edit().putStringSet(KEY_LINE_FAVORITES, favorites).apply()

fun isLineFavorite(sid: String?): Boolean = sid in lineFavorites()

fun addLineFavorite(sid: String?) {
    // plus and minus build new sets, so the stored set is never changed in place.
    if (sid != null) saveLineFavorites(lineFavorites() + sid)
}

fun removeLineFavorite(sid: String?) {
    if (sid != null) saveLineFavorites(lineFavorites() - sid)
}
