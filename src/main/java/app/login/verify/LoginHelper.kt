/*
 * Runs phone login: a one-tap carrier login through the JVerification SDK, with fallbacks to an
 * SMS-code screen and WeChat authorization, plus logout and session refresh. The usual path is
 * checkLogin, then a permission check, then startPreLogin, buildAuthUiConfig and startLoginAuth,
 * which trades the SDK token with the server. Every successful login writes the user to
 * UserSession, the token to SPUtils and the phone to MMKV, then posts RRFromLoginMsg on EventBus.
 * Mutable object state links the steps: the checkbox view, a privacy flag synced from SDK events,
 * and the fromTag kept across the WeChat round trip.
 */
package app.login.verify

import com.rs.account.ben.ui.login.RRLoginBindPhoneActivity
import com.rs.account.ben.ui.login.RRLoginPhoneActivity
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.PreLoginListener
import cn.jiguang.verifysdk.api.PrivacyBean
import cn.jiguang.verifysdk.api.VerifyListener

import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.app.RRMyApplication
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.bean.RRMobileOneClickAuthRequest
import com.rs.account.ben.bean.RRUserBeanMsg
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.util.SharedPreUtils
import com.rs.account.ben.util.SizeUtils
import com.rs.account.ben.util.ThreadUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

import io.reactivex.functions.Consumer

import java.util.LinkedHashMap
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import org.jetbrains.anko.gravity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 * Login helpers, called as `LoginHelper.x(...)`.
 */
