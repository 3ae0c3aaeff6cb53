/*
 * Fills each find_item row from an RRFindBean. The name, title and time go to three text views,
 * and findId picks one of four mipmap images for findIv.
 */
package app.bill.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRFindBean

class FindAdapter : BaseQuickAdapter<RRFindBean, BaseViewHolder>(R.layout.find_item) {

    override fun convert(helper: BaseViewHolder, item: RRFindBean) {

        helper.setText(R.id.nameTv, item.name)
        helper.setText(R.id.titleTv, item.title)
        helper.setText(R.id.timeTv, item.time)
        // Only findId values 0 to 3 set an image; any other value leaves findIv showing whatever
        // image it already had.
        when (item.findId) {
            0 -> {
                helper.setImageResource(R.id.findIv, R.mipmap.ic_bzs)
            }
            1 -> {
                helper.setImageResource(R.id.findIv, R.mipmap.ic_qcnn)
            }
            2 -> {
                helper.setImageResource(R.id.findIv, R.mipmap.ic_whyc)
            }
            3 -> {
                helper.setImageResource(R.id.findIv, R.mipmap.ic_zzmj)
            }
        }
    }

}
