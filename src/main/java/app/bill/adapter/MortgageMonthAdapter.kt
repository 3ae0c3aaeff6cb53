/*
 * Fills one mortgage schedule row per MortgageMonth, numbering periods by list position and
 * showing each money field in two-decimal text.
 */
package app.bill.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.MortgageMonth

class  MortgageMonthAdapter : BaseQuickAdapter<MortgageMonth, BaseViewHolder>(R.layout.layout_loan_item) {
    override fun convert(holder: BaseViewHolder, item: MortgageMonth) {
        // The period number is adapterPosition+1, so the first row is 1; each value is multiplied
        // by 10000 before formatting, so 0.35 shows as "3500.00".
        holder.setText(R.id.loan_time,"第${holder.adapterPosition+1}期" )
            .setText(R.id.monthly_repayment,"${String.format("%.2f",item.monthlyPayment*10000)}" )
            .setText(R.id.principal,"${String.format("%.2f",item.principal*10000)}")
            .setText(R.id.interest,"${String.format("%.2f",item.interest*10000)}")
            .setText(R.id.residual_principal,"${String.format("%.2f",item.remainingLoan*10000)}")
    }
}
