/*
 * Shows one month of bills with its income and expense totals, and lets the user move between
 * months, open, add and delete bills. When the user is logged in, data comes from the server
 * through coroutines launched on the main dispatcher. When logged out, it comes from a list stored
 * in SharedPreUtils under "billInfoList". The months are held in chooseMonth, lastMonth and
 * nextMonth. setListData rebuilds the flat dataList that the adapter renders, and it also updates
 * lastMonth and nextMonth from each response. EventBus login and logout events switch between the
 * two modes, and a login uploads any stored local bills before the server month is fetched.
 */
package com.rs.account.ben.ui.home

import com.rs.account.ben.ui.home.bill.RRBillActivity
import com.rs.account.ben.ui.home.bill.RRBillChartActivity
import com.rs.account.ben.ui.home.out.RROutToActivity
import com.rs.account.ben.ui.home.setting.RRSettingAllActivity
import com.rs.account.ben.ui.home.user.RRUserInfoActivity
import android.content.Intent
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.LocalBillInfo
import com.rs.account.ben.bean.RRAllLocalBillCommitBean
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.bean.RRHomeBillBean
import com.rs.account.ben.bean.RRUserBeanMsg
import com.rs.account.ben.ui.base.BaseFragment
import com.rs.account.ben.ui.home.bill.RRAppendBillActivity
import com.rs.account.ben.ui.home.bill.RRBillDetailsActivity
import com.rs.account.ben.util.CornerTransform
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.util.SharedPreUtils
import com.rs.account.ben.util.isInternetAvailable
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import app.login.verify.LoginHelper
import app.login.verify.UserSession
import app.bill.adapter.HomeBillAdapter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页
 */
class RRHomeFragment: BaseFragment() {

    /**
     * Each network call keeps its Job here so onDestroyView can cancel it. The scopes are plain
     * CoroutineScope(Dispatchers.Main) instances, so nothing else stops these coroutines once the
     * view is gone.
     */
    private var monthJob: Job? = null
    private var deleteBillJob: Job? = null
    private var deleteDayJob: Job? = null
    private var uploadJob: Job? = null
    private var userJob: Job? = null

    /**
     * Every requireView().findViewById lookup in this class resolves its ids against the view
     * built from this layout.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_home
    }

    //选中的月份(yyyy-MM)
    var chooseMonth = ""

    /**
     * The adapter is built on this same list object in initView. setListData therefore clears and
     * refills it in place rather than replacing it. Click and swipe positions index directly into
     * this flat list of day rows and bill rows. The logout branch in onEvent is the one place that
     * swaps in a new list, and it hands that list to the adapter with setNewInstance so both keep
     * pointing at the same object.
     */
    var dataList: MutableList<RRHomeSection> = ArrayList()
    /**
     * Assigned in initView and dereferenced with !! in initData and setListData, so initView has
     * to run before either of them.
     */
    var jDHomeMonthBillAapter : HomeBillAdapter? = null
    /**
     * setListData reads these two flags to choose a slide-in animation: isRefresh slides the list
     * down from above, isLoadMore slides it up from below, and both false shows the data with no
     * animation. Every caller sets both flags right before calling requestData or
     * refreshLocalData.
     */
    var isRefresh = false
    var isLoadMore = false

    /**
     * Adjacent months in yyyy-MM form. initView seeds them from the device calendar, and
     * setListData overwrites them from the server response. An empty string means there is no
     * further month, which makes the matching pull gesture just close its indicator.
     */
    var lastMonth = ""
    var nextMonth = ""

