/*
 * Shows the time string of each RRClockBean in the ganTv1 TextView of a clock_add_time_item row;
 * no other field of the bean is displayed.
 */
package app.bill.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRClockBean

class ClockTimeAdapter : BaseQuickAdapter<RRClockBean, BaseViewHolder>(R.layout.clock_add_time_item) {

    override fun convert(helper: BaseViewHolder, item: RRClockBean) {

        val timeTv = helper.getView<TextView>(R.id.ganTv1)
        timeTv.text = item.time
    }
}
