/*
 * Renders search results as a sectioned list of RRSearchSection entries, mixing date rows and bill
 * rows through BaseSectionAdapter's two layouts. Date rows read the entry's jDSearchBillBean for
 * the date, week flag and the day's income and expense totals. Bill rows read its userAccountBook
 * for the name, remark, signed amount and a category icon loaded by Glide. Both binders set
 * visibility on every path, so recycled rows carry no stale labels.
 */
package app.bill.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.rs.account.ben.R
import app.common.adapter.BaseSectionAdapter
import com.bumptech.glide.Glide as ImageLoader
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.ui.home.RRSearchSection

/**
 * 搜索账单适配器
 */
class SearchBillAdapter(data: MutableList<RRSearchSection>) :
    BaseSectionAdapter<RRSearchSection, BaseViewHolder>(R.layout.rr_item_search, R.layout.rr_item_search_date, data) {

    init {
        // The row container is registered for child-click callbacks to the owner, before any row
        // is created.
        addChildClickViewIds(R.id.ll_item_child)
    }

    /**
     * 时间栏
     */
    override fun convertSummary(helper: BaseViewHolder, item: RRSearchSection) {
        // If jDSearchBillBean is null, the date and week views show empty text.
        val jdSearchBillBean = item.jDSearchBillBean
        helper.getView<TextView>(R.id.tvTime).text = jdSearchBillBean?.billDate
        helper.getView<TextView>(R.id.tvWeek).text = jdSearchBillBean?.weekFlag
        val tvIncome = helper.getView<TextView>(R.id.tvIncome)
        // The zero test compares strings: "0.00", "0" and "0.0" hide the income label, while an
        // amount printing as 8 shows "收入：8" and "0.000" would still show.
        if (!jdSearchBillBean?.incomeAmount.toString().equals("0.00")
            && !jdSearchBillBean?.incomeAmount.toString().equals("0") &&
            !jdSearchBillBean?.incomeAmount.toString().equals("0.0")) {
            tvIncome.visibility = View.VISIBLE
            tvIncome.text = "收入："+jdSearchBillBean?.incomeAmount.toString()
        } else {
            tvIncome.visibility = View.GONE
        }
        val tvPay = helper.getView<TextView>(R.id.tvPay)
        // Expenses use the same three zero spellings and the 支出 prefix.
        if (!jdSearchBillBean?.expenditureAmount.toString().equals("0.00")
            && !jdSearchBillBean?.expenditureAmount.toString().equals("0") &&
            !jdSearchBillBean?.expenditureAmount.toString().equals("0.0")) {
            tvPay.visibility = View.VISIBLE
            tvPay.text = "支出："+jdSearchBillBean?.expenditureAmount.toString()
        } else {
            tvPay.visibility = View.GONE
        }
    }

    /**
     * 账单栏
     */
    override fun convert(holder: BaseViewHolder, item: RRSearchSection) {
        var userAccountBook = item.userAccountBook
        holder.getView<TextView>(R.id.tvTitle).text = userAccountBook?.billName
        val tvRemark = holder.getView<TextView>(R.id.tvRemark)
        // Non-null, non-empty remarks are shown, and whitespace-only text passes this test.
        if (userAccountBook?.remarks != null && userAccountBook?.remarks != "") {
            tvRemark.visibility = View.VISIBLE
            tvRemark.text = userAccountBook.remarks
        } else {
            tvRemark.visibility = View.GONE
        }
        val rootTextView = holder.getView<TextView>(R.id.tvRoot)
        // The !! requires a userAccountBook on every bill row and throws NullPointerException
        // otherwise, once the title and remark are already bound.
        if (userAccountBook!!.billTypeName.equals("支出")) {
            // The amount's own string form is shown as is, with a minus only for type 支出. For
            // example, an amount printing as 25.5 displays as -25.5, with no BigDecimal parse as
            // in HomeBillAdapter.
            rootTextView.text = "-" + userAccountBook.billAmount.toString()
        } else {
            rootTextView.text = userAccountBook.billAmount.toString()
        }
        val ivAccount = holder.getView<ImageView>(R.id.ivAccount)
        // This is the same exact-name icon table as the home list: 其他 and 礼金 have expense-specific
        // images, and unknown names fall back to bill_qita.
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
        // Glide loads the drawable resource id with the adapter's context into ivAccount.
        ImageLoader.with(context).load(icon).into(ivAccount)
    }
}
