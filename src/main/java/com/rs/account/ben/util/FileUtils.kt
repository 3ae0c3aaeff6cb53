package com.rs.account.ben.util

import android.content.Context
import java.io.File

/** Where the app writes files it exports (bill CSVs, share pictures). */
object FileUtils {

    /** The app's external files directory, or its internal one when no external storage is mounted. */
    @JvmStatic
    fun getDir(context: Context): File = context.getExternalFilesDir(null) ?: context.filesDir
}
