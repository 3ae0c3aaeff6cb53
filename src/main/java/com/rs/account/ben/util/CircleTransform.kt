/*
 * Cuts the centred square out of the picture and paints it through a circular shader onto a new
 * bitmap, recycling both the source and the square; the fixed key makes every instance share cache
 * entries.
 */
package com.rs.account.ben.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Picasso transformation: crops the centre square of the picture into a circle. */
class CircleTransform : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        val config = source.config ?: Bitmap.Config.ARGB_8888
        // A 200x100 picture gives size 100 and starts the square at x=50.
        val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        // createBitmap can hand back the source itself, so it is recycled only when a copy was
        // made.
        if (square !== source) source.recycle()
        val result = Bitmap.createBitmap(size, size, config)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val r = size / 2f
        Canvas(result).drawCircle(r, r, r, paint)
        square.recycle()
        return result
    }

    override fun key(): String = "circle"
}