object LoginHelper {
/**
 * Holds the checkbox image from the latest buildAuthUiConfig call, so the auth-page event listener
 * can show or hide it later.
 */
private var checkBoxView: ImageView? = null

/**
 * Mirrors the SDK privacy checkbox through auth-page events; the custom WeChat and SMS buttons
 * refuse to act while it is false.
 */
private var privacyChecked = false

/**
 * Stored when the WeChat button is tapped, because loginWithWechatCode runs later without a
 * fromTag argument and reads it back from here.
 */
private var currentFromTag: Int = 1

fun getCurrentFromTag(): Int {
    return currentFromTag
}

fun setCurrentFromTag(fromTag: Int) {
    currentFromTag = fromTag
}

/**
 * Login state is inferred only from a non-empty stored phone, not from the token;
 * logout clears both.
 */
fun isLoggedIn(): Boolean = hasStoredPhone()

/**
 * True only for code 501 with exactly the message "请先登录"; any other code or text, including an
 * empty message, gives false.
 */
fun isLoginRequiredError(code: Int, msg: String): Boolean =
    code == 501 && msg.isNotEmpty() && msg == "请先登录"


/**
 * The cast holds because the listener gets the view it was set on, which is the receiver of type
 * T.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.click(block: (T) -> Unit) {
    setOnClickListener { block(it as T) }
}

// 校验是否为 11 位大陆手机号，异常时返回 false
fun isValidPhoneNumber(mobiles: String?): Boolean {
    var matches = false
    try {
        val p = Pattern.compile("^1[3-9]\\d{9}$")
        val m = p.matcher(mobiles)
        matches = m.matches()
    } catch (e: Exception) {
    }
    return matches
}

fun hasPhoneStatePermission(context: Context): Boolean {
    // Below API 23 there are no runtime permissions, so the permission counts as granted.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
    // Only on API 30 exactly is READ_PHONE_NUMBERS checked; every other level from 23 up checks
    // READ_PHONE_STATE.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    } else {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

/**
 * Returns true and runs callback at once when logged in; otherwise it starts the login flow and
 * returns false without keeping callback, so the callback does not run after a later login.
 */
fun checkLogin(activity: FragmentActivity, fromTag: Int = 0, callback: (() -> Unit)? = null): Boolean {
    return if (isLoggedIn()) {
        if (callback != null) {
            callback()
            true
        } else {
            true
        }
    } else {
        requestPhonePermissionThenLogin(activity, fromTag)
        false
    }
}

/**
 * With the permission already held it goes straight to the one-tap pre-login; without it, it asks
 * for the permission first.
 */
fun requestPhonePermissionThenLogin(context: FragmentActivity, fromTag: Int) {
    if (hasPhoneStatePermission(context)) {
        startPreLogin(context, fromTag)
    } else {
        startLoginFlow(context, fromTag)
    }
}

fun startPreLogin(context: FragmentActivity, fromTag: Int) {
    // If the SDK failed to initialize or one-tap is unavailable on this device, the user goes
    // straight to the SMS-code screen.
    if (JVerificationInterface.isInitSuccess() && JVerificationInterface.checkVerifyEnable(context)) {
        // Pre-login is given 3000 ms; every result code except the three handled below falls back
        // to the SMS-code screen.
        JVerificationInterface.preLogin(context, 3000, object : PreLoginListener {
            override fun onResult(code: Int, content: String?) {
                if (code == 7000) {
                    MobclickAgent.onEvent(context, "yjLogin")
                    // The UI config must be set before startLoginAuth opens the page; building it
                    // also stores checkBoxView, which the auth event listener toggles.
                    JVerificationInterface.setCustomUIWithConfig(buildAuthUiConfig(context, fromTag))
                    startLoginAuth(context, fromTag)
                } else if (code == 7002) {
                    showToast("正在登录中，稍后再试")
                } else if (code == 6004) {
                    showToast("正在登录中，稍后再试")
                } else {
                    context.startActivity<RRLoginPhoneActivity>(
                        "fromTag" to fromTag
                    )
                }
                Log.d(
                    "JVerificationInterface",
                    "preLogin [$code]message=$content"
                )
            }
        })
    } else {
        context.startActivity<RRLoginPhoneActivity>(
            "fromTag" to fromTag
        )
    }
}

/**
 * Asks for the single permission from getRequiredPermissions; requestEach emits one result per
 * requested permission, so the consumer runs once.
 */
fun startLoginFlow(context: FragmentActivity, fromTag: Int) {
    val rxPermission = RxPermissions(context)

    val permission = getRequiredPermissions()
    rxPermission
        .requestEach(*permission)
        .subscribe(object : Consumer<Permission> {
            override fun accept(permissionResult: Permission) {
                // Granted goes on to pre-login; denied still lets the user log in through the
                // SMS-code screen.
                if (permissionResult.granted) {
                    startPreLogin(context, fromTag)
                } else {
                    context.startActivity<RRLoginPhoneActivity>(
                        "fromTag" to fromTag
                    )
                }
            }
        })
}

/**
 * Same as showToast, so it also shows a long toast.
 */
fun showShort(msg: String) = showToast(msg)

fun showToast(msg: String) {
    // Posting to the UI thread lets the IO coroutines in this object call it; the application
    // context keeps it independent of any activity.
    ThreadUtils.runOnUiThread {
        Toast.makeText(RRMyApplication.CONTEXT, msg, Toast.LENGTH_LONG).show()
    }
}

/**
 * Builds the one-tap auth page config with custom views placed by top margins in dp: "other ways"
 * text at 500, checkbox image at 70 left and 396 top, button row at 540. The WeChat and SMS
 * buttons check privacyChecked first, which only startLoginAuth's event listener changes.
 */
fun buildAuthUiConfig(
    context: FragmentActivity,
    fromTag: Int
): JVerifyUIConfig {
    val otherWaysText = TextView(context)
    otherWaysText.setText("其它方式登录")
    otherWaysText.setTextSize(12f)
    otherWaysText.textColor = Color.parseColor("#FF888888")
    val otherWaysParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
    )
    otherWaysParams.setMargins(0, SizeUtils.dp2px(500f), 0, 0)
    otherWaysParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
    otherWaysParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
    otherWaysText.setLayoutParams(otherWaysParams)

