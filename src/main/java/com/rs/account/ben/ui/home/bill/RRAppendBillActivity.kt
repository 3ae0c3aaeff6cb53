/*
 * Screen for entering one income or expense bill: a category from one of two radio groups, an
 * amount typed on an on-screen keypad that can hold one a+b or a-b expression, and a date. The
 * text of tv_amount is the keypad's only buffer. appendNumber, dotInput, the operator handlers and
 * calculateNumber rewrite it, and the finish handler parses it. Logged-in users save through
 * createdBill or editBill; otherwise appendMonthBillDate merges the bill into the month list
 * stored under "billInfoList". The isAppend extra picks adding or editing; editing pre-fills the
 * form in initView and returns a result with code 100.
 */
package com.rs.account.ben.ui.home.bill

import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.rs.account.ben.R
import com.rs.account.ben.bean.LocalBillInfo
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.bean.RRHomeBillBean
import com.rs.account.ben.bean.RRSingleBillBean
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.AndroidBugInputBoxAndSoftKeyboard
import com.rs.account.ben.util.ContainsEmojiEditText
import com.rs.account.ben.util.DateUtil
import com.rs.account.ben.util.isInternetAvailable
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.SharedPreUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.view.MultiLineRadioGroup
import com.umeng.analytics.MobclickAgent
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import app.login.verify.LoginHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Form state lives in mutable fields shared by the listeners set up in initData. Every view is
 * looked up with findViewById on each use, so the layout from setLayoutId must contain each id
 * referenced here.
 */
class RRAppendBillActivity : BaseActivity() {

    /**
     * Starts at 2 to match the expense tab that initView shows first. The category listeners set
     * it, and appendMonthBillDate uses it to pick which totals receive the amount.
     */
    var billType: Int = 2   //1：收入 2：支出
    /**
     * Set from the checked category button, or from the billName extra when editing. Tab switches
     * in add mode reset it to an empty string, and appendMonthBillDate asserts it is non-null.
     */
    var billName: String? = null   //账单名称
    /**
     * Read from the isAppend extra; with 2 the tab buttons only change the visible group and do
     * not clear the form.
     */
    var isAppend: Int = 1   //1：新增 2：修改 （新增账单还是修改账单）
    /**
     * Kept so onDestroy can cancel the create request if the screen closes first.
     */
    private var saveJob: Job? = null
    /**
     * Same role as saveJob, for the edit request.
     */
    private var editJob: Job? = null
    /**
     * Always in yyyy-MM-dd form: today's date by default, the picked date after showChooseTime, or
     * the billDate extra when editing. Its first seven characters are the month key of the local
     * list.
     */
    var billDate: String? = null   //账单日期
    /**
     * Id of the last checked category button in either group, or -1 when none; the tab handlers
     * use it in add mode to uncheck that button.
     */
    var chooseCheckedId: Int = -1
    /**
     * In edit mode the first digit or dot press replaces the pre-filled amount instead of
     * extending it; the press that does so clears this flag.
     */
    var isFistEdit: Boolean = true
    /**
     * Display height in pixels, read in initView; half of it is the scroll offset used when some
     * category buttons are selected.
     */
    var screenHeight: Int = 0
    /**
     * Starts as the billId extra. appendMonthBillDate overwrites it with the local id it assigns,
     * and both the edit request and the local edit result send this value.
     */
    var billId: Long = 0
    /**
     * Id of the day entry that holds the bill: read from the extras when editing, overwritten by
     * appendMonthBillDate, and returned in the local edit result.
     */
    var dailyBillId: Long = 0
    var billDateId: Long = 0
    /**
     * Date of the bill when editing began. The local edit compares it with billDate to decide
     * between updating the entry in place and moving it.
     */
    var billOldDate: String? = null
    /**
     * Month key of the entry being edited, from the chooseMonth extra; the local edit looks for a
     * LocalBillInfo whose date equals it.
     */
    var chooseMonth: String? = null

