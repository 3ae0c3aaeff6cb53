/*
 * Binds chart rows for bill categories: each row shows a category name, its total amount, and an
 * integer percentage on a progress bar and as text. It also picks a label background and a
 * progress drawable from the category name. The mutable billType, set at construction, changes
 * that choice only for the 其他 and 礼金 names. BaseQuickAdapter calls convert once per bound row, and
 * nothing is kept between rows.
 */
package app.bill.adapter

import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRBillChartBean

/**
 * billType is read during each convert call, so changing it affects only rows bound afterwards;
 * the value 2 is the only one tested.
 */
class BillChartAdapter(var billType: Int) :
    BaseQuickAdapter<RRBillChartBean.TypeStatisticsList, BaseViewHolder>(R.layout.item_chart) {

    override fun convert(holder: BaseViewHolder, item: RRBillChartBean.TypeStatisticsList) {
        holder.setText(R.id.tv_name, item.billName)
            .setText(R.id.tv_money, item.totalAmount.toString())
        val progressBar = holder.getView<ProgressBar>(R.id.progressBar)
        // These defaults apply to names that set only one of the two values: 医疗, 孩子, 维修 and 运动
        // keep this progress drawable, and the else branch keeps this label.
        var labelResId = R.mipmap.icon_qt  // 标签背景
        var colorResId = R.drawable.ic_bg_progress_yd  // 进度条颜色
        // Matching is exact string equality on billName; a name with extra spaces or a different
        // spelling falls to else, which gives the default label with the cy drawable.
        when (item.billName) {
            "亲友" -> {
                labelResId = R.mipmap.icon_qy;
                colorResId = R.drawable.ic_bg_progress_zf;
            }
            "书籍" -> {
                labelResId = R.mipmap.icon_sj;
                colorResId = R.drawable.ic_bg_progress_qt;
            }
            "住房" -> {
                labelResId = R.mipmap.icon_zf;
                colorResId = R.drawable.ic_bg_progress_tt;
            }
            "交通" -> {
                labelResId = R.mipmap.icon_jt;
                colorResId = R.drawable.ic_bg_progress_jt;
            }
            "其他" -> {
                // With billType 2 the label stays at the default icon_qt and only the drawable
                // changes to gw; any other billType swaps both, to budget_a and qt.
                if (billType == 2) {
                    colorResId = R.drawable.ic_bg_progress_gw;
                }else{
                    labelResId = R.mipmap.budget_a;
                    colorResId = R.drawable.ic_bg_progress_qt;
                }
            }
            "办公" -> {
                labelResId = R.mipmap.icon_bg;
                colorResId = R.drawable.ic_bg_progress_hz;
            }
            "兼职" -> {
                labelResId = R.mipmap.icon_jz;
                colorResId = R.drawable.ic_bg_progress_gw;
            }
            "医疗" -> {
                labelResId = R.mipmap.icon_yl;
            }
            "娱乐" -> {
                labelResId = R.mipmap.icon_yule;
                colorResId = R.drawable.ic_bg_progress_gw;
            }
            "学习" -> {
                labelResId = R.mipmap.icon_xx;
                colorResId = R.drawable.ic_bg_progress_tt;
            }
            "孩子" -> {
                labelResId = R.mipmap.icon_hz;
            }
            "居家" -> {
                labelResId = R.mipmap.icon_jj;
                colorResId = R.drawable.ic_bg_progress_zf;
            }
            "宠物" -> {
                labelResId = R.mipmap.icon_cw;
                colorResId = R.drawable.ic_bg_progress_jt;
            }
            "工资" -> {
                labelResId = R.mipmap.icon_gz;
                colorResId = R.drawable.ic_bg_progress_cy;
            }
            "彩票" -> {
                labelResId = R.mipmap.icon_cp;
                colorResId = R.drawable.ic_bg_progress_tt;
            }
            "快递" -> {
                labelResId = R.mipmap.icon_kd;
                colorResId = R.drawable.ic_bg_progress_cy;
            }
            "捐赠" -> {
                labelResId = R.mipmap.icon_juanzeng;
                colorResId = R.drawable.ic_bg_progress_qt;
            }
            "数码" -> {
                labelResId = R.mipmap.icon_sm;
                colorResId = R.drawable.ic_bg_progress_gw;
            }
            "日用" -> {
                labelResId = R.mipmap.icon_ry;
                colorResId = R.drawable.ic_bg_progress_gw;
            }
            "旅行" -> {
                labelResId = R.mipmap.icon_lx;
                colorResId = R.drawable.ic_bg_progress_jt;
            }
            "服饰" -> {
                labelResId = R.mipmap.icon_fs;
                colorResId = R.drawable.ic_bg_progress_jt;
            }
            "水果" -> {
                labelResId = R.mipmap.icon_sg;
                colorResId = R.drawable.ic_bg_progress_tt;
            }
            "汽车" -> {
                labelResId = R.mipmap.icon_qc;
                colorResId = R.drawable.ic_bg_progress_zf;
            }
            "烟酒" -> {
                labelResId = R.mipmap.icon_yj;
                colorResId = R.drawable.ic_bg_progress_cy;
            }
            "理财" -> {
                labelResId = R.mipmap.icon_lc;
                colorResId = R.drawable.ic_bg_progress_hz;
            }
            "社交" -> {
                labelResId = R.mipmap.icon_shejiao;
                colorResId = R.drawable.ic_bg_progress_hz;
            }
            "礼物" -> {
                labelResId = R.mipmap.icon_ww;
                colorResId = R.drawable.ic_bg_progress_gw;
            }
            "礼金" -> {
                // 礼金 picks between two label images and two drawables by billType: 2 gives icon_lj
                // with cy, and anything else gives icon_lj2 with jt.
                if (billType == 2) {
                    labelResId = R.mipmap.icon_lj;
                    colorResId = R.drawable.ic_bg_progress_cy;
                }else{
                    labelResId = R.mipmap.icon_lj2;
                    colorResId = R.drawable.ic_bg_progress_jt;
                }
            }
            "维修" -> {
                labelResId = R.mipmap.icon_wx;
            }
            "美容" -> {
                labelResId = R.mipmap.icon_mr;
                colorResId = R.drawable.ic_bg_progress_cy;
            }
            "蔬菜" -> {
                labelResId = R.mipmap.icon_sc;
                colorResId = R.drawable.ic_bg_progress_qt;
            }
            "购物" -> {
                labelResId = R.mipmap.icon_gw;
                colorResId = R.drawable.ic_bg_progress_hz;
            }
            "运动" -> {
                labelResId = R.mipmap.icon_yd;
            }
            "通讯" -> {
                labelResId = R.mipmap.icon_tx;
                colorResId = R.drawable.ic_bg_progress_hz;
            }
            "长辈" -> {
                labelResId = R.mipmap.icon_cb;
                colorResId = R.drawable.ic_bg_progress_qt;
            }
            "零食" -> {
                labelResId = R.mipmap.icon_ls;
                colorResId = R.drawable.ic_bg_progress_zf;
            }
            "餐饮" -> {
                labelResId = R.mipmap.icon_cy;
                colorResId = R.drawable.ic_bg_progress_cy;
            }
            else -> {
                colorResId = R.drawable.ic_bg_progress_cy;
            }
        }
        // Set on every bind, including the default, so a recycled row never keeps the previous
        // category's label.
        holder.setBackgroundResource(R.id.tv_label, labelResId)
        // The percentage's string form is cut at the first dot and only the integer part is used,
        // so it truncates rather than rounds: 37.8 gives "37", bar progress 37 and text "37%", and
        // 99.9 shows 99. A string without a dot is used whole, and a first part that is not an
        // integer makes toInt throw NumberFormatException.
        var listPer = item.percentage.toString()
        var listPerArr = listPer.split(".")
        progressBar.progress = listPerArr[0].toInt()
        holder.setText(R.id.tv_percentage, listPerArr[0]+"%")
        // The progress drawable is replaced on every bind because holders are recycled; without
        // this a row could keep the color chosen for a previous category.
        progressBar.progressDrawable = context.resources.getDrawable(colorResId)
    }
}
