/*
 * Binds budget rows: each shows budgetAmount, expendAmount, the balance amount and a circular
 * progress view, and picks a label image by budgetName. Rows whose overspendingFlag is true hide
 * the edit area, show the over-budget view, set the progress to 100 and color the balance with one
 * fixed color. Other rows parse an integer percent from budgetBalancePercentage for the progress
 * and the tv_pro text. Taps on tv_edit are reported through the adapter's child-click listener.
 */
package app.bill.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRBudgetBean
import com.rs.account.ben.view.CirclePgBar
import helpers.common.common.TextColorHelper

class BudgetAdapter : BaseQuickAdapter<RRBudgetBean, BaseViewHolder>(R.layout.item_budget) {

    init {
        // Registering tv_edit here lets a child-click listener set on the adapter receive taps on
        // it; the listener decides what happens.
        addChildClickViewIds(R.id.tv_edit)
    }

    override fun convert(holder: BaseViewHolder, item: RRBudgetBean) {
        holder.setText(R.id.tv_use, item.budgetAmount.toString())
            .setText(R.id.tv_used, item.expendAmount.toString())
            .setText(R.id.tv_name, item.budgetName)
        val llEdit = holder.getView<LinearLayout>(R.id.ll_edit)
        val tvOverEd = holder.getView<TextView>(R.id.tv_over_ed)
        val cpbPro = holder.getView<CirclePgBar>(R.id.cpb_pro)
        val tvUser = holder.getView<TextView>(R.id.tv_user)
        // Stays 0 when the percentage string is empty, so such a row passes 0 to the progress view
        // and shows "0%".
        var progress = 0

        // Any value other than true takes the else branch; both branches set the visibility of
        // ll_edit and tv_over_ed because holders are recycled and would otherwise keep a previous
        // row's state.
        if (item.overspendingFlag == true) {//超支
            llEdit.visibility = View.GONE
            tvOverEd.visibility = View.VISIBLE
            cpbPro.setProgress(100, true)
            tvUser.text = item.budgetBalanceAmount.toString()
            TextColorHelper.setTextColor(tvUser, Color.parseColor("#FF763E"))
        }else{
            llEdit.visibility = View.VISIBLE
            tvOverEd.visibility = View.GONE
            // The percentage is parsed only when it is not empty, and it must not be null or this
            // throws. For "45.6%" the integer part "45" gives 45; for "45.%" or "45%" the part
            // "45%" has its trailing percent sign dropped. An empty value leaves progress at 0. A
            // non-numeric integer part throws NumberFormatException.
            if (item.budgetBalancePercentage!!.isNotEmpty()) {
                var pro = item.budgetBalancePercentage!!.split(".")
                // This branch is taken only when the first dot-separated part still contains the
                // percent sign, such as "45%" with no dot; its last character is cut, giving 45.
                // "45.6%" splits to "45" and takes the other branch.
                if (pro[0].contains("%")) {
                    progress = pro[0].substring(0, pro[0].length - 1).toInt()
                }else{
                    progress = pro[0].toInt()
                }
            }
            // The balance text and its fixed color are reset in both branches, so a recycled row
            // does not keep the overspent color.
            tvUser.text = item.budgetBalanceAmount.toString()
            TextColorHelper.setTextColor(tvUser, Color.parseColor("#383838"))
            cpbPro.setProgress(progress,false)
            holder.setText(R.id.tv_pro, "$progress%")
        }
        // Each listed name maps to its own label image, and any unlisted name falls to else and
        // gets budget_a. Unlike BillChartAdapter, 其他 maps to icon_qt here and 礼金 always maps to
        // icon_lj, with no type switch.
        var labelResId:Int = 0
        when (item.budgetName) {
            "亲友" -> {
                labelResId = R.mipmap.icon_qy;
            }
            "书籍" -> {
                labelResId = R.mipmap.icon_sj;
            }
            "住房" -> {
                labelResId = R.mipmap.icon_zf;
            }
            "交通" -> {
                labelResId = R.mipmap.icon_jt;
            }
            "其他" -> {
                labelResId = R.mipmap.icon_qt;
            }
            "办公" -> {
                labelResId = R.mipmap.icon_bg;
            }
            "兼职" -> {
                labelResId = R.mipmap.icon_jz;
            }
            "医疗" -> {
                labelResId = R.mipmap.icon_yl;
            }
            "娱乐" -> {
                labelResId = R.mipmap.icon_yule;
            }
            "学习" -> {
                labelResId = R.mipmap.icon_xx;
            }
            "孩子" -> {
                labelResId = R.mipmap.icon_hz;
            }
            "居家" -> {
                labelResId = R.mipmap.icon_jj;
            }
            "宠物" -> {
                labelResId = R.mipmap.icon_cw;
            }
            "工资" -> {
                labelResId = R.mipmap.icon_gz;
            }
            "彩票" -> {
                labelResId = R.mipmap.icon_cp;
            }
            "快递" -> {
                labelResId = R.mipmap.icon_kd;
            }
            "捐赠" -> {
                labelResId = R.mipmap.icon_juanzeng;
            }
            "数码" -> {
                labelResId = R.mipmap.icon_sm;
            }
            "日用" -> {
                labelResId = R.mipmap.icon_ry;
            }
            "旅行" -> {
                labelResId = R.mipmap.icon_lx;
            }
            "服饰" -> {
                labelResId = R.mipmap.icon_fs;
            }
            "水果" -> {
                labelResId = R.mipmap.icon_sg;
            }
            "汽车" -> {
                labelResId = R.mipmap.icon_qc;
            }
            "烟酒" -> {
                labelResId = R.mipmap.icon_yj;
            }
            "理财" -> {
                labelResId = R.mipmap.icon_lc;
            }
            "社交" -> {
                labelResId = R.mipmap.icon_shejiao;
            }
            "礼物" -> {
                labelResId = R.mipmap.icon_ww;
            }
            "礼金" -> {
                labelResId = R.mipmap.icon_lj;
            }
            "维修" -> {
                labelResId = R.mipmap.icon_wx;
            }
            "美容" -> {
                labelResId = R.mipmap.icon_mr;
            }
            "蔬菜" -> {
                labelResId = R.mipmap.icon_sc;
            }
            "购物" -> {
                labelResId = R.mipmap.icon_gw;
            }
            "运动" -> {
                labelResId = R.mipmap.icon_yd;
            }
            "通讯" -> {
                labelResId = R.mipmap.icon_tx;
            }
            "长辈" -> {
                labelResId = R.mipmap.icon_cb;
            }
            "零食" -> {
                labelResId = R.mipmap.icon_ls;
            }
            "餐饮" -> {
                labelResId = R.mipmap.icon_cy;
            }
            else -> {
                labelResId = R.mipmap.budget_a;
            }
        }
        // Set on every bind so a recycled row never keeps another budget's label.
        holder.setBackgroundResource(R.id.tv_label, labelResId)
    }
}
