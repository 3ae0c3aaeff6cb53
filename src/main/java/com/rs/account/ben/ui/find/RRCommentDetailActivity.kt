/*
 * Shows one comment with its replies and lets the user reply to it, reply to or delete a reply,
 * and toggle its like, keeping the shown bean and the stored comment list in step. The bean
 * arrives through the companion field set by actionStart, and every handler changes that one
 * object in place. Each change reloads the JSON list stored under "Commentlist", patches the entry
 * whose commentId matches, writes it back and posts an EventBus "update" event. Sending goes
 * through toReply, whose target depends on commentType and mClickPosition, which are set by the
 * comment row or the reply menu and cleared again by toHideSoft.
 */
package com.rs.account.ben.ui.find

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.account.ben.R
import com.rs.account.ben.bean.CommentBean
import com.rs.account.ben.bean.Reply
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.CornerTransform
import com.rs.account.ben.util.DateUtils
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.SizeUtils
import com.rs.account.ben.util.StatusBarUtil

import java.lang.reflect.Type
import java.util.Date

import kotlinx.android.synthetic.main.activity_rr_comment_detail.*

import org.greenrobot.eventbus.EventBus

import app.bill.adapter.ReplyAdapter
import app.login.verify.UserSession as RRUserConfig
import app.dialog.SelectDialog

class RRCommentDetailActivity() : BaseActivity() {
    /**
     * Passed into each new Reply, and decides whether toReply inserts after the picked reply or
     * appends at the end.
     */
    private var commentType: Int = 0// 0:评论 1:回复
    private var raplyAdapter: ReplyAdapter? = null
    /**
     * Set only when "回复" is chosen in the reply menu, and read by toReply only while commentType
     * is 1.
     */
    private var mClickPosition: Int = -1 // 点击回复position

    companion object{
        /**
         * The bean is handed over in this shared field rather than in intent extras. actionStart
         * must therefore set it before the activity starts, because initData reads it straight
         * away.
         */
        var mCommentBean : CommentBean? = null

        fun actionStart(context: Context, bean : CommentBean? = null) {
            mCommentBean = bean
            val intent = Intent(context, RRCommentDetailActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId() = R.layout.activity_rr_comment_detail

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        iv_back.setOnClickListener {
            finish()
        }

        tv_send.setOnClickListener {
            // The send button and the keyboard's send action apply the same check: content that is
            // blank once trimmed never reaches toReply.
            val content: String = et_comment.text.toString().trim()
            if (content.isNotEmpty()) {
                toReply()
            } else {
                Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_SHORT).show()
            }
        }

        et_comment.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content: String = et_comment.text.toString().trim()
                if (content.isNotEmpty()) {
                    // 提交数据
                    toReply()
                } else {
                    Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_SHORT).show()
                }
                // Returning true consumes the send action. Any other action returns false so the
                // default handling still runs.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        ll_comment.setOnClickListener {
            // Tapping the comment row makes the next send a direct reply to the comment, with the
            // hint naming its author.
            commentType = 0
            toShowSoft(mCommentBean?.userName)
        }

