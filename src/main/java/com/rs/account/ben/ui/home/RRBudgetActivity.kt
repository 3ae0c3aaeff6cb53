/*
 * Shows one month's budget: a monthly total with a progress ring, and a list of category budgets,
 * all loaded from the server by requestBudget. The loaded entries are split by budgetType. Type 1
 * fills the header views and monthTotalBudget. Every other entry goes into typeJDBudgetList and is
 * added into typeTotalBudget. The popups read this shared state to check new amounts, then call
 * createBudget or the delete endpoint, and each success triggers requestBudget(false) to rebuild
 * everything. Each network call runs as a coroutine on the main dispatcher whose Job is kept in a
 * field and cancelled in onDestroy.
 */
package com.rs.account.ben.ui.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRBudgetBean
import com.rs.account.ben.bean.RRCreateBudgetBean
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.isInternetAvailable
import com.rs.account.ben.view.CirclePgBar
import com.umeng.analytics.MobclickAgent

import java.math.BigDecimal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.bill.adapter.BudgetAdapter
import app.dialog.InputDialog
import app.dialog.SureDialog
import app.login.verify.LoginHelper

class RRBudgetActivity : BaseActivity() {


    /**
     * Each field holds only the most recently launched job of its kind, because a new launch
     * overwrites the reference; onDestroy cancels whatever each field holds at that moment.
     */
    private var budgetJob : Job? = null
    private var createJob : Job? = null
    private var editJob : Job? = null
    private var deleteJob : Job? = null
    /**
     * Has the rr_budget_empty layout added as a header in initView, and receives typeJDBudgetList
     * on each successful load.
     */
    var jDBudgetAapter: BudgetAdapter? = null
    /**
     * Id of the last type-1 entry seen by requestBudget; it stays 0 until one arrives and is not
     * reset when a reload finds none.
     */
    var monthBudgetId : Long = 0
    /**
     * Read from the required "month" intent extra; its second dash-separated part is taken as the
     * month, and the whole value is sent as the period for queries and saves.
     */
    var yearMonth : String=""

    /**
     * Holds only non-type-1 entries, in server order; the item click listener indexes it by
     * adapter position, so it must stay the same list passed to setNewData.
     */
    var typeJDBudgetList = mutableListOf<RRBudgetBean>()
    /**
     * Kept as decimal text so BigDecimal can parse it; "0" rather than an empty string, because
     * BigDecimal("") throws.
     */
    var monthTotalBudget = "0"

    /**
     * Exact decimal sum of category amounts, rebuilt on each load; for example "300" plus "150.5"
     * gives "450.5".
     */
    var typeTotalBudget = "0"
    /**
     * Category name sent as budgetName when createBudget runs with budgetType 2; set by the append
     * activity result or by the edit menu.
     */
    var billName = ""
    override fun setLayoutId(): Int {
        return R.layout.rr_activity_budget
    }

