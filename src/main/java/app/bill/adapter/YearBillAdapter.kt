/*
 * Fills one yearly summary row per month with income, expenditure and balance taken straight from
 * the item.
 */
package app.bill.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRYearBill

class YearBillAdapter : BaseQuickAdapter<RRYearBill.YearBillList, BaseViewHolder>(R.layout.layout_yearbill) {
    override fun convert(holder: BaseViewHolder, item: RRYearBill.YearBillList) {
        // Amounts are shown through toString with no formatting, so their text depends on the
        // field types.
        holder.setText(R.id.txt_month, item.month)
            .setText(R.id.txt_income, item.incomeAmount.toString())
            .setText(R.id.txt_expenditure, item.expenditureAmount.toString())
            .setText(R.id.txt_lastfunds, item.balance.toString())
    }

}
