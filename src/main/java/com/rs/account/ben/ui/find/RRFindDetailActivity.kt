/*
 * Shows one article's text and its comment list, and lets the user praise the article and add,
 * reply to, praise, report or delete comments. The article arrives through a static field set by
 * actionStart just before the activity starts. All comments are kept as one JSON list in MmkvUtil
 * under "Commentlist", seeded from a built-in list on first use, and only the entries whose
 * newType equals the article's findId are shown. Each change is written to storage first and then
 * to the in-memory lists, which are re-sorted either by reply count or by time. A detail screen
 * can report edits back through an EventBus "update" event.
 */
package com.rs.account.ben.ui.find

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.account.ben.R
import com.rs.account.ben.adapter.RRCommentAdapter
import com.rs.account.ben.bean.CommentBean
import com.rs.account.ben.bean.RRFindBean
import com.rs.account.ben.bean.Reply
import app.login.verify.UserSession as RRUserConfig
import app.dialog.SelectDialog
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.DateUtils
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.ObjectUtils
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.StatusBarUtil
import java.util.Date
import kotlinx.android.synthetic.main.activity_rr_find_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RRFindDetailActivity : BaseActivity() {

    companion object {
        /**
         * Static, so it must be set through actionStart before the activity is created; initData
         * reads it once and every filter compares against its findId.
         */
        private var mFindBean: RRFindBean? = null
        fun actionStart(context: Context, findBean: RRFindBean? = null) {
            mFindBean = findBean
            context.startActivity(Intent(context, RRFindDetailActivity::class.java))
        }
    }

    /**  当前点击的bean*/
    private var currentComment: CommentBean? = null

    /** 点赞 */
    private var praiseStatus : Int = 0
    /**
     * These two hold the article's own praise state, separate from the per-comment praise fields
     * in CommentBean; zanStatus renders them.
     */
    private var praiseCount : Int = 0

    /** 0 热门 1 最新*/
    private var isSelect = 0
    /**
     * 0 means the next send creates a new comment and 1 means it replies to currentComment;
     * toShowSoft sets it to 1 and toHideSoft resets it to 0.
     */
    private var commentType = 0

    private var commentAdapter: RRCommentAdapter? = null

    /**
     * The visible sublist for the current article. It is a new list built by filter, so removing
     * from it leaves mDataList unchanged, but its elements are the same objects, so field changes
     * show in both.
     */
    private var mList: ArrayList<CommentBean>? = null
    /**
     * Seed data saved on first launch: five comments for each findId from 0 to 3, with ids 0 to
     * 19, which is why new comment ids start counting from 19.
     */
    private var mDataList : ArrayList<CommentBean> = arrayListOf(
        CommentBean(0, 0, "平时自己不会理财，看完觉得很不错", "2022-05-07 19:26:28", 6, 0, "晨风", 0, null),
        CommentBean(1, 0, "收藏收藏，对于刚入门的小白很实用", "2022-05-13 15:36:22", 10, 0, "积少成多", 0, null),
        CommentBean(2, 0, "总结的挺好的知识点，已经收藏了", "2022-05-22 14:26:05", 6, 0, "10001", 0, null),
        CommentBean(3, 0, "赚钱是个千古难题，看来深有感触！", "2022-06-05 10:37:04", 1, 0, "130****0001", 0, null),
        CommentBean(4, 0, "说的真好，感谢分享！", "2022-06-22 21:13:09", 4, 0, "sunnyday", 0, null),
        CommentBean(5, 1, "谢谢作者大善人，教我们理财", "2022-05-09 16:33:06", 7, 0, "青柠", 0, null),
        CommentBean(6, 1, "希望后续持续更新", "2022-05-22 08:42:13", 8, 0, "山间清泉", 0, null),
        CommentBean(7, 1, "对小白特别友好，通俗易懂思路清晰", "2022-05-28 13:34:48", 0, 0, "慢慢来", 0, null),
        CommentBean(8, 1, "总结的很到位，很庆幸没有头脑发热报名理财课", "2022-06-01 18:41:20", 4, 0, "130****0002", 0, null),
        CommentBean(9, 1, "月薪多少都要学会理财是真的，现在理财收益都快覆盖我大部分开支了", "2022-06-16 08:24:19", 5, 0, "星河漫步", 0, null),
        CommentBean(10, 2, "都是些日常的知识，很实用", "2022-05-09 13:12:33", 8, 0, "橘子汽水", 0, null),
        CommentBean(11, 2, "想学理财，第一次看理财方面的知识，看了大有收获", "2022-05-17 10:09:34", 4, 0, "海边日落", 0, null),
        CommentBean(12, 2, "个人理财来说是很丰富的内容了，谢谢分享", "2022-05-30 09:58:32", 4, 0, "午后阳光", 0, null),
        CommentBean(13, 2, "看了这个文章的朋友都能赚大钱，哈哈哈", "2022-06-03 15:38:09", 1, 0, "moonlight", 0, null),
        CommentBean(14, 2, "点赞走一波", "2022-06-11 13:09:34", 4, 0, "130****0003", 0, null),
        CommentBean(15, 3, "新手看的很实用，点赞", "2022-06-02 10:17:21", 7, 0, "豆包", 0, null),
        CommentBean(16, 3, "满满的理财干货！收藏了！", "2022-06-09 12:57:15", 5, 0, "糖糖", 0, null),
        CommentBean(17, 3, "讲的很明白，赚钱有赚钱的门道，祝大家发财！", "2022-06-17 19:32:07", 3, 0, "春日暖阳", 0, null),
        CommentBean(18, 3, "感谢分享，讲的简单易懂", "2022-06-19 14:20:35", 1, 0, "130****0004", 0, null),
        CommentBean(19, 3, "理财小知识很给力，可惜我没有财", "2022-06-28 16:40:36", 0, 0, "初夏", 0, null)
    )

    override fun setLayoutId() = R.layout.activity_rr_find_detail

    override fun initData() {
        // Every edit to the comment box passes through EmojiInputFilter below.
        et_comment.filters = arrayOf(EmojiInputFilter())
        tv_title.text = mFindBean?.name
        // Only findId values 0 to 3 have body text; any other value, or a null article, leaves
        // tv_content unchanged.
        when(mFindBean?.findId) {
            0 -> tv_content.text = resources.getString(R.string.find_msg_0)
            1 -> tv_content.text = resources.getString(R.string.find_msg_1)
            2 -> tv_content.text = resources.getString(R.string.find_msg_2)
            3 -> tv_content.text = resources.getString(R.string.find_msg_3)
        }
        // A non-empty stored string replaces the seed list, so comments added, edited or deleted
        // earlier survive restarts; otherwise the seed is saved, and the next launch takes the
        // first branch.
        if (ObjectUtils.isNotEmpty(loadComment())) {
            val type = object : TypeToken<List<CommentBean>>() {}.type
            val list: List<CommentBean> = Gson().fromJson(loadComment(), type)
            mDataList = list as ArrayList<CommentBean>
        } else {
            saveComment(mDataList)
        }

        // Shows only this article's comments; for example findId 2 keeps seed ids 10 to 14.
        val nowList = mDataList.filter {
            it.newType == mFindBean?.findId
        }
        mList = nowList as ArrayList<CommentBean>
        // The parameters are named in swapped order, so the sort runs by reply count from high to
        // low, with a null list counted as 0: sizes 0, 2, 1 become 2, 1, 0. It matches
        // toHotStatus, which fits the initial isSelect of 0.
        mList?.sortWith { o2, o1 ->
            (o1.replyList?.size ?: 0).compareTo(o2.replyList?.size ?: 0)
        }
        // Uses the safe call, so when commentAdapter has not been created yet by initView, the
        // list and all the listener setup below are skipped.
        commentAdapter?.setNewData(mList)

        praiseCount = mFindBean?.praiseCount ?: 0
        praiseStatus = mFindBean?.praiseStatus ?: 0
        zanStatus()

        commentAdapter?.setOnItemClickListener { adapter, view, position ->
            if (mList!![position].type == 1) {
                val menuList: ArrayList<String> = arrayListOf("回复", "删除")
                val dialog = SelectDialog(this, menuList)
                dialog.setSelectListener(object : SelectDialog.OnSelectListener {
                    override fun onSelect(select: Int) {
                        when(select) {
                            0 -> {
                                currentComment = mList!![position]
                                toShowSoft()
                            }
                            1 -> {
                                // Delete from storage first by commentId, then from the loaded
                                // and the visible lists, so all three agree.
                                deleteCommentList(mList!![position].commentId)
                                // mList is read at position before it is shrunk on the next line;
                                // reversing these two lines would remove the wrong entry from
                                // mDataList.
                                mDataList.remove(mList!![position])
                                mList?.remove(mList!![position])
                                commentAdapter?.notifyDataSetChanged()
                                Toast.makeText(this@RRFindDetailActivity, "删除成功", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
                dialog.show()
            } else {
                val menuList: ArrayList<String> = arrayListOf("评论", "举报")
                val dialog = SelectDialog(this, menuList)
                dialog.setSelectListener(object : SelectDialog.OnSelectListener {
                    override fun onSelect(select: Int) {
                        when(select) {
                            0 -> {
                                currentComment = mList!![position]
                                toShowSoft()
                            }
                            1 -> {
                                // A comment already flagged with jb == 1 is refused, and this
                                // return leaves only onSelect.
                                if (mList!![position].jb == 1) {
                                    Toast.makeText(this@RRFindDetailActivity, "您已经举报过了呦", Toast.LENGTH_SHORT).show()
                                    return
                                }
                                val jbList: ArrayList<String> = arrayListOf("广告推销", "色情裸露", "不友善行为", "其他")
                                val jbDialog = SelectDialog(this@RRFindDetailActivity, jbList, 1)
                                jbDialog.setSelectListener(object : SelectDialog.OnSelectListener {
                                    override fun onSelect(select: Int) {
                                        // Whatever reason index the second dialog passes is not
                                        // stored; only the jb flag is set to 1, in storage and
                                        // then on the visible item.
                                        updateJBList(mList!![position].commentId)
                                        mList!![position].jb = 1
                                        commentAdapter?.notifyDataSetChanged()
                                        Toast.makeText(this@RRFindDetailActivity, "举报成功", Toast.LENGTH_SHORT).show()
                                    }
                                })
                                jbDialog.show()
                            }
                        }
                    }
                })
                dialog.show()
            }
        }
        commentAdapter?.setListener(object : RRCommentAdapter.CommentActionListener{
            override fun onComment(position: Int) {
                currentComment = mList!![position]
                toShowSoft()
            }
            override fun onZan(position: Int) {
                // Toggles praise: with count 6 and status 0 the result is 7 and 1, and a second
                // tap gives back 6 and 0. Storage is written before the visible item changes.
                val status = mList!![position].praiseStatus
                val count = mList!![position].praiseCount
                val newStatus = if(status==0) 1 else 0
                val newCount = if(status==0) count+1 else count-1
                updateZanList(mList!![position].commentId, newCount, newStatus)
                mList!![position].praiseCount = newCount
                mList!![position].praiseStatus = newStatus
                commentAdapter?.notifyDataSetChanged()
            }

        })
        commentAdapter?.addChildClickViewIds(R.id.tv_all_reply)
        // Taps on tv_all_reply open the comment's detail screen. Changes made there come back
        // through onEvent, which refreshes only the entry matching currentComment.
        commentAdapter?.setOnItemChildClickListener { adapter, view, position ->
            RRCommentDetailActivity.actionStart(this@RRFindDetailActivity, mList!![position])
        }
    }

    override fun initView(saveInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this)
        // Registered here and released in onDestroy, so onEvent is received only while this
        // activity exists.
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener {
            finish()
        }

        et_comment.setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val contentReply = et_comment.text.toString()
                if (contentReply.trim().isNotEmpty()) {
                    // The author name defaults to the stored phone string and is replaced by the
                    // nickname when the logged-in user has one.
                    var userName = MmkvUtil.getString("phone")
                    if (RRUserConfig.getInstance().user?.nickname != null) {
                        userName = RRUserConfig.getInstance().user.nickname
                    }
                    if (commentType == 0) {
                        // A persistent counter that defaults to 19, so the first new comment gets
                        // id 20, just past the seed ids 0 to 19, and each later one gets one more.
                        val commentId = MmkvUtil.getInt("commendId", 19) + 1
                        MmkvUtil.setInt("commendId", commentId)
                        // New comments get the article's findId as newType (0 when the article is
                        // null) and a time in the same pattern that toNewStatus parses.
                        mDataList.add(CommentBean(commentId, mFindBean?.findId ?: 0, contentReply.trim(), DateUtils.dateToStr(
                            Date(),"yyyy-MM-dd HH:mm:ss"), 0, 0, userName, 1, null))
                        saveComment(mDataList)
                        // Switches to the newest-first view, which rebuilds mList from mDataList,
                        // so the new comment appears at the top.
                        toNewStatus()
                    } else {
                        // Reply ids use their own counter starting at 1. The reply time is written
                        // without a year, unlike comment times.
                        val replyId = MmkvUtil.getInt("replyId", 0) + 1
                        MmkvUtil.setInt("replyId", replyId)
                        val replyList: MutableList<Reply> = arrayListOf(Reply(userName, contentReply.trim(), replyId, null, 0,
                            DateUtils.dateToStr(Date(),"MM-dd HH:mm:ss"), RRUserConfig.getInstance().user?.headPicture))
                        // Because mList holds the same objects as mDataList, adding the reply here
                        // updates both lists in memory; updateReplyList then writes it to storage.
                        for (item in mList!!) {
                            if (item.commentId == currentComment?.commentId) {
                                if (item.replyList != null) {
                                    item.replyList?.addAll(replyList)
                                } else {
                                    item.replyList = replyList
                                }
                            }
                        }
                        commentAdapter?.notifyDataSetChanged()
                        updateReplyList(replyList)
                    }
                    // Clears the box and resets commentType, so the next send is a new comment
                    // again unless a reply is started.
                    toHideSoft()
                } else {
                    Toast.makeText(this@RRFindDetailActivity, "评论内容不能为空！", Toast.LENGTH_SHORT).show()
                }
                return@OnEditorActionListener true
            }
            false
        })

        // 热门
        tv_hot.setOnClickListener {
            // Returning early when this tab is already selected avoids rebuilding and re-sorting
            // the same list.
            if (isSelect == 0) return@setOnClickListener
            toHotStatus()
        }
        // 最新
        tv_new.setOnClickListener {
            if (isSelect == 1) return@setOnClickListener
            toNewStatus()
        }
        // 赞
        RxUtils.doubleClick(ll_zan, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Toggles the article's praise state and count, then updates the stored "findlist"
                // entries with the same findId so the change persists.
                if (praiseStatus == 0) {
                    praiseCount += 1
                    praiseStatus = 1
                } else {
                    praiseCount -= 1
                    praiseStatus = 0
                }
                zanStatus()
                val type = object : TypeToken<List<RRFindBean>>() {}.type
                // Reads the article list back from storage, so "findlist" must already hold a JSON
                // array before the first tap.
                val findList: MutableList<RRFindBean> = Gson().fromJson(load(), type)
                for (item in findList) {
                    if (item.findId == mFindBean?.findId) {
                        item.praiseCount = praiseCount
                        item.praiseStatus = praiseStatus
                    }
                }
                save(findList)
            }
        })

        val mLayoutManager: LinearLayoutManager =
            object : LinearLayoutManager(this) {
                // Turns off vertical scrolling, so the RecyclerView never scrolls on its own.
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        commentAdapter = RRCommentAdapter()
        rcv_comment.layoutManager = mLayoutManager
        rcv_comment.adapter = commentAdapter
    }

    /**
     * Overwrites the whole stored comment list with its JSON form; every change to a comment goes
     * through here.
     */
    private fun saveComment(list: MutableList<CommentBean>? = null) {
        MmkvUtil.set("Commentlist", Gson().toJson(list))
    }

    private fun loadComment(): String {
        return MmkvUtil.getString("Commentlist")
    }

    private fun save(list: MutableList<RRFindBean>? = null) {
        MmkvUtil.set("findlist", Gson().toJson(list))
    }

    private fun load(): String {
        return MmkvUtil.getString("findlist")
    }

    /**
     * Unregisters from EventBus, matching the register call in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    fun onEvent(messageEvent: MessageEvent) {
        // Only the "update" event is acted on; other event strings are ignored.
        when (messageEvent.event) {
            "update" -> {
                updateDetailList()
            }
        }
    }

    /**
     * 更新点赞状态
     * */
    private fun updateDetailList() {
        val type = object : TypeToken<MutableList<CommentBean>>() {}.type
        // Reloads the stored comments to pick up what another screen wrote, then copies replies
        // and praise state for currentComment's id onto the matching visible item.
        val list: MutableList<CommentBean> = Gson().fromJson<MutableList<CommentBean>>(loadComment(), type)
        // An empty stored list leaves the view unchanged.
        if (list.size <= 0) {
            return
        }
        for (item in list) {
            if (item.commentId == currentComment?.commentId) {
                for (cItem in mList!!) {
                    if (cItem.commentId == currentComment?.commentId) {
                        cItem.replyList = item.replyList
                        cItem.praiseStatus = item.praiseStatus
                        cItem.praiseCount = item.praiseCount
                    }
                }
            }
        }
        commentAdapter?.notifyDataSetChanged()
    }

    /**
     * 更新回复列表
     * */
    private fun updateReplyList(replyList: MutableList<Reply>) {
        val type = object : TypeToken<MutableList<CommentBean>>() {}.type
        // Adds the same reply objects already attached in memory to the stored comment with
        // currentComment's id, then saves, so memory and storage hold the same replies.
        val list: MutableList<CommentBean> = Gson().fromJson(loadComment(), type)
        for (item in list) {
            if (item.commentId == currentComment?.commentId) {
                if (item.replyList != null) {
                    item.replyList?.addAll(replyList)
                } else {
                    item.replyList = replyList
                }
            }
        }
        saveComment(list)
    }

    /**
     * 更新点赞属性
     * */
    private fun updateZanList(commentId:Int, count:Int, status:Int) {
        val type = object : TypeToken<MutableList<CommentBean>>() {}.type
        // Applies already computed values instead of toggling, so the caller decides the new count
        // and status.
        val list: MutableList<CommentBean> = Gson().fromJson(loadComment(), type)
        for (item in list) {
            if (item.commentId == commentId) {
                item.praiseCount = count
                item.praiseStatus = status
            }
        }
        saveComment(list)
    }

    /**
     * 更新举报属性
     * */
    fun updateJBList(commentId:Int) {
        val type = object : TypeToken<MutableList<CommentBean>>() {}.type
        // Sets the report flag on every stored comment with this id, then saves the whole list.
        val list: MutableList<CommentBean> = Gson().fromJson(loadComment(), type)
        for (item in list) {
            if (item.commentId == commentId) {
                item.jb = 1
            }
        }
        saveComment(list)
    }

    /**
     * 删除评论列表
     * */
    fun deleteCommentList(commentId:Int) {
        val type = object : TypeToken<MutableList<CommentBean>>() {}.type
        val list: MutableList<CommentBean> = Gson().fromJson(loadComment(), type)
        // Removes through the iterator, because removing from the list inside a for loop would
        // throw ConcurrentModificationException; every entry with this id is removed.
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.commentId == commentId) {
                iterator.remove()
            }
        }
        saveComment(list)
    }

    private fun zanStatus() {
        // Shows the article's praise count and picks the icon from praiseStatus: 0 shows like_n
        // and any other value shows like_s.
        tv_zan_num.text = praiseCount.toString()
        if (praiseStatus == 0) {
            iv_zan.setImageResource(R.mipmap.like_n)
        } else {
            iv_zan.setImageResource(R.mipmap.like_s)
        }
    }

    /**
     * Rebuilds mList from mDataList and sorts it by comment time, newest first. The comparator
     * returns -1 when o2 is older than o1, so "2022-06-22 21:13:09" comes before "2022-05-07
     * 19:26:28".
     */
    private fun toNewStatus() {
        tv_hot.setTextColor(Color.parseColor("#999999"))
        tv_new.setTextColor(Color.parseColor("#333333"))
        isSelect = 1
        val nowList = mDataList.filter {
            it.newType == mFindBean?.findId
        }
        mList = nowList as ArrayList<CommentBean>
        mList?.sortWith { o1, o2 ->
            val inTime: Long = DateUtils.strToDate(o2.commentTime, "yyyy-MM-dd HH:mm:ss").time
            val outTime: Long = DateUtils.strToDate(o1.commentTime, "yyyy-MM-dd HH:mm:ss").time
            if (inTime < outTime) -1 else if (inTime === outTime) 0 else 1
        }
        commentAdapter?.setList(mList as ArrayList<CommentBean>)
        commentAdapter?.notifyDataSetChanged()
    }

    /**
     * Rebuilds mList the same way but sorts by reply count from high to low. The sort is stable,
     * so comments with equal counts keep their stored order.
     */
    private fun toHotStatus() {
        tv_hot.setTextColor(Color.parseColor("#333333"))
        tv_new.setTextColor(Color.parseColor("#999999"))
        isSelect = 0
        val nowList = mDataList.filter {
            it.newType == mFindBean?.findId
        }
        mList = nowList as ArrayList<CommentBean>
        mList?.sortWith { o2, o1 ->
            (o1.replyList?.size ?: 0).compareTo(o2.replyList?.size ?: 0)
        }
        commentAdapter?.setList(mList as ArrayList<CommentBean>)
        commentAdapter?.notifyDataSetChanged()
    }

    /**
     * 隐藏软键盘并重置输入框
     */
    private fun toHideSoft() {
        // Resetting commentType here is what ends reply mode after each send.
        commentType = 0
        et_comment.hint = "我来说两句…"
        et_comment.setText("")
        val v: View = window.peekDecorView()
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * 回复弹起软键盘
     */
    fun toShowSoft() {
        // Puts the box into reply mode for currentComment, so callers must set currentComment
        // first; the hint shows that comment's userName.
        commentType = 1
        et_comment.hint = "回复 ${currentComment?.userName}"
        et_comment.requestFocus()
        et_comment.isFocusable = true
        et_comment.isFocusableInTouchMode = true
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et_comment, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * 禁止输入表情
     */
    inner class EmojiInputFilter : InputFilter {
        /**
         * Checks every character being inserted, from start to end. One surrogate (as in emoji
         * outside the basic plane) or one other-symbol character rejects the whole insertion by
         * returning an empty string, while null keeps the input unchanged.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            for (index in start until end) {
                val type = Character.getType(source[index])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    Toast.makeText(this@RRFindDetailActivity, "不能输入特殊字符！", Toast.LENGTH_SHORT).show()
                    return ""
                }
            }
            return null
        }

    }

}