    /**
     * Sets up the list and the month label, then starts the first load.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        MobclickAgent.onEvent(this, "budget")
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_budget).layoutManager = linearLayoutManager
        jDBudgetAapter = BudgetAdapter()
        findViewById<RecyclerView>(R.id.rv_budget).adapter = jDBudgetAapter

        val emptyHeader = LayoutInflater.from(this).inflate(R.layout.rr_budget_empty, null)
        jDBudgetAapter!!.addHeaderView(emptyHeader)

        yearMonth = intent.getStringExtra("month")!!
        // Leading zero removal: a month part of "03" becomes "3", so the label reads "3月总预算"; "11"
        // stays "11". The !! above throws if the extra is missing.
        var month = yearMonth.split("-")[1]
        if (month.substring(0,1)=="0"){
            month = month.substring(1,2)
        }
        findViewById<TextView>(R.id.tv_month_budget).text = "${month}月总预算"

        findViewById<TextView>(R.id.tv_video).visibility = View.INVISIBLE

        // The true flag lets an empty first response open the monthly-total creation popup.
        requestBudget(true)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_edit),object :RxUtils.OnEvent{
            override fun onEventClick() {
                // Opens the menu for the monthly total; "0" is passed as the previous amount,
                // which only category edits use.
                showEditPopup(true,"",monthBudgetId,"0")
            }

        })

        // Category creation goes through RRAppendBudgetActivity with request code 100; the chosen
        // name comes back in onActivityResult.
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_append_budget),object :RxUtils.OnEvent{
            override fun onEventClick() {
                if (isInternetAvailable()) {//判断网络
                    startActivityForResult(
                        Intent(
                            this@RRBudgetActivity,
                            RRAppendBudgetActivity::class.java
                        ), 100
                    )
                } else {
                    LoginHelper.showToast("网络连接失败")
                }
            }

        })

        jDBudgetAapter!!.setOnItemChildClickListener(object : OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Only the tv_edit child is handled; budgetName and budgetAmount must be non-null,
                // or the !! throws inside the click handler.
                val budgetBean = typeJDBudgetList[position]
                if (view.id == R.id.tv_edit){
                    showEditPopup(false,budgetBean.budgetName!!,budgetBean.id,budgetBean.budgetAmount!!)
                }
            }

        })


    }


    //请求预算情况
    fun requestBudget(isFirst : Boolean){
        // Offline, no request is made and only the toast appears.
        if (isInternetAvailable()) {//判断网络
            budgetJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val apiService = RRRetrofitClient(1).service
                    val apiResponse = apiService.getMonthBudget(yearMonth)
                    dismissProgressDialog()
                    if (apiResponse.code == 200){
                        val rrMonthBudgetBeans = apiResponse.data
                        //重置
                        typeJDBudgetList.clear()
                        monthTotalBudget = "0"
                        typeTotalBudget = "0"
                        rrMonthBudgetBeans.forEach {
                            // A null budgetType counts as a category entry, just like any value
                            // other than 1.
                            if (it.budgetType!=null&&it.budgetType==1){

                                //本月总预算
                                monthTotalBudget = it.budgetAmount!!
                                findViewById<TextView>(R.id.tv_budget).text = monthTotalBudget.toString()
                                findViewById<TextView>(R.id.tv_expend).text = it.expendAmount.toString()

                                monthBudgetId = it.id

                                // Overspent state: the ring is forced to 100 and the balance text
                                // turns red; otherwise the ring and percent text show the
                                // remaining percentage.
                                if (it.overspendingFlag==true){//超支
                                    findViewById<LinearLayout>(R.id.ll_no_exceed).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_exceed).visibility = View.VISIBLE

                                    findViewById<CirclePgBar>(R.id.circle_pgbar).setProgress(100,true)
                                    findViewById<TextView>(R.id.tv_residue).text = it.budgetBalanceAmount.toString()
                                    findViewById<TextView>(R.id.tv_residue).setTextColor(Color.parseColor("#F64C27"))
                                }else{
                                    findViewById<LinearLayout>(R.id.ll_no_exceed).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_exceed).visibility = View.GONE

                                    var percentage = 0


                                    // Takes the integer part of a value such as "42.5%", "42.5" or
                                    // "42%", giving 42; a trailing "%" before the dot is also
                                    // stripped. An empty value leaves the percentage at 0, and a null
                                    // value throws, which is caught below as a toast.
                                    if (it.budgetBalancePercentage!!.isNotEmpty()){
                                        val strs = it.budgetBalancePercentage!!.split(".")
                                        percentage = if (strs[0].contains("%")){
                                            strs[0].substring(0,strs[0].length-1).toInt()
                                        }else{
                                            strs[0].toInt()
                                        }
                                    }


                                    findViewById<TextView>(R.id.tv_percent).text = "${percentage}%"

                                    // The ring gets the same whole-number percentage shown in
                                    // tv_percent; for example, "42.5%" sets both to 42.
                                    findViewById<CirclePgBar>(R.id.circle_pgbar).setProgress(percentage,false)
                                    findViewById<TextView>(R.id.tv_residue).text = it.budgetBalanceAmount.toString()
                                    findViewById<TextView>(R.id.tv_residue).setTextColor(Color.parseColor("#383838"))
                                }




                            }else{
                                typeJDBudgetList.add(it)
                                // BigDecimal keeps sums exact; "0.1" plus "0.2" gives "0.3". A
                                // null or non-numeric budgetAmount throws, and the catch below
                                // turns that into a toast.
                                typeTotalBudget = BigDecimal(typeTotalBudget).add(BigDecimal(it.budgetAmount!!)).toString()

                            }
                        }
                        // Only the very first load with no entries at all opens the monthly-total
                        // popup. Because isFirst is passed as true, cancelling that popup finishes
                        // the activity.
                        if (isFirst&&rrMonthBudgetBeans.size==0){
                            //每月预算
                            showAppendPopup("每月总预算",1,monthBudgetId,true,false,"0")

                        }else{
                            // Passes the same list instance that the click listener indexes.
                            jDBudgetAapter!!.setNewData(typeJDBudgetList)
                            jDBudgetAapter!!.notifyDataSetChanged()
                        }


                    }else{
                        // A login-required response logs the user out; any other failure code
                        // shows the server message.
                        if (LoginHelper.isLoginRequiredError(
                                apiResponse.code,
                                apiResponse.message
                            )
                        ) {
                            LoginHelper.logout(this@RRBudgetActivity)
                        } else {
                            LoginHelper.showToast(apiResponse.message)
                        }
                    }
                }catch (e : Exception){
                    dismissProgressDialog()
                    LoginHelper.showToast(e.toString())
                }
            }
        } else {
            dismissProgressDialog()
            LoginHelper.showToast("网络连接失败")
        }

    }

    //创建或者修改预算
    fun createBudget(budgetAmount:String,budgetType:Int,id:Long,isEdit:Boolean){
        // Builds the request body; BigDecimal(budgetAmount) runs outside any try, so callers must
        // pass numeric text. The amount popup only allows this once the text parses to a value
        // above zero.
        val createBudget = RRCreateBudgetBean()
        createBudget.budgetAmount = BigDecimal(budgetAmount)
        createBudget.budgetType = budgetType
        createBudget.yearMonthPeriod = yearMonth
        // Only category budgets carry a name.
        if (budgetType==2){
            createBudget.budgetName = billName
        }
        // Edit mode sends the id with putBudget; otherwise postCreateBudget is called without an
        // id. Both reload with requestBudget(false), so the first-run popup cannot reopen.
        if (isEdit){
            createBudget.id = id
            MobclickAgent.onEvent(this,"editBudget")

            if (isInternetAvailable()) {//判断网络
                editJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val apiService = RRRetrofitClient(1).service
                        val apiResponse = apiService.putBudget(createBudget)
                        dismissProgressDialog()
                        if (apiResponse.code == 200){
                            requestBudget(false)
                        }else{
                            if (LoginHelper.isLoginRequiredError(apiResponse.code, apiResponse.message)) {

                                LoginHelper.logout(this@RRBudgetActivity)

                            } else {
                                LoginHelper.showToast(apiResponse.message)
                            }
                        }
                    }catch (e : Exception){
                        dismissProgressDialog()
                        LoginHelper.showToast(e.toString())
                    }
                }

            } else {
                dismissProgressDialog()
                LoginHelper.showToast("网络连接失败")
            }
        }else{

            MobclickAgent.onEvent(this,"createBudget")


            if (isInternetAvailable()) {//判断网络
                createJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val apiService = RRRetrofitClient(1).service
                        val apiResponse = apiService.postCreateBudget(createBudget)
                        dismissProgressDialog()
                        if (apiResponse.code == 200){
                            requestBudget(false)
                        }else{
                            if (LoginHelper.isLoginRequiredError(apiResponse.code, apiResponse.message)) {

                                LoginHelper.logout(this@RRBudgetActivity)

                            } else {
                                LoginHelper.showToast(apiResponse.message)
                            }
                        }
                    }catch (e : Exception){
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

    //新增或编辑预算弹窗
    fun showAppendPopup(title : String,budgetType : Int,id: Long,isFirst :Boolean ,isEdit : Boolean,typeAmount :String){
        // Amount entry popup. budgetType 1 is the monthly total and 2 a category. typeAmount is
        // the category's previous amount, used only when editing a category.
        val popupView = LayoutInflater.from(this).inflate(R.layout.rr_dialog_append_budget, null)
        val popup =
            PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true)

        val tv_title = popupView.findViewById<TextView>(R.id.tv_title)
        val ed_bill_money = popupView.findViewById<EditText>(R.id.ed_bill_money)

        val tv_cancel = popupView.findViewById<TextView>(R.id.tv_cancel)
        val tv_sure = popupView.findViewById<TextView>(R.id.tv_sure)
        val fl_bg = popupView.findViewById<FrameLayout>(R.id.fl_bg)

        tv_title.text = title

        // Set when the confirm button completes, so the dismiss listener can tell a confirmed
        // close from any other close.
        var isCreated = false

        tv_cancel.setOnClickListener {
            // In first-run mode, cancelling closes the whole screen instead of just the popup.
            if (isFirst){
                popup.dismiss()
                finish()
            }else{
                popup.dismiss()
            }

        }

        // Written by the text watcher on each edit and read by the confirm handler; isSure gates
        // confirmation.
        var isSure = false
        var money = ""

        ed_bill_money.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // The trimmed text is what gets sent, so surrounding spaces never reach
                // BigDecimal.
                money = charSequence.toString().trim()
                if (money.isNotEmpty()){
                    // Only amounts above zero enable the confirm button; any other value, such as a
                    // lone ".", keeps it disabled.
                    if ((money.toBigDecimalOrNull() ?: BigDecimal("0")).compareTo(BigDecimal("0")) > 0) {
                        isSure = true
                        tv_sure.setBackgroundResource(R.drawable.rr_ripple_common_btn_bg)

                    }else{
                        isSure = false
                        tv_sure.setBackgroundResource(R.drawable.rr_bg_sure_btn_nor)
                    }
                }else{
                    isSure = false
                    tv_sure.setBackgroundResource(R.drawable.rr_bg_sure_btn_nor)
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }

        })


        tv_sure.setOnClickListener{

            if (isSure){
                if (budgetType==1){

                    if (isEdit){

                        // With an existing positive total, the new total is checked against the
                        // category sum. For example, 500 minus categories of 600 gives -100, so a
                        // warning is shown and no request is sent. With a total of 0, the save is
                        // sent as a create even from the edit menu.
                        if (BigDecimal(monthTotalBudget).toDouble()>0){

                            val totalBudget = BigDecimal(money).subtract(BigDecimal(typeTotalBudget))

                            if (totalBudget.toDouble()<0){

                                //分类已超总预算
                                SureDialog(this, "当前修改的本月总预算已低于分类总预算，请重新修改本月总预算").show()
                            }else{
                                createBudget(money,budgetType,id,isEdit)
                            }
                        }else{
                            createBudget(money,budgetType,id,false)

                        }


                    }else{
                        createBudget(money,budgetType,id,isEdit)

                    }

                }else{
                    // The category request is sent before the sum is checked, so the dialog below
                    // only informs. Editing uses sum minus old plus new: 450 - 100 + 200 = 550,
                    // which is over a total of 500 and shows the dialog.
                    var label = BigDecimal("0")
                    createBudget(money,budgetType,id,isEdit)


                    if (isEdit){
                        label = BigDecimal(typeTotalBudget).subtract(BigDecimal(typeAmount)).add(BigDecimal(money))

                    }else{
                        label = BigDecimal(typeTotalBudget).add(BigDecimal(money))

                    }

                    if (label.compareTo(BigDecimal(monthTotalBudget))>0){
                        //弹框自动更新
                        SureDialog(this,"分类预算之和已超过总预算，将自动更新总预算。").show()

                    }

                }

                // Reached on every confirmed path, including the warning path above that sent
                // nothing.
                isCreated = true

                popup.dismiss()


            }

        }


        // Also runs after a cancel or any other dismissal of this focusable popup; in first-run
        // mode, anything other than a confirm finishes the activity.
        popup.setOnDismissListener {
            if (isFirst){
                if (!isCreated){
                    finish()
                }
            }

        }

        popup.showAtLocation(popupView, Gravity.CENTER, 0, 0)




    }
    //弹出修改编辑框
    fun showEditPopup(isMonth : Boolean,typeName : String,budgetId: Long,typeAmount : String){

        // Menu popup offering edit, clear and cancel for either the monthly total or one category.
        val popupView = LayoutInflater.from(this).inflate(R.layout.rr_dialog_budget_edit, null)
        val popup =
            PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true)

        val tv_edit_popup = popupView.findViewById<TextView>(R.id.tv_edit_popup)
        val tv_clear_popup = popupView.findViewById<TextView>(R.id.tv_clear_popup)
        val tv_cancel = popupView.findViewById<TextView>(R.id.tv_cancel_popup)

        // The menu kind picks the budget type and the amount popup title: the monthly total uses 1
        // and "每月总预算", while a category named X uses 2 and "每月X预算".
        var type = 1
        var title = ""

        if (isMonth){
            tv_edit_popup.text = "编辑总预算"
            tv_clear_popup.text = "清除总预算"
            type = 1
            title = "每月总预算"
        }else{
            tv_edit_popup.text = "编辑${typeName}预算"
            tv_clear_popup.text = "清除${typeName}预算"
            type = 2
            title = "每月${typeName}预算"
        }

        tv_edit_popup.setOnClickListener{
            // billName must be set before the amount popup opens, because createBudget reads it
            // for category saves.
            billName = typeName
            popup.dismiss()
            // Edits always pass isFirst false, so cancelling never closes the screen.
            showAppendPopup(title,type,budgetId,false,true,typeAmount)
        }

        tv_cancel.setOnClickListener {
            popup.dismiss()
        }

        tv_clear_popup.setOnClickListener {
            // Clearing the monthly total first asks for confirmation, since the dialog text says
            // all category budgets are cleared too; category clears delete right away.
            if (isMonth){
                popup.dismiss()
                val dialog = InputDialog(this,"清除总预算将同时为您清除所有的分类预算。")
                dialog.setSureListener(object : InputDialog.SureListener {
                    override fun sure() {
                        MobclickAgent.onEvent(this@RRBudgetActivity,"deleteAllBudget")

                        if (isInternetAvailable()) {//判断网络
                            deleteJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val apiService = RRRetrofitClient(1).service
                                    val apiResponse = apiService.deleteBudget(budgetId)
                                    dismissProgressDialog()
                                    if (apiResponse.code == 200){
                                        // The reload runs asynchronously, and requestBudget only
                                        // writes the header views when a type-1 entry comes back.
                                        // So the header is reset to zero here, right after the
                                        // reload starts.
                                        requestBudget(false)

                                        findViewById<LinearLayout>(R.id.ll_no_exceed).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.tv_exceed).visibility = View.GONE
                                        findViewById<TextView>(R.id.tv_budget).text = "0"
                                        findViewById<TextView>(R.id.tv_expend).text = "0"

                                        findViewById<TextView>(R.id.tv_percent).text = "0%"

                                        findViewById<CirclePgBar>(R.id.circle_pgbar).setProgress(0,false)
                                        findViewById<TextView>(R.id.tv_residue).text = "0"
                                        findViewById<TextView>(R.id.tv_residue).setTextColor(Color.parseColor("#383838"))
                                    }else{
                                        if (LoginHelper.isLoginRequiredError(apiResponse.code, apiResponse.message)) {

                                            LoginHelper.logout(this@RRBudgetActivity)

                                        } else {
                                            LoginHelper.showToast(apiResponse.message)
                                        }
                                    }
                                }catch (e : Exception){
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

            }else{
                MobclickAgent.onEvent(this,"deleteTypeBudget")


                if (isInternetAvailable()) {//判断网络
                    // The popup is dismissed right after this launch, without waiting for the
                    // response.
                    deleteJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val apiService = RRRetrofitClient(1).service
                            val apiResponse = apiService.deleteBudget(budgetId)
                            dismissProgressDialog()
                            if (apiResponse.code == 200){
                                requestBudget(false)


                            }else{
                                if (LoginHelper.isLoginRequiredError(apiResponse.code, apiResponse.message)) {

                                    LoginHelper.logout(this@RRBudgetActivity)

                                } else {
                                    LoginHelper.showToast(apiResponse.message)
                                }
                            }
                        }catch (e : Exception){
                            dismissProgressDialog()
                            LoginHelper.showToast(e.toString())
                        }
                    }
                } else {
                    dismissProgressDialog()
                    LoginHelper.showToast("网络连接失败")
                }


                popup.dismiss()
            }
        }
        popup.showAtLocation(popupView, Gravity.CENTER, 0, 0)

    }

    /**
     * Handles only request code 100 with non-null data, whatever the result code. The billName
     * extra must be present, and a new category popup opens with id 0 in create mode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode ==100 && data!=null){
            billName = data.getStringExtra("billName")!!
            showAppendPopup("每月${billName}预算",2,0,false,false,"0")

        }
    }

    
    override fun onDestroy() {
        super.onDestroy()
        // Cancels any running load, save or delete coroutines along with the activity.
        budgetJob?.cancel()
        createJob?.cancel()
        editJob?.cancel()
        deleteJob?.cancel()
    }
}
