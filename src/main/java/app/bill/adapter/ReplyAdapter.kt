/*
 * Shows replies in one of two layouts chosen by mode. Mode 0 shows every reply as one line of
 * nickname plus text. Any other mode shows a type 1 reply as a from and to line, and any other
 * type with the user block of name, time and avatar.
 */
package app.bill.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.Reply
import com.rs.account.ben.util.CornerTransform
import com.rs.account.ben.util.SizeUtils

/**
 * mode is fixed when the adapter is built and defaults to the compact layout.
 */
class ReplyAdapter(val mode: Int = 0) : BaseQuickAdapter<Reply, BaseViewHolder>(R.layout.item_reply) {
    override fun convert(holder: BaseViewHolder, item: Reply) {
        // Visibility of the user block is set on every branch, because recycled rows may still
        // carry the previous item's state.
        if (mode == 0) {
            holder.getView<LinearLayout>(R.id.ly_user_info).visibility = View.GONE
            holder.setText(R.id.txt_reply_content, item.fromNickname + "：" + item.replyContext)
        } else {
            // Type 1 joins the author and the addressee nicknames, so no user block is shown.
            if (item.type == 1) {
                holder.getView<LinearLayout>(R.id.ly_user_info).visibility = View.GONE
                holder.setText(
                    R.id.txt_reply_content,
                    item.fromNickname + " 回复 " + item.toNickname + "：" + item.replyContext
                )
            } else {
                holder.getView<LinearLayout>(R.id.ly_user_info).visibility = View.VISIBLE
                holder.setText(R.id.txt_user_name, item.fromNickname.toString())
                // toString on a null field shows the text "null" rather than leaving the view
                // empty.
                holder.setText(R.id.txt_reply_content, item.replyContext.toString())
                holder.setText(R.id.txt_reply_time, item.replyTime.toString())
                // The avatar is the reply author's picture, kept with the reply when it was written.
                if (!item.fromHeadPicture.isNullOrEmpty()) {
                    val transform = CornerTransform(context, SizeUtils.dp2px(80f))
                    transform.setExceptCorner(false, false, false, false)
                    Glide.with(context).load(item.fromHeadPicture).transform(transform)
                        .into(holder.getView(R.id.iv_avatar) as ImageView)
                } else {
                    // A null or empty picture falls back to the bundled avatar, so a recycled row
                    // never keeps a previous author's image.
                    holder.setImageResource(R.id.iv_avatar, R.mipmap.avatar_simple)
                }
            }
        }
    }
}
