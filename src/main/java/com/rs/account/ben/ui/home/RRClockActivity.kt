/*
 * Reminder-time list screen: loads the stored list under "timeList", shows it in a swipe-menu
 * RecyclerView, adds times picked in a bottom TimePickerDialog, and deletes them by swiping. Each
 * add or delete writes the whole list back under "timeList" and then either posts
 * RRFromLoginMsg(30) to the running RRTimeService over EventBus or starts that service. initView
 * must create the dialog before initData runs, since initData dereferences it with !!. When the
 * list is empty, iv_center and tv_text are shown and the list is hidden.
 */
package com.rs.account.ben.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bill.adapter.ClockTimeAdapter
import app.dialog.TimePickerDialog
import app.login.verify.LoginHelper.showToast
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRClockBean
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.service.RRTimeService
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.SharedPreUtils
import com.rs.account.ben.util.SizeUtils
import com.rs.account.ben.util.StatusBarUtil
import org.jetbrains.anko.sdk27.coroutines.onClick as setOnViewClick
import kotlinx.android.synthetic.main.rr_layout_clock_act.*
import org.greenrobot.eventbus.EventBus
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem

/**
 * 提醒时间列表界面：通过时间选择弹窗添加提醒，侧滑删除。
 */
class RRClockActivity : BaseActivity() {

    /**
     * Created in initView and used with !! in initData and by the add button, so it must exist
     * before either runs.
     */
    var dialog: TimePickerDialog? = null
    /**
     * Set by the duplicate scan in onYes and only read right after that loop.
     */
    var isSame: Boolean = false
    var jDClockAapter: ClockTimeAdapter? = null
    /**
     * Replaced by the stored list in initData; every add and delete changes this same instance and
     * then saves it.
     */
    var timeList = arrayListOf<RRClockBean>()

    override fun initData() {
        jDClockAapter = ClockTimeAdapter()
        // The stored value is cast, so it must be an ArrayList of RRClockBean.
        timeList = SharedPreUtils.getInstance().getDataTimeList("timeList") as ArrayList<RRClockBean>
        // Only the empty state is set here; onYes restores the list view once an item exists.
        if (timeList.isEmpty()) {
            iv_center.visibility = View.VISIBLE
            tv_text.visibility = View.VISIBLE
            rv_month_bill.visibility = View.GONE
        }

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rv_month_bill.layoutManager = linearLayoutManager
        // Each row gets one right-side delete item, 67dp wide and as tall as the row.
        rv_month_bill.setSwipeMenuCreator(object : SwipeMenuCreator {
            override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, viewType: Int) {
                val deleteItem = SwipeMenuItem(this@RRClockActivity)
                deleteItem.setBackgroundColor(resources.getColor(R.color.c_FC5A3A))//xml文件中的颜色
                deleteItem.setText("删除")
                deleteItem.setTextColor(resources.getColor(R.color.c_FFFFFF))
                deleteItem.setWidth(SizeUtils.dp2px(67f))
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT) //或者在这里写固定死 Android里为dp，和CSS中用法相同
                swipeRightMenu.addMenuItem(deleteItem)
            }
        })

        // Removes the swiped row, shows the empty state if it was the last one, refreshes the
        // adapter, saves, then updates the service.
        rv_month_bill.setOnItemMenuClickListener(OnItemMenuClickListener { bridge, position ->
            bridge.closeMenu()
            timeList.removeAt(position)
            if (timeList.isEmpty()){
                iv_center.visibility = View.VISIBLE
                tv_text.visibility = View.VISIBLE
                rv_month_bill.visibility = View.GONE
            }
            jDClockAapter!!.setList(timeList)
            SharedPreUtils.getInstance().setDataTimeList("timeList", timeList)
            // A fresh RRTimeService object is made only to ask whether the service is already
            // running; if it is, it gets the message, otherwise it is started.
            if (RRTimeService().isServiceRunning(this@RRClockActivity, RRTimeService::class.java.name)) {
                EventBus.getDefault().post(RRFromLoginMsg(30))
            } else {
                //开启service
                startService(Intent(this@RRClockActivity, RRTimeService::class.java))
            }
        })

        // Inflated with no parent; tapping it opens RRHowSetActivity.
        val headerView = LayoutInflater.from(this).inflate(R.layout.rr_header_clock, null)
        rv_month_bill.addHeaderView(headerView)
        headerView.setOnClickListener { startActivity(Intent(this, RRHowSetActivity::class.java)) }

        rv_month_bill.adapter = jDClockAapter
        jDClockAapter!!.setList(timeList)

        dialog!!.setListener(object :
                TimePickerDialog.ConfirmListener {
            override fun onNo() {
                dialog!!.dismiss()
            }

            // Duplicates match the exact string: with ["08:00","09:30"] and "09:30", isSame is
            // false after the first entry, then true with a break, so only the toast shows;
            // "10:00" leaves isSame false and is added. Saving and the service update still run
            // for a duplicate.
            override fun onYes(string: String) {
                // An empty list is added to directly, since the loop would not run and a stale
                // true in isSame would block the add.
                if (timeList.size > 0) {
                    timeList.let {
                        for (bean in it) {
                            if (TextUtils.equals(bean.time, string)) {
                                showToast("已添加该时间的提醒")
                                isSame = true
                                break
                            }
                            isSame = false
                        }
                        if (!isSame) {
                            timeList.add(RRClockBean(string))
                        }
                    }
                } else {
                    timeList.add(RRClockBean(string))
                }
                SharedPreUtils.getInstance().setDataTimeList("timeList", timeList)
                if (RRTimeService().isServiceRunning(this@RRClockActivity, RRTimeService::class.java.name)) {
                    EventBus.getDefault().post(RRFromLoginMsg(30))
                } else {
                    //开启service
                    startService(Intent(this@RRClockActivity, RRTimeService::class.java))
                }
                if (!timeList.isEmpty()) {
                    iv_center.visibility = View.GONE
                    tv_text.visibility = View.GONE
                    rv_month_bill.visibility = View.VISIBLE
                }
                jDClockAapter!!.setList(timeList)
                dialog!!.dismiss()
            }

        })
        // tv_add opens the dialog through RxUtils.doubleClick's OnEvent callback.
        RxUtils.doubleClick(tv_add, object : RxUtils.OnEvent {

            override fun onEventClick() {
                dialog!!.show()
            }
        })
        iv_back.setOnViewClick { finish() }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Pads rl_top for the status bar.
        StatusBarUtil.setPaddingSmart(this, rl_top);
        dialog = TimePickerDialog(this)
        val window = dialog!!.window
        // Anchors the picker at the screen bottom; window!! requires the dialog to have a window.
        window!!.setGravity(Gravity.BOTTOM)

    }

    override fun setLayoutId(): Int {
        return R.layout.rr_layout_clock_act
    }

}
