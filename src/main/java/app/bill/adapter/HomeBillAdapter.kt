/*
 * Renders a sectioned list of RRHomeSection entries, where date rows and bill rows share one list
 * through BaseSectionAdapter's two layouts. Date rows are filled by convertSummary from the
 * entry's dailyBillDetail: date, week flag, and the day's income and expense totals, each shown
 * only when it does not print as zero. Bill rows are filled by convert from the entry's
 * userAccountBook: name, optional remark, a signed amount and a category icon that Glide loads
 * from a fixed name-to-resource table. Visibility is set in both branches, so a reused row never
 * keeps a label from its previous bill.
 */
package app.bill.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.rs.account.ben.R
import app.common.adapter.BaseSectionAdapter
import com.bumptech.glide.Glide as ImageLoader
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.ui.home.RRHomeSection

import java.math.BigDecimal

/**
 * 首页账单适配器
 */
class HomeBillAdapter(data: MutableList<RRHomeSection>) :
    BaseSectionAdapter<RRHomeSection, BaseViewHolder>(R.layout.rr_item_calendar, R.layout.rr_item_calendar_date, data) {

    /**
     * 时间栏
     */
    override fun convertSummary(helper: BaseViewHolder, item: RRHomeSection) {
        // A null dailyBillDetail leaves the date and week views showing empty text, since the safe
        // calls assign null.
        val dailyBillDetail = item.dailyBillDetail
        helper.getView<TextView>(R.id.tvTime).text = dailyBillDetail?.billDate
        helper.getView<TextView>(R.id.tvWeek).text = dailyBillDetail?.weekFlag
        val tvIncome = helper.getView<TextView>(R.id.tvIncome)
        // Zero is tested on the printed text, so only the spellings "0.00", "0" and "0.0" hide the
        // label; for example 12.5 shows "收入：12.5", while a value printing as "0.000" stays
        // visible.
        if (!dailyBillDetail?.incomeAmount.toString().equals("0.00")
            && !dailyBillDetail?.incomeAmount.toString().equals("0") &&
            !dailyBillDetail?.incomeAmount.toString().equals("0.0")) {
            tvIncome.visibility = View.VISIBLE
            tvIncome.text = "收入："+dailyBillDetail?.incomeAmount.toString()
        } else {
            tvIncome.visibility = View.GONE
        }
        val tvPay = helper.getView<TextView>(R.id.tvPay)
        // The expense total follows the same zero rule and uses the 支出 prefix.
        if (!dailyBillDetail?.expenditureAmount.toString().equals("0.00")
            && !dailyBillDetail?.expenditureAmount.toString().equals("0") &&
            !dailyBillDetail?.expenditureAmount.toString().equals("0.0")) {
            tvPay.visibility = View.VISIBLE
            tvPay.text = "支出："+dailyBillDetail?.expenditureAmount.toString()
        } else {
            tvPay.visibility = View.GONE
        }
    }

    /**
     * 账单栏
     */
    override fun convert(holder: BaseViewHolder, item: RRHomeSection) {
        var userAccountBook = item.userAccountBook
        holder.getView<TextView>(R.id.tvTitle).text = userAccountBook?.billName
        val tvRemark = holder.getView<TextView>(R.id.tvRemark)
        // A blank remark such as a single space still counts as present and is shown.
        if (userAccountBook?.remarks != null && userAccountBook?.remarks != "") {
            tvRemark.visibility = View.VISIBLE
            tvRemark.text = userAccountBook.remarks
        } else {
            tvRemark.visibility = View.GONE
        }
        val rootTextView = holder.getView<TextView>(R.id.tvRoot)
        // Bill rows must carry a userAccountBook: the !! throws NullPointerException on a null
        // one, after the title and remark were already set.
        if (userAccountBook!!.billTypeName.equals("支出")) {
            // Only the exact type name 支出 gets a minus sign. The amount's string is parsed by
            // BigDecimal, which keeps its written scale, so 25.50 prints as -25.50. Text it cannot
            // parse throws NumberFormatException.
            rootTextView.text = "-" + BigDecimal(userAccountBook.billAmount.toString())
        } else {
            rootTextView.text = BigDecimal(userAccountBook.billAmount.toString()).toString()
        }
        val ivAccount = holder.getView<ImageView>(R.id.ivAccount)
        // The icon is picked by exact bill name, and 其他 and 礼金 also split on expense versus other
        // types. Any unlisted name falls back to bill_qita, the same image as non-expense 其他.
        val icon: Int =
            when (userAccountBook.billName) {
                "餐饮" -> R.mipmap.rr_che
                "其他" -> {
                    if (userAccountBook.billTypeName.equals("支出")) R.mipmap.rr_qita_out
                    else R.mipmap.bill_qita
                }
                "通讯" -> R.mipmap.rr_tongxun
                "数码" -> R.mipmap.rr_shuma
                "住房" -> R.mipmap.rr_home
                "工资" -> R.mipmap.bill_gongzi
                "礼物" -> R.mipmap.bill_liwu
                "交通" -> R.mipmap.rr_traffic
                "快递" -> R.mipmap.rr_kuaidi
                "社交" -> R.mipmap.rr_shejiao
                "理财" -> R.mipmap.rr_licai
                "兼职" -> R.mipmap.rr_gongzi
                "居家" -> R.mipmap.bill_jujia
                "娱乐" -> R.mipmap.rr_yule
                "长辈" -> R.mipmap.rr_changbei
                "医疗" -> R.mipmap.rr_yiliao
                "维修" -> R.mipmap.rr_weixiu
                "烟酒" -> R.mipmap.rr_yanjiu
                "学习" -> R.mipmap.rr_xuexi
                "运动" -> R.mipmap.rr_yundong
                "亲友" -> R.mipmap.rr_qunzu
                "书籍" -> R.mipmap.rr_shu
                "水果" -> R.mipmap.rr_shuiguo
                "蔬菜" -> R.mipmap.rr_shucai
                "日用" -> R.mipmap.rr_riyong
                "美容" -> R.mipmap.rr_meirong
                "汽车" -> R.mipmap.rr_car
                "服饰" -> R.mipmap.bill_fushi
                "办公" -> R.mipmap.rr_gongwu
                "旅行" -> R.mipmap.rr_lvxing
                "彩票" -> R.mipmap.rr_caipiao
                "孩子" -> R.mipmap.rr_xiaohai
                "宠物" -> R.mipmap.rr_chongwu
                "零食" -> R.mipmap.rr_zhushi
                "购物" -> R.mipmap.bill_gouwu
                "捐赠" -> R.mipmap.bill_juanzeng
                "礼金" -> {
                    if (userAccountBook.billTypeName.equals("支出")) R.mipmap.rr_renqing_out
                    else R.mipmap.rr_renqing
                }
                else -> {
                    R.mipmap.bill_qita
                }
            }
        ImageLoader.with(context).load(icon).into(ivAccount)
        // ll_item_child is registered for child-click callbacks on every bill-row bind, not once
        // at construction as in SearchBillAdapter.
        addChildClickViewIds(R.id.ll_item_child)
    }
}
