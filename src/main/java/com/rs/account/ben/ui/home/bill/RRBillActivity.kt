/*
 * Shows one year's bill. initView reads the "chooseMonth" extra into year and month, then
 * requestData fetches that year's totals and monthly rows on a main-thread coroutine and fills
 * three split amount views and the list. initData relies on the adapter that initView creates, so
 * initView must have run first or the !! on the adapter throws. Tapping a row opens
 * RRSharePicActivity with that month's figures, and YearPicker changes year and calls requestData
 * again. yearBillJob is shared, so each request cancels the one before it and onDestroy cancels
 * any request still pending.
 */
package com.rs.account.ben.ui.home.bill

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import app.bill.adapter.YearBillAdapter
import app.login.verify.LoginHelper.isLoginRequiredError
import app.login.verify.LoginHelper.logout
import app.login.verify.LoginHelper.showToast
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRYearBill
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.ui.home.RRSharePicActivity
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.isInternetAvailable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RRBillActivity : BaseActivity() {

    /**
     * Kept as text but later passed through toInt(), so it must stay a plain number string; both
     * initView and YearPicker write it.
     */
    var year: String = ""
    /**
     * Set only in initView, so picking another year leaves it unchanged; requestData reads it only
     * to label the placeholder row of an empty year.
     */
    var month: String = ""
    private var yearBillJob: Job? = null
    var jDYearBillAapter: YearBillAdapter? = null
    /**
     * The click handler indexes this list by adapter position, so it must be the same list last
     * passed to setNewData.
     */
    var dataList: MutableList<RRYearBill.YearBillList> = arrayListOf()

    override fun setLayoutId(): Int {
        return R.layout.activity_bill_year
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // position is used directly on dataList, which each successful reply replaces, including
        // the single placeholder row of an empty year.
        jDYearBillAapter!!.setOnItemClickListener { adapter, view, position ->
            val yearBillList: RRYearBill.YearBillList = dataList[position]
            val intent = Intent(this, RRSharePicActivity::class.java)
            intent.putExtra("incomeAmount", yearBillList.incomeAmount)
            intent.putExtra("expenditureAmount", yearBillList.expenditureAmount)
            intent.putExtra("balance", yearBillList.balance)
            // Built from the activity's current year, then 年, then the row's own month text.
            intent.putExtra("time", "${this@RRBillActivity.year}年${yearBillList.month}")
            intent.putExtra("share", 2)
            intent.putExtra("agoBalance", yearBillList.lastMonthBalance)
            startActivity(intent)
        }

        // YearPicker reads year when clicked, so year must already be set by initView.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_choose_year), YearPicker(this))
    }

    override fun initView(savedInstanceState: Bundle?) {
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_year_bill).layoutManager = mLayoutManager
        jDYearBillAapter = YearBillAdapter()
        findViewById<RecyclerView>(R.id.rv_year_bill).adapter = jDYearBillAapter
        // The extra is required: !! throws if it is missing, and dateArr[1] throws if the value
        // has no "-".
        val chooseDate = intent.getStringExtra("chooseMonth")!!
        val dateArr = chooseDate.split("-")
        year = dateArr[0]
        month = dateArr[1]
        // Strips one leading zero, e.g. "…-03" gives month "3", while "12" is kept as it is.
        if (month.substring(0, 1) == "0") {
            month = month.substring(1, 2)
        }
        findViewById<TextView>(R.id.tv_choose_year).text = year
        // When offline only a toast is shown, and the amount views and list keep their layout
        // defaults.
        if (isInternetAvailable()) {
            showProgressDialog(R.string.loading)
            requestData(year.toInt())
        } else {
            showToast("网络连接失败")
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The scope in requestData is not tied to the activity, so without this cancel a late
        // reply would still write to the views of a destroyed activity.
        yearBillJob?.cancel()
    }

    fun requestData(year: Int) {
        // 在主线程启动协程，挂起等待网络请求结果后直接更新界面
        // A year picked while another is loading replaces it: the older reply is dropped.
        yearBillJob?.cancel()
        // A fresh scope is made on every call, which is why the Job is stored for the cancel above
        // and in onDestroy.
        yearBillJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result =
                    RRRetrofitClient(1).service.getYearBill(year)
                // Dismissed before the code check so the dialog closes on both success and error
                // replies.
                dismissProgressDialog()
                if (result.code == 200) {
                    // Assumes code 200 always carries data; a null here throws and lands in the
                    // catch below as a toast.
                    val yearBill = result.data!!
                    // 总支出金额
                    val totalExpenditureAmount: String = yearBill.totalExpenditureAmount.toString()
                    // The integer part plus "." goes into one view and the fraction into the _dot
                    // view, e.g. "1234.5" shows "1234." and "5".
                    if (totalExpenditureAmount.contains(".")) {
                        val amountList = totalExpenditureAmount.split(".")
                        findViewById<TextView>(R.id.tv_year_expend).text = amountList[0] + "."
                        findViewById<TextView>(R.id.tv_year_expend_dot).text = amountList[1]
                    } else {
                        findViewById<TextView>(R.id.tv_year_expend).text = totalExpenditureAmount
                    }
                    // 总收入金额
                    val totalIncomeAmount = yearBill.totalIncomeAmount.toString()
                    if (totalIncomeAmount.contains(".")) {
                        val amountList = totalIncomeAmount.split(".")
                        findViewById<TextView>(R.id.tv_year_income).text = amountList[0] + "."
                        findViewById<TextView>(R.id.tv_year_income_dot).text = amountList[1]
                    } else {
                        findViewById<TextView>(R.id.tv_year_income).text = totalIncomeAmount
                    }
                    // 总结余
                    val totalBalance = yearBill.totalBalance.toString()
                    if (totalBalance.contains(".")) {
                        val amountList = totalBalance.split(".")
                        findViewById<TextView>(R.id.tv_year_balance).text = amountList[0] + "."
                        findViewById<TextView>(R.id.tv_year_balance_dot).text = amountList[1]
                    } else {
                        findViewById<TextView>(R.id.tv_year_balance).text = totalBalance
                    }

                    // The thresholds count the whole string including the dot, e.g. a 12-character
                    // amount gets 18f. Only above 15 characters is the _dot view shrunk as well.
                    if (yearBill.totalExpenditureAmount.toString().length > 15) {
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 15f
                        findViewById<TextView>(R.id.tv_year_expend_dot).textSize = 15f
                    } else if (yearBill.totalExpenditureAmount.toString().length > 10) {
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 18f
                    } else {
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 20f
                    }

                    if (yearBill.totalIncomeAmount.toString().length > 15) {
                        findViewById<TextView>(R.id.tv_year_income).textSize = 15f
                        findViewById<TextView>(R.id.tv_year_income_dot).textSize = 15f
                    } else if (yearBill.totalIncomeAmount.toString().length > 10) {
                        findViewById<TextView>(R.id.tv_year_income).textSize = 18f
                    } else {
                        findViewById<TextView>(R.id.tv_year_income).textSize = 20f
                    }

                    // The balance uses larger sizes and thresholds of 18 and 15 characters,
                    // because it is shown as the main figure.
                    if (yearBill.totalBalance.toString().length > 18) {
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 25f
                    } else if (yearBill.totalBalance.toString().length > 15) {
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 30f
                    } else {
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 35f
                    }

                    // filterNotNull drops null rows so that adapter positions line up with
                    // dataList indexes for the click handler.
                    if (yearBill.yearBillList != null && yearBill.yearBillList!!.size > 0) {
                        dataList = yearBill.yearBillList!!.filterNotNull().toMutableList()
                        jDYearBillAapter!!.setNewData(dataList)
                    } else {
                        // An empty year still shows one row with zero amounts, labelled with the
                        // month from the extra plus 月.
                        dataList = arrayListOf()
                        val emptyMonth = RRYearBill.YearBillList()
                        emptyMonth.month = "${month}月"
                        emptyMonth.incomeAmount = "0"
                        emptyMonth.expenditureAmount = "0"
                        emptyMonth.balance = "0"
                        dataList.add(emptyMonth)
                        jDYearBillAapter!!.setNewData(dataList)
                    }
                    // Called after setNewData so the list redraws either branch's rows.
                    jDYearBillAapter!!.notifyDataSetChanged()
                } else {
                    // A login-required code logs the user out; any other failure code shows the
                    // server message.
                    if (isLoginRequiredError(result.code, result.message)) {
                        logout(this@RRBillActivity)
                    } else {
                        showToast(result.message)
                    }
                }
            } catch (e: Exception) {
                // Rethrown so cancellation from a newer request or onDestroy ends quietly, with no
                // toast and no dismiss that would close the newer request's dialog.
                if (e is CancellationException) throw e
                dismissProgressDialog()
                showToast(e.toString())
            }
        }
    }

    /**
     * 选择起始时间及当前时间
     */
    class YearPicker(private val activity: RRBillActivity) : RxUtils.OnEvent {
        /**
         * A new picker is built on every click, so it always opens on the latest year.
         */
        override fun onEventClick() {
            val startDate = Calendar.getInstance()
            // Fixed picker bounds; index 0 of the month field is January.
            startDate[1900, 0] = 1
            val endDate = Calendar.getInstance()
            endDate[2100, 0] = 1
            val selectedDate = Calendar.getInstance()
            // Preselects the shown year; toInt() throws if year is not numeric.
            selectedDate[activity.year.toInt(), 0] = 1
            val build =
                TimePickerBuilder(activity, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        // Only the year is taken from the picked date; month and day are ignored.
                        activity.year = SimpleDateFormat("yyyy").format(date!!.time)
                        activity.findViewById<TextView>(R.id.tv_choose_year).text = activity.year
                        if (isInternetAvailable()) {
                            activity.showProgressDialog(R.string.loading)
                            activity.requestData(activity.year.toInt())
                        } else {
                            showToast("网络连接失败")
                        }
                    }
                })
                    .setType(booleanArrayOf(true, false, false, false, false, false))
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .setSubCalSize(14)
                    .setContentTextSize(20)
                    .setTitleSize(16)
                    .setTitleText("选择年份")
                    .setOutSideCancelable(false)
                    .isCyclic(false)
                    .setSubmitColor(activity.resources.getColor(R.color.accent))
                    .setCancelColor(activity.resources.getColor(R.color.picker_cancel))
                    .setTitleBgColor(activity.resources.getColor(R.color.picker_cancel))
                    .setTitleColor(activity.resources.getColor(R.color.text_gray))
                    .setBgColor(activity.resources.getColor(R.color.accent))
                    .setDate(selectedDate)
                    .setRangDate(startDate, endDate)
                    .setLabel("年", "", "", "", "", "")
                    .isCenterLabel(false)
                    .isDialog(false)
                    .build()
            // Choosing a year runs onTimeSelect above, which updates the label and sends a new
            // request.
            build.show()
        }
    }
}
