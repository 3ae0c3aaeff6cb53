// Stand-in for Luban's OnCompressListener: only the members this app calls. Luban calls it on the main thread:
// onStart before compressing, then onSuccess with the compressed (or untouched small) file, or onError.
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(e: Throwable)
}
