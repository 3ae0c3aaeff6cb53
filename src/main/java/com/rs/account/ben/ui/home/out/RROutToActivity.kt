/*
 * Lets the user pick a start and end date, checks the range, and exports the bills in that range
 * from the server into a CSV file that is then passed to another app. initView fills both date
 * fields. initData wires each date row to a bottom DateSelectDialog; its callback, set in
 * setDialog, writes the chosen date into the tapped field and then runs verifyTime. The confirm
 * button runs the range check again and calls requestDate, which launches a coroutine that writes
 * rows through the shared fw writer and closes it in finally. The two date TextViews hold the
 * chosen range, and the checks and the request both read it back from them.
 */
package com.rs.account.ben.ui.home.out

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog.DateSelectDialog
import app.login.verify.LoginHelper.isLoginRequiredError
import app.login.verify.LoginHelper.logout
import app.login.verify.LoginHelper.showToast
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.DateUtil
import com.rs.account.ben.util.FileUtils
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.ShareFile
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.ToastUtils
import com.rs.account.ben.util.isInternetAvailable
import java.io.File
import java.io.FileWriter
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
* 描述:导出数据
*/
class RROutToActivity : BaseActivity() {

    /**
     * Holds the dialog that is currently open. Each tap on a date row replaces it with a new
     * dialog, and the callbacks in setDialog dismiss whichever dialog is stored here.
     */
    var DateDialogJD: DateSelectDialog? = null
    override fun setLayoutId(): Int {
        return R.layout.rr_out_to_activity
    }