    val checkBoxImage = ImageView(context)
    checkBoxImage.setImageResource(R.mipmap.secret_uncheck)
    // Stored so startLoginAuth's listener can hide this image once the SDK reports the privacy box
    // as checked.
    checkBoxView = checkBoxImage
    val checkBoxParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        SizeUtils.dp2px(40f)
    )
    checkBoxParams.setMargins(SizeUtils.dp2px(70f), SizeUtils.dp2px(396f), 0, 0)
    checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
    checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
    checkBoxImage.setLayoutParams(checkBoxParams)

    val buttonRow = LinearLayout(context)
    val buttonRowParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
    )
    buttonRowParams.setMargins(0, SizeUtils.dp2px(540f), 0, 0)
    buttonRowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
    buttonRow.setLayoutParams(buttonRowParams)
    buttonRow.gravity = Gravity.CENTER_HORIZONTAL
    buttonRow.orientation = LinearLayout.HORIZONTAL


    val smsButton = LinearLayout(context)
    smsButton.setLayoutParams(
        ViewGroup.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    )
    smsButton.orientation = LinearLayout.VERTICAL
    smsButton.gravity = Gravity.CENTER_VERTICAL
    val wxButton = LinearLayout(context)
    val wxButtonParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    wxButton.layoutParams = wxButtonParams
    wxButton.orientation = LinearLayout.VERTICAL
    wxButton.gravity = Gravity.CENTER_VERTICAL
    // Left padding of 65 dp spaces this button from the one before it in the row.
    wxButton.setPadding(SizeUtils.dp2px(65f), 0, 0, 0)

    val wxIcon = ImageView(context)
    val phoneIcon = ImageView(context)
    // The WeChat button (the login_wx icon); smsButton holds login_phone.
    wxButton.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (!isPrivacyChecked()) {
                showToast("登录需要同意用户协议")
                return
            }
            // Saved before WeChat opens so loginWithWechatCode can post the same fromTag when the
            // auth code comes back.
            setCurrentFromTag(fromTag)
            try {
                val api = WXAPIFactory.createWXAPI(
                    context,
                    "YOUR_WECHAT_APP_ID", true
                )
                // Without the WeChat app installed, no auth request is sent and only a toast is
                // shown.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(
                        context,
                        "请安装微信客户端",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    // This state value is sent with the request to WeChat.
                    req.state = "wx_login_clear"
                    api.sendReq(req)
                }
            } catch (e: Exception) {
                // Any failure creating the API or sending the request is only logged; the user
                // stays on the auth page.
                Log.e(
                    "WXPayUtil",
                    "异常：" + e.message
                )
            }

        }
    })
    smsButton.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (!isPrivacyChecked()) {
                showToast("登录需要同意用户协议")
                return
            }
            // isShowWx is passed as 2 to the SMS-code screen.
            context.startActivity<RRLoginPhoneActivity>(
                "fromTag" to fromTag, "isShowWx" to 2
            )
        }
    })

    phoneIcon.setImageResource(R.mipmap.login_phone)
    wxIcon.setImageResource(R.mipmap.login_wx)
    smsButton.addView(phoneIcon)
    wxButton.addView(wxIcon)
    val smsText = TextView(context)
    smsText.setText("验证码登录")
    smsText.textColor = Color.parseColor("#686868")
    smsText.setTextSize(12f)
    val smsTextParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
    )
    // This top margin of 18 is raw pixels, not passed through dp2px like the other margins.
    smsTextParams.setMargins(0, 18, 0, 0)
    smsText.setLayoutParams(smsTextParams)
    smsButton.addView(smsText)
    buttonRow.addView(smsButton)

    // Offsets, sizes and colors below use the SDK's own units; setPrivacyState(false) opens the
    // page with the box unchecked, which matches the reset of privacyChecked in startLoginAuth.
    return JVerifyUIConfig.Builder()

        .setStatusBarColorWithNav(true)
        .setStatusBarDarkMode(true)
        .setNavColor(Color.parseColor("#ffffff"))
        .setNavText("")
        .setNavTextColor(Color.parseColor("#ffffffff"))
        .setNavReturnImgPath("icon_back") //返回按钮图标


        // logo
        .setLogoWidth(90) // logo宽度
        .setLogoHeight(90) // logo高度
        .setLogoOffsetY(20) // logo Y轴偏移


        // 手机号
        .setNumberColor(Color.parseColor("#FF383838")) // 号码字体颜色
        .setNumberSize(24) // 号码字体大小
        .setNumFieldOffsetY(190)
        .setNumberTextBold(true)

        // 登录按钮
        .setLogBtnText("一键登录")
        .setLogBtnTextBold(true)
        .setLogBtnImgPath("ic_jv_btn")
        .setLogBtnOffsetY(245)
        .setLogBtnHeight(50)
        .setLogBtnTextSize(20) // 登录按钮文字大小
        .setLogBtnTextColor(Color.parseColor("#ffffffff"))
        // Toast
        .enableHintToast(true, createCustomToast(context))

        // 隐私条款

        .setPrivacyText(
            "登录即表示同意",
            "并使用本机号码登录"
        )
        .setPrivacyWithBookTitleMark(true)
        .setPrivacyCheckboxInCenter(true) //protocol checkbox vertical gravity to center

        .setPrivacyTextSize(12)
        .setPrivacyTopOffsetY(340)
        .setPrivacyOffsetX(60)

        .setPrivacyCheckboxSize(35)

        .setPrivacyNameAndUrlBeanList(
            listOf(
                PrivacyBean(
                    "《隐私协议》",
                    MmkvUtil.getString("privacy_agreement"),
                    "",
                    "、"
                ),
                PrivacyBean(
                    "《用户协议》",
                    MmkvUtil.getString("user_agreement"),
                    "",
                    ""
                )
            )
        )
        .setAppPrivacyColor(
            Color.parseColor("#FF383838"),
            Color.parseColor("#FF368EEF")
        )

        .setUncheckedImgPath("ic_jv_agree_unselect")
        .setCheckedImgPath("ic_jv_agree_select")


