/*
 * Runs as a background Service that checks once a minute whether it is time for a bookkeeping
 * reminder. On creation it builds a Timer and loads the saved clock list, then registers for
 * EventBus messages. Each timer tick compares every entry's time with the current "HH:mm" and
 * shows a notification through RRFrontNotifyTime for each match. An EventBus message with tag 30
 * reloads the list, and onDestroy cancels the timer and unregisters.
 */
package com.rs.account.ben.service

import android.app.ActivityManager
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils

import com.rs.account.ben.app.RRMyApplication
import com.rs.account.ben.bean.RRClockBean
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.util.DateUtil
import com.rs.account.ben.util.SharedPreUtils

import java.text.ParseException
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description:     time notification service
 */

class RRTimeService : Service() {
    val TIME_CHANGED_ACTION = "time_changed_action"  //时间切换的action
    private var timer: Timer? = null  //计时器
    private var timeIntent: Intent? = null  //时间Intent
    var dateList: ArrayList<RRClockBean>? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun getTimeMistiming() {
        dateList = SharedPreUtils.getInstance().getDataTimeList("timeList") as ArrayList<RRClockBean>
        // The task first runs 1000 ms after scheduling and then every 60000 ms, on the Timer's own
        // thread.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                dateList!!.forEach {
                    // For example, an entry "08:30" matches on the tick that runs during 08:30;
                    // two entries with the same time post twice, but the second replaces the
                    // first.
                    if (TextUtils.equals(it.time, DateUtil.getCurDate("HH:mm"))) {
                        sendTimeChangedBroacast()
                    }
                }
            }
        }, 1000, 60000)
    }



    /**
     * Initialization method
     */
    fun init() {
        timer = Timer()
        timeIntent = Intent()
        // The Timer must exist before this call because getTimeMistiming schedules on it with a
        // non-null assertion.
        getTimeMistiming()
        EventBus.getDefault().register(this)
    }

    /**
     * judge service is alive
     */
    fun isServiceRunning(context: Context, serviceClassName: String?): Boolean {
        if (TextUtils.isEmpty(serviceClassName)) {
            return false
        }
        val manager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningServices: List<ActivityManager.RunningServiceInfo> = manager.getRunningServices(1000)
        for (i in runningServices.indices) {
            if (runningServices[i].service.className == serviceClassName) {
                return true
            }
        }
        return false
    }

    override fun onCreate() {
        super.onCreate()
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops the minute checks once the service is gone.
        timer?.cancel()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: RRFromLoginMsg) {
        when (msg.tag) {
            // Replaces the whole list, so the next timer tick already checks the new times.
            30 -> { //重新获取时间列表
                dateList = SharedPreUtils.getInstance().getDataTimeList("timeList") as ArrayList<RRClockBean>
            }
        }
    }


    /**
     * 设置时间改变的action并弹出记账提醒通知
     */
    fun sendTimeChangedBroacast() {
        try {
            timeIntent!!.action = this.TIME_CHANGED_ACTION
            // The notification is built from the application context held by RRMyApplication, not
            // from the service itself.
            RRFrontNotifyTime.showNotification(RRMyApplication.CONTEXT as Application)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

}