    override fun initData() {
        val clStart = findViewById<ConstraintLayout>(R.id.cl_start)
        RxUtils.doubleClick(clStart,object : RxUtils.OnEvent {
            override fun onEventClick() {
                val tvStartTime = findViewById<TextView>(R.id.tv_start_time)
                DateDialogJD = DateSelectDialog(this@RROutToActivity, tvStartTime.text.toString())
                DateDialogJD!!.window!!.setGravity(Gravity.BOTTOM)
                // This has to follow the assignment above, because setDialog attaches its callback
                // to DateDialogJD. Passing the start field means a confirmed date is written
                // there.
                setDialog(findViewById<TextView>(R.id.tv_start_time))
                DateDialogJD!!.show()
            }
        })
        val clEnd = findViewById<ConstraintLayout>(R.id.cl_end)
        RxUtils.doubleClick(clEnd,object : RxUtils.OnEvent {
            override fun onEventClick() {
                val tvEndTime = findViewById<TextView>(R.id.tv_end_time)
                DateDialogJD = DateSelectDialog(this@RROutToActivity, tvEndTime.text.toString())
                DateDialogJD!!.window!!.setGravity(Gravity.BOTTOM)
                // Same flow as the start row, but the callback is bound to the end field.
                setDialog(findViewById<TextView>(R.id.tv_end_time))
                DateDialogJD!!.show()
            }
        })
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        RxUtils.doubleClick(ivBack,object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
        val btnConfirm = findViewById<LinearLayout>(R.id.btn_confirm)
        RxUtils.doubleClick(btnConfirm,object : RxUtils.OnEvent {
            override fun onEventClick() {
                //限制：后面时间不能比前面时间小，时间差不能大于1年
                val startTime = findViewById<TextView>(R.id.tv_start_time)
                val endTime = findViewById<TextView>(R.id.tv_end_time)
                val format = SimpleDateFormat("yyyy-MM-dd")
                val startText = startTime.text as String
                val startTimeParse = format.parse(startText)
                val endText = endTime.text as String
                val endTimeParse = format.parse(endText)
                // The times are compared in milliseconds, so the same day in both fields passes
                // and a one-day export is allowed.
                if (startTimeParse.time > endTimeParse.time) {
                    showToast("结束时间必须大于等于开始时间")
                    return
                } else {
                    // This is reached only when the end date is not before the start date. The
                    // comparison is strict, so an interval of 366 passes and 367 is rejected.
                    if (DateUtil.getIntervalDays2(startText, endText) > 366) {
                        showToast("目标范围不能超出366天")
                        return
                    }
                }
                // Unlike verifyTime, these checks return early, so an invalid range never reaches
                // the request.
                requestDate()
            }
        })
    }


    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this,findViewById<ConstraintLayout>(R.id.rl_top))
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The start field gets the date from DateUtil.appendTime with -30 and the end field gets
        // today. Both use the yyyy-MM-dd pattern that the checks and requestDate parse.
        findViewById<TextView>(R.id.tv_start_time).text = df.format(DateUtil.appendTime(Date(), -30))
        findViewById<TextView>(R.id.tv_end_time).text = df.format(Date())
    }

    //请求后调用，在这里等待写入完成，写入完成后再关闭
    var fw: FileWriter? = null
    /**
     * This is the request body for exportDataList. Each export overwrites startDate and endDate,
     * so keys never build up across repeated exports.
     */
    val dateMap = mutableMapOf<String, Any?>()

    override fun onDestroy() {
        super.onDestroy()
        // exportJob stays null until the first export starts.
        if (exportJob!=null){
            exportJob!!.cancel()
        }
    }

    private var exportJob: Job ?=null
    val path1 = Environment.getExternalStorageDirectory().toString() + "/MyTest"
    val file = File(path1)
    var view: View?=null
    /**
     * The export starts only when isInternetAvailable reports a connection; otherwise a toast is
     * all that happens.
     */
    fun requestDate() {
        if (isInternetAvailable()){
            // Runs on the main thread, so the views can be read and toasts shown directly. The job
            // is kept in exportJob so onDestroy can cancel an export still in progress.
            exportJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    //获取app名称
                    val path = "/" +resources.getString(R.string.app_name)
                    // The name is built from the app name, 账单, the start text, 至 and the end text,
                    // and ends in .csv. Exporting the same range again therefore reuses the same
                    // file name.
                    val fileName = resources.getString(R.string.app_name) + "账单" +findViewById<TextView>(R.id.tv_start_time).text + " 至 " + findViewById<TextView>(R.id.tv_end_time).text + ".csv"
                    val file: File
                    val dir = FileUtils.getDir(this@RROutToActivity)
                    val filePath = dir.absolutePath + path
                    // The app-name folder under the directory from FileUtils.getDir is created the
                    // first time it is missing.
                    if (!File(filePath).exists()) {
                        File(filePath).mkdirs()
                    }
                    file = File(filePath, fileName)
                    // FileWriter creates or empties the file here, before the request is made. The
                    // file therefore exists even when the server returns an error or no rows.
                    fw = FileWriter(file)

                    val startDate = Calendar.getInstance()
                    startDate.time = DateUtil.strToDate(findViewById<TextView>(R.id.tv_start_time).text.toString(), "yyyy-MM-dd")
                    // The field text is parsed and formatted again with the same pattern, so the
                    // server always receives yyyy-MM-dd strings.
                    val startTime = SimpleDateFormat("yyyy-MM-dd").format(startDate.time)
                    val endCalendar = Calendar.getInstance()
                    endCalendar.time = DateUtil.strToDate(findViewById<TextView>(R.id.tv_end_time).text.toString(), "yyyy-MM-dd")
                    val endTime = SimpleDateFormat("yyyy-MM-dd").format(endCalendar.time)
                    dateMap["startDate"] = startTime
                    dateMap["endDate"] = endTime
                    val result = RRRetrofitClient(1).service.exportDataList(dateMap)

                    // 200 is treated as success. Any other code goes to isLoginRequiredError,
                    // which decides between logging out and showing the server message.
                    if (result.code == 200) {
                        if (result.data != null && result.data.size > 0) {
                            // The header is written only when there is at least one row. Its
                            // column names follow the order used by the row writes below.
                            fw!!.write("日期,收支类型,类别,金额,备注,\n")
                            for (item in result.data) {
                                val billAmount = item.billAmount
                                // Always two decimals: 12.5 becomes "12.50" and 0.5 becomes "0.50".
                                val bigDecimal = BigDecimal(billAmount)
                                val pattern = "0.00"
                                val decimalFormat = DecimalFormat(pattern)
                                val format = decimalFormat.format(bigDecimal)

                                // Only 支出 rows (prefixed "-") and 收入 rows (prefixed "+") are
                                // written. Any other type name is left out of the file. The remark is
                                // free text, so it is quoted: a comma or line break in it stays in its column.
                                val remarks = "\"" + item.remarks.replace("\"", "\"\"") + "\""
                                if (TextUtils.equals(item.billTypeName,"支出")){
                                    // For a 支出 row with amount 12.5 and remark ok, this writes the
                                    // date, 支出 and the category name, followed by -12.50 and "ok".
                                    fw!!.write(item.billDate + "," + item.billTypeName + "," + item.billName + ",-" + format + "," + remarks +"\n")
                                }else if (TextUtils.equals(item.billTypeName,"收入")){
                                    fw!!.write(item.billDate + "," + item.billTypeName + "," + item.billName + ",+" + format + "," + remarks +"\n")
                                }
                            }
                            ShareFile.openFileByApp(this@RROutToActivity, file)
                        } else {
                            // With a null or empty list no header or rows are written, so the file
                            // is left empty and no app is opened.
                            showToast("该时间段无数据")
                        }
                    }else{
                        if (isLoginRequiredError(result.code, result.message)) {
                            logout(this@RROutToActivity)
                        } else {
                            showToast(result.message)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception in the export, such as a failed request or an unparsable date,
                    // is shown as its toString text.
                    showToast(e.toString())
                } finally {
                    // Because the close is in finally, the writer is closed after success, a
                    // server error, an exception or cancellation. A failure while closing is only
                    // printed.
                    try {
                        if (fw != null) {
                            fw!!.close()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }else{
            showToast("网络连接失败")
        }
    }

    //传入值，设置监听器，监听器回调获得返回值，实质是由dialog中的接口对象重写，activity中的接口对象复制(内部类中定义抽象方法),dialog中接口调用dialog对象(含接口对象)的方法，onYes等调用对象(含值和接口对象)的方法
    fun setDialog(textView: TextView) {
        // The callback closes over textView, so one dialog class can serve both date fields.
        DateDialogJD!!.setCallback(object : DateSelectDialog.DateCallback {

            override fun onNo() {
                DateDialogJD!!.dismiss()
            }

            override fun onYes(string: String) {
                // The field is updated before verifyTime runs, so the check reads the new value.
                textView.text = string
                DateDialogJD!!.dismiss()
                verifyTime()
            }
        })
    }

    //限制：后面时间不能比前面时间小，时间差不能大于1年
    fun verifyTime() {
        // These checks only show long toasts. They do not restore the previous value, so an
        // invalid pick stays in the field until the confirm button rejects it.
        val startTime = this.findViewById<TextView>(R.id.tv_start_time)
        val endTime = this.findViewById<TextView>(R.id.tv_end_time)
        val format = SimpleDateFormat("yyyy-MM-dd")
        val startText = startTime.text as String
        val startTimeParse = format.parse(startText)
        val endText = endTime.text as String
        val endTimeParse = format.parse(endText)
        if (startTimeParse.time > endTimeParse.time){
            ToastUtils.showLong("结束时间必须大于等于开始时间")
        }
        if (DateUtil.getIntervalDays2(startText,endText) > 366){
            ToastUtils.showLong("目标范围不能超出366天")
        }
    }
}
