// Stand-in for Luban (image compression): only the members this app calls. launch() compresses the loaded picture
// off the main thread: it decodes it with BitmapFactory, using a power-of-two inSampleSize that brings the longer
// side to at most 1280 px, and writes it as JPEG (quality 60) to <external cache or cache dir>/luban_disk_cache.
// Files no larger than ignoreBy KB are passed on untouched. EXIF rotation is not carried over.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

class Luban private constructor(private val context: Context) {
    private var path: String? = null
    private var ignoreKb = 100
    private var listener: OnCompressListener? = null

    companion object {
        private val worker = Executors.newSingleThreadExecutor()
        private const val MAX_SIDE = 1280

        @JvmStatic
        fun with(context: Context): Luban = Luban(context.applicationContext ?: context)
    }

    fun load(path: String): Luban = apply { this.path = path }

    /** Files of at most this many KB are not compressed. */
    fun ignoreBy(kb: Int): Luban = apply { ignoreKb = kb }

    fun setCompressListener(listener: OnCompressListener): Luban = apply { this.listener = listener }

    fun launch() {
        val main = Handler(Looper.getMainLooper())
        val source = path
        main.post { listener?.onStart() }
        worker.execute {
            val result = runCatching { compress(File(requireNotNull(source) { "nothing loaded" })) }
            main.post {
                result.fold({ listener?.onSuccess(it) }, { listener?.onError(it) })
            }
        }
    }

    private fun compress(source: File): File {
        if (!source.isFile) throw IOException("no such file: $source")
        if (source.length() <= ignoreKb * 1024L) return source
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(source, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("not a picture: $source")
        var sample = 1
        // Luban picks its sample size by its own rule; here it doubles until the longer side fits:
        // 4000 px gives 4 (1000 px).
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = decode(source, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("cannot decode: $source")
        val dir = File(context.externalCacheDir ?: context.cacheDir, "luban_disk_cache").apply { mkdirs() }
        val target = File(dir, "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.jpg")
        target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        bitmap.recycle()
        return target
    }

    // Through a stream rather than decodeFile: closing decodeFile's descriptor trips Robolectric on JDK 17.
    private fun decode(file: File, options: BitmapFactory.Options): Bitmap? =
        file.inputStream().buffered().use { BitmapFactory.decodeStream(it, null, options) }
}
