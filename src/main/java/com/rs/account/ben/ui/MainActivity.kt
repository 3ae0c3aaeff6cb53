/*
 * The main screen hosts five bottom tabs, and each tab shows its own fragment inside R.id.content.
 * A tab's fragment is created and added the first time the tab is chosen. Later visits only hide
 * and show fragments, so each fragment keeps its state, and the isSelected flag on each tab layout
 * records which tab is current. At start-up, initView fetches the user when online and no session
 * user exists. When launched with the int extra "type" equal to 1 for a logged-in user, onCreate
 * queries the security settings and may open RRNumberPassActivity. Both requests run as coroutines
 * that onDestroy cancels.
 */
package com.rs.account.ben.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import app.login.verify.LoginHelper
import app.login.verify.UserSession
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.bean.RRUserBeanMsg
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.ui.calendar.RRCalendarFragment
import com.rs.account.ben.ui.find.RRFindFragment
import com.rs.account.ben.ui.home.RRHomeFragment
import com.rs.account.ben.ui.home.setting.RRNumberPassActivity
import com.rs.account.ben.ui.mortgage.JYMortgageFragment
import com.rs.account.ben.ui.translate.CameraNewFragment
import com.rs.account.ben.util.ObjectUtils
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.util.SharedPreUtils
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import u7c72u8836u9c45u77e1.u9f15u8836u9c45u7229u9b1au8836u9b1a.u8836u9c45u9f15.u9dd9u9f98_2
import common.statusbar.app.StatusBarConfig