    /**
     * 删除单条账单
     */
    private fun deleteBill(billId: Long) {
        // Deletes one server-side bill. On success it reloads chooseMonth without animation. On a
        // login-required error it wipes the stored phone, token, session user and preferences,
        // broadcasts the logout, and calls getUserBean. Any other error code only shows the server
        // message.
        if (isInternetAvailable()) {
            deleteBillJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val apiService = RRRetrofitClient(1).service
                    val result = apiService.deleteBill(billId)
                    if (result.code == 200) {
                        LoginHelper.showToast("删除成功")
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    } else {
                        if (LoginHelper.isLoginRequiredError(result.code, result.message)) {
                            dismissProgressDialog()
                            MmkvUtil.set("phone", "")
                            SPUtils.getInstance().put("token", "")
                            UserSession.getInstance().user = null
                            // EventBus delivers a MAIN-mode event synchronously when posted from
                            // the main thread, so this fragment's onEvent(-1) resets the UI before
                            // clearAllData and the toast run.
                            EventBus.getDefault().post(RRFromLoginMsg(-1))
                            SharedPreUtils.getInstance().clearAllData()
                            LoginHelper.showToast("登录失效，请重新登录")
                            getUserBean()
                        } else {
                            dismissProgressDialog()
                            LoginHelper.showToast(result.message)
                        }
                    }
                } catch (e: Exception) {
                    // Rethrowing cancellation lets the cancel in onDestroyView end the coroutine
                    // quietly, without showing a toast or touching the destroyed view.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    LoginHelper.showToast(e.toString())
                }
            }
        } else {
            dismissProgressDialog()
            LoginHelper.showToast("网络连接失败")
        }
    }

    /**
     * Works the same way as deleteBill, but sends the id of a day row to the deleteDayBill
     * endpoint, which is used when a whole day group is swiped away.
     */
    private fun deleteDayBill(billId: Long) {
        if (isInternetAvailable()) {
            deleteDayJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val apiService = RRRetrofitClient(1).service
                    val result = apiService.deleteDayBill((billId))
                    if (result.code == 200) {
                        LoginHelper.showToast("删除成功")
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    } else {
                        if (LoginHelper.isLoginRequiredError(result.code, result.message)) {
                            dismissProgressDialog()
                            MmkvUtil.set("phone", "")
                            SPUtils.getInstance().put("token", "")
                            UserSession.getInstance().user = null
                            EventBus.getDefault().post(RRFromLoginMsg(-1))
                            SharedPreUtils.getInstance().clearAllData()
                            LoginHelper.showToast("登录失效，请重新登录")
                            getUserBean()
                        } else {
                            dismissProgressDialog()
                            LoginHelper.showToast(result.message)
                        }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    LoginHelper.showToast(e.toString())
                }
            }
        } else {
            dismissProgressDialog()
            LoginHelper.showToast("网络连接失败")
        }
    }

    /**
     * 上传本地账单
     */
    private fun savaLocalBill(bean: RRAllLocalBillCommitBean) {
        // Sends every stored local bill in one request after a login. The progress dialog is
        // dismissed before the result code is checked, so it closes on every non-exception
        // outcome.
        uploadJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = RRRetrofitClient(1).service
                val result = apiService.postAllLocalBill((bean))
                dismissProgressDialog()
                if (result.code == 200) {
                    LoginHelper.showToast("本地数据上传成功")
                    // An empty list is written instead of leaving the old one, because onEvent(1)
                    // uploads only when the stored list has entries; this keeps the same bills
                    // from being sent again on the next login.
                    SharedPreUtils.getInstance().setDataList("billInfoList", arrayListOf<LocalBillInfo>())
                    isRefresh = false
                    isLoadMore = false
                    requestData()
                } else {
                    if (LoginHelper.isLoginRequiredError(result.code, result.message)) {
                        MmkvUtil.set("phone", "")
                        SPUtils.getInstance().put("token", "")
                        UserSession.getInstance().user = null
                        EventBus.getDefault().post(RRFromLoginMsg(-1))
                        // The bills that were not uploaded are kept for the next login.
                        val localBills = SharedPreUtils.getInstance().getDataList("billInfoList")
                        // The order matters here: the list is read first, the storage is cleared,
                        // and the list is written back. Swapping any two of these steps would lose
                        // the pending bills.
                        SharedPreUtils.getInstance().clearAllData()
                        SharedPreUtils.getInstance().setDataList("billInfoList", localBills)
                        LoginHelper.showToast("登录失效，请重新登录")
                        getUserBean()
                    } else {
                        LoginHelper.showToast(result.message)
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                dismissProgressDialog()
                LoginHelper.showToast(e.toString())
            }
        }
    }

    /**
     * Wires the pull gestures and the click handlers. Pull-down moves to the next month, pull-up
     * moves to the previous month, a row click opens the bill detail screen, and the toolbar
     * buttons start the other screens. The buttons go through RxUtils.doubleClick.
     */
    override fun initData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // 执行下拉刷新逻辑
            isRefresh = true
            isLoadMore = false
            // When logged in, the target month is the nextMonth reported by the last server
            // response. chooseMonth must be updated before requestData, because requestData sends
            // chooseMonth.
            if (LoginHelper.isLoggedIn()) {
                if (nextMonth.isEmpty()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                } else {
                    chooseMonth = nextMonth
                    // Splitting a yyyy-MM string on "-" gives the year part at index 0 and the
                    // zero-padded month at index 1.
                    val splitTag = chooseMonth.split("-")
                    requireView().findViewById<TextView>(R.id.tv_year).text = splitTag[0]
                    requireView().findViewById<TextView>(R.id.tv_month).text = splitTag[1]
                    requestData()
                }
            } else {
                // When logged out, the stored entries are scanned in stored order. The first entry
                // whose month is strictly later than chooseMonth is taken, and hasData blocks any
                // later matches. The result therefore depends on the order of the stored list
                // rather than on which month is nearest.
                val localBills = SharedPreUtils.getInstance().getDataList("billInfoList")
                if (localBills != null) {
                    var hasData = false
                    var laterMonth: String = ""
                    for (bill in localBills) {
                        if (!hasData) {
                            if (chooseMonth != bill.date) {
                                if (compareDate(chooseMonth, bill.date)) {
                                    hasData = true
                                    laterMonth = bill.date
                                }
                            }
                        }
                    }
                    // An empty laterMonth means no stored month is later. The indicators still
                    // have to be finished, or the header would stay in its refreshing state.
                    if (laterMonth.length>0) {
                        chooseMonth = laterMonth
                        val splitTag = chooseMonth.split("-")
                        requireView().findViewById<TextView>(R.id.tv_year).text = splitTag[0]
                        requireView().findViewById<TextView>(R.id.tv_month).text = splitTag[1]
                        refreshLocalData()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    }
                } else {
                    // With no stored list at all, zero totals and the empty placeholder are shown
                    // instead of the list.
                    requireView().findViewById<TextView>(R.id.tv_income).setText("0")
                    requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
                    requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                }
            }
        }
        // Auto load-more is disabled, so reaching the bottom of the list does not jump to the
        // previous month on its own; the footer only fires when the user drags it past its trigger
        // height.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableAutoLoadMore(false)
        //加载更多通过监听加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // 执行加载更多逻辑
                isRefresh = false
                isLoadMore = true
                // Mirrors the pull-down handler, but uses lastMonth from the server response as
                // the target month.
                if (LoginHelper.isLoggedIn()) {
                    if (lastMonth.isEmpty()) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    } else {
                        chooseMonth = lastMonth
                        val splitTag = chooseMonth.split("-")
                        requireView().findViewById<TextView>(R.id.tv_year).text = splitTag[0]
                        requireView().findViewById<TextView>(R.id.tv_month).text = splitTag[1]
                        requestData()
                    }
                } else {
                    val localBills = SharedPreUtils.getInstance().getDataList("billInfoList")
                    // earlierMonth starts at chooseMonth and is overwritten by every stored month
                    // that is strictly earlier. The loop therefore ends with the last earlier
                    // entry in stored order. If there is none, earlierMonth still equals
                    // chooseMonth and the current month is reloaded from local data.
                    var earlierMonth: String = chooseMonth
                    if (localBills != null) {
                        for (bill in localBills) {
                            if (chooseMonth != bill.date) {
                                if (compareDate(bill.date, chooseMonth )) {
                                    earlierMonth = bill.date
                                }
                            }
                        }
                        if (earlierMonth.length>0) {
                            chooseMonth = earlierMonth
                            val splitTag = chooseMonth.split("-")
                            requireView().findViewById<TextView>(R.id.tv_year).text = splitTag[0]
                            requireView().findViewById<TextView>(R.id.tv_month).text = splitTag[1]
                            refreshLocalData()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_income).setText("0")
                        requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    }
                }
            }
        })

        // Only clicks whose view id is right_view are handled. Rows without a userAccountBook are
        // ignored, so only bill rows open the detail screen.
        jDHomeMonthBillAapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                aapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.right_view) {
                    val dateSection = dataList[position]
                    if (dateSection.userAccountBook!= null) {
                        val billList = dateSection.userAccountBook!!
                        // The amount is passed as a String, and chooseMonth is passed along with
                        // it. Request code 100 makes onActivityResult reload the month once the
                        // detail screen returns.
                        val intent = Intent(context, RRBillDetailsActivity::class.java)
                        intent.putExtra("billId", billList.id)
                        intent.putExtra("dailyBillId", billList.dailyBillId)
                        intent.putExtra("billTypeName", billList.billTypeName)
                        intent.putExtra("billName", billList.billName)
                        intent.putExtra("billAmount", billList.billAmount.toString())
                        intent.putExtra("billDate", billList.billDate)
                        intent.putExtra("remarks", billList.remarks)
                        intent.putExtra("chooseMonth", chooseMonth)
                        startActivityForResult(intent, 100)
                    }
                }
            }

        })
        // 记一笔
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_append_bill), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Uses the same request code 100 as the detail screen, so any bill added there
                // shows up after the reload in onActivityResult.
                startActivityForResult(Intent(activity, RRAppendBillActivity::class.java), 100)
            }
        })


        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_no_login_hint), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The hint's visibility follows whatever LoginHelper.checkLogin returns for this
                // request.
                val loggedIn = LoginHelper.checkLogin(requireActivity(),1)
                if (loggedIn) {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_login_hint).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_login_hint).visibility = View.VISIBLE
                }
            }
        })

        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_info), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val loggedIn = LoginHelper.checkLogin(requireActivity(),1)
                if (loggedIn) {
                    // Request code 1000 is matched in onActivityResult, which reads a "name" extra
                    // from the result and refreshes the user data.
                    var intent = Intent(activity, RRUserInfoActivity::class.java)
                    startActivityForResult(intent,1000)
                }
            }
        })

        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_search), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val loggedIn = LoginHelper.checkLogin(requireActivity(),1)
                if (loggedIn) {
                    MobclickAgent.onEvent(activity, "search")
                    startActivityForResult(Intent(activity, RRSearchActivity::class.java) , 100)
                }
            }
        })

        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_bill), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val loggedIn = LoginHelper.checkLogin(requireActivity(),1)
                if (loggedIn) {
                    MobclickAgent.onEvent(activity, "bill")
                    // Started without a result, so returning from this screen does not reload the
                    // month.
                    var intent = Intent(activity , RRBillActivity::class.java)
                    intent.putExtra("chooseMonth", chooseMonth)
                    startActivity(intent)
                }
            }
        })

        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_chart), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val loggedIn = LoginHelper.checkLogin(requireActivity(),1)
                if (loggedIn) {
                    startActivityForResult(Intent(activity , RRBillChartActivity::class.java), 100)
                }
            }
        })

        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_budget), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val loggedIn = LoginHelper.checkLogin(requireActivity(),1)
                if (loggedIn) {
                    var intent = Intent(activity , RRBudgetActivity::class.java)
                    // The budget screen gets the current month under the key "month", while the
                    // bill screen above uses "chooseMonth".
                    intent.putExtra("month",chooseMonth)
                    startActivity(intent)
                }
            }
        })

        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_export), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The analytics event is logged before the login check, so it is counted even when
                // checkLogin returns false.
                MobclickAgent.onEvent(activity, "outTo")
                val loggedIn = LoginHelper.checkLogin(requireActivity(),1)
                if (loggedIn) {
                    startActivity(Intent(activity, RROutToActivity::class.java))
                }
            }
        })

        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_message), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "clock")
                // This is the only toolbar target here that opens without a login check, apart
                // from the settings button.
                startActivity(Intent(activity, RRClockActivity::class.java))
            }
        })
        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_month_choose), ChooseMonthEvent(this))

        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_setting), object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(activity, RRSettingAllActivity::class.java))
            }
        })
    }

    /**
     * Registers for EventBus events, which onDestroyView unregisters. It then seeds the three
     * month fields from today and builds the list with its swipe-to-delete menu and adapter. It
     * styles the refresh header and footer, and finally either loads the server month or asks
     * getUserBean to obtain a session.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        val calendar = Calendar.getInstance()
        // The yyyy-MM pattern has to match the format that compareDate parses and that the stored
        // bill dates and the server month fields use.
        val sdf = SimpleDateFormat("yyyy-MM")
        chooseMonth = sdf.format(calendar.time)
        val splitTag = chooseMonth.split("-")
        val  tv_year = requireView().findViewById<TextView>(R.id.tv_year)
        tv_year.text = splitTag[0]
        val tv_month = requireView().findViewById<TextView>(R.id.tv_month)
        tv_month.text = splitTag[1]

        // Calendar.add carries across year boundaries: one month back from January gives December
        // of the year before, so lastMonth and nextMonth are always valid yyyy-MM values.
        val lastMonthCalendar = Calendar.getInstance()
        lastMonthCalendar.add(Calendar.MONTH, -1)
        lastMonth = sdf.format(lastMonthCalendar.time) //上一個月

        val nextMonthCalendar = Calendar.getInstance()
        nextMonthCalendar.add(Calendar.MONTH, 1)
        nextMonth = sdf.format(nextMonthCalendar.time) //下一個月
        Log.d("hahah",lastMonth + "...." + nextMonth)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).layoutManager = linearLayoutManager


        // Every row type, day rows included, gets the same single red delete item on its right
        // side.
        val creator: SwipeMenuCreator = object : SwipeMenuCreator {
            override fun onCreateMenu(
                swipeLeftMenu: SwipeMenu?,
                swipeRightMenu: SwipeMenu?,
                viewType: Int
            ) {

                // This event is logged each time the library asks for a menu. The same event name
                // is logged again when the delete item is tapped.
                MobclickAgent.onEvent(activity, "deleteBill")
                // The 67dp width is converted with the system density and truncated. At density
                // 3.0 this gives 67 × 3 + 0.5 = 201.5, which becomes 201 px.
                val width = dp2px(67f)

                val regularItem = SwipeMenuItem(activity)
                regularItem.setBackgroundColor(resources.getColor(R.color.color_red))
                regularItem.setText("删除")
                regularItem.setTextColor(resources.getColor(R.color.white))
                regularItem.setWidth(width)
                regularItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                swipeRightMenu!!.addMenuItem(regularItem)
            }
        }


        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setSwipeMenuCreator(creator)

        // Handles the delete item. A row with dailyBillDetail set removes a whole day, and any
        // other row removes a single bill. Logged-in users go to the server. Logged-out users edit
        // the stored list, write it back and redraw from it.
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setOnItemMenuClickListener(object : OnItemMenuClickListener {
            override fun onItemClick(menuBridge: SwipeMenuBridge, position: Int) {
                // The menu is closed first so that the row does not stay swiped open while the
                // list is rebuilt underneath it.
                menuBridge.closeMenu()
                MobclickAgent.onEvent(activity, "deleteBill")
                val dateSection = dataList[position]
                if (dateSection.dailyBillDetail!=null) {
                    val deleteId = dateSection.dailyBillDetail!!.id
                    if (LoginHelper.isLoggedIn()) {
                        deleteDayBill(deleteId) //每日账单
                    } else {
                        // In local mode the stored entry for chooseMonth is found, then the day
                        // with the matching id inside it. The day's income and expenditure are
                        // subtracted from the month totals using BigDecimal on the stored strings.
                        // For example, a month income of "100.50" minus a day income of "20.25"
                        // gives "80.25" exactly.
                        val localBills = SharedPreUtils.getInstance().getDataList("billInfoList")
                        if (localBills != null) {
                            var hasData = false
                            for (bill in localBills) {
                                if (chooseMonth == bill.date) {
                                    if (!hasData) {
                                        val jzHomeBillBean = bill.getJZHomeBillBean()!!
                                        val dailyBillDetailList = jzHomeBillBean.dailyBillDetailList
                                        var totalIncome = jzHomeBillBean.totalIncomeAmount
                                        var totalExpen = jzHomeBillBean.totalExpenditureAmount
                                        for (dateBill in dailyBillDetailList!!) {
                                            if (dateBill.id == deleteId) {
                                                if (!hasData) {
                                                    val incomeAmount = dateBill.incomeAmount
                                                    val expenditureAmount = dateBill.expenditureAmount
                                                    totalIncome = totalIncome.toBigDecimal().subtract(incomeAmount.toBigDecimal()).toString()
                                                    jzHomeBillBean.totalIncomeAmount = totalIncome
                                                    totalExpen = totalExpen.toBigDecimal().subtract(expenditureAmount.toBigDecimal()).toString()
                                                    jzHomeBillBean.totalExpenditureAmount = totalExpen
                                                    // The break right after remove is required, because
                                                    // continuing a for-each over an ArrayList after
                                                    // removing from it would throw
                                                    // ConcurrentModificationException.
                                                    dailyBillDetailList.remove(dateBill) //删除当天所有数据
                                                    hasData = true
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The list is written back even when no day matched. refreshLocalData
                            // then redraws chooseMonth without animation.
                            SharedPreUtils.getInstance().setDataList("billInfoList", localBills) //保存列表
                            isRefresh = false
                            isLoadMore = false
                            refreshLocalData()
                        }
                    }
                } else {
                    // These fields are read from the row before anything is removed, because the
                    // lookup below searches the stored list by dailyBillId and billId.
                    val billId = dateSection.userAccountBook!!.id
                    val dailyBillId = dateSection.userAccountBook!!.dailyBillId
                    val billAmount = dateSection.userAccountBook!!.billAmount
                    val billTypeName = dateSection.userAccountBook!!.billTypeName

                    if (LoginHelper.isLoggedIn()) {
                        deleteBill(billId)
                    } else {
                        val localBills = SharedPreUtils.getInstance().getDataList("billInfoList")
                        if (localBills != null) {
                            var hasData = false
                            for (bill in localBills) {
                                if (chooseMonth == bill.date) {
                                    if (!hasData) {
                                        val jzHomeBillBean = bill.getJZHomeBillBean()!!
                                        val dailyBillDetailList = jzHomeBillBean.dailyBillDetailList!!
                                        for (dateBill in dailyBillDetailList) {
                                            if (dateBill.id == dailyBillId) {
                                                if (!hasData) {
                                                    // The bill's type name selects which running totals
                                                    // are reduced. For example, an expense of "12.5" on
                                                    // a day whose expenditure is "50" leaves "37.5" on
                                                    // the day, and the same amount is taken off the
                                                    // month's total expenditure.
                                                    val bills = dateBill.userAccountBooks!!
                                                    for (accountBook in bills) { //遍历账单
                                                        if (accountBook.id == billId) {
                                                            if (!hasData) {
                                                                if (billTypeName.equals("收入")) {
                                                                    dateBill.incomeAmount = dateBill.incomeAmount.toBigDecimal().subtract(billAmount.toBigDecimal()).toString() //每日总收入
                                                                    jzHomeBillBean.totalIncomeAmount = jzHomeBillBean.totalIncomeAmount.toBigDecimal().subtract(billAmount.toBigDecimal()).toString() //总收入
                                                                } else {
                                                                    dateBill.expenditureAmount = dateBill.expenditureAmount.toBigDecimal().subtract(billAmount.toBigDecimal()).toString() //每日总支出
                                                                    jzHomeBillBean.totalExpenditureAmount = jzHomeBillBean.totalExpenditureAmount.toBigDecimal().subtract(billAmount.toBigDecimal()).toString() //总支出
                                                                }
                                                                // Breaking right after the removal avoids a
                                                                // ConcurrentModificationException on bills; hasData
                                                                // then stops any further matching in the outer
                                                                // loops.
                                                                bills.remove(accountBook)
                                                                hasData = true
                                                                break
                                                            }
                                                        }
                                                    }
                                                    // A day left with no bills is dropped entirely. The
                                                    // break leaves the day loop immediately, because
                                                    // dailyBillDetailList was just modified while being
                                                    // iterated.
                                                    if (bills.size == 0) {
                                                        dailyBillDetailList.remove(dateBill)
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            SharedPreUtils.getInstance().setDataList("billInfoList", localBills) //保存列表
                            isRefresh = false
                            isLoadMore = false
                            refreshLocalData()
                        }
                    }
                }
            }
        })
        // The adapter is created on the shared dataList after the menu handlers are set. Creating
        // it here is what lets initData attach its click listener.
        jDHomeMonthBillAapter = HomeBillAdapter(dataList)
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).adapter = jDHomeMonthBillAapter

        // Hides the last-updated time line in the pull-down header.
        requireView().findViewById<ClassicsHeader>(R.id.class_header).setEnableLastTime(false)

        // These are static fields on ClassicsFooter, so the new labels are not limited to this
        // fragment's footer.
        ClassicsFooter.REFRESH_FOOTER_PULLING = "上拉查看上月数据"
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "上拉查看上月数据"
        ClassicsFooter.REFRESH_FOOTER_LOADING = "...正在加载..."
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "...正在加载..."

        // Header and footer are 100 tall. A max drag rate of 1.5 lets them be pulled to 150, and a
        // trigger rate of 1.0 means the full 100 must be reached before a release triggers.
        // setListData zeroes these heights during its animations and then restores them to 100.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(100F)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterHeight(100F)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderMaxDragRate(1.5f)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterMaxDragRate(1.5f)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderTriggerRate(1.0f)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterTriggerRate(1.0f)

        // In logged-in startup, the stored phone is shown first and is replaced by the nickname
        // when the session has one. The avatar is loaded with rounded corners. The month is then
        // fetched behind a progress dialog, which requestData dismisses.
        if (LoginHelper.isLoggedIn()) {
            requireView().findViewById<LinearLayout>(R.id.ll_no_login_hint).visibility = View.GONE

            val phone = MmkvUtil.getString("phone")
            requireView().findViewById<TextView>(R.id.tv_name).setText(phone)

            if (UserSession.getInstance().getUser() != null) {
                val bean = UserSession.getInstance().getUser()
                if (bean != null) {
                    if (bean.nickname != null) {
                        requireView().findViewById<TextView>(R.id.tv_name).text = bean.nickname
                    }
                    if (bean.headPicture != null && bean.headPicture.length > 0) {
                        val transformation = CornerTransform(context, dip2px(90))
                        transformation.setExceptCorner(false, false, false, false)
                        Glide.with(this).load(bean.headPicture).transform(transformation)
                            .into(requireView().findViewById<ImageView>(R.id.iv_head))
                    }
                }
            }

            if (isInternetAvailable()) {
                showProgressDialog(R.string.normal_loading)
                isRefresh = false
                isLoadMore = false
                requestData()
            } else {
                LoginHelper.showToast("网络连接失败")
            }
        } else {
            // When logged out, getUserBean is called. It sends the stored token only if there is
            // one, and on success it calls refreshUI.
            getUserBean()
        }
    }

    /**
     * Uses the activity's display density and returns an unrounded Float with 0.5 added. For
     * example, 90 at density 2.0 gives 180.5. dp2px below uses the system density instead and
     * truncates to Int.
     */
    fun dip2px(dpValue: Int): Float {
        val scale: Float = activity!!.resources.displayMetrics.density
        return (dpValue * scale + 0.5f)
    }

    fun dp2px(dp: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }
    /**
     * Request code 100, used by the add, detail, search and chart screens, reloads chooseMonth
     * without animation, from the server or from local storage depending on login state. Request
     * code 1000 shows the returned name and then refetches the user.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (LoginHelper.isLoggedIn()) {
                isRefresh = false
                isLoadMore = false
                requestData()
            } else {
                isRefresh = false
                isLoadMore = false
                refreshLocalData()
            }
        } else if (requestCode == 1000&&data!=null) {
            if (LoginHelper.isLoggedIn()) {
                val name = data.getStringExtra("name")
                requireView().findViewById<TextView>(R.id.tv_name).setText(name)
                if (isInternetAvailable()) {
                    getUserBean()
                } else {
                    LoginHelper.showToast("网络连接失败")
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_name).setText("未登录")
            }
        }
    }

    /**
     * Unregisters from EventBus and cancels every stored job. The coroutine bodies call
     * requireView, which throws once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        monthJob?.cancel()
        deleteBillJob?.cancel()
        deleteDayJob?.cancel()
        uploadJob?.cancel()
        userJob?.cancel()
    }

    /**
     * Tag 2 is posted by getUserBean after it has cleared an expired session. refreshUI then
     * chooses server or local data according to the login state at that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(jDUserBeanMsg: RRUserBeanMsg) {
        if (jDUserBeanMsg.tag == 2) {
            refreshUI()
        }
    }

    fun refreshLocalData() {
        // Local mode always shows the login hint. Every stored entry whose date equals chooseMonth
        // is passed to setListData, so if several entries match, the last one is what remains on
        // screen.
        requireView().findViewById<LinearLayout>(R.id.ll_no_login_hint).visibility = View.VISIBLE
        val localBills = SharedPreUtils.getInstance().getDataList("billInfoList")
        var hasData = false
        if (localBills != null) {
            for (bill in localBills) {
                if (bill.date == chooseMonth) {
                    val jzHomeBillBean = bill.getJZHomeBillBean()!!
                    setListData(jzHomeBillBean)
                    hasData = true
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_income).setText("0")
            requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
        }

        // No matching entry means the empty placeholder and zero totals. The indicators are
        // finished on every path, because the pull handlers rely on this method to close them.
        if (!hasData) {
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_income).setText("0")
            requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
    }

    /**
     * Re-applies the login state to the header. This is the same logged-in setup as initView, plus
     * a local-data branch for logged-out users. It is reached from getUserBean on success and from
     * the tag-2 event.
     */
    fun refreshUI() {
        if (LoginHelper.isLoggedIn()) {
            requireView().findViewById<LinearLayout>(R.id.ll_no_login_hint).visibility = View.GONE

            val phone = MmkvUtil.getString("phone")
            requireView().findViewById<TextView>(R.id.tv_name).setText(phone)

            if (UserSession.getInstance().getUser() != null) {
                val bean = UserSession.getInstance().getUser()
                if (bean != null) {
                    if (bean.nickname != null) {
                        requireView().findViewById<TextView>(R.id.tv_name).text = bean.nickname
                    }
                    if (bean.headPicture != null && bean.headPicture.length > 0) {
                        val transformation = CornerTransform(context, dip2px(90))
                        transformation.setExceptCorner(false, false, false, false)
                        Glide.with(this).load(bean.headPicture).transform(transformation)
                            .into(requireView().findViewById<ImageView>(R.id.iv_head))
                    }
                }
            }

            if (isInternetAvailable()) {
                showProgressDialog(R.string.normal_loading)
                isRefresh = false
                isLoadMore = false
                requestData()
            } else {
                LoginHelper.showToast("网络连接失败")
            }
        } else {
            isRefresh = false
            isLoadMore = false
            refreshLocalData()
        }
    }

    fun requestData() {
        if (isInternetAvailable()) {
            // The coroutine scope is not tied to the fragment's lifecycle. onDestroyView cancels
            // the job because the body calls requireView, and a new request cancels a pending one.
            monthJob?.cancel()
            monthJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val apiService = RRRetrofitClient(1).service
                    // chooseMonth is read when the coroutine body runs, so callers must set it
                    // before calling requestData. The dialog and both indicators are closed before
                    // the result code is checked, which closes them on both success and error
                    // codes.
                    val result = apiService.getMonthBill(chooseMonth)
                    dismissProgressDialog()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    if (result.code == 200) {
                        val jzHomeBillBean = result.data
                        setListData(jzHomeBillBean)
                    } else {
                        // This is the same session cleanup as in the delete paths, except that the
                        // toast comes first here.
                        if (LoginHelper.isLoginRequiredError(result.code, result.message)) {
                            LoginHelper.showToast("登录失效，请重新登录")
                            MmkvUtil.set("phone", "")
                            SPUtils.getInstance().put("token", "")
                            UserSession.getInstance().user = null
                            EventBus.getDefault().post(RRFromLoginMsg(-1))
                            SharedPreUtils.getInstance().clearAllData()
                            getUserBean()
                        } else {
                            LoginHelper.showToast(result.message)
                        }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    LoginHelper.showToast(e.toString())
                }
            }
        } else {
            LoginHelper.showToast("网络连接失败")
            dismissProgressDialog()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        }
    }


    /**
     * 列表展示
     */
    fun setListData(data: RRHomeBillBean) {
        // dataList is cleared in place because the adapter holds this same list object.
        dataList.clear()

        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).removeAllViews()

        // Totals that print as "0.0" or "0.00" are shown as "0"; any other form, such as "0.000",
        // is shown unchanged.
        var inCome = data.totalIncomeAmount.toString()
        if (inCome == "0.0" || inCome == "0.00") {
            inCome = "0"
        }
        requireView().findViewById<TextView>(R.id.tv_income).setText(inCome)

        // The text size is chosen from the length of the raw total string, in sp. For example,
        // "12345678.90" has 11 characters and gets 16, "1234567.9" has 9 and gets 19, and "1234.5"
        // gets 25.
        if (data.totalIncomeAmount.toString().length > 10) {
            requireView().findViewById<TextView>(R.id.tv_income).textSize = 16f
        } else if (data.totalIncomeAmount.toString().length > 8) {
            requireView().findViewById<TextView>(R.id.tv_income).textSize = 19f
        } else {
            requireView().findViewById<TextView>(R.id.tv_income).textSize = 25f
        }

        var outPay = data.totalExpenditureAmount.toString()
        if (outPay == "0.0" || outPay == "0.00") {
            outPay = "0"
        }
        requireView().findViewById<TextView>(R.id.tv_expend).setText(outPay)

        if (data.totalExpenditureAmount.toString().length > 10) {
            requireView().findViewById<TextView>(R.id.tv_expend).textSize = 16f
        } else if (data.totalExpenditureAmount.toString().length > 8) {
            requireView().findViewById<TextView>(R.id.tv_expend).textSize = 19f
        } else {
            requireView().findViewById<TextView>(R.id.tv_expend).textSize = 25f
        }

        // A null or empty month from the server is stored as "", which makes the matching pull
        // handler stop without requesting anything.
        lastMonth = if (data.lastMonth.isNullOrEmpty()) {
            ""
        } else {
            data.lastMonth
        }
        nextMonth = if (data.nextMonth.isNullOrEmpty()) {
            ""
        } else {
            data.nextMonth
        }

        // Flattens the month into a day row followed by that day's bill rows. For example, two
        // days with 3 and 1 bills give 6 rows in the order day, bill, bill, bill, day, bill.
        // dailyBillDetailList must not be null, because it is dereferenced with !!.
        if (data.dailyBillDetailList!!.isNotEmpty()) {
            for (dateBill in data.dailyBillDetailList!!) {
                val dateSection = RRHomeSection(true, dateBill)
                dataList.add(dateSection)
                if (dateBill.userAccountBooks != null && dateBill.userAccountBooks!!.isNotEmpty()) {
                    for (billList in dateBill.userAccountBooks!!) {
                        val dateEntity = RRHomeSection(billList)
                        dataList.add(dateEntity)
                    }
                }
            }
        }

        if (dataList.size > 0) {
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.GONE
        } else {
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
        }

        jDHomeMonthBillAapter!!.notifyDataSetChanged()

        val billListView = requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
        billListView.measure(0, 0)
        val measuredHeight = requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).getMeasuredHeight()

        // The screen height in pixels sets the starting offset of the load-more animation further
        // down.
        val metrics = DisplayMetrics()
        val windowManager =  activity!!.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        var height = metrics.heightPixels
        // During the animation, pulling is disabled and the header and footer are hidden and
        // zeroed, so no new gesture can start mid-slide. The list slides from 1000 px above into
        // place over 400 ms. fillAfter false leaves the view at its normal position afterwards,
        // and onAnimationEnd restores the heights of 100 and re-enables both gestures.
        if (isRefresh) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
            requireView().findViewById<ClassicsHeader>(R.id.class_header).visibility = View.GONE
            requireView().findViewById<ClassicsFooter>(R.id.class_footer).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(0F)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterHeight(0F)
            //监听动画
            val animation: Animation =
                TranslateAnimation(0F, 0F, -1000F, 0F)
            animation.duration = 400
            animation.setFillEnabled(true)
            animation.setFillAfter(false)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    requireView().findViewById<ClassicsHeader>(R.id.class_header).visibility = View.VISIBLE
                    requireView().findViewById<ClassicsFooter>(R.id.class_footer).visibility = View.VISIBLE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(100F)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterHeight(100F)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setAnimation(animation)
            animation.startNow()
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).scrollToPosition(0)
        }
        // The list slides up from near the bottom of the screen, starting 300 px short of its
        // height. On a screen 2400 px tall it starts 2100 px down and moves into place over 400
        // ms, and then the same restore steps as above run.
        if (isLoadMore) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
            requireView().findViewById<ClassicsHeader>(R.id.class_header).visibility = View.GONE
            requireView().findViewById<ClassicsFooter>(R.id.class_footer).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(0F)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterHeight(0F)
            height -= 300
            //监听动画
            val animation: Animation = TranslateAnimation(0F, 0F, height.toFloat(), 0F)
            animation.duration = 400
            animation.setFillEnabled(true)
            animation.setFillAfter(false)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(100F)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterHeight(100F)
                    requireView().findViewById<ClassicsHeader>(R.id.class_header).visibility = View.VISIBLE
                    requireView().findViewById<ClassicsFooter>(R.id.class_footer).visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setAnimation(animation)
            animation.startNow()
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).scrollToPosition(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(jDFromLoginMsg: RRFromLoginMsg) {
        // Tag 1 arrives after a login. It hides the hint and shows the phone number, replaced by
        // the nickname if there is one, then loads the avatar. It then either uploads the stored
        // local bills or, when none are stored, fetches the server month. Tag -1 resets the screen
        // to its logged-out state.
        when(jDFromLoginMsg.tag) {
            1-> {
                requireView().findViewById<LinearLayout>(R.id.ll_no_login_hint).visibility = View.GONE
                if (UserSession.getInstance().getUser() != null) {
                    val bean = UserSession.getInstance().getUser()
                    if (bean != null) {
                        requireView().findViewById<TextView>(R.id.tv_name).text = bean.phoneNumber
                        if (bean.nickname != null ) {
                            requireView().findViewById<TextView>(R.id.tv_name).text = bean.nickname
                        }
                        if (bean.headPicture != null && bean.headPicture.length > 0) {
                            val transformation =
                                CornerTransform(context, dip2px(90))
                            transformation.setExceptCorner(false, false, false, false)
                            Glide.with(this)
                                .load(bean.headPicture).transform(transformation)
                                .into(requireView().findViewById<ImageView>(R.id.iv_head))
                        }
                    }
                }
                //登录自动上传本地账单
                val localBills = SharedPreUtils.getInstance().getDataList("billInfoList")
                if (localBills != null) {
                    if (localBills.size > 0) {
                        // All stored months and days are flattened into a single commit bean. Only
                        // the amount, date, name, type and remarks of each bill are copied; the
                        // local ids are not sent.
                        val localBillBean = RRAllLocalBillCommitBean()
                        localBillBean.userAccountBooks = ArrayList()
                        for (bill in localBills) {
                            val jzHomeBillBean = bill.getJZHomeBillBean()!!
                            val dailyBillDetailList = jzHomeBillBean.dailyBillDetailList!!
                            for (dateBill in dailyBillDetailList) {
                                val userAccountBooks = dateBill.userAccountBooks!!
                                for (accountBooks in userAccountBooks) { //遍历账单
                                    val userAccount = RRAllLocalBillCommitBean.UserAccount()
                                    // The stored amount string is parsed into a BigDecimal. A
                                    // malformed string throws NumberFormatException here, and no
                                    // try block surrounds this code.
                                    userAccount.billAmount = accountBooks.billAmount.toBigDecimal()
                                    userAccount.billDate = accountBooks.billDate
                                    userAccount.billName = accountBooks.billName
                                    userAccount.billType = accountBooks.billType
                                    userAccount.remarks = accountBooks.remarks
                                    localBillBean.userAccountBooks!!.add(userAccount)
                                }
                            }
                        }
                        // When offline, the bills stay in storage and no month is requested.
                        if (isInternetAvailable()) {
                            showProgressDialog(R.string.normal_loading)
                            savaLocalBill(localBillBean)
                        } else {
                            LoginHelper.showToast("网络连接失败")
                        }
                    } else {
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    }
                } else {
                    isRefresh = false
                    isLoadMore = false
                    requestData()
                }
            }
            -1-> {
                Glide.with(this).load(R.mipmap.icon_head_normal)
                    .into(requireView().findViewById<ImageView>(R.id.iv_head))
                requireView().findViewById<TextView>(R.id.tv_name).setText("未登录")
                requireView().findViewById<TextView>(R.id.tv_income).setText("0")
                requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
                requireView().findViewById<LinearLayout>(R.id.ll_no_login_hint).visibility = View.VISIBLE

                // A new list is assigned and passed to setNewInstance so that dataList and the
                // adapter keep sharing one list object. Later calls to setListData fill that list.
                dataList = ArrayList()
                jDHomeMonthBillAapter!!.setNewInstance(dataList)
                jDHomeMonthBillAapter!!.notifyDataSetChanged()
                requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
            }
        }
    }

    //判断日期大小
    fun compareDate(nowDate: String, compareDate: String): Boolean {
        // Returns true only when nowDate's month is strictly before compareDate's month. Equal
        // months give false. An unparsable value makes parse throw, the exception is caught, and
        // the result stays false.
        val sdf = SimpleDateFormat("yyyy-MM")
        var bl = false
        try {
            bl = sdf.parse(nowDate).before(sdf.parse(compareDate)) //早于
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bl
    }

    fun getUserBean() {
        // The token is added only when one is stored, so a session with no token sends an empty
        // map.
        val postParameter: MutableMap<String,String> = LinkedHashMap()
        val token = SPUtils.getInstance().getString("token","")
        if (token.length > 0) {
            postParameter["token"] = token
        }
        userJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = RRRetrofitClient(1).service
                val result = apiService.getToken(postParameter)
                // On success, the returned token and user replace the stored ones, and refreshUI
                // redraws the screen for the logged-in state.
                if (result.code == 200&&result.data!=null) {
                    SPUtils.getInstance().put("token", result.data.token)
                    UserSession.getInstance().user = result.data
                    refreshUI()
                } else {
                    //token失效，重新登录
                    if (result.code == 501) {
                        val message = result.message
                        if (message != null && message.isNotEmpty()) {
                            if (result.message == "请先登录") {
                                SPUtils.getInstance().put("token", "")
                                UserSession.getInstance().user = null
                                EventBus.getDefault().post(RRFromLoginMsg(-1))
                                SharedPreUtils.getInstance().clearAllData()
                                MmkvUtil.set("phone", "")
                                LoginHelper.showToast("登录失效，请重新登录")
                                EventBus.getDefault().post(RRUserBeanMsg(2))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                dismissProgressDialog()
                LoginHelper.showToast(e.toString())
            }
        }
    }
}
