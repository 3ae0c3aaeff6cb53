/*
 * Shows one bill and lets the user share, edit or delete it, with the bill's data coming either
 * from the server or from month data stored on the device. initView fills the fields from the
 * launching intent, and refreshData writes them to the screen. onActivityResult overwrites the
 * fields when the edit screen returns, so share, edit and delete then use the values last shown. A
 * logged-in user's bill is deleted by a network request in deleteBill. Otherwise the bill is found
 * in the "billInfoList" list kept by SharedPreUtils, the day and month totals are reduced by its
 * amount, and the bill is removed there. setColor picks the header icon and the title-bar color
 * from the bill name and type.
 */
package com.rs.account.ben.ui.home.bill

import com.rs.account.ben.ui.home.RRSharePicActivity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import app.dialog.DeleteDialog
import app.login.verify.LoginHelper
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.LocalBillInfo
import com.rs.account.ben.bean.RRHomeBillBean
import com.rs.account.ben.bean.RRSingleBillBean
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.SharedPreUtils
import com.rs.account.ben.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.backgroundColorResource

class RRBillDetailsActivity : BaseActivity() {
    /**
     * Id of the bill itself. It is sent to the server on delete and matched against
     * UserAccountBook.id in the local delete, and it stays 0 when the intent has no "billId".
     */
    var billId = 0L

    /**
     * Id of the day entry that holds the bill. The local delete uses it to find the
     * DailyBillDetail, and it is also forwarded to the edit screen.
     */
    var dailyBillId = 0L
    /**
     * The local delete compares this to "收入" to choose which totals to reduce, and setColor
     * compares it to "支出". onActivityResult only ever sets it to one of these two strings.
     */
    var billTypeName: String = ""
    var billName: String? = null
    /**
     * The amount as text. The local delete parses it with BigDecimal, so it must be a plain
     * decimal string such as "20.5" or the parse throws.
     */
    var billAmount: String = ""
    var billDate: String? = null
    var remarks: String? = null
    
