/*
 * Opens a url in a viewing app; null or blank urls and a missing viewer are ignored.
 */
package ru.belrolia.dynamics.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

fun openWeb(context: Context, url: String?) = context.openWeb(url)

/**
 * Without this name the two functions would share one JVM signature.
 */
@JvmName("openWebFrom")
fun Context.openWeb(url: String?) {
    if (url.isNullOrBlank()) return
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
    }
}
