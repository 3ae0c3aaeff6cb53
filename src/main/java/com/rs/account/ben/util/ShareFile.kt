package com.rs.account.ben.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/** Hands a file to another app chosen by the user (share sheet). */
object ShareFile {

    @JvmStatic
    fun openFileByApp(activity: Activity, file: File) {
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mime)
            .putExtra(Intent.EXTRA_STREAM, uriOf(activity, file))
            .putExtra(Intent.EXTRA_SUBJECT, file.name)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, file.name))
    }

    /** A content:// URI through the app's FileProvider ("<package>.fileprovider") if the manifest declares one, else file://. */
    private fun uriOf(activity: Activity, file: File): Uri = try {
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
    } catch (e: Exception) {
        // No provider: allow the file:// URI past the API 24+ FileUriExposed check.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        Uri.fromFile(file)
    }
}