    /**
     * Month key matched against LocalBillInfo.date in the local delete. It keeps its initial value
     * when neither the intent nor an edit result supplies "chooseMonth".
     */
    var chooseMonth: String = ""
    /**
     * Handle of the running server delete, kept so onDestroy can cancel it.
     */
    private var deleteJob: Job? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_bill_details
    }

    override fun initView(savedInstanceState: Bundle?) {
        //友盟方法统计
        MobclickAgent.onEvent(this, "billDetails")
        billId = intent.getLongExtra("billId", 0L)
        // billTypeName and billAmount are read with !!, so the launching intent must carry both.
        // billName must be present too, because refreshData dereferences it with !!.
        billTypeName = intent.getStringExtra("billTypeName")!!
        billName = intent.getStringExtra("billName")
        billAmount = intent.getStringExtra("billAmount")!!
        billDate = intent.getStringExtra("billDate")
        remarks = intent.getStringExtra("remarks")
        dailyBillId = intent.getLongExtra("dailyBillId", 0L)
        intent.getStringExtra("chooseMonth")?.let { chooseMonth = it }
        // Draws the fields just read; the same method runs again after an edit returns.
        refreshData()
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val iv_share = findViewById<ImageView>(R.id.iv_share)
        // Sharing hands over only the date, name, type and amount; the remarks and ids are not
        // passed.
        RxUtils.doubleClick(iv_share, object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                val newIntent = Intent(this@RRBillDetailsActivity, RRSharePicActivity::class.java)
                newIntent.putExtra("billDate", billDate)
                newIntent.putExtra("billName", billName)
                newIntent.putExtra("billTypeName", billTypeName)
                newIntent.putExtra("billAmount", billAmount)
                newIntent.putExtra("share", 1)
                startActivity(newIntent)
            }
        })
        val tv_editor = findViewById<TextView>(R.id.tv_editor)
        RxUtils.doubleClick(tv_editor, object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                //友盟方法统计
                MobclickAgent.onEvent(this@RRBillDetailsActivity, "editBill")
                val newIntent =
                    Intent(this@RRBillDetailsActivity, RRAppendBillActivity::class.java)
                //isAppend=2:编辑
                newIntent.putExtra("isAppend", 2)
                newIntent.putExtra("billId", billId)
                newIntent.putExtra("dailyBillId", dailyBillId)
                newIntent.putExtra("billTypeName", billTypeName)
                newIntent.putExtra("billName", billName)
                newIntent.putExtra("billAmount", billAmount)
                newIntent.putExtra("billDate", billDate)
                newIntent.putExtra("remarks", remarks)
                newIntent.putExtra("chooseMonth", chooseMonth)
                // Request code 100 is the one onActivityResult checks for. Every field is passed
                // so that the edit screen starts from the current values.
                startActivityForResult(newIntent, 100)
            }

        })
        val tv_delete = findViewById<TextView>(R.id.tv_delete)
        RxUtils.doubleClick(tv_delete, object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                val deleteDialog = DeleteDialog(this@RRBillDetailsActivity)
                // The delete callback runs only after the dialog confirms it, and the branch taken
                // depends on the login state at that moment.
                deleteDialog.setListener(object : DeleteDialog.Listener {
                    override fun delete() {
                        //友盟方法统计
                        MobclickAgent.onEvent(this@RRBillDetailsActivity, "deleteBill")
                        // A logged-in user's bills are removed on the server. The screen closes
                        // only when the server answers 200.
                        if (LoginHelper.isLoggedIn()) {
                            deleteBill(billId)
                        } else {
                            // isEnd stops every loop level once the bill is removed, because each
                            // break leaves only the innermost loop.
                            var isEnd = false
                            val billInfoList =
                                SharedPreUtils.getInstance().getDataList("billInfoList")
                            // When nothing is stored under "billInfoList" the whole block is
                            // skipped: nothing is saved, no toast appears and the screen stays
                            // open.
                            if (billInfoList != null) {
                                for (monthInfo: LocalBillInfo in billInfoList) {
                                    // Only a month whose date equals chooseMonth is searched. Its
                                    // getJZHomeBillBean result and lists are dereferenced with !!,
                                    // so a matching month must carry them.
                                    if (chooseMonth == monthInfo.date && !isEnd) {
                                        val homeBillBean = monthInfo.getJZHomeBillBean()!!
                                        val dailyBillDetailList =
                                            homeBillBean.dailyBillDetailList!!
                                        for (day: RRHomeBillBean.DailyBillDetail in dailyBillDetailList) {
                                            if (day.id == dailyBillId && !isEnd) {
                                                val userAccountBooks = day.userAccountBooks!!
                                                for (book: RRHomeBillBean.DailyBillDetail.UserAccountBook in userAccountBooks) {
                                                    if (book.id == billId && !isEnd) {
                                                        if (billTypeName == "收入") {
                                                            val incomeAmount = day.incomeAmount
                                                            // Worked example for an income bill:
                                                            // day.incomeAmount "120.50" minus billAmount "20.5"
                                                            // gives "100.00" with BigDecimal, which keeps the
                                                            // larger scale and has no float rounding.
                                                            // totalIncomeAmount is reduced the same way.
                                                            val decimalCal = BigDecimal(incomeAmount)
                                                            val decimalCal1 = BigDecimal(billAmount)
                                                            day.incomeAmount = decimalCal.subtract(
                                                                decimalCal1
                                                            ).toString()
                                                            val totalAmount =
                                                                homeBillBean.totalIncomeAmount
                                                            val decimalCal2 = BigDecimal(totalAmount)
                                                            val decimalCal3 = BigDecimal(billAmount)
                                                            homeBillBean.totalIncomeAmount =
                                                                decimalCal2.subtract(decimalCal3)
                                                                    .toString()

                                                        } else {
                                                            // Any type other than "收入" counts as an expenditure,
                                                            // so the day's and the month's expenditure totals
                                                            // are reduced instead.
                                                            val expenditureAmount =
                                                                day.expenditureAmount
                                                            val decimalCal = BigDecimal(
                                                                expenditureAmount
                                                            )
                                                            val decimalCal1 = BigDecimal(billAmount)
                                                            day.expenditureAmount =
                                                                decimalCal.subtract(
                                                                    decimalCal1
                                                                ).toString()
                                                            val totalAmount =
                                                                homeBillBean.totalExpenditureAmount
                                                            val decimalCal2 = BigDecimal(totalAmount)
                                                            val decimalCal3 = BigDecimal(billAmount)
                                                            homeBillBean.totalExpenditureAmount =
                                                                decimalCal2.subtract(decimalCal3)
                                                                    .toString()
                                                        }
                                                        // The book is removed only after the totals are
                                                        // reduced. The break then leaves the loop at once,
                                                        // so the loop's iterator never advances over the
                                                        // changed list.
                                                        userAccountBooks.remove(book)
                                                        isEnd = true
                                                        break
                                                    }
                                                }
                                                // A day left with no books is dropped from the
                                                // month, and break leaves the day loop straight
                                                // after that removal. This check sits inside the
                                                // matching-day branch, so it runs even when the bill
                                                // id was not found in that day.
                                                if (userAccountBooks.size == 0) {
                                                    dailyBillDetailList.remove(day)
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                                // The list is written back and the success toast is shown whether
                                // or not a matching bill was found.
                                SharedPreUtils.getInstance()
                                    .setDataList("billInfoList", billInfoList)
                                LoginHelper.showToast("删除成功")
                                finish()
                            }
                        }
                    }
                })
                deleteDialog.show()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 100 with a non-null data intent is handled, and resultCode is not checked.
        // The "singleBillBean" extra is cast without a null check.
        if (requestCode == 100 && data != null) {
            val singleBillBean = data.getSerializableExtra("singleBillBean") as RRSingleBillBean
            // A billType of 1 maps to "收入". Null or any other value maps to "支出", so billType 2,
            // for example, gives "支出".
            billTypeName =
                if (singleBillBean.billType == null || singleBillBean.billType != 1) "支出" else "收入"
            // A local edit that moved the bill returns its new day and month, so a later local
            // delete searches where the bill now is.
            dailyBillId = data.getLongExtra("dailyBillId", dailyBillId)
            data.getStringExtra("chooseMonth")?.let { chooseMonth = it }
            // The other fields are taken from the returned bean, and the amount is stored as its
            // toString text for a later BigDecimal parse.
            billId = singleBillBean.id
            billName = singleBillBean.billName
            billAmount = singleBillBean.billAmount.toString()
            billDate = singleBillBean.billDate
            remarks = singleBillBean.remarks
            // Redraws the texts and the header color with the edited values.
            refreshData()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a delete request still running when the screen is destroyed.
        deleteJob?.cancel()
    }

    /**
     * Sends the server delete for a logged-in user. With no network connection it shows a toast
     * and sends nothing. Because the coroutine runs on the main dispatcher, the dialog, toast and
     * finish calls after the request run on the UI thread.
     */
    private fun deleteBill(id: Long) {
        if (isInternetAvailable()) {
            // The request runs inside the try, so a failed request is caught and shown.
            deleteJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    run {
                        val networkService =
                            RRRetrofitClient(1).service

                        val result = networkService.deleteBill(id)
                        dismissProgressDialog()
                        // Code 200 closes the screen. A code and message that LoginHelper judges
                        // as needing login log the user out. Any other code shows the server's
                        // message.
                        if (result.code == 200) {
                            LoginHelper.showToast("删除成功")
                            finish()
                        } else if (LoginHelper.isLoginRequiredError(result.code, result.message)) {
                            LoginHelper.logout(this@RRBillDetailsActivity)
                        } else {
                            LoginHelper.showToast(result.message)
                        }
                    }

                } catch (e: Exception) {
                    // Cancellation from onDestroy is rethrown, so the coroutine ends quietly
                    // rather than showing an error toast.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    // Any other failure, such as a network error, is shown as the exception's
                    // text.
                    LoginHelper.showToast(e.toString())
                }
            }
        } else {
            dismissProgressDialog()
            LoginHelper.showToast("网络连接失败")
        }
    }

    /**
     * Writes the current fields into the detail views and recolors the header. billName must be
     * non-null here because of the !! before setColor.
     */
    fun refreshData() {
        val tv_type_name = findViewById<TextView>(R.id.tv_type_name)
        tv_type_name.text = billTypeName
        val tv_bill_name = findViewById<TextView>(R.id.tv_bill_name)
        tv_bill_name.text = billName
        val tv_amount = findViewById<TextView>(R.id.tv_amount)
        tv_amount.text = billAmount
        val tv_time = findViewById<TextView>(R.id.tv_time)
        tv_time.text = billDate
        val tv_remarks = findViewById<TextView>(R.id.tv_remarks)
        tv_remarks.text = remarks
        setColor(billName!!, billTypeName)
    }

    //根据账单名称设置图标和标题栏颜色
    fun setColor(billName: String, billTypeName: String) {
        // These defaults stay for any name the when does not list: the bill_default icon on
        // detail_red.
        var icon = R.mipmap.bill_default
        var color = R.color.detail_red
        when (billName) {
            "亲友" -> {
                icon = R.mipmap.bill_qinyou
                color = R.color.detail_purple
            }

            "书籍" -> {
                icon = R.mipmap.bill_shuji
                color = R.color.detail_green
            }

            "住房" -> {
                icon = R.mipmap.bill_zhufang
                color = R.color.detail_indigo
            }

            "交通" -> {
                icon = R.mipmap.bill_jiaotong
                color = R.color.detail_blue
            }

            "其他" -> {
                // For "其他", an expenditure keeps the default icon and only turns orange, while any
                // other type gets bill_qita on green.
                if (billTypeName == "支出") {
                    color = R.color.detail_orange
                } else {
                    icon = R.mipmap.bill_qita
                    color = R.color.detail_green
                }
            }

            "办公" -> {
                icon = R.mipmap.bill_bangong
                color = R.color.detail_cyan
            }

            "兼职" -> {
                icon = R.mipmap.bill_jianzhi
                color = R.color.detail_orange
            }

            "医疗" -> {
                icon = R.mipmap.bill_yiliao
                color = R.color.detail_red
            }

            "娱乐" -> {
                icon = R.mipmap.bill_yule
                color = R.color.detail_orange
            }

            "学习" -> {
                icon = R.mipmap.bill_xuexi
                color = R.color.detail_indigo
            }

            "孩子" -> {
                icon = R.mipmap.bill_haizi
                color = R.color.detail_red
            }

            "居家" -> {
                icon = R.mipmap.bill_jujia
                color = R.color.detail_purple
            }

            "宠物" -> {
                icon = R.mipmap.bill_chongwu
                color = R.color.detail_blue
            }

            "工资" -> {
                icon = R.mipmap.bill_gongzi
                color = R.color.detail_pink
            }

            "彩票" -> {
                icon = R.mipmap.bill_caipiao
                color = R.color.detail_indigo
            }

            "快递" -> {
                icon = R.mipmap.bill_kuaidi
                color = R.color.detail_pink
            }

            "捐赠" -> {
                icon = R.mipmap.bill_juanzeng
                color = R.color.detail_green
            }

            "数码" -> {
                icon = R.mipmap.bill_shuma
                color = R.color.detail_orange
            }

            "日用" -> {
                icon = R.mipmap.bill_riyong
                color = R.color.detail_orange
            }

            "旅行" -> {
                icon = R.mipmap.bill_lvxing
                color = R.color.detail_blue
            }

            "服饰" -> {
                icon = R.mipmap.bill_fushi
                color = R.color.detail_blue
            }

            "水果" -> {
                icon = R.mipmap.bill_shuiguo
                color = R.color.detail_indigo
            }

            "汽车" -> {
                icon = R.mipmap.bill_qiche
                color = R.color.detail_purple
            }

            "烟酒" -> {
                icon = R.mipmap.bill_yanjiu
                color = R.color.detail_pink
            }

            "理财" -> {
                icon = R.mipmap.bill_licai
                color = R.color.detail_cyan
            }

            "社交" -> {
                icon = R.mipmap.bill_shejiao
                color = R.color.detail_cyan
            }

            "礼物" -> {
                icon = R.mipmap.bill_liwu
                color = R.color.detail_orange
            }

            "礼金" -> {
                // "礼金" is the other name whose look depends on the type: the out icon on pink for
                // "支出", and the in icon on blue otherwise.
                if (billTypeName == "支出") {
                    icon = R.mipmap.bill_lijin_out
                    color = R.color.detail_pink
                } else {
                    icon = R.mipmap.bill_lijin_in
                    color = R.color.detail_blue
                }
            }

            "维修" -> {
                icon = R.mipmap.bill_weixiu
                color = R.color.detail_red
            }

            "美容" -> {
                icon = R.mipmap.bill_meirong
                color = R.color.detail_pink
            }

            "蔬菜" -> {
                icon = R.mipmap.bill_shucai
                color = R.color.detail_green
            }

            "购物" -> {
                icon = R.mipmap.bill_gouwu
                color = R.color.detail_cyan
            }

            "运动" -> {
                icon = R.mipmap.bill_yundong
                color = R.color.detail_red
            }

            "通讯" -> {
                icon = R.mipmap.bill_tongxun
                color = R.color.detail_cyan
            }

            "长辈" -> {
                icon = R.mipmap.bill_zhangbei
                color = R.color.detail_green
            }

            "零食" -> {
                icon = R.mipmap.bill_lingshi
                color = R.color.detail_purple
            }

            "餐饮" -> {
                icon = R.mipmap.bill_canyin
                color = R.color.detail_pink
            }
        }
        // Glide loads the chosen icon resource into iv_type, and the title bar takes the chosen
        // color through Anko's backgroundColorResource.
        Glide.with(this).load(icon).into(findViewById<ImageView>(R.id.iv_type))
        findViewById<RelativeLayout>(R.id.rl_title).backgroundColorResource = color
    }
}
