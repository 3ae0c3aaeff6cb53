/*
 * Posts a single bookkeeping reminder that opens MainActivity when tapped. Each call fetches the
 * notification manager again, makes a new builder, fills it in and posts it. Nothing carries over
 * between calls except these two fields, which are overwritten each time.
 */
package com.rs.account.ben.service

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat

import com.rs.account.ben.ui.MainActivity

import com.rs.account.ben.R

object RRFrontNotifyTime {
    private var builder: NotificationCompat.Builder? = null
    private var notificationManager: NotificationManager? = null

    @SuppressLint("RemoteViewLayout")
    @JvmStatic
    fun showNotification(application: Application) {
        notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android O on, a notification must name a channel, so the "Notifa" channel is
        // created first; calling this again for an existing channel does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel("Notifa", application.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            notificationManager!!.createNotificationChannel(channel)
            builder =
                NotificationCompat.Builder(application, "Notifa")
        } else {
            builder = NotificationCompat.Builder(application)
        }
        // Request code 1 with FLAG_UPDATE_CURRENT lets repeated calls share one PendingIntent, and
        // recent Android versions require a mutability flag such as FLAG_IMMUTABLE.
        val pendingIntent =
            PendingIntent.getActivity(application, 1, Intent(application, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder!!.setContentTitle("时间到！！！！！")
        builder!!.setContentText("记账时间到啦，赶快记一笔吧")
        //设置小图标
        builder!!.setSmallIcon(R.mipmap.ic_launcher)
        //设置大图标
        builder!!.setLargeIcon(BitmapFactory.decodeResource(application.resources, R.mipmap.ic_launcher))
        //设置通知时间
        builder!!.setWhen(System.currentTimeMillis())
        // This priority only takes effect before Android O; from O on, the channel's low
        // importance applies instead.
        builder!!.setPriority(NotificationCompat.PRIORITY_HIGH)
        //设置点击通知后自动删除
        builder!!.setAutoCancel(true)
        builder!!.setContentIntent(pendingIntent)
        // The fixed id 20 makes each new reminder replace the one already shown rather than add
        // another.
        notificationManager!!.notify(20, builder!!.build())
    }
}
