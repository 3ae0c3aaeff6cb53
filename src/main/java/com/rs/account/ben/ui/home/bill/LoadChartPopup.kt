/*
 * Fetches the bill records for a tapped point on the line chart and shows them in a popup placed
 * just above that point. It calls getBillDetails with the given query map. On code 200 it sets the
 * total label, loads the records into the activity's marker adapter, measures the popup and shows
 * it. In the same step it moves the bottom arrow so it lines up with the point. A login-required
 * error logs out and any other failure shows a toast.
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

/**
 * popupWindow and jDChartMarkerAapter must already be set on the activity, since both are
 * dereferenced with !!. x and y are offsets inside the line chart and are added to its screen
 * location.
 */
private suspend fun RRBillChartDetailsActivity.loadChartPopup(
    map: MutableMap<String, Any>,
    tvAmount: TextView,
    amount: String,
    x: Int,
    ivBottom: ImageView,
    view: View,
    y: Int,
    isLong: Boolean
) {
    try {
        val api = RRRetrofitClient(1).getService()
        val billDetailsResult = api.getBillDetails(map)
        if (billDetailsResult.code == 200) {
            // statisticsMode 3 picks the monthly label and any other mode picks the daily one.
            // billType 1 picks income and any other value picks expense.
            tvAmount.text = (if (statisticsMode == 3) {
                if (billType == 1) "当月总收入：" else "当月总支出："
            } else {
                if (billType == 1) "当日总收入：" else "当日总支出："
            }) + amount
            jDChartMarkerAapter!!.setNewData(billDetailsResult.data?.toMutableList())
            jDChartMarkerAapter!!.notifyDataSetChanged()
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val screenWidth = dm.widthPixels
            val location = IntArray(2)
            findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)
            val chartTop = location[1]
            // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, so
            // that size can be used to place it.
            popupWindow!!.contentView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            val popupHeight = popupWindow!!.contentView.measuredHeight
            val popupWidth = popupWindow!!.contentView.measuredWidth
            val indicatorOffset = dp2px(21f)
            // Keep the popup on screen and move the bottom arrow so it still points at the tapped entry
            when {
                x + popupWidth > screenWidth -> {
                    // The popup is drawn that far left of x minus 10 and the arrow that far into it,
                    // so the arrow stays at x minus 10 as in the other branches. For example, with
                    // popupWidth 300, screenWidth 1080, x 900 and an offset of 63, the margin is
                    // 300 - (1080 - 900 - 63) = 183.
                    val margin = popupWidth - (screenWidth - x - indicatorOffset)
                    (ivBottom.layoutParams as LinearLayout.LayoutParams).setMargins(margin, 0, 0, 0)
                    // Assigning layoutParams back to itself makes the view lay out again, so the
                    // new margin takes effect.
                    ivBottom.layoutParams = ivBottom.layoutParams

                    // The y value location[1] + y - popupHeight puts the popup's bottom edge at
                    // the tapped point.
                    popupWindow!!.showAtLocation(
                        view,
                        Gravity.NO_GRAVITY,
                        location[0] + x - 10 - margin,
                        location[1] + y - popupHeight
                    )
                }

                // This is the left-edge case. With x 20, offset 63 and popupWidth 300, 83 - 150 <
                // 0. The popup then starts at location[0] - 73 and the arrow sits 83 px into it,
                // which is again x - 10.
                x + indicatorOffset - popupWidth / 2 < 0 -> {
                    (ivBottom.layoutParams as LinearLayout.LayoutParams).setMargins(
                        x + indicatorOffset,
                        0,
                        0,
                        0
                    )
                    ivBottom.layoutParams = ivBottom.layoutParams
                    popupWindow!!.showAtLocation(
                        view,
                        Gravity.NO_GRAVITY,
                        location[0] + x - 10 - (x + indicatorOffset),
                        location[1] + y - popupHeight
                    )
                }

                else -> {
                    (ivBottom.layoutParams as LinearLayout.LayoutParams).setMargins(popupWidth / 2, 0, 0, 0)
                    ivBottom.layoutParams = ivBottom.layoutParams
                    // Otherwise the popup is centred on x - 10, with the arrow at its middle.
                    popupWindow!!.showAtLocation(
                        view,
                        Gravity.NO_GRAVITY,
                        location[0] + x - 10 - (popupWidth / 2),
                        location[1] + y - popupHeight
                    )
                }
            }
            // Only a short tap closes the popup after 2000 ms, while a long press leaves it open.
            // The isShowing check skips a popup that is already closed.
            if (!isLong) {
                view.postDelayed({
                    popupWindow?.let { windowPopup ->
                        if (windowPopup.isShowing) {
                            windowPopup.dismiss()
                        }
                    }
                }, 2000)
            }
        } else if (LoginHelper.isLoginRequiredError(
                billDetailsResult.code,
                billDetailsResult.message
            )
        ) {
            // Returns without showing the popup once the session has been ended.
            LoginHelper.logout(this@loadChartPopup)
            return
        } else {
            LoginHelper.showToast(billDetailsResult.message)
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still stops, and only other exceptions become
        // a toast.
        if (e is CancellationException) throw e
        LoginHelper.showToast(e.toString())
    }
}