        ll_zan.setOnClickListener {
            // 更新点赞数
            val status = mCommentBean?.praiseStatus?:0
            var zanNum = mCommentBean?.praiseCount?:0
            var newStatus = 0
            if (status == 0) {
                zanNum += 1
                newStatus = 1
            }else{
                zanNum -= 1
            }
            // The stored list and the shown bean (the same object as the article screen's row) both
            // take the computed pair.
            updateZanList(zanNum,newStatus)
            mCommentBean?.praiseCount = zanNum
            mCommentBean?.praiseStatus = newStatus

            when (newStatus) {
                1 -> {
                    iv_zan.setImageResource(R.mipmap.ic_rr_zan)
                }
                0 -> {
                    iv_zan.setImageResource(R.mipmap.ic_rr_none_zan)
                }
            }

            tv_zan_num.text = "$zanNum"
        }
    }

    override fun initData() {
        // The filter rejects emoji and other symbols before they reach the text box, so they never
        // get into a reply.
        et_comment.filters = arrayOf<InputFilter>(EmojiInputFilter())

        // A missing reply list is shown as 0 replies.
        tv_title.text = "${mCommentBean?.replyList?.size ?: 0}条回复"
        tv_name.text = mCommentBean?.userName
        tv_reply_num.text = "${mCommentBean?.replyList?.size ?: 0}"
        tv_zan_num.text = "${mCommentBean?.praiseCount}"
        tv_content.text = mCommentBean?.commentContent
        tv_time.text = mCommentBean?.commentTime!!.split(" ")[0]
        when(mCommentBean?.praiseStatus){
            0 -> {
                iv_zan.setImageResource(R.mipmap.ic_rr_none_zan)
            }
            1 -> {
                iv_zan.setImageResource(R.mipmap.ic_rr_zan)
            }
        }

        // Ids above 19 use the logged-in user's avatar; with no user, the id's bundled head image.
        if ((mCommentBean?.commentId?:0) > 19) { // 说明是自己提交的评论
            if (RRUserConfig.getInstance().user != null) {
                val user = RRUserConfig.getInstance().user
                if (user.headPicture.isNotEmpty()) {
                    val transNorm: CornerTransform = CornerTransform(this, SizeUtils.dp2px(80f))
                    //设置是否处理图片上面的圆角
                    transNorm.setExceptCorner(false, false, false, false)

                    Glide.with(this)
                        .load(user.headPicture)
                        .transform(transNorm)
                        .into(iv_avatar)
                } else {
                    iv_avatar.setImageResource(RRCommentHeadUtils.getHeadImg(mCommentBean?.commentId))
                }
            } else {
                iv_avatar.setImageResource(RRCommentHeadUtils.getHeadImg(mCommentBean?.commentId))
            }
        } else {
            iv_avatar.setImageResource(RRCommentHeadUtils.getHeadImg(mCommentBean?.commentId))
        }

        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(this) {
            // This RecyclerView itself never scrolls vertically.
            override fun canScrollVertically(): Boolean { // 禁止recycleview的滑动事件
                return false
            }
        }

        // The adapter is built before the item listener is attached, and the later list updates
        // reuse this same instance.
        raplyAdapter = ReplyAdapter(1)
        rcv_reply.layoutManager = layoutManager
        rcv_reply.adapter = raplyAdapter

        // The reply section is hidden entirely when there are no replies and shown again by the
        // update methods.
        if ((mCommentBean?.replyList?.size ?: 0) > 0) {
            ll_reply.visibility = View.VISIBLE
            raplyAdapter?.setNewInstance(mCommentBean?.replyList)
        } else {
            ll_reply.visibility = View.GONE
        }

        // 点击回复条目：选择回复或删除
        raplyAdapter?.setOnItemClickListener { adapter, view, position ->
            val items = arrayListOf("回复", "删除")
            val menuDialog = SelectDialog(this, items)
            menuDialog.setSelectListener(object : SelectDialog.OnSelectListener {
                override fun onSelect(index: Int) {
                    when (index) {
                        0 -> {
                            mClickPosition = position
                            commentType = 1

                            // Opens the keyboard with the hint naming the sender of the picked
                            // reply, who becomes the target of the next send.
                            toShowSoft(mCommentBean?.replyList!![position].fromNickname)
                        }
                        1 -> {
                            // Deletion is by replyId, not by position. The toast is shown whatever
                            // the removal finds.
                            deleteCommentList(mCommentBean?.replyList!![position].replyId)

                            Toast.makeText(this@RRCommentDetailActivity, "删除成功", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })

            menuDialog.show()
        }
    }

    /**
     * 删除回复
     */
    private fun deleteCommentList(deleteId: Int) {
        // Every reply with a matching id is removed through the iterator, which avoids changing
        // the list while iterating it with for-each. The same list object is then copied into the
        // stored entry.
        val replyList = mCommentBean?.replyList!!
        val iterator = replyList.iterator()
        while (iterator.hasNext()) {
            val reply = iterator.next()
            if (reply.replyId == deleteId) {
                iterator.remove()
            }
        }

        val type: Type = object : TypeToken<List<CommentBean>>() {}.type //集合泛型
        val storedList: List<CommentBean> = Gson().fromJson(loadComment(), type)

        storedList.forEach {
            if (it.commentId == mCommentBean?.commentId) {
                it.replyList = replyList
            }
        }
        // The title, the count and the adapter are refreshed from the shortened list. When it
        // becomes empty, the section is hidden and the adapter keeps its old rows.
        tv_title.text = "${replyList.size}条回复"
        tv_reply_num.text = "${replyList.size}"
        if (replyList.size > 0) {
            ll_reply.visibility = View.VISIBLE
            raplyAdapter?.setList(replyList)
            raplyAdapter?.notifyDataSetChanged()
        } else {
            ll_reply.visibility = View.GONE
        }

        saveComment(storedList)
    }

    inner class EmojiInputFilter : InputFilter{
        /**
         * source: source过滤器未处理的字符
        start:要添加的字符串的开头位置
        end: 要添加字符串的结束位置
        dest:当前显示在editText的字符串
        dstart:光标开始的位置
        dend:光标结束的位置*/
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // If any character in the inserted range is a surrogate or OTHER_SYMBOL, the whole
            // insertion is dropped. Example: pasting "a" followed by an emoji returns "", so the
            // "a" is lost too.
            for (i in start until end) {
                val type = source[i].getType()
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    Toast.makeText(this@RRCommentDetailActivity, "不能输入特殊字符！", Toast.LENGTH_SHORT).show()
                    return ""
                }
            }

            // Returning null accepts the inserted text unchanged.
            return null
        }

        /**
         * 拿到字符的type。
         */
        private fun Char.getType() = Character.getType(this)
    }

    private fun toReply() {
        // The stored phone is the sender name unless a user is logged in with a nickname, which
        // then replaces it.
        var from = MmkvUtil.getString("phone")
        if (RRUserConfig.getInstance().user?.nickname != null) {
            from = RRUserConfig.getInstance().user.nickname
        }

        // The stored counter is read, incremented and written back before the reply is built, so
        // the first reply ever gets id 1 and the next gets 2.
        var replyId: Int = MmkvUtil.getInt("replyId", 0)
        replyId++
        MmkvUtil.setInt("replyId", replyId)
        val comment: String = et_comment.text.toString()
        val commentSub: String = comment.trim()

        // A reply to a clicked reply names that reply's sender as its target.
        val reply = Reply(
            from,
            commentSub,
            replyId,
            if (commentType == 1) mCommentBean?.replyList!![mClickPosition].fromNickname else from,
            commentType,
            DateUtils.dateToStr(Date(), "MM-dd HH:mm:ss"),
            RRUserConfig.getInstance().user?.headPicture
        )
        var isReply = false
        // With commentType 1 and a non-empty list, the reply is inserted right after the picked
        // reply. Example: with a pick at position 2 in five replies, it lands at index 3 and the
        // later ones shift down. Otherwise it is appended, and the list is created first if it is
        // null.
        if (commentType == 1) {
            val rplSize: Int = mCommentBean?.replyList?.size ?: 0
            if (rplSize > 0) {
                var index =
                    mCommentBean?.replyList?.indexOf(mCommentBean?.replyList!![mClickPosition])
                mCommentBean?.replyList?.add(index!! + 1, reply)
                isReply = true
            }
        }
        if (!isReply) {
            if (mCommentBean?.replyList == null) mCommentBean?.replyList = arrayListOf()
            mCommentBean?.replyList?.add(reply)
        }

        // Counts are refreshed before saving. The adapter update and the keyboard reset follow in
        // the next two calls.
        tv_title.text = "${mCommentBean?.replyList?.size}条回复"
        tv_reply_num.text = "${mCommentBean?.replyList?.size ?: 0}"

        // The whole reply list of this comment is replaced in storage, not just the new reply.
        updateReplyList(mCommentBean?.replyList)
        toHideSoft()
    }

    fun toShowSoft(name: String?) {
        // The hint shows who the next send will answer. Showing the keyboard does not reset
        // commentType.
        et_comment.hint = "回复 $name"
        et_comment.requestFocus()
        et_comment.isFocusable = true
        et_comment.isFocusableInTouchMode = true // 如果不设置可编辑，是无法弹出输入法的
        val imm: InputMethodManager = this
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et_comment, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * 隐藏键盘
     */
    private fun toHideSoft() {
        // Resetting to 0 here means the next send goes to the comment unless a reply is picked
        // again. Clearing the text also stops the same content from being sent twice.
        commentType = 0
        et_comment.hint = "我来说两句…"
        et_comment.setText("")
        val view: View = window.peekDecorView()
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun updateReplyList(list: MutableList<Reply>?) {
        // Deserializing gives fresh objects, so the matching entry takes the passed list as its
        // replies and is then written back whole.
        val type: Type = object : TypeToken<List<CommentBean>>() {}.type //集合泛型
        val storedList: List<CommentBean> = Gson().fromJson(loadComment(), type)

        storedList.forEach {
            if (it.commentId == mCommentBean?.commentId) {
                it.replyList = list
            }
        }
        // Only a non-null list shows the section and reloads the adapter. Storage is saved in
        // either case.
        if (list != null) {
            ll_reply.visibility = View.VISIBLE
            raplyAdapter?.setList(list)
            raplyAdapter?.notifyDataSetChanged()
        }

        saveComment(storedList)
    }

    private fun updateZanList(zanNum : Int , status : Int) {

        // Only the count and status of the entry with this commentId change. The other stored
        // comments are written back as they were read.
        val type: Type = object : TypeToken<List<CommentBean>>() {}.type //集合泛型
        val storedList: List<CommentBean> = Gson().fromJson(loadComment(), type)

        storedList.forEach {
            if (it.commentId == mCommentBean?.commentId) {
                it.praiseCount = zanNum
                it.praiseStatus = status
            }
        }

        saveComment(storedList)
    }

    private fun loadComment() : String {
        // Callers read this value as a JSON array of CommentBean.
        return MmkvUtil.getString("Commentlist")
    }


    /**
     * Every save is followed by an "update" event, so subscribers elsewhere hear about each reply,
     * deletion or like change.
     */
    private fun saveComment(list: List<CommentBean>? = null) {
        MmkvUtil.set("Commentlist", Gson().toJson(list))
        EventBus.getDefault().post(MessageEvent(null, "update"))
    }
}
