/*
 * Binds rows of gan, hour and type text, and highlights the row whose hour matches the value
 * LunarUtil.convertTime returns for the current HH:mm.
 */
package app.bill.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.TimeParameterBean
import com.rs.account.ben.util.DateUtils
import com.nlf.calendar.util.LunarUtil
import java.util.Date

class TimeParameterAdapter : BaseQuickAdapter<TimeParameterBean, BaseViewHolder>(R.layout.item_time_parameter) {

    override fun convert(holder: BaseViewHolder, item: TimeParameterBean) {
        holder.setText(R.id.tv_gan, item.gan)
            .setText(R.id.tv_hour, item.hour)
            .setText(R.id.tv_name, item.type)
        // 当前时间换算后与本行的时辰比较，相同则高亮
        val shichen = LunarUtil.convertTime(DateUtils.dateToStr(Date(), "HH:mm"))
        if (shichen == item.hour) {
            holder.setTextColor(R.id.tv_gan, Color.parseColor("#be4943"))
            holder.setTextColor(R.id.tv_hour, Color.parseColor("#be4943"))
            holder.setTextColor(R.id.tv_name, Color.parseColor("#be4943"))
        } else {
            holder.setTextColor(R.id.tv_gan, Color.parseColor("#282828"))
            holder.setTextColor(R.id.tv_hour, Color.parseColor("#282828"))
            holder.setTextColor(R.id.tv_name, Color.parseColor("#282828"))
        }
    }
}
