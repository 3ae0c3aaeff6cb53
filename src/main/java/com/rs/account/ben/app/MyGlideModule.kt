/*
 * Sets Glide's default request options once for the whole app. applyOptions picks a decode format
 * from whether the device reports low RAM. The swap extension then applies that format with
 * hardware bitmaps disabled and installs the options as the builder's default. Manifest scanning
 * for other Glide modules is turned off.
 */
package com.rs.account.ben.app

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

class MyGlideModule : AppGlideModule() {

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    @SuppressLint("CheckResult")
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val requestOptions: RequestOptions = RequestOptions()
        val activityManager: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        if (activityManager.isLowRamDevice) {
            //使用RGB_565图片格式，节省内存
            requestOptions.swap(DecodeFormat.PREFER_RGB_565, builder)
        } else {
            // ARGB_8888 takes 4 bytes per pixel against 2 for RGB_565, so a 1000x1000 image costs
            // about 4 MB here instead of 2 MB.
            requestOptions.swap(DecodeFormat.PREFER_ARGB_8888, builder)
        }
    }

    @SuppressLint("CheckResult")
    fun RequestOptions.swap(format: DecodeFormat, builder: GlideBuilder) {
        format(format)
            .disallowHardwareConfig()
        builder.setDefaultRequestOptions(this)
    }


}
