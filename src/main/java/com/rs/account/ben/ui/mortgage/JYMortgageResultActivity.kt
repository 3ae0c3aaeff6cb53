/*
 * Shows a mortgage repayment result: it takes a Mortgage from a static companion field or the
 * launching Intent and picks one of four calculators. The choice depends on the repayment way and
 * on which of the commercial and fund amounts are set. Amounts are treated as units of 10,000 yuan
 * and rates as annual percentages. Each calculator turns the rate into a monthly fraction, builds
 * the schedule in those units, and multiplies by 10000 only when formatting the summary texts.
 * Single-loan calculators show rl_mortgage_result and hide rl_mortgage_result_com; combined
 * calculators do the reverse. Every calculator hands its month rows to the adapter created in
 * initView.
 */
package com.rs.account.ben.ui.mortgage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bill.adapter.MortgageMonthAdapter
import com.rs.account.ben.R
import com.rs.account.ben.bean.Mortgage
import com.rs.account.ben.bean.MortgageMonth
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.StatusBarUtil

class JYMortgageResultActivity : BaseActivity() {

    /**
     * Created in initView; each calculator replaces its whole data set, and the safe calls skip
     * that while it is still null.
     */
    private var mortgageMonthAdapter: MortgageMonthAdapter? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_jyin_mortgageresult
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))

        StatusBarUtil.darkMode(this, true)

        findViewById<TextView>(R.id.tv_title).text = "房贷计算"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()

        }

        // Vertical scrolling is switched off for this RecyclerView, so it does not scroll its rows
        // by itself.
        val layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }


        findViewById<RecyclerView>(R.id.rcv_month).layoutManager = layoutManager
        mortgageMonthAdapter = MortgageMonthAdapter()
        findViewById<RecyclerView>(R.id.rcv_month).adapter = mortgageMonthAdapter


    }

    override fun initData() {
        // After the process was recreated the static input is gone; the Intent still carries it.
        if (mortgage == null) mortgage = intent.getSerializableExtra("mortgage") as Mortgage?
        if (mortgage == null) {
            // With input from neither source nothing is computed, and the views keep their layout
            // defaults.
            return
        }
        // 等额本金 runs the constant-principal calculators and 等额本息 the constant-payment ones; any
        // other value matches no branch and leaves the views unfilled. In each branch, a
        // commercial amount alone or a fund amount alone uses the single-loan calculator with its
        // own rate. Every other case goes to the combined calculator, whose !! operators throw if
        // either amount or rate is null.
        when (mortgage!!.way) {

            "等额本金" -> {
                if (mortgage!!.busAmount != null && mortgage!!.fundAmount == null) {
                    toBJResult(mortgage!!.busAmount!!, mortgage!!.busRate!!)
                } else if (mortgage!!.busAmount == null && mortgage!!.fundAmount != null) {
                    toBJResult(mortgage!!.fundAmount!!, mortgage!!.fundRate!!)

                } else {
                    toBJComResult(
                        mortgage!!.busAmount!!,
                        mortgage!!.busRate!!,
                        mortgage!!.fundAmount!!,
                        mortgage!!.fundRate!!
                    )

                }
            }

            "等额本息" -> {

                if (mortgage!!.busAmount != null && mortgage!!.fundAmount == null) {
                    toBXResult(mortgage!!.busAmount!!, mortgage!!.busRate!!)
                } else if (mortgage!!.busAmount == null && mortgage!!.fundAmount != null) {
                    toBXResult(mortgage!!.fundAmount!!, mortgage!!.fundRate!!)

                } else {
                    toBXComResult(
                        mortgage!!.busAmount!!,
                        mortgage!!.busRate!!,
                        mortgage!!.fundAmount!!,
                        mortgage!!.fundRate!!
                    )

                }
            }
        }

    }

    /**
     * Constant-payment schedule: payment = L·r·(1+r)^n / ((1+r)^n − 1), with L the amount, r the
     * monthly rate and n the months. Example: amount 12, rate 6, year 1 give r = 0.005 and n = 12,
     * so first ≈ 1.032797, shown as 10327.97. Then all ≈ 12.393566, so the interest text reads
     * about 3935.66.
     */
    private fun toBXResult(amount: String, rate: String) {
        findViewById<RelativeLayout>(R.id.rl_mortgage_result).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_mortgage_result_com).visibility = View.GONE
        val datas = ArrayList<MortgageMonth>()
        var surplusCapital = amount.toDouble()
        // Annual percent to monthly fraction: 6 becomes 6 × 0.01 / 12 = 0.005.
        val monthRate = rate.toDouble() * 0.01 / 12
        val monthNum = mortgage?.year!!.toInt() * 12
        // L·r is the first month's interest; both the payment and the per-month split scale it.
        val monthMoney = surplusCapital * monthRate
        val base = 1 + monthRate

        // A rate of 0 makes base 1 and the denominator 0, so the results come out NaN.
        val first =
            Math.pow(base, monthNum.toDouble()) * monthMoney / (Math.pow(
                base,
                monthNum.toDouble()
            ) - 1)
        val all = first * monthNum


        // Total interest is all payments minus the amount borrowed, still in units of 10,000.
        val extra = all - surplusCapital

        findViewById<TextView>(R.id.tv_type).text = "每月月供"

        // Shown values turn 10,000-yuan units into yuan by × 10000 and round to two decimals.
        findViewById<TextView>(R.id.tv_first_pay).text = String.format("%.2f", first * 10000)
        findViewById<TextView>(R.id.tv_amount).text = amount + "万元"

        findViewById<TextView>(R.id.tv_rate).text = rate + "%"
        findViewById<TextView>(R.id.tv_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_extra).text = "累计利息(元)：${String.format("%.2f", extra * 10000)}"
        findViewById<TextView>(R.id.tv_backtotal).text =
            "累计还款金额(元)：${String.format("%.2f", all * 10000)}"

        // Row time describes month time+1. The value named interest is L·r·(1+r)^time / ((1+r)^n −
        // 1), which is the principal share of that payment; capital holds the rest, the interest
        // share. In the example, month 1 splits into about 0.97280 principal and 0.06 interest.
        for (time in 0 until monthNum) {
            val interest = Math.pow(base, time.toDouble()) * monthMoney / (Math.pow(
                base,
                monthNum.toDouble()
            ) - 1)

            val capital =
                (Math.pow(base, monthNum.toDouble()) - Math.pow(
                    base,
                    time.toDouble()
                )) * monthMoney / (Math.pow(
                    base,
                    monthNum.toDouble()
                ) - 1)
            // The balance falls by the principal share, so after the last row it is near 0 up to
            // rounding.
            surplusCapital -= interest

            // Rows keep the 10,000 units. The second argument is the principal share and the third
            // is the interest share, the same order the constant-principal rows use.
            datas.add(MortgageMonth(first,  interest, capital,surplusCapital))
        }
        mortgageMonthAdapter?.setNewData(datas)


    }

    /**
     * Runs the constant-payment formula separately for the commercial and fund loans over the same
     * number of months and adds the results. The fixed payment, the totals and each row's split
     * are therefore sums of two annuities.
     */
    private fun toBXComResult(
        businessAmount: String,
        businessRate: String,
        fundAmount: String,
        fundRate: String
    ) {
        findViewById<RelativeLayout>(R.id.rl_mortgage_result).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_mortgage_result_com).visibility = View.VISIBLE

        val datas = ArrayList<MortgageMonth>()
        val businessSurplusCapital = businessAmount.toDouble()
        val businessMonthRate = businessRate.toDouble() * 0.01 / 12
        val monthNum = mortgage?.year!!.toInt() * 12

        val businessMonthMoney = businessSurplusCapital * businessMonthRate
        val businessBase = 1 + businessMonthRate

        val businessMonth =
            (Math.pow(businessBase, monthNum.toDouble()) * businessMonthMoney) / (Math.pow(
                businessBase,
                monthNum.toDouble()
            ) - 1)

        val fundSurplusCapital = fundAmount.toDouble()
        val fundMonthRate = fundRate.toDouble() * 0.01 / 12
        val fundMonthMoney = fundSurplusCapital * fundMonthRate

        val fundBase = 1 + fundMonthRate

        val fundMonth =
            (Math.pow(fundBase, monthNum.toDouble()) * fundMonthMoney) / (Math.pow(
                fundBase,
                monthNum.toDouble()
            ) - 1)


        // Example: 12 at 6% plus 12 at 6% over one year gives 2 × 1.032797, shown as 20655.94.
        val first = businessMonth + fundMonth

        val all = first * monthNum

        val allAmount = businessSurplusCapital + fundSurplusCapital
        val extra = all - allAmount

        findViewById<TextView>(R.id.tv_com_type).text = "每月月供"



        findViewById<TextView>(R.id.tv_first_com_pay).text = String.format("%.2f", first * 10000)

        findViewById<TextView>(R.id.tv_com_fund_amount).text = fundAmount + "万元"
        findViewById<TextView>(R.id.tv_com_fund_rate).text = fundRate + "%"
        findViewById<TextView>(R.id.tv_com_fund_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_com_bus_amount).text = businessAmount + "万元"
        findViewById<TextView>(R.id.tv_com_bus_rate).text = businessRate + "%"
        findViewById<TextView>(R.id.tv_com_bus_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_com_extra).text = "累计利息(元)：${String.format("%.2f", extra * 10000)}"
        findViewById<TextView>(R.id.tv_com_backtotal).text =
            "累计还款金额(元)：${String.format("%.2f", all * 10000)}"

        // The balance starts at both amounts together and drops by the summed principal shares.
        var surplusCapital = allAmount
        for (time in 0 until monthNum) {

            // As in toBXResult, this adds the two principal shares, while capital adds the two
            // interest shares.
            val interest =
                Math.pow(businessBase, time.toDouble()) * businessMonthMoney / (Math.pow(
                    businessBase,
                    monthNum.toDouble()
                ) - 1) +
                        Math.pow(fundBase, time.toDouble()) * fundMonthMoney / (Math.pow(
                    fundBase,
                    monthNum.toDouble()
                ) - 1)

            val capital =
                (Math.pow(
                    businessBase,
                    monthNum.toDouble()
                ) - Math.pow(
                    businessBase,
                    time.toDouble()
                )) * businessMonthMoney / (Math.pow(
                    businessBase,
                    monthNum.toDouble()
                ) - 1) + (Math.pow(
                    fundBase,
                    monthNum.toDouble()
                ) - Math.pow(fundBase, time.toDouble())) * fundMonthMoney / (Math.pow(
                    fundBase,
                    monthNum.toDouble()
                ) - 1)

            surplusCapital -= interest

            datas.add(MortgageMonth(first,  interest, capital,surplusCapital))
        }

        mortgageMonthAdapter?.setNewData(datas)
    }

    /**
     * Constant-principal schedule: each month repays amount/n of principal plus interest on the
     * balance still owed, so payments fall by a fixed step. Example: amount 12, rate 6, year 1
     * give month = 1 and r = 0.005. Month 1 pays 1 + 12 × 0.005 = 1.06, shown as 10600.00, and
     * month 12 pays 1.005. That makes all = 12 + 0.005 × 78 = 12.39, so the interest text reads
     * 3900.00.
     */
    private fun toBJResult(amount: String, rate: String) {
        findViewById<RelativeLayout>(R.id.rl_mortgage_result).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_mortgage_result_com).visibility = View.GONE
        val datas = ArrayList<MortgageMonth>()
        val benjin = amount.toDouble()
        val monthRate = rate.toDouble() * 0.01 / 12
        val monthNum = mortgage?.year!!.toInt() * 12
        val month = benjin / monthNum
        val monthPays = DoubleArray(monthNum)
        var all = 0.0
        var surplusCapital = benjin

        for (i in 0 until monthNum) {
            // The balance owed before month i+1 is benjin − i·month, derived from i because
            // surplusCapital is lowered for the current month right after.
            val interest = (benjin - i * month) * monthRate
            monthPays[i] = month + interest
            surplusCapital -= month
            all += monthPays[i]
            datas.add(MortgageMonth(monthPays[i], month, interest, surplusCapital))
        }

        val extra = all - benjin
        // The headline shows only the first payment, the largest one, because later payments
        // shrink.
        findViewById<TextView>(R.id.tv_type).text = "首月月供"
        findViewById<TextView>(R.id.tv_first_pay).text = String.format("%.2f", monthPays[0] * 10000)
        findViewById<TextView>(R.id.tv_amount).text = amount + "万元"
        findViewById<TextView>(R.id.tv_rate).text = rate + "%"
        findViewById<TextView>(R.id.tv_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_extra).text = "累计利息(元)：${String.format("%.2f", extra * 10000)}"
        findViewById<TextView>(R.id.tv_backtotal).text = "累计还款金额(元)：${String.format("%.2f", all * 10000)}"

        mortgageMonthAdapter?.setNewData(datas)
    }

    /**
     * Same constant-principal scheme for two loans over one term. Each month repays both principal
     * slices plus the interest each balance earns at its own rate. Rows record the combined
     * principal slice and the summed interest.
     */
    private fun toBJComResult(
        businessAmount: String,
        businessRate: String,
        fundAmount: String,
        fundRate: String
    ) {
        findViewById<RelativeLayout>(R.id.rl_mortgage_result).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_mortgage_result_com).visibility = View.VISIBLE
        val datas = ArrayList<MortgageMonth>()
        val businessCapital = businessAmount.toDouble()
        val fundCapital = fundAmount.toDouble()
        val businessMonthRate = businessRate.toDouble() * 0.01 / 12
        val fundMonthRate = fundRate.toDouble() * 0.01 / 12

        val monthNum = mortgage?.year!!.toInt() * 12

        val businessMonthMoney = businessCapital / monthNum
        val fundMonthMoney = fundCapital / monthNum
        // principal repaid each month across both loans
        val monthMoney = businessMonthMoney + fundMonthMoney

        val monthPays = DoubleArray(monthNum)
        var all = 0.0
        val benjin = businessCapital + fundCapital
        var surplusCapital = benjin

        for (i in 0 until monthNum) {
            val businessInterest = (businessCapital - businessMonthMoney * i) * businessMonthRate
            val fundInterest = (fundCapital - i * fundMonthMoney) * fundMonthRate
            // Example: 12 at 6% and 12 at 3% for one year; month 1 pays 1 + 0.06 + 1 + 0.03 =
            // 2.09, shown as 20900.00.
            monthPays[i] = businessMonthMoney + businessInterest + fundMonthMoney + fundInterest
            surplusCapital -= monthMoney
            all += monthPays[i]
            datas.add(MortgageMonth(monthPays[i], monthMoney, businessInterest + fundInterest, surplusCapital))
        }

        val extra = all - benjin

        findViewById<TextView>(R.id.tv_com_type).text = "首月月供"
        findViewById<TextView>(R.id.tv_first_com_pay).text = String.format("%.2f", monthPays[0] * 10000)

        findViewById<TextView>(R.id.tv_com_fund_amount).text = fundAmount + "万元"
        findViewById<TextView>(R.id.tv_com_fund_rate).text = fundRate + "%"
        findViewById<TextView>(R.id.tv_com_fund_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_com_bus_amount).text = businessAmount + "万元"
        findViewById<TextView>(R.id.tv_com_bus_rate).text = businessRate + "%"
        findViewById<TextView>(R.id.tv_com_bus_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_com_extra).text = "累计利息(元)：${String.format("%.2f", extra * 10000)}"
        findViewById<TextView>(R.id.tv_com_backtotal).text = "累计还款金额(元)：${String.format("%.2f", all * 10000)}"

        mortgageMonthAdapter?.setNewData(datas)


    }

    companion object {
        /**
         * Hands the input to the activity through a static field. It must be set before the
         * activity starts; it is not restored if the process is recreated, so the Intent carries it
         * too and initData reads it from there when the field is null.
         */
        var mortgage: Mortgage? = null


        /**
         * Sets both hand-offs before the start request, so initData finds the field in the same
         * process and the extra after recreation. The field keeps its value after the screen
         * closes, until the next call replaces it.
         */
        fun actionStart(
            activity: Activity, mortgage: Mortgage
        ) {
            this.mortgage = mortgage
            activity.startActivity(Intent(activity, JYMortgageResultActivity::class.java).putExtra("mortgage", mortgage))
        }
    }
}