//slogn文本
        .setSloganTextColor(Color.parseColor("#FF686868"))
        .setSloganOffsetY(130)
        .setSloganTextSize(12)
        .setPrivacyState(false)
        .addCustomView(otherWaysText, false, CustomViewClickCallback)
        .addCustomView(buttonRow, false, LayoutClickCallback)
        .build()

}

/**
 * Opens the one-tap auth page and, on success, swaps the carrier token for a user session on the
 * server. Because auto-finish is off, the page stays open until a server login succeeds and
 * dismissLoginAuthActivity is called, so failures can be retried. The timeout is 10 × 1000 = 10000
 * ms.
 */
fun startLoginAuth(context: FragmentActivity, fromTag: Int) {
    val settings = LoginSettings()
    settings.isAutoFinish = false //设置登录完成后是否自动关闭授权页
    settings.timeout = 10 * 1000 //设置超时时间
    // 隐私协议事件监听
    settings.authPageEventListener = object : AuthPageEventListener() {
        override fun onEvent(code: Int, event: String) {
            // Event 6 marks the privacy box checked and 7 unchecks it; other events leave the flag
            // alone, but the checkbox visibility is still re-applied.
            if (code == 6) {
                setPrivacyChecked(true)
            } else if (code == 7) {
                setPrivacyChecked(false)
            }
            getCheckBoxView()?.apply {
                visibility = if (isPrivacyChecked()) View.GONE else View.VISIBLE
            }
        }
    }
    // Reset before the page opens so a flag from an earlier session cannot unlock the custom
    // buttons while the SDK box starts unchecked.
    privacyChecked = false
    JVerificationInterface.loginAuth(
        context,
        settings,
        object : VerifyListener {
            override fun onResult(code: Int, content: String, operator: String) {
                when (code) {
                    6000 -> { // 登录成功
                        Log.d(
                            "JVerificationInterface",
                            "loginAuth1 code=$code ,operator=$operator"
                        )
                        val headers: MutableMap<String, String?> = LinkedHashMap()
                        headers["reqAppSource"] = "ybjz"
                        val request = RRMobileOneClickAuthRequest()
                        // For result 6000 the SDK's content string is the login token sent to the
                        // server.
                        request.loginToken = content
                        // The network call cannot run on the callback thread; a failure is
                        // shown as a toast and the page stays open for another try.
                        CoroutineScope(Dispatchers.IO).launch {
                            try {
                                val result =
                                    RRRetrofitClient(1).service.mobileOneClickAuth(headers, request)
                                if (result.code == 200 && result.data != null) {
                                    val user = result.data
                                    // Storing the phone makes isLoggedIn true; the page is
                                    // dismissed before the EventBus post so listeners run after
                                    // the auth page closes.
                                    UserSession.getInstance().user = user
                                    SPUtils.getInstance().put("token", user.token)
                                    MmkvUtil.set("phone", user.phoneNumber)
                                    JVerificationInterface.dismissLoginAuthActivity(
                                        true,
                                        EmptyLoginRequestCallback
                                    )
                                    EventBus.getDefault()
                                        .post(RRFromLoginMsg(fromTag))
                                } else {
                                    // A non-200 code or a missing data field shows the server
                                    // message and leaves the page open.
                                    showToast(result.message)
                                }

                            } catch (e: Exception) {
                                showToast(e.toString())
                            }
                        }
                    }

                    else -> {// 授权失败
                        Log.d("JVerificationInterface", "loginAuth code=$code, message=$content")
                        // Branches are tried in order: 6003 and 6006 fall back to SMS login, 6004
                        // shows a wait toast, 6002 is silent, and any other code toasts the SDK's
                        // message.
                        when {
                            code == 6003 || code == 6006 -> {
                                context.startActivity<RRLoginPhoneActivity>(
                                    "fromTag" to fromTag
                                )
                            }

                            code == 6004 -> {
                                showToast("正在登录中，稍后再试")
                            }

                            code != 6002 -> {
                                showToast(content)
                            }
                        }
                    }
                }
            }
        })
}


