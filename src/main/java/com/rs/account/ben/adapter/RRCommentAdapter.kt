/*
 * Binds each CommentBean to a row of item_his_sec. It fills in the name, counts, text, date, like
 * icon and avatar, and shows up to two replies in a nested list. BaseQuickAdapter calls convert on
 * each bind. Clicks on the like and reply areas go to the CommentActionListener given to
 * setListener, with the row's position at click time.
 */
package com.rs.account.ben.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rs.account.ben.R
import app.bill.adapter.ReplyAdapter
import app.login.verify.UserSession as RRUserConfig
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.bean.CommentBean
import com.rs.account.ben.ui.find.RRCommentHeadUtils
import com.rs.account.ben.util.CornerTransform
import com.rs.account.ben.util.SizeUtils

class RRCommentAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_his_sec) {

    /**
     * Replaced by a fresh ReplyAdapter on every bind that has replies, so it only refers to the
     * most recently bound row's list.
     */
    private var replyAdapter :ReplyAdapter ? = null
    private var listener:CommentActionListener ? = null
    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        holder.setText(R.id.tvName, item.userName)
        holder.setText(R.id.tv_msg_num,(item.replyList?.size ?:0).toString())
        holder.setText(R.id.tv_reply_num,item.praiseCount.toString())
        holder.setText(R.id.tvMsg,item.commentContent)
        // Keeps the text before the first space, so "a b" gives "a"; a null commentTime throws.
        holder.setText(R.id.tv_date,item.commentTime!!.split(" ")[0])

        // Values other than 0 and 1 set no image, so a recycled row keeps its previous icon.
        when (item.praiseStatus) {
            0->{
                holder.setImageResource(R.id.iv_zan,R.drawable.v3_ic_zan)
            }
            1->{
                holder.setImageResource(R.id.iv_zan,R.drawable.v3_ic_zan_select)
            }
        }

        // Ids above 19 show the logged-in user's picture, rounded with an 80dp radius, when it is
        // non-empty. Otherwise (also with no user loaded) the id picks a bundled head image.
        if (item.commentId > 19){
            if(RRUserConfig.getInstance().user!=null){
                val user = RRUserConfig.getInstance().user
                if(user.headPicture.isNotEmpty()){
                    val transform =
                        CornerTransform(context, SizeUtils.dp2px(80f).toFloat())
                    transform.setExceptCorner(false,false,false,false)

                    Glide.with(context).load(user.headPicture).transform(transform).into(holder.getView<ImageView>(R.id.iv_avatar))
                }else holder.setImageResource(R.id.iv_avatar,RRCommentHeadUtils.getHeadImg(item.commentId))
            }else holder.setImageResource(R.id.iv_avatar,RRCommentHeadUtils.getHeadImg(item.commentId))
        }else holder.setImageResource(R.id.iv_avatar,RRCommentHeadUtils.getHeadImg(item.commentId))

        // Turns off vertical scrolling in the nested reply list, so vertical swipes go to the
        // outer list.
        val layoutManager = object : LinearLayoutManager(context){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        if( (item.replyList?.size ?: 0) > 0){
            val itemReply = item.replyList!!
            holder.setText(R.id.tv_content,"查看${itemReply.size}条回复>")
            holder.getView<LinearLayout>(R.id.llReply).visibility = View.VISIBLE
            replyAdapter = ReplyAdapter()
            val rvReply = holder.getView<RecyclerView>(R.id.rvReply)
            rvReply.layoutManager = layoutManager
            rvReply.adapter = replyAdapter
           // At most two replies show. With 5 replies, subList(0,2) passes the first two as a view
           // over replyList, not a copy; with 1 or 2, the whole list passes.
           if((item.replyList?.size ?: 0) > 2){
               replyAdapter?.setNewInstance(item.replyList!!.subList(0,2))
            }else{
                replyAdapter?.setNewInstance(item.replyList)
            }
        }else{
            holder.getView<LinearLayout>(R.id.llReply).visibility = View.GONE
        }
        // Listeners are attached again on each bind. adapterPosition is read at click time, so the
        // index follows later inserts or removals, and it may be RecyclerView.NO_POSITION while
        // the row is being removed.
        holder.getView<LinearLayout>(R.id.llReplyN).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if(listener==null)return
                listener?.onComment(holder.adapterPosition)
            }

        })
        holder.getView<LinearLayout>(R.id.ll_zan).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if(listener==null)return
                listener?.onZan(holder.adapterPosition)
            }


        })
    }

    /**
     * Passing null turns off both callbacks.
     */
    fun setListener(listener: CommentActionListener?) {
        this.listener = listener
    }

    /**
     * onZan fires from the ll_zan area and onComment from llReplyN, each with the clicked row's
     * adapter position.
     */
    interface CommentActionListener{
        fun onZan(position:Int)
        fun onComment(position:Int)
    }
}
