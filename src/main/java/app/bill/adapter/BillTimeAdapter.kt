/*
 * Binds a time-axis row showing indexName and marks the one row whose adapter position equals
 * selectedPosition with a visible dot and bold text. The first position starts selected.
 */
package app.bill.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRBillTimeBean

class BillTimeAdapter : BaseQuickAdapter<RRBillTimeBean.InfoBean, BaseViewHolder>(R.layout.item_time_axis) {

    private var selectedPosition = 0//记录当前选择的item

    /**
     * Only stores the value; the caller must refresh the old and new rows, or the whole list,
     * before the change shows.
     */
    fun setSelectedPosition(it: Int) {
        selectedPosition = it
    }

    override fun convert(holder: BaseViewHolder, item: RRBillTimeBean.InfoBean) {
        val viewDot = holder.getView<View>(R.id.view_dot)
        val tv_time = holder.getView<TextView>(R.id.tv_time)
        tv_time.text = item.indexName
        if (selectedPosition == holder.adapterPosition) {
            viewDot.visibility = View.VISIBLE
            tv_time.typeface = Typeface.DEFAULT_BOLD//加粗
        }else{
            viewDot.visibility = View.INVISIBLE
            tv_time.typeface = Typeface.DEFAULT
        }
    }
}
