/*
 * Binds each bill category row of a list: name, amount, date, a category icon and a coloured
 * progress bar showing the amount's share of a total. convert picks the icon and bar drawable by
 * matching the bill name against fixed category names, and billType chooses between two looks for
 * two of those names. The share is billAmount divided by divisor, which all rows share, so the
 * caller has to set divisor to the total before rows are bound or refreshed.
 */
package app.bill.adapter

import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRSingleBillBean
import java.math.BigDecimal

/**
 * billType is read on every bind, but only the value 2 changes anything, and only for two
 * categories.
 */
class BillAdapter(var billType:Int) :
    BaseQuickAdapter<RRSingleBillBean, BaseViewHolder>(R.layout.layout_bill_list) {

    /**
     * Defaults to 1, which makes the shown percentage the amount times 100; a zero divisor makes
     * the division in convert throw ArithmeticException.
     */
    var divisor: BigDecimal = "1".toBigDecimal()
    override fun convert(holder: BaseViewHolder, item: RRSingleBillBean) {
        holder.setText(R.id.txt_charge_name, item.billName)
            .setText(R.id.txt_bill_amount, item.billAmount.toString())
        val billProgressBar = holder.getView<ProgressBar>(R.id.bill_progress)
        // Both defaults are reset on every bind, so a recycled row never keeps the previous item's
        // icon or bar.
        var barResId = R.drawable.bill_bar_8
        var iconResId = R.mipmap.icon_buds
        // Matching is exact string equality on billName, so a null or unlisted name falls to else.
        when (item.billName) {
            "餐饮" -> {
                iconResId = R.mipmap.icon_canyin
                barResId = R.drawable.bill_bar_1
            }
            "购物" -> {
                iconResId = R.mipmap.icon_gouwu
                barResId = R.drawable.bill_bar_3
            }
            "礼金" -> {
                // billType 2 takes this icon and bar pair, and every other value takes the else
                // pair.
                if(billType==2){
                    iconResId = R.mipmap.icon_liqian_renzi
                    barResId = R.drawable.bill_bar_1
                }else{
                    iconResId = R.mipmap.icon_liqian_shouru
                    barResId = R.drawable.bill_bar_4
                }
            }
            "宠物" -> {
                iconResId = R.mipmap.icon_pet
                barResId = R.drawable.bill_bar_4
            }
            "通讯" -> {
                iconResId = R.mipmap.icon_haoma
                barResId = R.drawable.bill_bar_3
            }
            "办公" -> {
                iconResId = R.mipmap.icon_book
                barResId = R.drawable.bill_bar_3
            }
            "社交" -> {
                iconResId = R.mipmap.icon_shejiao
                barResId = R.drawable.bill_bar_3
            }
            "兼职" -> {
                iconResId = R.mipmap.icon_bought
                barResId = R.drawable.bill_bar_2
            }
            "工资" -> {
                iconResId = R.mipmap.icon_gongzi_renzi
                barResId = R.drawable.bill_bar_1
            }
            "理财" -> {
                iconResId = R.mipmap.icon_licai_shouru
                barResId = R.drawable.bill_bar_3
            }
            "数码" -> {
                iconResId = R.mipmap.icon_phone
                barResId = R.drawable.bill_bar_2
            }
            "其他" -> {
                // As with the earlier billType check, 2 picks the first pair; that icon is the
                // same as the default.
                if(billType==2){
                    iconResId = R.mipmap.icon_buds
                    barResId = R.drawable.bill_bar_2
                }else{
                    iconResId = R.mipmap.icon_qita
                    barResId = R.drawable.bill_bar_5
                }

            }
            "旅行" -> {
                iconResId = R.mipmap.icon_lvxing
                barResId = R.drawable.bill_bar_4
            }
            "水果" -> {
                iconResId = R.mipmap.icon_fruits
                barResId = R.drawable.bill_bar_6
            }
            "蔬菜" -> {
                iconResId = R.mipmap.icon_vegetables
                barResId = R.drawable.bill_bar_5
            }
            "交通" -> {
                iconResId = R.mipmap.icon_jiaotong
                barResId = R.drawable.bill_bar_4
            }
            "快递" -> {
                iconResId = R.mipmap.icon_kuaidi
                barResId = R.drawable.bill_bar_1
            }
            "长辈" -> {
                iconResId = R.mipmap.icon_changbei
                barResId = R.drawable.bill_bar_5
            }
            "孩子" -> {
                // Only the icon is set here, so the bar stays at the bill_bar_8 default; the same
                // holds for the three other icon-only cases below.
                iconResId = R.mipmap.icon_haizi
            }
            "维修" -> {
                iconResId = R.mipmap.icon_weixiu
            }
            "学习" -> {
                iconResId = R.mipmap.icon_xuexi
                barResId = R.drawable.bill_bar_6
            }
            "烟酒" -> {
                iconResId = R.mipmap.icon_yanjiu
                barResId = R.drawable.bill_bar_1
            }
            "医疗" -> {
                iconResId = R.mipmap.icon_yiliao
            }
            "零食" -> {
                iconResId = R.mipmap.icon_lignshi
                barResId = R.drawable.bill_bar_7
            }
            "住房" -> {
                iconResId = R.mipmap.icon_jiaofang
                barResId = R.drawable.bill_bar_6
            }
            "日用" -> {
                iconResId = R.mipmap.icon_riyong
                barResId = R.drawable.bill_bar_2
            }
            "亲友" -> {
                iconResId = R.mipmap.icon_qinyou
                barResId = R.drawable.bill_bar_7
            }
            "书籍" -> {
                iconResId = R.mipmap.icon_shuji
                barResId = R.drawable.bill_bar_5
            }
            "娱乐" -> {
                iconResId = R.mipmap.icon_yule
                barResId = R.drawable.bill_bar_2
            }
            "居家" -> {
                iconResId = R.mipmap.icon_jujia
                barResId = R.drawable.bill_bar_7
            }
            "彩票" -> {
                iconResId = R.mipmap.icon_caipiao
                barResId = R.drawable.bill_bar_6
            }
            "捐赠" -> {
                iconResId = R.mipmap.icon_juanzeng
                barResId = R.drawable.bill_bar_5
            }
            "服饰" -> {
                iconResId = R.mipmap.icon_fushi
                barResId = R.drawable.bill_bar_4
            }
            "汽车" -> {
                iconResId = R.mipmap.icon_qiche
                barResId = R.drawable.bill_bar_7
            }
            "礼物" -> {
                iconResId = R.mipmap.icon_liwu
                barResId = R.drawable.bill_bar_2
            }
            "美容" -> {
                iconResId = R.mipmap.icon_meirong
                barResId = R.drawable.bill_bar_1
            }
            "运动" -> {
                iconResId = R.mipmap.icon_yundong
            }
            else -> {
                // Unmatched names keep the default icon but get bill_bar_1 instead of bill_bar_8.
                barResId = R.drawable.bill_bar_1
            }

        }
        // The icon is set as the view's background, not as an image source.
        holder.setBackgroundResource(R.id.txt_list_icon, iconResId)
        //百分比
        var money = item.billAmount!!.divide(divisor, 2, BigDecimal.ROUND_HALF_UP).multiply("100".toBigDecimal())
        // Rounding happens before scaling by 100, so the percentage has no real fraction: 25 with
        // a divisor of 200 gives 0.125, rounded HALF_UP to 0.13, times 100 is 13.00, and the split
        // yields "13"; billAmount!! throws if the amount is null.
        val percentage = money.toString().split(".")
        billProgressBar.progress = percentage[0].toInt()
        // toInt drops the fraction of money, which gives the same whole number as the split text,
        // so the bar and the label agree.
        billProgressBar.progress = money.toInt()
        // Replacing the progress drawable on each bind keeps a recycled row from showing the
        // previous category's bar.
        billProgressBar.progressDrawable=context.resources.getDrawable(barResId)
        // The label uses the split text, so it can exceed 100 when divisor is smaller than the
        // amount.
        holder.setText(R.id.txt_date, item.billDate)
            .setText(R.id.txt_bill_percentage, "${percentage[0]}%")

    }
}
