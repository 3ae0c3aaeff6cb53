/*
 * Binds each bill record to a bill_item_bill row, showing its name, amount and a reformatted date,
 * and choosing a background icon from the bill name. BaseQuickAdapter calls convert for each item
 * it binds.
 */
package app.bill.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRSingleBillBean
import java.text.SimpleDateFormat
import java.util.Date

class BillIconAdapter : BaseQuickAdapter<RRSingleBillBean, BaseViewHolder>(
    R.layout.bill_item_bill
) {
    override fun convert(
        holder: BaseViewHolder,
        item: RRSingleBillBean
    ) {
        // Both formatters are built on each call. billDate must match the first pattern exactly,
        // so a value with 年, 月 and 日 suffixes is shown again with slashes and the same year, month
        // and day digits.
        val format = SimpleDateFormat("yyyy年MM月dd日")
        val format1 = SimpleDateFormat("yyyy/MM/dd")
        val date: Date
        date = format.parse(item.billDate)
        holder.setText(R.id.text_bill_remark, item.billName)
            .setText(R.id.text_bill_amount, item.billAmount.toString())
            .setText(R.id.text_bill_time, format1.format(date))
        var icon = 0
        // Matches the exact bill name, and any name not listed gets the generic icon. The 其他 and
        // 礼金 cases split on whether billTypeName contains 支出, so billTypeName must be non-null for
        // those two names or the !! throws.
        icon = when (item.billName) {
            "交通" -> R.drawable.item_icon_jiaotong
            "社交" -> R.drawable.item_icon_shejiao
            "礼物" -> R.drawable.item_icon_lipin
            "孩子" -> R.drawable.item_icon_haizi
            "居家" -> R.drawable.item_icon_jujia
            "宠物" -> R.drawable.item_icon_chongwu
            "水果" -> R.drawable.item_icon_shuiguo
            "兼职" -> R.drawable.item_icon_jianzhi
            "数码" -> R.drawable.item_icon_shuma
            "零食" -> R.drawable.item_icon_lingshi
            "运动" -> R.drawable.item_icon_yundong
            "医疗" -> R.drawable.item_icon_yiliao
            "烟酒" -> R.drawable.item_icon_yanjiu
            "工资" -> R.drawable.item_icon_gongzi
            "通讯" -> R.mipmap.bill_tongxun
            "维修" -> R.drawable.item_icon_weixiu
            "汽车" -> R.drawable.item_icon_qiche
            "理财" -> R.drawable.item_icon_licai
            "学习" -> R.drawable.item_icon_xuexi
            "长辈" -> R.drawable.item_icon_changbei
            "旅行" -> R.drawable.travel
            "日用" -> R.drawable.riyong
            "书籍" -> R.drawable.book
            "美容" -> R.drawable.item_icon_meirong
            "其他" -> if (item.billTypeName!!.contains("支出")) R.drawable.item_icon_qita else R.drawable.item_icon_hongbao
            "住房" -> R.drawable.item_icon_zhufang
            "服饰" -> R.mipmap.bill_fushi
            "亲友" -> R.mipmap.bill_qinyou
            "办公" -> R.mipmap.bill_bangong
            "娱乐" -> R.mipmap.bill_yule
            "彩票" -> R.mipmap.bill_caipiao
            "快递" -> R.mipmap.bill_kuaidi
            "捐赠" -> R.mipmap.bill_juanzeng
            "礼金" -> if (item.billTypeName!!.contains("支出")) R.mipmap.bill_lijin_out else R.mipmap.bill_lijin_in
            "蔬菜" -> R.mipmap.bill_shucai
            "购物" -> R.mipmap.bill_gouwu
            "餐饮" -> R.mipmap.bill_canyin
            else -> R.drawable.item_icon_qita
        }
        // The icon is set as the background, so the drawable or mipmap is stretched to fill
        // view_icon's bounds.
        holder.setBackgroundResource(R.id.view_icon, icon)
    }

}
