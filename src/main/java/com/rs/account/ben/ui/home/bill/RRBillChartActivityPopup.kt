/*
 * Fetches bill details for one chart point and shows them in the activity's popup above that
 * point. The response fills the title text and the marker adapter. The popup is then measured and
 * placed so it stays on screen, with the arrow view iv_bottom moved by a left margin to keep
 * pointing at the point. popupWindow and jDChartMarkerAapter must be set before this is called. A
 * login error logs the user out, and any other failure shows a toast.
 */
package com.rs.account.ben.ui.home.bill

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.login.verify.LoginHelper
import com.github.mikephil.charting.charts.LineChart
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import kotlinx.coroutines.CancellationException

internal suspend fun RRBillChartActivity.loadBillDetailsAndShowPopup(
    map: Map<String, Any>,
    tv_amount: TextView,
    amount: String,
    x: Int,
    iv_bottom: ImageView,
    view: View,
    y: Int,
    isLong: Boolean
) {
    try {
        // A new client is built on every call; nothing is cached between popups.
        val apiService = RRRetrofitClient(1).getService()
        val res = apiService.getBillDetails(map)

        if (res.code == 200) {
            // One of four title strings is picked: statisticsMode 3 chooses the first pair and any
            // other mode the second, and billType 1 chooses the first of each pair.
            val titleStr = if (statisticsMode == 3) {
                if (billType == 1) {
                    "\u5f53\u6708\u603b\u6536\u5165\uff1a"
                } else {
                    "\u5f53\u6708\u603b\u652f\u51fa\uff1a"
                }
            } else {
                if (billType == 1) {
                    "\u5f53\u65e5\u603b\u6536\u5165\uff1a"
                } else {
                    "\u5f53\u65e5\u603b\u652f\u51fa\uff1a"
                }
            }
            tv_amount.text = titleStr + amount

            // A null data list is passed through as null; the adapter decides what that shows.
            jDChartMarkerAapter!!.setNewData(res.data?.toMutableList())
            jDChartMarkerAapter!!.notifyDataSetChanged()

            val outMetrics = DisplayMetrics()
            this.windowManager.defaultDisplay.getMetrics(outMetrics)
            val screenWidth = outMetrics.widthPixels
            val location = IntArray(2)

            val indicatorOffset = dp2px(21f)

            // The chart's screen origin is added to x and y, so x and y are taken as offsets
            // inside the chart.
            this.findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)

            // Measuring with UNSPECIFIED gives the content's natural size before it is shown, so
            // the width checks below use real numbers.
            popupWindow!!.contentView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            val popupHeight = popupWindow!!.contentView.measuredHeight
            val popupWidth = popupWindow!!.contentView.measuredWidth

            // Overflow past the right edge: how far the popup, measured from x, extends beyond the
            // screen width less the 21dp allowance. With screen 1080, x 900, popup 300 and
            // indicatorOffset 63: 300 - (1080 - 900 - 63) = 183.
            val margin = popupWidth - (screenWidth - x - indicatorOffset)

            if (x + popupWidth > screenWidth) {
                // popup would run past the right edge of the screen
                val param = iv_bottom.layoutParams as LinearLayout.LayoutParams
                param.setMargins(margin, 0, 0, 0)
                iv_bottom.layoutParams = param
                popupWindow!!.showAtLocation(
                    view, Gravity.NO_GRAVITY, location[0] + x - 10 - margin, location[1] + y - popupHeight)

            } else if (x + indicatorOffset - popupWidth / 2 < 0) {
                // popup would run past the left edge of the screen
                val num = x + indicatorOffset
                // Example for this branch: x 20, indicatorOffset 63 and popup 300 give 20 + 63 -
                // 150 = -67, so num is 83 and the popup is placed at location[0] - 73.
                val param = iv_bottom.layoutParams as LinearLayout.LayoutParams
                param.setMargins(num, 0, 0, 0)
                iv_bottom.layoutParams = param
                popupWindow!!.showAtLocation(
                    view, Gravity.NO_GRAVITY, location[0] + x - 10 - num, location[1] + y - popupHeight)
            } else {
                // popup fits: centre it above the point
                val num = popupWidth / 2
                val param = iv_bottom.layoutParams as LinearLayout.LayoutParams
                param.setMargins(num, 0, 0, 0)
                iv_bottom.layoutParams = param
                // Example for this branch: a 300px popup gives num 150, which puts the popup's
                // left edge 160px left of the point.
                popupWindow!!.showAtLocation(
                    view, Gravity.NO_GRAVITY, location[0] + x - 10 - num, location[1] + y - popupHeight)
            }

            // Tap popups close after 2000 ms, and long-press popups stay open; the check handles a
            // popup already closed or cleared.
            if (!isLong) {
                view.postDelayed({
                    if (popupWindow != null && popupWindow!!.isShowing) {
                        popupWindow!!.dismiss()
                    }
                }, 2000)
            }
        } else {

            // A login error returns at once, so no toast is shown after logout.
            if (LoginHelper.isLoginRequiredError(
                    res.code,
                    res.message
                )
            ) {
                LoginHelper.logout(this)
                return
            }

            LoginHelper.showToast(res.message)

        }
    } catch (ex: Exception) {
        // Cancellation is rethrown so the coroutine can stop, rather than being shown as an error
        // toast.
        if (ex is CancellationException) throw ex
        LoginHelper.showToast(ex.toString())
    }
}
