/*
 * Opens a year-and-month wheel picker when its click fires, starting on the fragment's chooseMonth
 * (a "yyyy-MM" string) and limited to January 1900 through January 2100. On confirm, the picked
 * month is written back to chooseMonth and to the tv_year and tv_month labels. The fragment then
 * reloads: from the server when logged in and online, or from local data when logged out. When
 * logged in but offline, nothing is reloaded and the previous month is put back. The class shares
 * state with RRHomeFragment only through its chooseMonth, isRefresh and isLoadMore fields.
 */
package com.rs.account.ben.ui.home

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import app.login.verify.LoginHelper
import com.rs.account.ben.R
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import com.bigkoo.pickerview.builder.TimePickerBuilder as WheelTimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ChooseMonthEvent(private val fragment: RRHomeFragment) : RxUtils.OnEvent {
    override fun onEventClick() {
        MobclickAgent.onEvent(fragment.activity, "chooseMonth")
        //格式：yyyy-MM
        val monthDate = fragment.chooseMonth.split("-")
        //时间选择器
        val selectedDate = Calendar.getInstance()
        // Calendar's indexed set is (year, month, day), with months counted from 0. So a
        // chooseMonth ending in "-05" gives month index 4, on day 1. chooseMonth must split into
        // two integer parts, or the toInt calls throw before the picker is built.
        selectedDate[monthDate[0].toInt(), monthDate[1].toInt() - 1] = 1
        //月份范围在0-11之间，所以需要减1
        //开始时间
        val startDate = Calendar.getInstance()
        // The lower bound is day 1 of month index 0 in 1900; together with endDate it limits what
        // the wheels can scroll to.
        startDate[1900, 0] = 1
        //结束时间
        val endDate = Calendar.getInstance()
        endDate[2100, 0] = 1
        // The listener runs only when the user confirms. Cancelling leaves chooseMonth and the
        // labels untouched.
        val pvTime = WheelTimePickerBuilder(fragment.activity, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // The "MM" pattern zero-pads the month, so tv_month shows two digits, such as
                // "05", not "5".
                @SuppressLint("SimpleDateFormat") val dateFormat = SimpleDateFormat("yyyy-MM")
                val time = dateFormat.format(date)
                fragment.chooseMonth = time
                // This shadows the outer monthDate and is re-split from the newly formatted
                // string. The labels use its year and month parts.
                val monthDate = fragment.chooseMonth.split("-")
                fragment.view!!.findViewById<TextView>(R.id.tv_year).text =
                    monthDate.get(0)
                fragment.view!!.findViewById<TextView>(R.id.tv_month).text =
                    monthDate.get(1)
                // When logged in, data comes from the server. With no network, nothing is reloaded,
                // so chooseMonth and the labels go back to the month the picker opened on, and a
                // toast is shown. When logged out, local data is reloaded instead.
                if (LoginHelper.isLoggedIn()) {
                    if (isInternetAvailable()) {
                        fragment.showProgressDialog(R.string.loading)
                        // Both flags are cleared before requestData, in the same way as the
                        // logged-out branch before refreshLocalData.
                        fragment.isRefresh = false
                        fragment.isLoadMore = false
                        fragment.requestData()
                    } else {
                        // This code never changes selectedDate, so formatting it again restores
                        // the month the picker opened on.
                        fragment.chooseMonth = dateFormat.format(selectedDate.time)
                        fragment.view!!.findViewById<TextView>(R.id.tv_year).text = fragment.chooseMonth.split("-")[0]
                        fragment.view!!.findViewById<TextView>(R.id.tv_month).text = fragment.chooseMonth.split("-")[1]
                        LoginHelper.showToast("网络连接失败")
                    }
                } else {
                    fragment.isRefresh = false
                    fragment.isLoadMore = false
                    fragment.refreshLocalData()
                }
            }
        }).apply {
            // The flags are in year, month, day, hour, minute, second order, so only the year and
            // month wheels are shown.
            setType(booleanArrayOf(true, true, false, false, false, false))
            setCancelText("取消")//取消按钮文字
            setSubmitText("确定")//确认按钮文字
            setSubmitTextSize(20)
            setContentTextSize(20)
            setTitleText("选择月份")//标题
            setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            isCyclic(false)//是否循环滚动
            setSubmitColor(fragment.resources.getColor(R.color.accent))//确定按钮文字颜色
            setTitleBgColor(fragment.resources.getColor(R.color.picker_title_bg))//标题背景颜色
            setBgColor(fragment.resources.getColor(R.color.picker_title_bg))//滚轮背景颜色
            setTitleColor(fragment.resources.getColor(R.color.text_gray))//标题字体颜色
            setLineColor(fragment.resources.getColor(R.color.accent))//分割线颜色
            // The picker opens on the current chooseMonth rather than today.
            setDate(selectedDate)
            setRangDate(startDate, endDate)// 起始终止年月日设定
            setLabel("年", "月", "", "", "", "")// 设置空字符串以隐藏单位提示   hide label
            setTouchable(false)
            setCenterLabel(false)
        }
        // build() creates the picker from the settings above, and show() displays it.
        pvTime.build().show()
    }
}