/**
 * colorAttr goes straight to ContextCompat.getColor, so it must be a color resource id, not a
 * theme attribute.
 */
fun View.getViewThemeColor(colorAttr: Int): Int {
    return resolveColor(this.context, colorAttr)
}

fun resolveColor(context: Context, colorAttr: Int): Int {
    return ContextCompat.getColor(context, colorAttr)

}




/**
 * The receiver is filled in place by resolveAttribute with references followed, and its resourceId
 * is returned whether or not the attribute was found.
 */
fun TypedValue.resolveThemeResourceId(attr: Int, theme: Resources.Theme): Int {
    theme.resolveAttribute(attr, this, true)
    return this.resourceId
}


/**
 * A toast with a custom layout, pinned to the top and shifted left by half the screen width; on a
 * 1080-pixel-wide screen the x offset is -540.
 */
fun createCustomToast(activity: FragmentActivity): Toast {
    val toast = Toast(activity)
    val inflater = LayoutInflater.from(activity)
    val toastView = inflater.inflate(R.layout.layout_custom_toast, null)
    toast.view = toastView
    toast.duration = Toast.LENGTH_LONG
    val resources = activity.getResources()
    val displayMetrics = resources.getDisplayMetrics()
    val width = displayMetrics.widthPixels
    toast.setGravity(Gravity.TOP, -width / 2, 0)
    return toast
}

fun getCheckBoxView(): ImageView? {
    return checkBoxView
}

fun isPrivacyChecked(): Boolean {
    return privacyChecked
}


