/*
 * Stores documents as files named by key in a "ria docs" folder under the app's external Documents
 * directory and returns them as FileProvider content URIs. Writes and lookups find the folder
 * through getDocsFolder, and cleanDocCache deletes the whole folder.
 */
package ru.belrolia.dynamics.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import ru.belrolia.dynamics.MyApplication

const val folder = "ria docs"

fun getDocsFolder(context: Context): File {
    return File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), folder)
}

/**
 * FileOutputStream truncates an existing file, so writing the same key again replaces the earlier
 * bytes.
 */
fun writeFileOnInternalStorage(fileKey: String, bytes: ByteArray): Uri {
    val context = MyApplication.mContext!!
    val mFolder = getDocsFolder(context)
    var uri: Uri? = null

    try {
        if (!mFolder.exists()) {
            mFolder.mkdir()
        }

        val file = File(mFolder, fileKey)
        FileOutputStream(file).use { fileOutputStream ->
            fileOutputStream.write(bytes)
            fileOutputStream.flush()
        }

        uri = FileProvider.getUriForFile(context, "ru.belrolia.dynamics.provider", file)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return uri!!
}

fun cleanDocCache() {
    val mFolder = getDocsFolder(MyApplication.mContext)
    if (mFolder.exists()){
        mFolder.deleteRecursively()
    }
}

/**
 * Returns null when no file with this key exists, including after cleanDocCache has removed the
 * folder.
 */
fun getFileFromCache(fileKey: String): Uri? {
    val context = MyApplication.mContext!!
    val mFolder = getDocsFolder(context)
    val file = File(mFolder, fileKey)
    return if (file.exists()){
        FileProvider.getUriForFile(context, "ru.belrolia.dynamics.provider", file)
    } else {
        null
    }
}
