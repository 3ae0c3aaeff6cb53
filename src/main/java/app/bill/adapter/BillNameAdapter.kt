/*
 * Binds each string in the adapter's list to the tvTitle view of one rr_item_bill_name row, so the
 * list shows plain bill names.
 */
package app.bill.adapter

import com.rs.account.ben.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 账单名称适配器
 */
class BillNameAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.rr_item_bill_name) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvTitle, item)
    }
}
