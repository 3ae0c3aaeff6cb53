package com.rs.account.ben.util

import android.content.Context
import java.io.File

/** Files for the picture translation. */
object ZJFileUtilSup {

    /** A file named [name] in the app's private files directory (where picked photos are copied). */
    @JvmStatic
    fun getSaveFile(context: Context, name: String): File = File(context.filesDir, name)
}