    /**
     * 新增账单到服务器
     */
    private fun createdBill(bean: RRSingleBillBean) {
        // The coroutine runs on the main dispatcher, so dismissProgressDialog, toasts and finish
        // can touch the UI directly. CoroutineScope(...) builds a fresh scope that is not tied to
        // the activity, which is why the returned job is stored for onDestroy.
        saveJob =
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // The response is read through its code and message: 200 counts as success,
                    // and anything else is an error reported by the server.
                    val json = RRRetrofitClient(1).getService().saveSingleBill(bean)
                    dismissProgressDialog()
                    if (json.code == 200) {
                        // Before closing, success is announced on the default EventBus as
                        // RRFromLoginMsg(1) for any subscriber; the add screen itself returns no
                        // result.
                        EventBus.getDefault().post(RRFromLoginMsg(1))
                        finish()
                    } else {
                        // 需要重新登录
                        if (LoginHelper.isLoginRequiredError(json.code, json.message)) {
                            // When LoginHelper.isLoginRequiredError reports true for this code and
                            // message, the user is logged out; other errors only show the server
                            // message.
                            LoginHelper.logout(this@RRAppendBillActivity)
                        } else {
                            LoginHelper.showToast(json.message)
                        }
                    }
                } catch (e: Exception) {
                    // A cancellation from onDestroy is rethrown so the coroutine ends without a
                    // toast. Every other exception, such as a network or parsing failure, closes
                    // the dialog and shows its text.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    LoginHelper.showToast(e.toString())
                }
            }
    }

    /**
     * 修改服务器上的单笔账单
     */
    private fun editBill(bean: RRSingleBillBean) {
        // Mirrors createdBill but sends the changed bill, which carries the id of the server bill
        // being changed; the job is stored for onDestroy for the same reason.
        editJob =
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val json = RRRetrofitClient(1).getService().putBillDetails(bean)
                    dismissProgressDialog()
                    if (json.code == 200) {
                        LoginHelper.showToast("修改成功")
                        // The sent bean is put back into this activity's own intent and handed to
                        // the caller with result code 100, so the caller receives the values just
                        // saved.
                        intent.putExtra("singleBillBean", bean)
                        setResult(100, intent)
                        finish()
                    } else {
                        // 需要重新登录
                        if (LoginHelper.isLoginRequiredError(json.code, json.message)) {
                            LoginHelper.logout(this@RRAppendBillActivity)
                        } else {
                            LoginHelper.showToast(json.message)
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
     * 显示时间选择弹框
     */
    private fun showChooseTime() {
        // The picker always opens on today's date, even when billDate holds an earlier pick or an
        // edited bill's date.
        val selectedDate = Calendar.getInstance() // 系统当前时间
        val startDate = Calendar.getInstance()
        // The selectable range runs from the start of year 1900 to the start of 2100; Calendar
        // months are zero-based, so 0 is January.
        startDate.set(1900, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2100, 0, 1)
        val pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // Same yyyy-MM-dd pattern as initView and compareDate, so a picked date fits the
                // month-key substring and the day ordering used by the local store.
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                // The label and billDate are written from the same formatted string, keeping what
                // the user sees and what is saved in step.
                findViewById<TextView>(R.id.tv_time).text = sdf.format(date)
                //记录账单日期
                billDate = sdf.format(date)
                // MobclickAgent analytics event, logged each time a date is confirmed.
                MobclickAgent.onEvent(this@RRAppendBillActivity, "appendBillDate")
            }
        })
            .setType(booleanArrayOf(true, true, true, false, false, false)) //年月日时分秒 的显示与否
            .setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setSubmitTextSize(20)//确认按钮文字大小
            .setContentTextSize(20)//滚轮文字大小
            .setTitleText("选择日期")//标题文字
            .setCyclic(false)//是否循环滚动
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .setCancelColor(resources.getColor(R.color.tv_title))//取消按钮文字颜色
            .setSubmitColor(resources.getColor(R.color.bg_select_item_01))//确定按钮文字颜色
            .setBgColor(resources.getColor(R.color.bg_select_item_01))//滚轮背景颜色
            .setTitleBgColor(resources.getColor(R.color.bg_select_item_01))//标题背景颜色
            .setTitleColor(resources.getColor(R.color.tv_title))//标题文字颜色
            .setDate(selectedDate) // 如果不设置的话，默认是系统时间
            .setRangeDate(startDate, endDate)
            .setLabel("年", "月", "日", "", "", "")
            .setCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setDividerVisible(false)
            .build()
        // Only year, month and day wheels are shown. With outside taps disabled, the dialog closes
        // only through its cancel or confirm button.
        pvTime.show()
    }

    /**
     * 追加该日期中的月账单数据
     * @param bean RRHomeBillBean 月账单bean
     */
    fun appendMonthBillDate(bean: RRHomeBillBean) {

        // Adds the amount in tv_amount to one month's bean in place: first the month total, then
        // the day entry whose label matches billDate, creating and inserting a day when none
        // matches. It also stores the new local ids in billId and dailyBillId. The amount text
        // must parse as a plain BigDecimal, and billDate and billName must be non-null. Example: a
        // month expense total of 10.50 plus an amount of 2.25 becomes 12.75; billType 1 would add
        // to the income total instead.
        if (billType == 1) {
            bean.totalIncomeAmount = BigDecimal(bean.totalIncomeAmount).add(
                BigDecimal(
                    findViewById<TextView>(R.id.tv_amount).text.toString()
                )
            ).toString()
        } else {
            bean.totalExpenditureAmount = BigDecimal(bean.totalExpenditureAmount).add(
                BigDecimal(
                    findViewById<TextView>(R.id.tv_amount).text.toString()
                )
            ).toString()
        }
        var flag = false
        // Day entries are keyed by a month-day label built from the date parts, keeping leading
        // zeros: month 03 and day 05 give 03月05日. New days get this same label below, so lookups
        // match what earlier calls stored.
        val nowDate = billDate!!.split("-").let { it[1] + "月" + it[2] + "日" }

        //获取月中指定天数的星期
        val calendar = Calendar.getInstance()
        // The parsed date is needed only for the weekday name, which is stored only when a new day
        // entry is created.
        val date = DateUtil.strToDate(billDate, "yyyy-MM-dd")
        calendar.time = date
        val weekString = toWeek(date)

        // A month bean fresh from its constructor may have no day list; an empty one lets the loop
        // and the insertion below work on it.
        bean.dailyBillDetailList = if (bean.dailyBillDetailList == null) {
            ArrayList<RRHomeBillBean.DailyBillDetail>()
        } else {
            bean.dailyBillDetailList
        }

        // Each day whose label equals nowDate gets the amount added to its income or expense sum,
        // and a new account book entry appended.
        bean.dailyBillDetailList!!.forEach {
            //日账单中存在指定日期
            if (nowDate == it.billDate) {
                flag = true
                if (billType == 1) {
                    it.incomeAmount = BigDecimal(it.incomeAmount).add(
                        BigDecimal(
                            findViewById<TextView>(R.id.tv_amount).text.toString()
                        )
                    ).toString()
                } else {
                    it.expenditureAmount = BigDecimal(it.expenditureAmount).add(
                        BigDecimal(
                            findViewById<TextView>(R.id.tv_amount).text.toString()
                        )
                    ).toString()
                }
                // A day with a null book list gets an empty one first so the new entry can be
                // added.
                it.userAccountBooks =
                    if (it.userAccountBooks == null) ArrayList<RRHomeBillBean.DailyBillDetail.UserAccountBook>() else it.userAccountBooks
                it.userAccountBooks!!.add(
                    RRHomeBillBean.DailyBillDetail.UserAccountBook().apply {
                        // The new entry copies remarks, category, type, date and amount from the
                        // form. billTypeName is 收入 for type 1 and 支出 otherwise, and the local edit
                        // later uses that name to pick which totals to adjust.
                        remarks = findViewById<ContainsEmojiEditText>(R.id.et_remarks).text.toString()
                        this.billType = this@RRAppendBillActivity.billType
                        billName = this@RRAppendBillActivity.billName!!
                        // One above the largest id in the day, so ids stay unique after deletions
                        // (the list size would repeat the id of a bill still in the day).
                        id = (it.userAccountBooks!!.maxOfOrNull { book -> book.id } ?: 0L) + 1
                        // Linking the entry to its day and copying both ids to the activity lets a
                        // later edit find this entry by month, day id and bill id.
                        dailyBillId = it.id
                        this@RRAppendBillActivity.billId = id
                        this@RRAppendBillActivity.dailyBillId = dailyBillId
                        billTypeName = if (this@RRAppendBillActivity.billType == 1) "收入" else "支出"
                        billDate = this@RRAppendBillActivity.billDate!!
                        billAmount =
                            findViewById<TextView>(R.id.tv_amount).text.toString()
                    }
                )
                bean.dailyBillDetailList = bean.dailyBillDetailList

            }
        }

        //不存在指定日期，新增指定日期账单
        if (!flag) {
            //新增指定日期日账单
            val dailyBillDetailBean = RRHomeBillBean.DailyBillDetail()
            //收入 or 支出
            if (billType == 1) {
                // A new day starts from the bean's default amount strings, which BigDecimal must
                // be able to parse, and receives only this bill's amount in the chosen sum.
                dailyBillDetailBean.incomeAmount = BigDecimal(dailyBillDetailBean.incomeAmount).add(
                    BigDecimal(
                        findViewById<TextView>(R.id.tv_amount).text.toString()
                    )
                ).toString()
            } else {
                dailyBillDetailBean.expenditureAmount =
                    BigDecimal(dailyBillDetailBean.expenditureAmount).add(
                        BigDecimal(
                            findViewById<TextView>(R.id.tv_amount).text.toString()
                        )
                    ).toString()
            }
            // weekFlag holds the weekday name from toWeek, for example 星期三 for a Wednesday.
            dailyBillDetailBean.billDate = nowDate
            dailyBillDetailBean.weekFlag = weekString
            // A new day's id is one above the largest day id of the month, so it stays unique after
            // deletions. Bills inside it point back to that id through dailyBillId, and edits later
            // look the day up by this value.
            dailyBillDetailBean.id = (bean.dailyBillDetailList!!.maxOfOrNull { it.id } ?: 0L) + 1
            //新增指定天数的用户账单
            dailyBillDetailBean.userAccountBooks =
                if (dailyBillDetailBean.userAccountBooks == null) ArrayList<RRHomeBillBean.DailyBillDetail.UserAccountBook>() else dailyBillDetailBean.userAccountBooks
            dailyBillDetailBean.userAccountBooks!!.add(
                RRHomeBillBean.DailyBillDetail.UserAccountBook().apply {
                    remarks = findViewById<ContainsEmojiEditText>(R.id.et_remarks).text.toString()
                    this.billType = this@RRAppendBillActivity.billType
                    billName = this@RRAppendBillActivity.billName!!
                    billTypeName = if (this@RRAppendBillActivity.billType == 1) "收入" else "支出"
                    billDate = this@RRAppendBillActivity.billDate!!
                    // The day's book list is new and empty here, so this first entry always gets
                    // id 1.
                    id = dailyBillDetailBean.userAccountBooks!!.size.toLong() + 1
                    dailyBillId = dailyBillDetailBean.id
                    this@RRAppendBillActivity.billId = id
                    this@RRAppendBillActivity.dailyBillId = dailyBillId
                    billAmount =
                        findViewById<TextView>(R.id.tv_amount).text.toString()
                }
            )
            //按日期顺序插入日账单
            if (bean.dailyBillDetailList!!.size > 0) {
                // flag is reused here: it is false on entry to this branch and turns true only
                // when the loop inserts.
                var size = 0
                for (daily in bean.dailyBillDetailList!!) {
                    // Each day is compared through its first entry's full yyyy-MM-dd date, so
                    // every stored day must keep at least one entry; the local edit drops a day
                    // once its list empties.
                    if (compareDate(this@RRAppendBillActivity.billDate!!, daily.userAccountBooks!![0].billDate)) {
                        size += 1
                    } else {
                        // The break right after the add matters: continuing over the list just
                        // changed would throw ConcurrentModificationException.
                        bean.dailyBillDetailList!!.add(size, dailyBillDetailBean)
                        flag = true
                        break
                    }
                }
                if (!flag) {
                    bean.dailyBillDetailList!!.add(size, dailyBillDetailBean)
                }
            } else {
                // An empty month simply takes the day as its only entry.
                bean.dailyBillDetailList!!.add(dailyBillDetailBean)
            }

            bean.dailyBillDetailList = bean.dailyBillDetailList
        }
    }

    /**
     * 输入数字
     */
    fun appendNumber(number: String) {
        // Appends one digit to tv_amount under keypad rules. The text is a number, possibly
        // negative after calculateNumber, or one expression a+b or a-b. The operand being typed
        // may have at most two decimals. While it is whole, it gains a digit only while shorter
        // than 8 characters. A lone leading 0 is replaced by a non-zero digit, and a second 0 is
        // dropped. Examples: 12.3 plus 4 gives 12.34, then 5 is ignored; 3+0 plus 7 gives 3+7; 3+0
        // plus 0 stays 3+0.
        var financeNumber = findViewById<TextView>(R.id.tv_amount).text.toString()
        // A lone 0 counts as empty, so the first digit replaces it rather than producing 07.
        if (financeNumber == "0") {
            financeNumber = ""
        }
        val operator = if (financeNumber.isNotEmpty()) {
            financeNumber.substring(0, 1)
        } else {
            ""
        }
        // A leading minus is the sign of an earlier negative result, not an operator. It is
        // stripped so the + and - checks below see only the operator between operands, and it is
        // put back in front of every write.
        if (operator == "-") {
            //第一位为负号，去掉负号
            val operatorNumber = financeNumber.substring(1, financeNumber.length)
            // + is tested before -, and both before a bare dot. So when an operator is present,
            // only the operand after it is limited, whatever the first operand holds.
            when {
                operatorNumber.contains("+") -> {
                    // split("+")[1] is the operand after the operator; once it has a dot, only its
                    // decimal count matters. Example: -5+1.2 accepts one more digit, and -5+1.25
                    // accepts none.
                    if (operatorNumber.split("+")[1].contains(".")) {
                        //小数点后不足两位，可继续输入
                        if (operatorNumber.split("+")[1].split(".")[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text = "-" + operatorNumber + number
                        }
                    } else {//加数为整数
                        val firstNumber = operatorNumber.split("+")[1]
                        if (firstNumber.isNotEmpty()) {
                            // Under these rules an operand that starts with 0 and has no dot is
                            // just 0, so checking the first character is enough to spot it.
                            val firstNumberLine = firstNumber.substring(0, 1)
                            //加数为0
                            if (firstNumberLine == "0") {
                                //不允许最高位输入0
                                if (number != "0") {
                                    //未达千万
                                    if (operatorNumber.split("+")[1].length < 8) {
                                        // Dropping the last character removes that lone 0, so -5+0
                                        // followed by 7 becomes -5+7.
                                        findViewById<TextView>(R.id.tv_amount).text = "-" + operatorNumber.substring(
                                                0, operatorNumber.length - 1
                                            ) + number
                                    }
                                }
                            } else {
                                //加数为整数并且不是0
                                if (operatorNumber.split("+")[1].length < 8) {
                                    findViewById<TextView>(R.id.tv_amount).text = "-" + operatorNumber + number
                                }
                            }
                        } else {
                            // An empty operand, right after the operator, takes any digit, 0
                            // included.
                            if (operatorNumber.split("+")[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = "-" + operatorNumber + number
                            }
                        }
                    }
                }
                // Same rules when a negative first operand is followed by -, as in -5-2.
                operatorNumber.contains("-") -> {
                    if (operatorNumber.split("-")[1].contains(".")) {
                        //被减数小数点后不足两位，可继续输入
                        if (operatorNumber.split("-")[1].split(".")[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text = "-" + operatorNumber + number
                        }
                    } else {//减法表达式被减数为整数
                        val firstNumber = operatorNumber.split("-")[1]
                        if (firstNumber.isNotEmpty()) {
                            val firstNumberLine = firstNumber.substring(0, 1)
                            //被减数为0
                            if (firstNumberLine == "0") {
                                //不允许最高位输入0
                                if (number != "0") {
                                    //被减数未达千万
                                    if (operatorNumber.split("-")[1].length < 8) {
                                        findViewById<TextView>(R.id.tv_amount).text = "-" + operatorNumber.substring(
                                                0, operatorNumber.length - 1
                                            ) + number
                                    }
                                }
                            } else {
                                //被减数为整数并且不是0
                                if (operatorNumber.split("-")[1].length < 8) {
                                    findViewById<TextView>(R.id.tv_amount).text = "-" + operatorNumber + number
                                }
                            }
                        } else {
                            if (operatorNumber.split("-")[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = "-" + operatorNumber + number
                            }
                        }
                    }
                }
                // No operator but a dot: the single number may gain digits until it has two
                // decimals.
                operatorNumber.contains(".") -> {
                    //小数点后不足两位，可继续输入
                    if (operatorNumber.split(".")[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = "-" + operatorNumber + number
                    }
                }
                else -> {
                    // Plain negative whole number: the part after the sign may grow to 8 digits.
                    if (operatorNumber.length < 8) {
                        findViewById<TextView>(R.id.tv_amount).text = "-" + operatorNumber + number
                    }
                }
            }
        } else {
            //表达式判断
            when {
                // Non-negative text containing a dot. The dot may sit in either operand, so the
                // operator cases come first; the decimal limit on the whole number applies only
                // when there is no operator.
                financeNumber.contains(".") -> {
                    when {
                        // Example: 12.3+ has a dot only in the first operand, so the empty second
                        // operand reaches the isNotEmpty check below and takes any digit.
                        financeNumber.contains("+") -> {
                            if (financeNumber.split("+")[1].contains(".")) {
                                //小数点后不足两位，可继续输入
                                if (financeNumber.split("+")[1].split(".")[1].length < 2) {
                                    findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                                }
                            } else {//加数为整数
                                val firstNumber = financeNumber.split("+")[1]
                                if (firstNumber.isNotEmpty()) {
                                    val firstNumberLine = firstNumber.substring(0, 1)
                                    //加数为0
                                    if (firstNumberLine == "0") {
                                        //不允许最高位输入0
                                        if (number != "0") {
                                            //未达千万
                                            if (financeNumber.split("+")[1].length < 8) {
                                                findViewById<TextView>(R.id.tv_amount).text = financeNumber.substring(
                                                        0, financeNumber.length - 1
                                                    ) + number
                                            }
                                        }
                                    } else {
                                        //加数为整数并且不是0
                                        if (financeNumber.split("+")[1].length < 8) {
                                            findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                                        }
                                    }
                                } else {
                                    if (financeNumber.split("+")[1].length < 8) {
                                        findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                                    }
                                }
                            }
                        }
                        financeNumber.contains("-") -> {
                            if (financeNumber.split("-")[1].contains(".")) {
                                //被减数小数点后不足两位，可继续输入
                                if (financeNumber.split("-")[1].split(".")[1].length < 2) {
                                    findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                                }
                            } else {//被减数为整数
                                val firstNumber = financeNumber.split("-")[1]
                                if (firstNumber.isNotEmpty()) {
                                    val firstNumberLine = firstNumber.substring(0, 1)
                                    //被减数为0
                                    if (firstNumberLine == "0") {
                                        //不允许最高位输入0
                                        if (number != "0") {
                                            //被减数未达千万
                                            if (financeNumber.split("-")[1].length < 8) {
                                                findViewById<TextView>(R.id.tv_amount).text = financeNumber.substring(
                                                        0, financeNumber.length - 1
                                                    ) + number
                                            }
                                        }
                                    } else {
                                        //被减数为整数并且不是0
                                        if (financeNumber.split("-")[1].length < 8) {
                                            findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                                        }
                                    }
                                } else {
                                    if (financeNumber.split("-")[1].length < 8) {
                                        findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                                    }
                                }
                            }
                        }
                        // Single decimal number: a third decimal digit falls into the empty else
                        // branch and is dropped.
                        financeNumber.split(".")[1].length < 2 -> {
                            findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                        }
                        else -> {}
                    }
                }
                // Whole first operand with +: the same leading-zero and 8-character limits apply
                // to the second operand.
                financeNumber.contains("+") -> {
                    val firstNumber = financeNumber.split("+")[1]
                    if (firstNumber.isNotEmpty()) {
                        val firstNumberLine = firstNumber.substring(0, 1)
                        //加数为0
                        if (firstNumberLine == "0") {
                            //不允许最高位输入0
                            if (number != "0") {
                                //未达千万
                                if (financeNumber.split("+")[1].length < 8) {
                                    findViewById<TextView>(R.id.tv_amount).text = financeNumber.substring(
                                            0, financeNumber.length - 1
                                        ) + number
                                }
                            }
                        } else {
                            //加数为整数并且不是0
                            if (financeNumber.split("+")[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                            }
                        }
                    } else {
                        if (financeNumber.split("+")[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                        }
                    }
                }
                financeNumber.contains("-") -> {
                    val firstNumber = financeNumber.split("-")[1]
                    if (firstNumber.isNotEmpty()) {
                        val firstNumberLine = firstNumber.substring(0, 1)
                        //被减数为0
                        if (firstNumberLine == "0") {
                            //不允许最高位输入0
                            if (number != "0") {
                                //被减数未达千万
                                if (financeNumber.split("-")[1].length < 8) {
                                    findViewById<TextView>(R.id.tv_amount).text = financeNumber.substring(
                                            0, financeNumber.length - 1
                                        ) + number
                                }
                            }
                        } else {
                            //被减数为整数并且不是0
                            if (financeNumber.split("-")[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                            }
                        }
                    } else {
                        if (financeNumber.split("-")[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                        }
                    }
                }
                else -> {
                    // Plain whole number without sign or operator: up to 8 digits, so 12345678
                    // ignores further digits.
                    val textLines = financeNumber.length
                    if (textLines < 8) {
                        findViewById<TextView>(R.id.tv_amount).text = financeNumber + number
                    }
                }
            }
        }
        // Long expressions shrink to size 15 so they fit; the delete handler applies the same
        // 19-character threshold.
        if (findViewById<TextView>(R.id.tv_amount).text.length > 19) {
            findViewById<TextView>(R.id.tv_amount).textSize = 15f
        } else {
            findViewById<TextView>(R.id.tv_amount).textSize = 18f
        }
    }

    /**
     * 计算加减法式子结果
     */
    fun calculateNumber() {
        // Evaluates the single expression in tv_amount and writes the result rounded to two
        // decimals with ROUND_HALF_UP. A leading minus is applied to the first operand, and an
        // empty operand counts as zero. Examples: 12.5-3.25 gives 9.25, -5+3 gives -2.00, and 7+
        // gives 7.00. Text without an operator leaves calculate at 0.0, so the field becomes 0.00.
        val financeNumber = findViewById<TextView>(R.id.tv_amount).text.toString()
        val operator = if (financeNumber.isNotEmpty()) {
            financeNumber.substring(0, 1)
        } else {
            ""
        }
        var calculate = 0.0
        // For -5-3 the sign is removed first, so split("-") yields 5 and 3 instead of an empty
        // piece before the sign.
        if (operator == "-") {
            //第一位为负号，去掉负号
            val operatorNumber = financeNumber.substring(1, financeNumber.length)
            if (operatorNumber.contains("+")) {
                val financeLines = operatorNumber.split("+")
                var firstNumber = BigDecimal("-0.0")
                if (financeLines[0] != "") {
                    // The removed sign is re-applied here, so -5+3 becomes -5 plus 3.
                    firstNumber = BigDecimal("-" + financeLines[0])
                }
                var secondNumber = BigDecimal("0.0")
                if (financeLines[1] != "") {
                    secondNumber = BigDecimal(financeLines[1])
                }
                calculate = firstNumber.add(secondNumber)
                    .toDouble()
            }
            if (operatorNumber.contains("-")) {
                val financeLines = operatorNumber.split("-")
                var firstNumber = BigDecimal("-0.0")
                if (financeLines[0] != "") {
                    firstNumber = BigDecimal("-" + financeLines[0])
                }
                var secondNumber = BigDecimal(0.0)
                if (financeLines[1] != "") {
                    secondNumber = BigDecimal(financeLines[1])
                }
                calculate = firstNumber.subtract(secondNumber)
                    .toDouble()
            }
        } else {
            if (financeNumber.contains("+")) {
                val financeLines = financeNumber.split("+")
                var firstNumber = BigDecimal("0.0")
                if (financeLines[0] != "") {
                    firstNumber = BigDecimal(financeLines[0])
                }
                var secondNumber = BigDecimal("0.0")
                if (financeLines[1] != "") {
                    secondNumber = BigDecimal(financeLines[1])
                }
                // The operands are added exactly as BigDecimal; the sum then passes through Double
                // before rounding.
                calculate = firstNumber.add(secondNumber)
                    .toDouble()
            }
            if (financeNumber.contains("-")) {
                val financeLines = financeNumber.split("-")
                var firstNumber = BigDecimal("0.0")
                if (financeLines[0] != "") {
                    firstNumber = BigDecimal(financeLines[0])
                }
                var secondNumber = BigDecimal(0.0)
                if (financeLines[1] != "") {
                    secondNumber = BigDecimal(financeLines[1])
                }
                calculate = firstNumber.subtract(secondNumber)
                    .toDouble()
            }
        }
        // BigDecimal(calculate) takes the double's exact binary value, and setScale rounds it to
        // two places, so 9.25 prints as 9.25 and 7 as 7.00.
        val bigDecimal = BigDecimal(calculate)
        findViewById<TextView>(R.id.tv_amount).text = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
            .toString()
    }

    /**
     * 输入点
     */
    fun dotInput() {
        // Adds a decimal point to the operand being typed, at most one per operand. A lone 0
        // becomes 0., an empty operand after an operator gets 0., and an operand that already has
        // a dot is left alone. Examples: 3+ gives 3+0., 3.5+2 gives 3.5+2., and 3.5 stays 3.5.
        val financeNumber = findViewById<TextView>(R.id.tv_amount).text.toString()
        if (financeNumber == "0") {
            findViewById<TextView>(R.id.tv_amount).text = "0."
        } else {
            when {
                // With a dot already present and no operator, neither inner branch matches, so a
                // second dot is never added to a single number.
                financeNumber.contains(".") -> {
                    //显示+号
                    if (financeNumber.contains("+")) {
                        //最后一组算式不存在小数点
                        val financeLines = financeNumber.split("+")
                        // Only the last piece after the operator is checked, since the dot already
                        // present may belong to the first operand.
                        if (!financeLines[financeLines.size - 1].contains(".")) {
                            if (financeLines[financeLines.size - 1] == "") {
                                findViewById<TextView>(R.id.tv_amount).text = financeNumber + "0."
                            } else {
                                findViewById<TextView>(R.id.tv_amount).text = "$financeNumber."
                            }
                        }
                    } else if (financeNumber.contains("-")) {
                        //显示-号
                        val financeLines = financeNumber.split("-")
                        //最后一组算式不存在小数点
                        if (!financeLines[financeLines.size - 1].contains(".")) {
                            if (financeLines[financeLines.size - 1] == "") {
                                findViewById<TextView>(R.id.tv_amount).text = financeNumber + "0."
                            } else {
                                findViewById<TextView>(R.id.tv_amount).text = "$financeNumber."
                            }
                        }
                    }
                }
                financeNumber.contains("+") -> {
                    //最后一组算式不存在小数点
                    val financeLines = financeNumber.split("+")
                    if (!financeLines[financeLines.size - 1].contains(".")) {
                        if (financeLines[financeLines.size - 1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = financeNumber + "0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "$financeNumber."
                        }
                    }
                }
                // A negative number such as -5 is handled here too: splitting on - leaves 5 as the
                // last piece, so it becomes -5.
                financeNumber.contains("-") -> {
                    //最后一组算式不存在小数点
                    val financeLines = financeNumber.split("-")
                    if (!financeLines[financeLines.size - 1].contains(".")) {
                        if (financeLines[financeLines.size - 1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = financeNumber + "0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "$financeNumber."
                        }
                    }
                }
                else -> {
                    // Plain whole number with no dot: 12 becomes 12.
                    findViewById<TextView>(R.id.tv_amount).text = "$financeNumber."
                }
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_append_bill
    }

    /**
     * Sets up soft-keyboard handling and the initial expense view. In edit mode (isAppend 2) it
     * then fills every field from the intent extras and opens the details panel at once.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //微调标题栏
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_title))
        // The listener hides the bottom keypad while the system keyboard is up and shows the
        // remarks cursor only then, but acts only while the details panel is visible.
        AndroidBugInputBoxAndSoftKeyboard.assistActivity(
            this, true,
            object : AndroidBugInputBoxAndSoftKeyboard.OnChangeListener {
                override fun showChange(isShowing: Boolean) {
                    //键盘显示时隐藏底部数字键盘
                    if (findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility == View.VISIBLE) {
                        if (isShowing) {
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                            findViewById<ContainsEmojiEditText>(R.id.et_remarks).isCursorVisible =
                                true
                        } else {
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                            findViewById<ContainsEmojiEditText>(R.id.et_remarks).isCursorVisible =
                                false
                        }
                    }

                }
            }
        )
        // Pixel height of the default display, kept for the half-screen scroll offsets used by
        // category selection.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        screenHeight = dm.heightPixels
        //默认显示支出
        findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
        findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
        findViewById<MultiLineRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
        findViewById<MultiLineRadioGroup>(R.id.mrg_income).visibility = View.GONE
        //添加记账详情
        findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
        //获取当前时间
        val cal = Calendar.getInstance()
        // Today's date is formatted once and used for both the label and billDate.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        findViewById<TextView>(R.id.tv_time).text = sdf.format(cal.time)
        //记录账单日期
        billDate = sdf.format(cal.time)

        //账单类型 新增or修改
        isAppend = intent.getIntExtra("isAppend", 1)
        // billId defaults to 0 when the extra is missing, as in add mode, where
        // appendMonthBillDate assigns the real local id.
        billId = intent.getLongExtra("billId", 0)
        billDateId = intent.getLongExtra("billDateId", 0)
        // Edit mode: the extras supply the bill's name, amount text, date, remarks, day id and
        // month, and the tab and category follow its type.
        if (isAppend == 2) {
            // 选中的月份
            intent.getStringExtra("chooseMonth")?.let { chooseMonth = it }
            billName = intent.getStringExtra("billName")
            findViewById<TextView>(R.id.tv_amount).text = intent.getStringExtra("billAmount")
            // Both billDate and billOldDate start from this extra; the finish handler compares
            // them to see whether the user moved the bill to another day.
            billDate = intent.getStringExtra("billDate")
            //获取最原始的账单日期
            billOldDate = billDate
            findViewById<TextView>(R.id.tv_time).text = billDate
            findViewById<ContainsEmojiEditText>(R.id.et_remarks).setText(
                intent.getStringExtra("remarks")
            )
            // dailyBillId and billId together locate the entry inside the local month list when
            // the user is not logged in.
            dailyBillId = intent.getLongExtra("dailyBillId", 0)

            // Only the exact value 支出 selects the expense tab; anything else, including a missing
            // extra, is treated as income.
            if (intent.getStringExtra("billTypeName") == "支出") {
                billType = 2
                findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
                findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
                findViewById<MultiLineRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
                findViewById<MultiLineRadioGroup>(R.id.mrg_income).visibility = View.GONE
                // Maps the stored name to its button, with rb_catering for unknown names. Some
                // names also scroll the view: most of these jump to the bottom through
                // scrollToShow, and four scroll down by half the screen height 300 ms later.
                val index = when (billName) {
                    "餐饮" -> {
                        R.id.rb_catering
                    }
                    "购物" -> {
                        R.id.rb_shopping
                    }
                    "零食" -> {
                        R.id.rb_snacks
                    }
                    "服饰" -> {
                        R.id.rb_clothes
                    }
                    "孩子" -> {
                        R.id.rb_kid
                    }
                    "居家" -> {
                        R.id.rb_house
                    }
                    "交通" -> {
                        R.id.rb_vehicle
                    }
                    "通讯" -> {
                        R.id.rb_tong_xun
                    }
                    "亲友" -> {
                        scrollToShow()
                        R.id.rb_qin_you
                    }
                    "蔬菜" -> {
                        R.id.rb_vegetable
                    }
                    "水果" -> {
                        R.id.rb_fruit
                    }
                    "学习" -> {
                        scrollToShow()
                        R.id.rb_study
                    }
                    "礼金" -> {
                        scrollToShow()
                        R.id.rb_li_jin
                    }
                    "礼物" -> {
                        scrollToShow()
                        R.id.rb_li_wu
                    }
                    "旅行" -> {
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                        }, 300)
                        R.id.rb_travel
                    }
                    "维修" -> {
                        scrollToShow()
                        R.id.rb_repair
                    }
                    "社交" -> {
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                        }, 300)
                        R.id.rb_society
                    }
                    "书籍" -> {
                        scrollToShow()
                        R.id.rb_books
                    }
                    "汽车" -> {
                        scrollToShow()
                        R.id.rb_car
                    }
                    "运动" -> {
                        R.id.rb_sport
                    }
                    "美容" -> {
                        R.id.rb_beauty
                    }
                    "住房" -> {
                        R.id.rb_house_rent
                    }
                    "日用" -> {
                        R.id.rb_every_day
                    }
                    "办公" -> {
                        scrollToShow()
                        R.id.rb_office
                    }
                    "宠物" -> {
                        scrollToShow()
                        R.id.rb_pet
                    }
                    "快递" -> {
                        scrollToShow()
                        R.id.rb_kuai_di
                    }
                    "捐赠" -> {
                        scrollToShow()
                        R.id.rb_donate
                    }
                    "娱乐" -> {
                        R.id.rb_entertainment
                    }
                    "其他" -> {
                        scrollToShow()
                        R.id.rb_other
                    }
                    "烟酒" -> {
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                        }, 300)
                        R.id.rb_yan_jiu
                    }
                    "医疗" -> {
                        scrollToShow()
                        R.id.rb_yi_liao
                    }
                    "数码" -> {
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                        }, 300)
                        R.id.rb_digital
                    }
                    "长辈" -> {
                        R.id.rb_elders
                    }
                    else -> {
                        R.id.rb_catering
                    }
                }
                // Both the button and the group's mCheckedId are set, and chooseCheckedId records
                // it as the current selection.
                findViewById<RadioButton>(index).isChecked = true
                chooseCheckedId = index
                findViewById<MultiLineRadioGroup>(R.id.mrg_expend).mCheckedId = index

            } else {
                billType = 1
                findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
                findViewById<View>(R.id.view_income).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
                findViewById<MultiLineRadioGroup>(R.id.mrg_expend).visibility = View.GONE
                findViewById<MultiLineRadioGroup>(R.id.mrg_income).visibility = View.VISIBLE
                // Income categories map the same way, with rb_wages as the fallback; none of them
                // scroll.
                val index = when (billName) {
                    "工资" -> {
                        R.id.rb_wages
                    }
                    "理财" -> {
                        R.id.rb_finance
                    }
                    "礼金" -> {
                        R.id.rb_jlgift
                    }
                    "兼职" -> {
                        R.id.rb_job
                    }
                    "其他" -> {
                        R.id.rb_jlother
                    }
                    else -> {
                        R.id.rb_wages
                    }
                }
                findViewById<RadioButton>(index).isChecked = true
                chooseCheckedId = index
                findViewById<MultiLineRadioGroup>(R.id.mrg_income).mCheckedId = index
            }
            // In edit mode the details panel shows immediately, since a category is already
            // chosen.
            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
        }

    }

    /**
     * 滑块移动到页面最底部
     */
    fun scrollToShow() {
        // post runs the scroll on a later turn of the UI thread's queue rather than inside the
        // current call; fullScroll with FOCUS_DOWN then moves to the bottom of the content.
        findViewById<ScrollView>(R.id.scroll).post {
            findViewById<ScrollView>(R.id.scroll)
                .fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    /**
     * Wires every control: tabs, category groups, date label, keypad digits, operators, the
     * two-state finish key and delete. All handlers share the tv_amount text and the fields above.
     */
    override fun initData() {
        //返回首页
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        //显示支出
        findViewById<LinearLayout>(R.id.ll_expend).setOnClickListener {
            // In add mode, switching tabs starts the form over: the previous category is
            // unchecked, name, remarks and amount are cleared, the date goes back to today, and
            // the details panel hides until a new category is chosen. In edit mode only the
            // visible group changes, and billType stays as loaded.
            MobclickAgent.onEvent(this, "expend")
            if (this.isAppend != 2) {
                billType = 2
                if (findViewById<MultiLineRadioGroup>(R.id.mrg_income).mCheckedId != -1) {
                    findViewById<RadioButton>(chooseCheckedId).isChecked =
                        false
                    findViewById<MultiLineRadioGroup>(R.id.mrg_income).mCheckedId = -1
                    findViewById<MultiLineRadioGroup>(R.id.mrg_expend).mCheckedId = -1
                }
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
                //记录账单类型
                billName = ""
                findViewById<ContainsEmojiEditText>(R.id.et_remarks).setText("")
                findViewById<TextView>(R.id.tv_amount).text = "0"
                //获取当前时间
                val cal = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = sdf.format(cal.time)
                //记录账单日期
                billDate = sdf.format(cal.time)
            }
            // These view changes run in both modes, so in edit mode the user can still open the
            // other group; picking a category there changes billType through its listener.
            findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
            findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
            findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
            findViewById<MultiLineRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
            findViewById<MultiLineRadioGroup>(R.id.mrg_income).visibility = View.GONE
        }
        //显示收入
        findViewById<LinearLayout>(R.id.ll_income).setOnClickListener {
            MobclickAgent.onEvent(this, "income")
            if (this.isAppend != 2) {
                billType = 1
                if (chooseCheckedId != -1) {
                    findViewById<RadioButton>(chooseCheckedId).isChecked =
                        false
                    findViewById<MultiLineRadioGroup>(R.id.mrg_income).mCheckedId = -1
                    findViewById<MultiLineRadioGroup>(R.id.mrg_expend).mCheckedId = -1
                }
                //记录账单类型
                billName = ""
                findViewById<ContainsEmojiEditText>(R.id.et_remarks).setText("")
                findViewById<TextView>(R.id.tv_amount).text = "0"
                //获取当前时间
                val cal = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = sdf.format(cal.time)
                //记录账单日期
                billDate = sdf.format(cal.time)
                //添加记账详情
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
            }
            findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
            findViewById<View>(R.id.view_income).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
            findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
            findViewById<MultiLineRadioGroup>(R.id.mrg_expend).visibility = View.GONE
            findViewById<MultiLineRadioGroup>(R.id.mrg_income).visibility = View.VISIBLE

        }

        //支出
        findViewById<MultiLineRadioGroup>(R.id.mrg_expend).setOnCheckedChangeListener(object :
            MultiLineRadioGroup.OnCheckedChangeListener {
            // Each selection records its id, sets billType to 2 and maps the button to a name; an
            // unknown id gives an empty name. Some buttons also scroll the view, either to the
            // bottom or to half the screen height.
            override fun onCheckedChanged(group: MultiLineRadioGroup, checkedId: Int) {
                //记录账单类型是支出
                MobclickAgent.onEvent(this@RRAppendBillActivity, "expendType")
                chooseCheckedId = checkedId
                billType = 2
                when (checkedId) {
                    R.id.rb_catering -> {
                        billName = "餐饮"
                    }
                    R.id.rb_shopping -> {
                        billName = "购物"
                    }
                    R.id.rb_snacks -> {
                        billName = "零食"
                    }
                    R.id.rb_clothes -> {
                        billName = "服饰"
                    }
                    R.id.rb_kid -> {
                        billName = "孩子"
                    }
                    R.id.rb_house -> {
                        billName = "居家"
                    }
                    R.id.rb_vehicle -> {
                        billName = "交通"
                    }
                    R.id.rb_tong_xun -> {
                        billName = "通讯"
                    }
                    R.id.rb_qin_you -> {
                        billName = "亲友"
                        scrollToShow()
                    }
                    R.id.rb_vegetable -> {
                        billName = "蔬菜"
                    }
                    R.id.rb_fruit -> {
                        billName = "水果"
                    }
                    R.id.rb_study -> {
                        billName = "学习"
                        // scrollTo sets an absolute offset of half the screen height, unlike the
                        // relative scrollBy used when initView restores a selection.
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_li_jin -> {
                        billName = "礼金"
                        scrollToShow()
                    }
                    R.id.rb_li_wu -> {
                        billName = "礼物"
                        scrollToShow()
                    }
                    R.id.rb_travel -> {
                        billName = "旅行"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_repair -> {
                        billName = "维修"
                        scrollToShow()
                    }
                    R.id.rb_society -> {
                        billName = "社交"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_books -> {
                        billName = "书籍"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_car -> {
                        billName = "汽车"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_sport -> {
                        billName = "运动"
                    }
                    R.id.rb_beauty -> {
                        billName = "美容"
                    }
                    R.id.rb_house_rent -> {
                        billName = "住房"
                    }
                    R.id.rb_every_day -> {
                        billName = "日用"
                    }
                    R.id.rb_office -> {
                        billName = "办公"
                        scrollToShow()
                    }
                    R.id.rb_pet -> {
                        billName = "宠物"
                        scrollToShow()
                    }
                    R.id.rb_kuai_di -> {
                        billName = "快递"
                        scrollToShow()
                    }
                    R.id.rb_donate -> {
                        billName = "捐赠"
                        scrollToShow()
                    }
                    R.id.rb_entertainment -> {
                        billName = "娱乐"
                    }
                    R.id.rb_other -> {
                        billName = "其他"
                        scrollToShow()
                    }
                    R.id.rb_yan_jiu -> {
                        billName = "烟酒"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_yi_liao -> {
                        billName = "医疗"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_digital -> {
                        billName = "数码"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_elders -> {
                        billName = "长辈"
                    }
                    else -> {
                        billName = ""
                    }
                }
                //添加记账详情
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
            }
        })

        //收入
        findViewById<MultiLineRadioGroup>(R.id.mrg_income).setOnCheckedChangeListener(object :
            MultiLineRadioGroup.OnCheckedChangeListener {
            // Income selection mirrors the expense one, with billType 1 and no scrolling.
            override fun onCheckedChanged(group: MultiLineRadioGroup, checkedId: Int) {
                //记录账单类型是收入
                MobclickAgent.onEvent(this@RRAppendBillActivity, "incomeType")
                chooseCheckedId = checkedId
                billType = 1
                billName = when (checkedId) {
                    R.id.rb_wages -> {
                        "工资"
                    }
                    R.id.rb_finance -> {
                        "理财"
                    }
                    R.id.rb_jlgift -> {
                        "礼金"
                    }
                    R.id.rb_job -> {
                        "兼职"
                    }
                    R.id.rb_jlother -> {
                        "其他"
                    }
                    else -> ""
                }
                //添加记账详情
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
            }
        })

        //选择日期
        RxUtils.doubleClick(findViewById(R.id.tv_time), object : RxUtils.OnEvent {
            // Taps on the date label reach showChooseTime only through RxUtils.doubleClick.
            override fun onEventClick() {
                showChooseTime()
            }
        })
        //输入0
        findViewById<TextView>(R.id.tv_0).setOnClickListener {
            // In edit mode the very first keypad press clears the pre-filled amount, so typing
            // replaces it. isFistEdit is shared by every digit key and the dot key, so only one
            // press ever clears. The + and - keys leave the flag alone, so pressing one first
            // keeps the loaded amount as the first operand. Example: with 25.00 loaded, pressing 3
            // then 0 leaves 30.
            if (this@RRAppendBillActivity.isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("0")
                } else {
                    appendNumber("0")
                }
            } else {
                appendNumber("0")
            }

        }
        //输入1
        findViewById<TextView>(R.id.tv_1).setOnClickListener {
            if (this@RRAppendBillActivity.isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("1")
                } else {
                    appendNumber("1")
                }
            } else {
                appendNumber("1")
            }
        }
        //输入2
        findViewById<TextView>(R.id.tv_2).setOnClickListener {
            if (this@RRAppendBillActivity.isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("2")
                } else {
                    appendNumber("2")
                }
            } else {
                appendNumber("2")
            }

        }
        //输入3
        findViewById<TextView>(R.id.tv_3).setOnClickListener {
            if (this@RRAppendBillActivity.isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("3")
                } else {
                    appendNumber("3")
                }
            } else {
                appendNumber("3")
            }

        }
        //输入4
        findViewById<TextView>(R.id.tv_4).setOnClickListener {
            if (this@RRAppendBillActivity.isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("4")
                } else {
                    appendNumber("4")
                }
            } else {
                appendNumber("4")
            }
        }
        //输入5
        findViewById<TextView>(R.id.tv_5).setOnClickListener {
            if (this@RRAppendBillActivity.isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("5")
                } else {
                    appendNumber("5")
                }
            } else {
                appendNumber("5")
            }
        }
        //输入6
        findViewById<TextView>(R.id.tv_6).setOnClickListener {
            if (this@RRAppendBillActivity.isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("6")
                } else {
                    appendNumber("6")
                }
            } else {
                appendNumber("6")
            }
        }
        //输入7
        findViewById<TextView>(R.id.tv_7).setOnClickListener {
            if (this@RRAppendBillActivity.isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("7")
                } else {
                    appendNumber("7")
                }
            } else {
                appendNumber("7")
            }
        }
        //输入8
        findViewById<TextView>(R.id.tv_8).setOnClickListener {
            if (this@RRAppendBillActivity.isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("8")
                } else {
                    appendNumber("8")
                }
            } else {
                appendNumber("8")
            }
        }
        //输入9
        findViewById<TextView>(R.id.tv_9).setOnClickListener {
            if (this@RRAppendBillActivity.isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("9")
                } else {
                    appendNumber("9")
                }
            } else {
                appendNumber("9")
            }
        }
        //输入.
        findViewById<TextView>(R.id.tv_dot).setOnClickListener {
            // The dot key resets the field to 0 rather than to empty, so dotInput turns it into 0.
            // on the first edit press.
            if (this@RRAppendBillActivity.isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = "0"
                    dotInput()
                } else {
                    dotInput()
                }
            } else {
                dotInput()
            }

        }
        //输入+
        findViewById<TextView>(R.id.tv_plus).setOnClickListener {
            // Reads the last character. A trailing - is swapped for +, and a trailing + is left
            // alone. Otherwise any expression already in the field is evaluated before + is added.
            // Example: 3+4 then + gives 7.00+, while -5 then + gives -5+, because a leading sign
            // alone is not an operator.
            val financeNumber = findViewById<TextView>(R.id.tv_amount).text.toString()
                .substring(
                    findViewById<TextView>(R.id.tv_amount).text.toString().length - 1,
                    findViewById<TextView>(R.id.tv_amount).text.toString().length
                )
            if (financeNumber == "-") {
                findViewById<TextView>(R.id.tv_amount).text =
                    findViewById<TextView>(R.id.tv_amount).text.toString().substring(
                        0, findViewById<TextView>(R.id.tv_amount).text.toString().length - 1
                    ) + "+"
            } else if (financeNumber != "+") {
                val operator = if (findViewById<TextView>(R.id.tv_amount).text.toString()
                        .isNotEmpty()
                ) findViewById<TextView>(R.id.tv_amount).text.toString()
                    .substring(0, 1) else ""
                if (operator == "-") {
                    //第一位为负号，去掉负号
                    val operatorNumber = findViewById<TextView>(R.id.tv_amount).text.toString()
                        .substring(
                            1, findViewById<TextView>(R.id.tv_amount).text.toString().length
                        )
                    if (operatorNumber.contains("-") || operatorNumber.contains("+")) {
                        calculateNumber()
                    }
                } else {
                    if (findViewById<TextView>(R.id.tv_amount).text.toString().contains("-") ||
                        findViewById<TextView>(R.id.tv_amount).text.toString().contains("+")
                    ) {
                        calculateNumber()
                    }
                }
                findViewById<TextView>(R.id.tv_amount).text =
                    findViewById<TextView>(R.id.tv_amount).text.toString() + "+"
            }
            // The finish key shows = whenever an operator may be pending, so its next press
            // evaluates instead of saving.
            findViewById<TextView>(R.id.tv_finish).text = "="
        }
        //输入-
        findViewById<TextView>(R.id.tv_minus).setOnClickListener {
            // Mirror of the + key: a trailing - stays, a trailing + becomes -, and otherwise a
            // pending expression is evaluated first. Example: 8-2 then - gives 6.00-, and 0 then -
            // gives 0-.
            val financeNumber = findViewById<TextView>(R.id.tv_amount).text.toString()
                .substring(
                    findViewById<TextView>(R.id.tv_amount).text.toString().length - 1,
                    findViewById<TextView>(R.id.tv_amount).text.toString().length
                )
            if (financeNumber != "-") {
                if (financeNumber == "+") {
                    findViewById<TextView>(R.id.tv_amount).text =
                        findViewById<TextView>(R.id.tv_amount).text.toString().substring(
                            0, findViewById<TextView>(R.id.tv_amount).text.toString().length - 1
                        ) + "-"
                } else {
                    //第一位正负数判定
                    val operator = if (findViewById<TextView>(R.id.tv_amount).text.toString()
                            .isNotEmpty()
                    ) findViewById<TextView>(R.id.tv_amount).text.toString()
                        .substring(0, 1) else ""
                    if (operator == "-") {
                        //第一位为负号，去掉负号
                        val operatorNumber = findViewById<TextView>(R.id.tv_amount).text.toString()
                            .substring(
                                1, findViewById<TextView>(R.id.tv_amount).text.toString().length
                            )
                        if (operatorNumber.contains("-") || operatorNumber.contains("+")) {
                            calculateNumber()
                        }
                    } else {
                        if (findViewById<TextView>(R.id.tv_amount).text.toString().contains("-") ||
                            findViewById<TextView>(R.id.tv_amount).text.toString().contains("+")
                        ) {
                            calculateNumber()
                        }
                    }
                    findViewById<TextView>(R.id.tv_amount).text =
                        findViewById<TextView>(R.id.tv_amount).text.toString() + "-"
                }
            }
            findViewById<TextView>(R.id.tv_finish).text = "="
        }
        //输入完成
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            // The key has two states. Showing =, it evaluates the expression and switches to 完成;
            // showing 完成, it validates the amount and saves.
            if (findViewById<TextView>(R.id.tv_finish).text == "=") {
                calculateNumber()
                findViewById<TextView>(R.id.tv_finish).text = "完成"
            } else {
                MobclickAgent.onEvent(this, "appendBill")
                // The zero spellings the keypad can produce are rejected, and so is any text
                // containing -, which covers negative results and unevaluated subtractions.
                // Example: 5-5 then = gives 0.00, which is refused.
                if (findViewById<TextView>(R.id.tv_amount).text == "0" ||
                    findViewById<TextView>(R.id.tv_amount).text == "0.0" ||
                    findViewById<TextView>(R.id.tv_amount).text == "0.00" ||
                    findViewById<TextView>(R.id.tv_amount).text == "0." ||
                    findViewById<TextView>(R.id.tv_amount).text.contains("-")
                ) {
                    LoginHelper.showToast("输入金额必须大于0~")
                } else {
                    // Logged-in users save to the server: isAppend 1 creates, and any other value
                    // edits the bill with id billId. The progress dialog opened here is closed
                    // inside createdBill or editBill.
                    if (LoginHelper.isLoggedIn()) {
                        if (this.isAppend == 1) {
                            if (isInternetAvailable()) {
                                showProgressDialog(R.string.str_loading)
                                createdBill(RRSingleBillBean().apply {
                                    billAmount =
                                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                                    billDate = this@RRAppendBillActivity.billDate
                                    billName = this@RRAppendBillActivity.billName
                                    billType = this@RRAppendBillActivity.billType
                                    remarks =
                                        findViewById<ContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                })
                            } else {
                                // Without a connection nothing is sent, and the form keeps its
                                // input.
                                LoginHelper.showToast("网络连接失败")
                            }

                        } else {
                            //修改服务器上的数据
                            if (isInternetAvailable()) {
                                showProgressDialog(R.string.str_loading)
                                editBill(RRSingleBillBean().apply {
                                    billAmount =
                                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                                    billDate = this@RRAppendBillActivity.billDate
                                    billName = this@RRAppendBillActivity.billName
                                    billType = this@RRAppendBillActivity.billType
                                    remarks =
                                        findViewById<ContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                    // id tells the server which bill to change; here it is still
                                    // the billId extra, since appendMonthBillDate runs only in the
                                    // local branches.
                                    id = this@RRAppendBillActivity.billId
                                })
                            } else {
                                LoginHelper.showToast("网络连接失败")
                            }

                        }
                    } else {
                        //未登录的存储到本地
                        var list: MutableList<LocalBillInfo>? =
                            SharedPreUtils.getInstance().getDataList("billInfoList")

                        // Local data sits under the key billInfoList as a list of LocalBillInfo,
                        // one per month key, each holding a month bean. The key is the yyyy-MM
                        // part of billDate.
                        val month = billDate!!.substring(0, 7)
                        if (this.isAppend == 1) {
                            val infoBean: LocalBillInfo
                            var infoFlag = false
                            if (list == null) {
                                list = ArrayList()
                            }
                            // return@forEach ends only the current lambda call, not the loop, so
                            // later entries are still visited; infoFlag records that a matching
                            // month was found.
                            list.forEach {
                                //追加当月的账单
                                if (it.date == month) {
                                    appendMonthBillDate(it.jzHomeBillBean!!)
                                    infoFlag = true
                                    return@forEach
                                }
                            }
                            // No entry for this month yet: a new LocalBillInfo gets a fresh month
                            // bean, filled by appendMonthBillDate and placed by the rule below.
                            if (!infoFlag) {
                                infoBean = LocalBillInfo()
                                infoBean.date = month
                                val monthBillBean = RRHomeBillBean()
                                appendMonthBillDate(monthBillBean)
                                infoBean.jzHomeBillBean = monthBillBean
                                // Example of the placement rule: with months 03 and 05 stored in
                                // that order, a new 04 passes 03 (size 1), stops at 05 and is
                                // inserted at index 1. A new 06 passes both and is appended.
                                if (list.size > 0) {
                                    var size = 0
                                    var flag = false
                                    // The new month goes in front of the first entry that
                                    // compareMonth reports as later. If no such entry is found, it
                                    // is appended at the end.
                                    for (info in list) {
                                        if (compareMonth(month, info.date)) {
                                            flag = true
                                            break
                                        }
                                        size += 1
                                    }
                                    if (flag) {
                                        list.add(size, infoBean)
                                    } else {
                                        list.add(infoBean)
                                    }
                                } else {
                                    list.add(infoBean)
                                }
                            }
                            //保存修改后的数据到本地
                            SharedPreUtils.getInstance().setDataList("billInfoList", list)
                            finish()
                        } else {
                            // The stored list is read twice. list only guards against having no
                            // data, while beforeInfoBean is the list that is changed and saved.
                            // With no data the handler returns, and the screen stays open.
                            if (list != null) {

                                //在编辑新数据前，需要将原始数据中的数据删除
                                var beforeInfoBean: MutableList<LocalBillInfo>? =
                                    SharedPreUtils.getInstance().getDataList("billInfoList")
                                if (beforeInfoBean != null) {
                                    var appendFlag = false
                                    var deleteFlag = false
                                    // Finds the bill by three keys in turn: the month entry by
                                    // chooseMonth, the day by dailyBillId and the entry by billId.
                                    // deleteFlag stops the search after the first match.
                                    for (beforeInfo in beforeInfoBean) {
                                        if (this.chooseMonth.equals(beforeInfo.date) && !deleteFlag) {
                                            val homeBillBean = beforeInfo.jzHomeBillBean!!
                                            val dailyBillDetailList = homeBillBean.dailyBillDetailList!!
                                            for (daily in dailyBillDetailList) {
                                                if (daily.id == this.dailyBillId && !deleteFlag) {
                                                    val userAccountBooks = daily.userAccountBooks!!
                                                    for (account in userAccountBooks) {
                                                        if (account.id != this.billId || deleteFlag) {
                                                            continue
                                                        }
                                                        //日账单日期和收支类型没有变化（类型变了也走删除后新增）
                                                        if (this.billOldDate.equals(this.billDate) && account.billType == this.billType) {
                                                            val number = BigDecimal(
                                                                findViewById<TextView>(R.id.tv_amount).text.toString()
                                                            ).toString()
                                                            //收入的话
                                                            if (account.billTypeName == "收入") {
                                                                daily.incomeAmount = BigDecimal(
                                                                    daily.incomeAmount
                                                                ).subtract(
                                                                    BigDecimal(account.billAmount)
                                                                ).add(BigDecimal(number)).toString()
                                                                homeBillBean.totalIncomeAmount =
                                                                    BigDecimal(
                                                                        homeBillBean.totalIncomeAmount
                                                                    ).subtract(
                                                                        BigDecimal(account.billAmount)
                                                                    ).add(BigDecimal(number)).toString()
                                                            } else {
                                                                //支出的话
                                                                daily.expenditureAmount =
                                                                    BigDecimal(
                                                                        daily.expenditureAmount
                                                                    ).subtract(
                                                                        BigDecimal(account.billAmount)
                                                                    ).add(BigDecimal(number)).toString()
                                                                homeBillBean.totalExpenditureAmount =
                                                                    BigDecimal(
                                                                        homeBillBean.totalExpenditureAmount
                                                                    ).subtract(
                                                                        BigDecimal(account.billAmount)
                                                                    ).add(BigDecimal(number)).toString()
                                                            }
                                                            // The entry is then overwritten in place and keeps
                                                            // its ids, so the ids returned to the caller still
                                                            // point at it.
                                                            account.billAmount =
                                                                BigDecimal(
                                                                    findViewById<TextView>(R.id.tv_amount).text.toString()
                                                                ).toString()
                                                            account.billDate = this.billDate as String
                                                            account.billName = this.billName.toString()
                                                            account.billType = this.billType
                                                            account.remarks =
                                                                findViewById<ContainsEmojiEditText>(
                                                                    R.id.et_remarks
                                                                ).text.toString()
                                                        } else {
                                                            //日账单日期发生变化，需要删除原数据，新增数据
                                                            if (account.billTypeName == "收入") {
                                                                // Date or type changed: the old amount leaves the
                                                                // day and month totals, the entry is removed, and
                                                                // appendFlag asks for it to be added again below as
                                                                // a new bill.
                                                                daily.incomeAmount =
                                                                    BigDecimal(
                                                                        daily.incomeAmount
                                                                    ).subtract(
                                                                        BigDecimal(
                                                                            account.billAmount
                                                                        )
                                                                    ).toString()
                                                                homeBillBean.totalIncomeAmount =
                                                                    BigDecimal(
                                                                        homeBillBean.totalIncomeAmount
                                                                    ).subtract(
                                                                        BigDecimal(
                                                                            account.billAmount
                                                                        )
                                                                    ).toString()
                                                            } else {
                                                                //支出的话
                                                                daily.expenditureAmount =
                                                                    BigDecimal(
                                                                        daily.expenditureAmount
                                                                    ).subtract(
                                                                        BigDecimal(
                                                                            account.billAmount
                                                                        )
                                                                    ).toString()
                                                                homeBillBean.totalExpenditureAmount =
                                                                    BigDecimal(
                                                                        homeBillBean.totalExpenditureAmount
                                                                    ).subtract(
                                                                        BigDecimal(account.billAmount)
                                                                    ).toString()
                                                            }
                                                            //在原有的日账单中删除数据
                                                            userAccountBooks.remove(account)
                                                            //当前日账单中数据都被删除
                                                            if (userAccountBooks.size == 0) {
                                                                // A day left with no entries is removed too, since
                                                                // day ordering in appendMonthBillDate reads each
                                                                // day's first entry.
                                                                dailyBillDetailList.remove(daily)
                                                            }
                                                            // Removals from the lists being iterated are
                                                            // followed at once by the breaks below, which leave
                                                            // the entry and day loops before they iterate again.
                                                            appendFlag = true
                                                        }
                                                        deleteFlag = true
                                                        break
                                                    }
                                                    if (appendFlag) {
                                                        deleteFlag = true
                                                        break
                                                    }
                                                }
                                            }

                                        }
                                    }
                                    // appendFlag is set only when the date moved. In that case the
                                    // edited bill is re-added exactly as a new bill would be: into
                                    // its own month if one exists, otherwise into a new month
                                    // placed by compareMonth.
                                    if (appendFlag) {
                                        // The re-add goes through appendMonthBillDate, which sets
                                        // billId and dailyBillId to the new local ids.
                                        val infoBean: LocalBillInfo
                                        var infoFlag = false
                                        beforeInfoBean.forEach {
                                            //追加当月的账单
                                            if (it.date == month) {
                                                appendMonthBillDate(it.jzHomeBillBean!!)
                                                infoFlag = true
                                                return@forEach
                                            }
                                        }
                                        // A move into a month with no entry creates and places one
                                        // exactly as in add mode.
                                        if (!infoFlag) {
                                            infoBean = LocalBillInfo()
                                            infoBean.date = month
                                            val monthBillBean = RRHomeBillBean()
                                            appendMonthBillDate(monthBillBean)
                                            infoBean.jzHomeBillBean = monthBillBean
                                            if (beforeInfoBean.size > 0) {
                                                var size = 0
                                                var flag = false
                                                for (info in beforeInfoBean) {
                                                    if (compareMonth(month, info.date)) {
                                                        flag = true
                                                        break
                                                    }
                                                    size += 1
                                                }
                                                if (flag) {
                                                    beforeInfoBean.add(size, infoBean)
                                                } else {
                                                    beforeInfoBean.add(infoBean)
                                                }
                                            } else {
                                                beforeInfoBean.add(infoBean)
                                            }
                                        }
                                    }
                                    //删除第一个空的月账单
                                    for (beforeInfo in beforeInfoBean) {
                                        if (beforeInfo.jzHomeBillBean!!.dailyBillDetailList == null) {
                                            continue
                                        }
                                        if (beforeInfo.jzHomeBillBean!!.dailyBillDetailList!!.size <= 0) {
                                            beforeInfoBean.remove(beforeInfo)
                                            break
                                        }
                                    }

                                    SharedPreUtils.getInstance()
                                        .setDataList("billInfoList", beforeInfoBean)
                                } else {
                                    return@setOnClickListener
                                }
                            } else {
                                return@setOnClickListener
                            }
                            //返回修改后的账单
                            val editBean = RRSingleBillBean().apply {
                                billAmount =
                                    BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                                billDate = this@RRAppendBillActivity.billDate
                                billName = this@RRAppendBillActivity.billName
                                billType = this@RRAppendBillActivity.billType
                                remarks =
                                    findViewById<ContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                id = this@RRAppendBillActivity.billId
                            }
                            LoginHelper.showToast("修改成功")
                            // a re-added bill has new local ids: the caller keeps them for a later edit or delete
                            intent.putExtra("dailyBillId", dailyBillId)
                            // month comes from the current billDate, so after a move it can differ
                            // from the chooseMonth this screen received.
                            intent.putExtra("chooseMonth", month)
                            intent.putExtra("singleBillBean", editBean)
                            setResult(100, intent)
                            finish()
                        }
                    }
                }
            }
        }
        //输入删除按钮
        findViewById<RelativeLayout>(R.id.rl_clear).setOnClickListener {
            // Deletes the last character. A lone 0 stays 0, and removing the only character leaves
            // 0. Example: 12+ becomes 12 and the key returns to 完成, while -5+3 becomes -5+ and
            // keeps =.
            val textOld = findViewById<TextView>(R.id.tv_amount).text.toString()
            //数字只有1位，且数字为0
            if (textOld.length == 1 && textOld == "0") {
                findViewById<TextView>(R.id.tv_amount).text = "0"
            } else {
                val text = textOld.substring(0, textOld.length - 1)

                if (text.isEmpty()) {
                    findViewById<TextView>(R.id.tv_amount).text = "0"
                } else {
                    findViewById<TextView>(R.id.tv_amount).text = text
                }
            }
            // The label goes back to "完成" once the text left after deletion has no operator (a
            // leading "-" is a negative result's sign); deleting a digit after an operator keeps "=".
            val textNew = findViewById<TextView>(R.id.tv_amount).text.toString().substring(1)
            if (!textNew.contains("+") && !textNew.contains("-")) {
                findViewById<TextView>(R.id.tv_finish).text = "完成"
            }
            // Font size follows the same 19-character threshold as appendNumber.
            if (findViewById<TextView>(R.id.tv_amount).text.length > 19) {
                findViewById<TextView>(R.id.tv_amount).textSize = 15f
            } else {
                findViewById<TextView>(R.id.tv_amount).textSize = 18f
            }
        }
    }

    /**
     * 比较两个时间大小
     * @param nowDate 当前时间
     * @param compareDate 比较时间
     * @return 当前时间在比较时间之前 TRUE
     */
    fun compareDate(nowDate: String, compareDate: String): Boolean {
        // True only when nowDate is strictly earlier, so equal days return false. Both strings
        // must be in yyyy-MM-dd form, or parse throws ParseException.
        val sim = SimpleDateFormat("yyyy-MM-dd")
        return sim.parse(nowDate).before(sim.parse(compareDate))
    }

    /**
     * 比较两个月份的大小
     * @param nowDate String 当前月份
     * @param compareDate String 比较月份
     * @return Boolean TRUE是当前月份小于比较月份
     */
    fun compareMonth(nowDate: String, compareDate: String): Boolean {
        // Same comparison on yyyy-MM month keys, so equal months return false; both sides are
        // parsed in the same default time zone.
        val sim = SimpleDateFormat("yyyy-MM")
        return sim.parse(nowDate).before(sim.parse(compareDate))
    }

    /**
     * 获取日期对应的星期
     */
    fun toWeek(date: Date): String {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
        // indexes this list, which starts with Sunday. Example: Wednesday is 4, which gives index
        // 3 and 星期三. The guard keeps the index at 0 or above.
        val weekDays = arrayListOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        val calendar = Calendar.getInstance()
        calendar.time = date
        var i = calendar.get(Calendar.DAY_OF_WEEK) - 1
        if (i < 0) {
            i = 0
        }
        return weekDays[i]
    }

    override fun onDestroy() {
        // The request coroutines run in scopes not tied to the activity, so cancelling their jobs
        // here is what stops them from touching the destroyed screen.
        super.onDestroy()
        saveJob?.cancel()
        editJob?.cancel()
    }
}
