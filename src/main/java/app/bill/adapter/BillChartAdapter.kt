package app.bill.adapter

import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRBillChartBean

/**
 * billType changes how some categories are drawn. For "其他" and "礼金", 2 picks one set of resources
 * and any other value picks the other.
 */
class BillChartAdapter(var billType: Int) :
    BaseQuickAdapter<RRBillChartBean.TypeStatisticsList, BaseViewHolder>(R.layout.item_chart) {

    override fun convert(holder: BaseViewHolder, item: RRBillChartBean.TypeStatisticsList) {
        holder.setText(R.id.tv_name, item.billName)
            .setText(R.id.tv_money, item.totalAmount.toString())
        val progressBar = holder.getView<ProgressBar>(R.id.progressBar)
        // These defaults apply to any branch that does not set both values. For example "医疗" keeps
        // progress colour ic_bg_progress_yd, and a name not listed keeps label icon_qt.
        var textColorResId = R.mipmap.icon_qt  // 标签背景
        var colorResId = R.drawable.ic_bg_progress_yd  // 进度条颜色
        when (item.billName) {
            "亲友" -> {
                textColorResId = R.mipmap.icon_qy;
                colorResId = R.drawable.ic_bg_progress_zf;
            }
            "书籍" -> {
                textColorResId = R.mipmap.icon_sj;
                colorResId = R.drawable.ic_bg_progress_qt;
            }
            "住房" -> {
                textColorResId = R.mipmap.icon_zf;
                colorResId = R.drawable.ic_bg_progress_tt;
            }
            "交通" -> {
                textColorResId = R.mipmap.icon_jt;
                colorResId = R.drawable.ic_bg_progress_jt;
            }
            "其他" -> {
                // With billType 2, "其他" keeps the default icon_qt label and only changes the bar
                // colour.
                if (billType == 2) {
                    colorResId = R.drawable.ic_bg_progress_gw;
                }else{
                    textColorResId = R.mipmap.budget_a;
                    colorResId = R.drawable.ic_bg_progress_qt;
                }
            }
            "办公" -> {
                textColorResId = R.mipmap.icon_bg;
                colorResId = R.drawable.ic_bg_progress_hz;
            }
            "兼职" -> {
                textColorResId = R.mipmap.icon_jz;
                colorResId = R.drawable.ic_bg_progress_gw;
            }
            "医疗" -> {
                textColorResId = R.mipmap.icon_yl;
            }
            "娱乐" -> {
                textColorResId = R.mipmap.icon_yule;
                colorResId = R.drawable.ic_bg_progress_gw;
            }
            "学习" -> {
                textColorResId = R.mipmap.icon_xx;
                colorResId = R.drawable.ic_bg_progress_tt;
            }
            "孩子" -> {
                textColorResId = R.mipmap.icon_hz;
            }
            "居家" -> {
                textColorResId = R.mipmap.icon_jj;
                colorResId = R.drawable.ic_bg_progress_zf;
            }
            "宠物" -> {
                textColorResId = R.mipmap.icon_cw;
                colorResId = R.drawable.ic_bg_progress_jt;
            }
            "工资" -> {
                textColorResId = R.mipmap.icon_gz;
                colorResId = R.drawable.ic_bg_progress_cy;
            }
            "彩票" -> {
                textColorResId = R.mipmap.icon_cp;
                colorResId = R.drawable.ic_bg_progress_tt;
            }
            "快递" -> {
                textColorResId = R.mipmap.icon_kd;
                colorResId = R.drawable.ic_bg_progress_cy;
            }
            "捐赠" -> {
                textColorResId = R.mipmap.icon_juanzeng;
                colorResId = R.drawable.ic_bg_progress_qt;
            }
            "数码" -> {
                textColorResId = R.mipmap.icon_sm;
                colorResId = R.drawable.ic_bg_progress_gw;
            }
            "日用" -> {
                textColorResId = R.mipmap.icon_ry;
                colorResId = R.drawable.ic_bg_progress_gw;
            }
            "旅行" -> {
                textColorResId = R.mipmap.icon_lx;
                colorResId = R.drawable.ic_bg_progress_jt;
            }
            "服饰" -> {
                textColorResId = R.mipmap.icon_fs;
                colorResId = R.drawable.ic_bg_progress_jt;
            }
            "水果" -> {
                textColorResId = R.mipmap.icon_sg;
                colorResId = R.drawable.ic_bg_progress_tt;
            }
            "汽车" -> {
                textColorResId = R.mipmap.icon_qc;
                colorResId = R.drawable.ic_bg_progress_zf;
            }
            "烟酒" -> {
                textColorResId = R.mipmap.icon_yj;
                colorResId = R.drawable.ic_bg_progress_cy;
            }
            "理财" -> {
                textColorResId = R.mipmap.icon_lc;
                colorResId = R.drawable.ic_bg_progress_hz;
            }
            "社交" -> {
                textColorResId = R.mipmap.icon_shejiao;
                colorResId = R.drawable.ic_bg_progress_hz;
            }
            "礼物" -> {
                textColorResId = R.mipmap.icon_ww;
                colorResId = R.drawable.ic_bg_progress_gw;
            }
            "礼金" -> {
                if (billType == 2) {
                    textColorResId = R.mipmap.icon_lj;
                    colorResId = R.drawable.ic_bg_progress_cy;
                }else{
                    textColorResId = R.mipmap.icon_lj2;
                    colorResId = R.drawable.ic_bg_progress_jt;
                }
            }
            "维修" -> {
                textColorResId = R.mipmap.icon_wx;
            }
            "美容" -> {
                textColorResId = R.mipmap.icon_mr;
                colorResId = R.drawable.ic_bg_progress_cy;
            }
            "蔬菜" -> {
                textColorResId = R.mipmap.icon_sc;
                colorResId = R.drawable.ic_bg_progress_qt;
            }
            "购物" -> {
                textColorResId = R.mipmap.icon_gw;
                colorResId = R.drawable.ic_bg_progress_hz;
            }
            "运动" -> {
                textColorResId = R.mipmap.icon_yd;
            }
            "通讯" -> {
                textColorResId = R.mipmap.icon_tx;
                colorResId = R.drawable.ic_bg_progress_hz;
            }
            "长辈" -> {
                textColorResId = R.mipmap.icon_cb;
                colorResId = R.drawable.ic_bg_progress_qt;
            }
            "零食" -> {
                textColorResId = R.mipmap.icon_ls;
                colorResId = R.drawable.ic_bg_progress_zf;
            }
            "餐饮" -> {
                textColorResId = R.mipmap.icon_cy;
                colorResId = R.drawable.ic_bg_progress_cy;
            }
            else -> {
                colorResId = R.drawable.ic_bg_progress_cy;
            }
        }
        holder.setBackgroundResource(R.id.tv_label, textColorResId)
        // Only the integer part of the percentage's string form is used, with no rounding. For
        // 37.9 the string "37.9" gives 37, shown as "37%". A value with no dot uses the whole
        // string, and a form that will not parse as an Int, such as exponent notation, throws.
        var listPer = item.percentage.toString()
        var listPerArr = listPer.split(".")
        progressBar.progress = listPerArr[0].toInt()
        holder.setText(R.id.tv_percentage, listPerArr[0]+"%")
        // The drawable is set after the progress value; each row gets its own bar colour chosen
        // above.
        progressBar.progressDrawable = context.resources.getDrawable(colorResId)
    }
}