class MainActivity : BaseActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first back press always exceeds the 2000 ms window and shows the toast.
     */
    private var firstTime: Long = 0

    /**
     * Null until the third tab is first chosen. hideFragment skips null fragments, because a
     * fragment that was never created was never added to the container.
     */
    private var cameraNewFragment: CameraNewFragment? = null
    private var mortgageFragment: JYMortgageFragment? = null
    private var findFragment: RRFindFragment? = null
    private var calendarFragment: RRCalendarFragment? = null
    val handler = Handler()
    var builder : u9dd9u9f98_2.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e?=null
    private var loaTime : Long=0;


    private var jZHomeFragment: RRHomeFragment? = null

    /**
     * This field holds the security-check job started in onCreate; onDestroy cancels it.
     */
    private var securityJob: Job? = null
    /**
     * This field holds the user fetch job started in getUserBean; onDestroy cancels it.
     */
    private var userJob: Job? = null


    /**
     * The layout must contain R.id.content plus the five tab layouts, texts and icons that the
     * listeners and updateDefault look up by id.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * The fetch is started only when the network is up and UserSession has no user yet. When
     * offline, a "network connection failed" toast is shown and no fetch happens.
     */
    override fun initView(savedInstanceState: Bundle?) {

        if (isInternetAvailable()) {
            if (UserSession.getInstance().user == null) {
                getUserBean()
            }
        } else {
            LoginHelper.showToast("网络连接失败")
        }
        loaTime = System.currentTimeMillis()

        // The home fragment must exist before setDefaultFragment, which dereferences it with !!.
        if (jZHomeFragment == null) jZHomeFragment = RRHomeFragment()
        setDefaultFragment()

        // Every tab listener follows the same order. It returns if the tab is already selected,
        // hides all existing fragments in one transaction, resets every tab's look, sets a dark
        // status-bar font, adds or shows its own fragment, highlights itself and commits. The
        // early return keeps a second click from re-running the transaction.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                    return
                }
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                // Hiding everything first means only the fragment shown below is visible once the
                // transaction is committed.
                hideFragment(transaction)
                updateDefault()


                MobclickAgent.onEvent(this@MainActivity, "home")

                val mStatusBarConfig = StatusBarConfig.with(this@MainActivity)
                mStatusBarConfig.darkFont(true)
                mStatusBarConfig.init()

                // A fragment is added only while its field is null and is shown on later visits,
                // so each fragment enters the container at most once.
                if (jZHomeFragment == null) {
                    jZHomeFragment = RRHomeFragment()
                    transaction.add(R.id.content, jZHomeFragment!!)
                } else {
                    transaction.show(jZHomeFragment!!)
                }

                // This runs after updateDefault, so the reset does not override this highlight.
                findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.color_FF255DE5))
                findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_one_s)
                findViewById<LinearLayout>(R.id.ll_one).isSelected = true
                // Commit applies the hide, add and show steps together, so two tab fragments are
                // not shown at once.
                transaction.commit()
            }
        })
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                    return
                }
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                hideFragment(transaction)
                updateDefault()


                val mStatusBarConfig = StatusBarConfig.with(this@MainActivity)
                mStatusBarConfig.darkFont(true)
                mStatusBarConfig.init()

                // Same pattern as the home tab. The mortgage fragment is created and added on the
                // first visit only.
                if (mortgageFragment == null) {
                    mortgageFragment = JYMortgageFragment()
                    transaction.add(R.id.content, mortgageFragment!!)
                } else {
                    transaction.show(mortgageFragment!!)
                }

                findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.color_FF255DE5))
                findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_two_s)
                findViewById<LinearLayout>(R.id.ll_two).isSelected = true
                transaction.commit()
            }
        })

        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                    return
                }
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                hideFragment(transaction)
                updateDefault()

                MobclickAgent.onEvent(this@MainActivity, "faxian")

                val mStatusBarConfig = StatusBarConfig.with(this@MainActivity)
                mStatusBarConfig.darkFont(true)
                mStatusBarConfig.init()

                // The camera fragment is created and added on the first visit to the third tab,
                // then only shown afterwards.
                if (cameraNewFragment == null) {
                    cameraNewFragment = CameraNewFragment()
                    transaction.add(R.id.content, cameraNewFragment!!)
                } else {
                    transaction.show(cameraNewFragment!!)
                }

                findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.color_FF255DE5))
                findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_three_s)
                findViewById<LinearLayout>(R.id.ll_three).isSelected = true
                transaction.commit()
            }
        })

        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                    return
                }
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                hideFragment(transaction)
                updateDefault()

                MobclickAgent.onEvent(this@MainActivity, "calendar")

                val mStatusBarConfig = StatusBarConfig.with(this@MainActivity)
                mStatusBarConfig.darkFont(true)
                mStatusBarConfig.init()

                // The fourth tab shows the find fragment, which is created lazily on its first
                // visit like the others.
                if (findFragment == null) {
                    findFragment = RRFindFragment()
                    transaction.add(R.id.content, findFragment!!)
                } else {
                    transaction.show(findFragment!!)
                }

                findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.color_FF255DE5))
                findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_four_s)
                findViewById<LinearLayout>(R.id.ll_four).isSelected = true
                transaction.commit()
            }
        })

        findViewById<LinearLayout>(R.id.ll_five).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<LinearLayout>(R.id.ll_five).isSelected) {
                    return
                }
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                hideFragment(transaction)
                updateDefault()

                MobclickAgent.onEvent(this@MainActivity, "calendar")

                val mStatusBarConfig = StatusBarConfig.with(this@MainActivity)
                mStatusBarConfig.darkFont(true)
                mStatusBarConfig.init()

                // The fifth tab shows the calendar fragment, which is also created lazily and then
                // reused.
                if (calendarFragment == null) {
                    calendarFragment = RRCalendarFragment()
                    transaction.add(R.id.content, calendarFragment!!)
                } else {
                    transaction.show(calendarFragment!!)
                }

                findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.color_FF255DE5))
                findViewById<ImageView>(R.id.iv_five).setImageResource(R.mipmap.tab_five_s)
                findViewById<LinearLayout>(R.id.ll_five).isSelected = true
                transaction.commit()
            }
        })
    }


    override fun initData() {}

    /**
     * Example: a press at t=10000 with firstTime 0 gives a gap of 10000, so the toast shows and
     * firstTime becomes 10000. A press at 11500 gives a gap of 1500 and finishes. A press at 12500
     * instead gives 2500, so the toast shows again and the window restarts. A gap of exactly 2000
     * finishes, because the test is strictly greater.
     */
    override fun onBackPressed() {
        var secondTime = System.currentTimeMillis()
        if (secondTime - firstTime > 2000) {  //如果两次按键时间间隔大于2秒，则不退出
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime    //更新firstTime
        } else {      //否则退出
            //退出程序
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An absent "type" extra reads as 0, so the security check runs only when the caller
        // passed 1. A user who is not logged in gets no check and no message.
        if (intent.getIntExtra("type", 0) == 1) {
            if (LoginHelper.isLoggedIn()) {  //已登录
                if (isInternetAvailable()) {
                    // The job is kept in securityJob. It runs on the IO dispatcher, so the network call
                    // and the preference writes stay off the main thread.
                    securityJob = CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val apiService = RRRetrofitClient(1).getService()
                            val response = apiService.getQuerySecurity()
                            // Only code 200 counts as success. A non-empty privacy password is
                            // stored under "pass", and the passcode screen is opened with isCode
                            // true, the stored isHand flag (false when never saved) and formMain
                            // 1.
                            if (response.code == 200) {
                                if (response.data != null && ObjectUtils.isNotEmpty(response.data.getPrivacyPassword())) {
                                    SharedPreUtils.getInstance().setParam("pass", response.data.getPrivacyPassword())
                                    val intent = Intent(this@MainActivity, RRNumberPassActivity::class.java)
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.putExtra("isCode", true)
                                    val isHand = SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                                    intent.putExtra("isHand", isHand)
                                    intent.putExtra("formMain",1)
                                    startActivity(intent)
                                } else {
                                    // When no password is set, "pass" is blanked and "isHand" is
                                    // reset to false, so values saved earlier are not reused
                                    // later.
                                    SharedPreUtils.getInstance().setParam("pass", "")
                                    SharedPreUtils.getInstance().setParam("isHand", false)
                                }
                            } else {
                                // For any other code, LoginHelper decides from the code and
                                // message whether the login is required. If so, the user is logged
                                // out; otherwise the server message is shown as a toast.
                                if (LoginHelper.isLoginRequiredError(response.code, response.message)) {
                                    LoginHelper.logout(this@MainActivity)
                                } else {
                                    LoginHelper.showToast(response.message)
                                }
                            }
                        } catch (e: Exception) {
                            // A cancellation at onDestroy passes on. Any other exception from the
                            // request or parsing is shown as a toast and never rethrown, so the
                            // activity keeps running.
                            if (e is CancellationException) throw e
                            LoginHelper.showToast(e.toString())
                        }
                    }
                } else {
                    LoginHelper.showToast("网络连接失败")
                }
            }


        }
    }

    /**
     * 隐藏所有fragment
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        // Each fragment is hidden only if it was already created. The caller's transaction carries
        // the hides, and they apply only when that transaction is committed.
        if (jZHomeFragment != null) {
            transaction.hide(jZHomeFragment!!)
        }
        if (mortgageFragment != null) {
            transaction.hide(mortgageFragment!!)
        }

        if (cameraNewFragment != null) {
            transaction.hide(cameraNewFragment!!)
        }

        if (findFragment != null) {
            transaction.hide(findFragment!!)
        }

        if (calendarFragment != null) {
            transaction.hide(calendarFragment!!)
        }
    }

    /**
     * 将底部导航栏设置成默认状态
     */
    private fun updateDefault() {
        // All five tabs go back to unselected, the grey text colour and the _n icons. Each caller
        // then marks exactly one tab as selected.
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<LinearLayout>(R.id.ll_five).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.color_FF333333))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.color_FF333333))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.color_FF333333))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.color_FF333333))
        findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.color_FF333333))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_one_n)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_two_n)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_three_n)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_four_n)
        findViewById<ImageView>(R.id.iv_five).setImageResource(R.mipmap.tab_five_n)

    }

    /**
     * 设置默认的
     */
    private fun setDefaultFragment() {
        // Puts the screen into its start state: the home fragment in the container, a dark
        // status-bar font and the first tab highlighted.
        val mStatusBarConfig = StatusBarConfig.with(this@MainActivity)
        mStatusBarConfig.darkFont(true)
        mStatusBarConfig.init()

        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Replacing drops the fragments restored after a recreation, so only this home tab shows.
        transaction.replace(R.id.content, jZHomeFragment!!)
        transaction.commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.color_FF255DE5))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_one_s)
        // Marking the first tab as selected makes a later click on it return early instead of
        // adding the home fragment a second time.
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }


    //获取token
    fun getUserBean() {
        // The stored token is sent only when it is non-empty. With no saved token, the map stays
        // empty and the request carries no token field.
        val map: MutableMap<String, Any> = LinkedHashMap()
        val token: String = SPUtils.getInstance().getString("token", "")
        if (token.isNotEmpty()) {
            map["token"] = token
        }
        // The job is kept in userJob so that onDestroy can cancel it. Each call replaces the
        // previous reference without cancelling the earlier job.
        userJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val apiService = RRRetrofitClient(1).getService()
                val response = apiService.getToken(map)
                // Success needs both code 200 and non-null data. The returned token replaces the
                // saved one, the session user is set, and RRUserBeanMsg is posted so that EventBus
                // subscribers can react.
                if (response.code == 200 && null != response.data) {
                    SPUtils.getInstance().put("token", response.data.token)
                    UserSession.getInstance().user = response.data
                    EventBus.getDefault().post(RRUserBeanMsg(2, 0,2, null))

                } else if(response.code == 501) {
                    // The null check comes first, so a missing message skips the block instead of
                    // calling isNotEmpty on null.
                    if (response.message != null && response.message.isNotEmpty() && response.message.equals("请先登录")) {
                        // Logout here clears the saved token and the session user, posts
                        // RRFromLoginMsg(-1), wipes SharedPreUtils and blanks the MMKV "phone"
                        // entry. It then tells the user the login expired and posts the same
                        // RRUserBeanMsg that success posts.
                        SPUtils.getInstance().put("token", "")
                        UserSession.getInstance().user = null
                        EventBus.getDefault().post(RRFromLoginMsg(-1))
                        SharedPreUtils.getInstance().clearAllData()
                        MmkvUtil.set("phone","")
                        LoginHelper.showToast("登录失效，请重新登录")
                        EventBus.getDefault().post(RRUserBeanMsg(2, 0,2, null))
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the job can end at onDestroy. Other exceptions from
                // the request or parsing become a toast and are not rethrown.
                if (e is CancellationException) throw e
                LoginHelper.showToast(e.toString())
            }
        }
    }

    /**
     * Both scopes are created ad hoc and are not tied to the activity's lifecycle, so these
     * cancels are the only thing that stops them. A job still waiting on its request stops at its
     * next suspension point. A null job, meaning it was never started, is skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        securityJob?.cancel()
        userJob?.cancel()
    }


}
