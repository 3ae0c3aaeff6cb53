/*
 * Shows the signed-in user's profile and lets them rename, sign out, or open the account-deletion
 * flow. initView fills the name, avatar and id from UserSession once. initData attaches three
 * handlers through RxUtils.doubleClick: two open a dialog and then launch a network call in a
 * main-dispatcher coroutine, and the third starts another screen. Those two coroutines are stored
 * in renameJob and exitLoginJob so that onDestroy can cancel them. Result code 1000 runs both
 * ways: a rename sets it for the caller, and a returning child that sends 1000 closes this screen.
 */
package com.rs.account.ben.ui.home.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import app.dialog.InputDialog
import app.dialog.InputDialog2
import app.login.verify.LoginHelper
import app.login.verify.UserSession
import com.rs.account.ben.bean.RRChangeNameBean
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.CornerTransform
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.util.SharedPreUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class RRUserInfoActivity:BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_user_info
    }

    /**
     * The value is scaled by screen density, and 0.5f is added so it rounds if the caller
     * truncates. It is returned as a Float, so for example 90 dp at density 3.0 gives 270.5.
     */
    fun dip2px(dpVale: Int):Float {
        val scale:Float = getResources().getDisplayMetrics().density
        return (dpVale * scale + 0.5f)
    }

    /**
     * Only wires listeners. Views are filled in initView, and nothing here reads the user session.
     */
    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        val  tvName=findViewById<TextView>(R.id.tv_name)
        RxUtils.doubleClick(tvName, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // A new dialog is created on each accepted click. The name typed by the user
                // reaches sure(), which runs the whole rename flow.
                val dialog = InputDialog2(
                    this@RRUserInfoActivity
                )
                dialog.setOnSureListener(object : InputDialog2.OnSureListener {
                    override fun sure(name: String) {
                        MobclickAgent.onEvent(this@RRUserInfoActivity, "changeName");
                        // The bean is built and the analytics event is logged before the length
                        // check, so an empty name still counts as a changeName event but sends no
                        // request.
                        val bean=RRChangeNameBean()
                        bean.nickname=name
                        if(name.length==0){
                            return
                        }
                        if (isInternetAvailable()) {
                            // The job is kept in renameJob so onDestroy can cancel it; the scope is
                            // not tied to the activity otherwise, and a request still in flight
                            // after the screen closes would touch destroyed views.
                            renameJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    // The request suspends the coroutine on the main dispatcher.
                                    // Any thrown error goes to the catch below instead of the
                                    // response branches.
                                    val response = RRRetrofitClient(1).service.putChangeName(
                                        bean
                                    )
                                    dismissProgressDialog()
                                    // On success the label and the activity's own intent are
                                    // updated and result 1000 is set, so the caller that started
                                    // this screen for a result can read the "name" extra. The
                                    // screen stays open.
                                    if (response.code== 200) {
                                        LoginHelper.showToast("修改成功")
                                        findViewById<TextView>(R.id.tv_name).text = name
                                        intent.putExtra("name",name)
                                        setResult(1000,intent)
                                    } else {
                                        // A login-required response signs the user out and leaves
                                        // the coroutine early, so no message toast is shown on top
                                        // of the logout.
                                        if (LoginHelper.isLoginRequiredError(response.code, response.message)) {
                                            LoginHelper.logout(this@RRUserInfoActivity)
                                            return@launch
                                        }
                                        LoginHelper.showToast(response.message)
                                    }
                                } catch (e: Exception) {
                                    // Rethrown so that cancellation from onDestroy does not show a
                                    // toast on a screen that is closing.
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

                })
                dialog.show()
            }
        })
        val  tvExitLogin=findViewById<TextView>(R.id.tv_exit_login)
        RxUtils.doubleClick(tvExitLogin, object : RxUtils.OnEvent {
            override fun onEventClick() {

                // The confirmation dialog is shown first, and the sign-out request is sent only
                // from its sure callback.
                val inputDialog=InputDialog(this@RRUserInfoActivity,"退出后不会删除任何历史数据，下次登录依然可以使用本账号，但记账提醒需要登录后重新设定")
                inputDialog.setSureListener(object:InputDialog.SureListener{
                    override fun sure() {
                        MobclickAgent.onEvent(this@RRUserInfoActivity, "exitLogin");
                        //退出登录
                        val headers=LinkedHashMap<String, String>()
                        // If no token is stored, an empty string is sent in the header.
                        headers["token"] = SPUtils.getInstance().getString("token","")
                        if (isInternetAvailable()) {
                            // Kept in exitLoginJob for the same cancellation in onDestroy as the rename
                            // request.
                            exitLoginJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val response = RRRetrofitClient(1).service.outAccount(
                                        headers
                                    )
                                    dismissProgressDialog()
                                    // On success, local state is reset in this order. The stored
                                    // phone is cleared, then the token and session user are
                                    // replaced with the user returned in response.data. Next
                                    // RRFromLoginMsg(-1) is broadcast, the SharedPreUtils data is
                                    // cleared, the user bean is refreshed, and the screen closes.
                                    if (response.code== 200) {
                                        MmkvUtil.set("phone", "");
                                        val user = response.data
                                        SPUtils.getInstance().put("token", user.token);
                                        UserSession.getInstance().user = user
                                        EventBus.getDefault().post(RRFromLoginMsg(-1))
                                        SharedPreUtils.getInstance().clearAllData()
                                        LoginHelper.refreshUserBean()
                                        finish()
                                    } else {
                                        // Same handling as in rename: a login-required error logs
                                        // out and skips the toast.
                                        if (LoginHelper.isLoginRequiredError(response.code, response.message)) {
                                            LoginHelper.logout(this@RRUserInfoActivity)
                                            return@launch
                                        }
                                        LoginHelper.showToast(response.message)
                                    }
                                } catch (e: Exception) {
                                    // Cancellation is passed on untouched, matching the rename
                                    // handler.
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

                }
                )
                inputDialog.show()
            }
        })
        val  tvLogoutAccount=findViewById<TextView>(R.id.tv_logout_account)
        RxUtils.doubleClick(tvLogoutAccount, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Request code 1000 is passed, but onActivityResult checks only the result code.
                startActivityForResult(Intent(this@RRUserInfoActivity,RRLogoutAccount1Activity::class.java),1000)
            }
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is ignored, so any child activity that returns result 1000 closes this
        // screen as well.
        if(resultCode==1000) {
            finish()
        }
    }
    /**
     * Both jobs are null until their first request. A later request overwrites the field, so
     * onDestroy cancels only the most recent request of each kind.
     */
    var renameJob: Job? = null
    var exitLoginJob: Job? = null
    /**
     * Cancelling here stops a pending response from updating views or calling finish after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        renameJob?.cancel()
        exitLoginJob?.cancel()
    }
    override fun   initView(savedInstanceState: Bundle?) {
        // Pads the title bar so it sits below the status bar.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        MobclickAgent.onEvent(this, "userInfo");
        // With no session user, the name, avatar and id keep their layout defaults.
        var user=UserSession.getInstance().user
        if(user!=null) {
            // The phone number is shown first and is replaced by the nickname whenever the
            // nickname is non-null, even if it is empty.
            findViewById<TextView>(R.id.tv_name).text = user.phoneNumber
            user.nickname?.let {
                findViewById<TextView>(R.id.tv_name).text =user.nickname
            }
            user.headPicture?.let {
                // An empty avatar URL is skipped, so the layout's default image remains.
                if(it.length>0) {
                    //头像
                    val transformation = CornerTransform(this, dip2px(90))
                    transformation.setExceptCorner(false, false, false, false)
                    Glide.with(this)
                        .load(it)
                        .transform(
                            transformation
                        ).into(    findViewById<ImageView>(R.id.iv_hea)
                        )
                }
            }
            // The id is shown as its string form.
            findViewById<TextView>(R.id.tv_id).text=user.id.toString()
        }

    }


}