fun setPrivacyChecked(checked: Boolean) {
    privacyChecked = checked
}

/**
 * Completes WeChat login with the auth code WeChat returns. If the server user has no token, the
 * account still needs a phone, so the bind-phone screen opens with the WeChat uuid and the saved
 * fromTag. Otherwise the session is stored, the calling activity and auth page close, and two
 * events are posted. Any exception shows one fixed failure toast.
 */
fun loginWithWechatCode(context: Activity, code: String) {
    val headers: MutableMap<String, String?> = LinkedHashMap()
    headers["reqAppSource"] = "ybjz"
    val map = mutableMapOf<String, String>()
    map["code"] = code
    CoroutineScope(Dispatchers.IO).launch {
        try {
            MobclickAgent.onEvent(context, "vxLogin")
            val result = RRRetrofitClient(1).service.wxAuth(headers, map)
            if (result.code == 200 && result.data != null) {
                val user = result.data
                if (user.token.isNullOrEmpty()) {
                    context.startActivity<RRLoginBindPhoneActivity>(
                        "wxLoginUuid" to user.uuid,
                        "fromTag" to getCurrentFromTag()
                    )
                    context.finish()
                    return@launch
                }
                UserSession.getInstance().user = user
                SPUtils.getInstance().put("token", user.token)
                MmkvUtil.set("phone", user.phoneNumber)
                context.finish()
                JVerificationInterface.dismissLoginAuthActivity(true, EmptyRequestCallback)
                EventBus.getDefault().post(RRFromLoginMsg(getCurrentFromTag()))
                EventBus.getDefault().post(
                    RRUserBeanMsg(12)
                )
            } else {
                showToast(result.message)
            }

        } catch (e: Exception) {
            showToast("微信登录失败")
        }
    }
}

/**
 * Both arrays have one element, so startLoginFlow's consumer runs once per request.
 */
private val phoneStatePermissions = arrayOf(Manifest.permission.READ_PHONE_STATE)

private val phoneNumberPermissions = arrayOf(Manifest.permission.READ_PHONE_NUMBERS)

fun getRequiredPermissions(): Array<String> {
    // From API 30 onward READ_PHONE_NUMBERS is requested; below that, READ_PHONE_STATE.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        phoneNumberPermissions
    } else {
        phoneStatePermissions
    }
}

/**
 * Reloads the user from the server with the saved token. The token header is added only when one
 * is stored, so after logout the request goes without it. On a 200 with data, both token and user
 * are replaced; the stored phone is left unchanged.
 */
fun refreshUserBean() {
    val headers: MutableMap<String, String?> = LinkedHashMap()
    val token = SPUtils.getInstance().getString("token", "")
    if (token.isNotEmpty()) {
        headers["token"] = token
    }
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val result = RRRetrofitClient(1).service.getToken(headers)
            if (result.code == 200 && result.data != null) {
                SPUtils.getInstance().put("token", result.data.token)
                UserSession.getInstance().user = result.data
            }

        } catch (e: Exception) {
            showToast(e.toString())
        }
    }
}

/**
 * Clears token, phone and user, which makes isLoggedIn false, then posts RRFromLoginMsg with -1
 * and wipes SharedPreUtils data. The token is cleared before refreshUserBean, so that refresh
 * sends no token header. activity may be null, in which case nothing is finished.
 */
fun logout(activity: Activity?) {

    SPUtils.getInstance().put("token", "")
    MmkvUtil.set("phone", "")
    UserSession.getInstance().user = null
    EventBus.getDefault().post(RRFromLoginMsg(-1))
    SharedPreUtils.getInstance().clearAllData()
    showToast("登录失效，请重新登录")
    refreshUserBean()
    activity?.finish()
}

fun hasStoredPhone(): Boolean {
    // A null or empty stored phone both count as logged out.
    return !MmkvUtil.getString("phone").isNullOrEmpty()
}
}

