package app.bill.adapter

import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRSingleBillBean
import java.math.BigDecimal

/**
 * billType selects the icon and bar for categories that are shared between sides. A value of 2
 * picks the alternate icons for "礼金" and "其他".
 */
class BillAdapter(var billType:Int) :
    BaseQuickAdapter<RRSingleBillBean, BaseViewHolder>(R.layout.layout_bill_list) {

    /**
     * Defaults to 1 so that division never fails before a real total is assigned. The percentage
     * is only meaningful once this holds the sum that the listed amounts belong to.
     */
    var divisor: BigDecimal = "1".toBigDecimal()
    override fun convert(holder: BaseViewHolder, item: RRSingleBillBean) {
        holder.setText(R.id.txt_charge_name, item.billName)
            .setText(R.id.txt_bill_amount, item.billAmount.toString())
        val billProgressBar = holder.getView<ProgressBar>(R.id.bill_progress)
        // Fallbacks apply to names not matched below. A matched case that sets only the icon keeps
        // bill_bar_8, while the else branch switches to bill_bar_1 and keeps icon_buds.
        var type = R.drawable.bill_bar_8
        var resource = R.mipmap.icon_buds
        // Matching is on the exact category name string, so a renamed category falls through to
        // the else branch.
        when (item.billName) {
            "餐饮" -> {
                resource = R.mipmap.icon_canyin
                type = R.drawable.bill_bar_1
            }
            "购物" -> {
                resource = R.mipmap.icon_gouwu
                type = R.drawable.bill_bar_3
            }
            "礼金" -> {
                if(billType==2){
                    resource = R.mipmap.icon_liqian_renzi
                    type = R.drawable.bill_bar_1
                }else{
                    resource = R.mipmap.icon_liqian_shouru
                    type = R.drawable.bill_bar_4
                }
            }
            "宠物" -> {
                resource = R.mipmap.icon_pet
                type = R.drawable.bill_bar_4
            }
            "通讯" -> {
                resource = R.mipmap.icon_haoma
                type = R.drawable.bill_bar_3
            }
            "办公" -> {
                resource = R.mipmap.icon_book
                type = R.drawable.bill_bar_3
            }
            "社交" -> {
                resource = R.mipmap.icon_shejiao
                type = R.drawable.bill_bar_3
            }
            "兼职" -> {
                resource = R.mipmap.icon_bought
                type = R.drawable.bill_bar_2
            }
            "工资" -> {
                resource = R.mipmap.icon_gongzi_renzi
                type = R.drawable.bill_bar_1
            }
            "理财" -> {
                resource = R.mipmap.icon_licai_shouru
                type = R.drawable.bill_bar_3
            }
            "数码" -> {
                resource = R.mipmap.icon_phone
                type = R.drawable.bill_bar_2
            }
            "其他" -> {
                if(billType==2){
                    resource = R.mipmap.icon_buds
                    type = R.drawable.bill_bar_2
                }else{
                    resource = R.mipmap.icon_qita
                    type = R.drawable.bill_bar_5
                }

            }
            "旅行" -> {
                resource = R.mipmap.icon_lvxing
                type = R.drawable.bill_bar_4
            }
            "水果" -> {
                resource = R.mipmap.icon_fruits
                type = R.drawable.bill_bar_6
            }
            "蔬菜" -> {
                resource = R.mipmap.icon_vegetables
                type = R.drawable.bill_bar_5
            }
            "交通" -> {
                resource = R.mipmap.icon_jiaotong
                type = R.drawable.bill_bar_4
            }
            "快递" -> {
                resource = R.mipmap.icon_kuaidi
                type = R.drawable.bill_bar_1
            }
            "长辈" -> {
                resource = R.mipmap.icon_changbei
                type = R.drawable.bill_bar_5
            }
            "孩子" -> {
                resource = R.mipmap.icon_haizi
            }
            "维修" -> {
                resource = R.mipmap.icon_weixiu
            }
            "学习" -> {
                resource = R.mipmap.icon_xuexi
                type = R.drawable.bill_bar_6
            }
            "烟酒" -> {
                resource = R.mipmap.icon_yanjiu
                type = R.drawable.bill_bar_1
            }
            "医疗" -> {
                resource = R.mipmap.icon_yiliao
            }
            "零食" -> {
                resource = R.mipmap.icon_lignshi
                type = R.drawable.bill_bar_7
            }
            "住房" -> {
                resource = R.mipmap.icon_jiaofang
                type = R.drawable.bill_bar_6
            }
            "日用" -> {
                resource = R.mipmap.icon_riyong
                type = R.drawable.bill_bar_2
            }
            "亲友" -> {
                resource = R.mipmap.icon_qinyou
                type = R.drawable.bill_bar_7
            }
            "书籍" -> {
                resource = R.mipmap.icon_shuji
                type = R.drawable.bill_bar_5
            }
            "娱乐" -> {
                resource = R.mipmap.icon_yule
                type = R.drawable.bill_bar_2
            }
            "居家" -> {
                resource = R.mipmap.icon_jujia
                type = R.drawable.bill_bar_7
            }
            "彩票" -> {
                resource = R.mipmap.icon_caipiao
                type = R.drawable.bill_bar_6
            }
            "捐赠" -> {
                resource = R.mipmap.icon_juanzeng
                type = R.drawable.bill_bar_5
            }
            "服饰" -> {
                resource = R.mipmap.icon_fushi
                type = R.drawable.bill_bar_4
            }
            "汽车" -> {
                resource = R.mipmap.icon_qiche
                type = R.drawable.bill_bar_7
            }
            "礼物" -> {
                resource = R.mipmap.icon_liwu
                type = R.drawable.bill_bar_2
            }
            "美容" -> {
                resource = R.mipmap.icon_meirong
                type = R.drawable.bill_bar_1
            }
            "运动" -> {
                resource = R.mipmap.icon_yundong
            }
            else -> {
                type = R.drawable.bill_bar_1
            }

        }
        holder.setBackgroundResource(R.id.txt_list_icon, resource)
        //百分比
        var money = item.billAmount!!.divide(divisor, 2, 4).multiply("100".toBigDecimal())
        // The text before the dot is the whole-number percent shown in the label, so 13.00
        // displays as "13%".
        val percentage = money.toString().split(".")
        billProgressBar.progress = percentage[0].toInt()
        billProgressBar.progress = money.toInt()
        // The drawable is set on every bind because recycled rows would otherwise keep the
        // previous category's bar colour.
        billProgressBar.progressDrawable=context.resources.getDrawable(type)
        holder.setText(R.id.txt_date, item.billDate)
            .setText(R.id.txt_bill_percentage, "${percentage[0]}%")

    }
}
