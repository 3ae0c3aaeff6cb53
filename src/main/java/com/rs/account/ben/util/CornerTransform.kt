/*
 * Centre-crops through Glide, paints the bitmap as a shader into a rounded rectangle, then paints
 * square blocks over the corners that were flagged. The four flags can change after construction,
 * and the key built from the radius and the flags feeds the disk cache key, equals and hashCode,
 * so different settings never share a cached result.
 */
package com.rs.account.ben.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation: centre-crops the picture to the target size and rounds its corners with
 * [radius] pixels; [setExceptCorner] keeps chosen corners square. The context is not needed.
 */
class CornerTransform(@Suppress("UNUSED_PARAMETER") context: Context?, private val radius: Float) : BitmapTransformation() {

    /**
     * Lets callers pass the radius as an Int.
     */
    constructor(context: Context?, radius: Int) : this(context, radius.toFloat())

    private var exceptLeftTop = false
    private var exceptRightTop = false
    private var exceptLeftBottom = false
    private var exceptRightBottom = false

    /** true leaves that corner square (not rounded). */
    fun setExceptCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        exceptLeftTop = leftTop
        exceptRightTop = rightTop
        exceptLeftBottom = leftBottom
        exceptRightBottom = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // centerCrop may return toTransform itself when it already fits; that case is why the put
        // back into the pool below is guarded.
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val w = source.width
        val h = source.height
        // A reused pool bitmap; setHasAlpha keeps the rounded corners transparent.
        val result = pool.get(w, h, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radius, radius, paint)
        // Square corners: paint over the rounded ones.
        val r = minOf(radius, w / 2f, h / 2f)
        if (exceptLeftTop) canvas.drawRect(0f, 0f, r, r, paint)
        if (exceptRightTop) canvas.drawRect(w - r, 0f, w.toFloat(), r, paint)
        if (exceptLeftBottom) canvas.drawRect(0f, h - r, r, h.toFloat(), paint)
        if (exceptRightBottom) canvas.drawRect(w - r, h - r, w.toFloat(), h.toFloat(), paint)
        // Only an intermediate crop goes back to the pool; Glide still owns toTransform.
        if (source !== toTransform) pool.put(source)
        return result
    }

    private fun key() = "$ID:$radius:$exceptLeftTop:$exceptRightTop:$exceptLeftBottom:$exceptRightBottom"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Charsets.UTF_8))
    }

    /**
     * Glide's memory cache compares transformations, so equality follows the same key as the disk
     * cache.
     */
    override fun equals(other: Any?): Boolean = other is CornerTransform && other.key() == key()

    override fun hashCode(): Int = key().hashCode()

    private companion object {
        const val ID = "com.rs.account.ben.util.CornerTransform"
    }
}
