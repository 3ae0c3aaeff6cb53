/*
 * Binds one TimeParameterBean per row: an hour label built from gan and hour, an image chosen by
 * type, and the conflict and spirit texts. Two FlowLayouts hold one inflated flow_txt tag for each
 * string in the yi and ji lists. The row whose hour equals the current time's hour name, as mapped
 * by LunarUtil, gets a highlight background and text colors; every other row is reset to the plain
 * colors.
 */
package app.bill.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.TimeParameterBean
import com.rs.account.ben.util.DateUtils
import com.rs.account.ben.view.FlowLayout
import com.nlf.calendar.util.LunarUtil
import java.util.Date

class TimeParameterAdapter2 : BaseQuickAdapter<TimeParameterBean, BaseViewHolder>(R.layout.time_parameter_item2) {

    override fun convert(helper: BaseViewHolder, item: TimeParameterBean) {

        //时辰
        helper.setText(R.id.ganTv1, "${item.gan}${item.hour}时")

        //吉凶
        when (item.type) {
            "吉" -> {
                // Only the exact strings "吉" and "凶" set an image; any other type leaves jxIv1
                // unchanged.
                helper.setImageResource(R.id.jxIv1, R.mipmap.ic_ji)
            }
            "凶" -> {
                helper.setImageResource(R.id.jxIv1, R.mipmap.ic_xiong)
            }
        }

        //冲
        helper.setText(R.id.timeRiTv1, "${item.time} ${item.chongType}")

        //三组神
        helper.setText(R.id.sanShenTv1, "${item.cs} ${item.xs} ${item.fs} ${item.yg}")

        //推荐
        val flTuiJian1 = helper.getView<FlowLayout>(R.id.flTuiJian1)
        // recycled rows still hold the previous item's tags
        flTuiJian1.removeAllViews()
        val yi = item.yi
        // A null or empty list adds no tags, so the just-cleared layout stays empty.
        if (yi != null && yi.isNotEmpty()) {
            for (s in yi) {
                // Inflating with a null parent drops the layout_* attributes on flow_txt's root,
                // so the tag only gets the layout params that addView supplies.
                val tagView = LayoutInflater.from(context).inflate(R.layout.flow_txt, null, false)
                val itemTv = tagView.findViewById<TextView>(R.id.tv_value)
                itemTv.text = s
                flTuiJian1.addView(tagView)
            }
        }

        //不推荐
        val flJiShi1 = helper.getView<FlowLayout>(R.id.flJiShi1)
        flJiShi1.removeAllViews()
        val ji = item.ji
        if (ji != null && ji.isNotEmpty()) {
            for (s in ji) {
                val tagView = LayoutInflater.from(context).inflate(R.layout.flow_txt, null, false)
                val itemTv = tagView.findViewById<TextView>(R.id.tv_value)
                itemTv.text = s
                flJiShi1.addView(tagView)
            }
        }

        // The current time is read on every bind, so the highlight only moves to a new hour when
        // the rows are bound again.
        val shichen = LunarUtil.convertTime(DateUtils.dateToStr(Date(), "HH:mm"))

        if (shichen == item.hour) {
            helper.setBackgroundColor(R.id.shiCenLl, Color.parseColor("#FFF5F4"))
            helper.setTextColor(R.id.ganTv1, Color.parseColor("#C55F59"))
            helper.setTextColor(R.id.timeRiTv1, Color.parseColor("#C55F59"))
        }else{
            helper.setBackgroundColor(R.id.shiCenLl, Color.parseColor("#FFFFFF"))
            helper.setTextColor(R.id.ganTv1, Color.parseColor("#282828"))
            helper.setTextColor(R.id.timeRiTv1, Color.parseColor("#282828"))
        }
    }
}
