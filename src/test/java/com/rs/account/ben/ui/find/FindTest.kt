/*
 * Drives the find tab (RRFindFragment), its article screen and its comment detail screen under
 * Robolectric, against one BackendStub server shared by the class. Each test starts signed out,
 * with the fragment hosted in a bare FragmentActivity. logIn registers a user through the SMS-code
 * endpoints and writes the login into UserSession, SPUtils and MmkvUtil, where the screens read
 * it. Every screen goes through open, which records its controller so destroyScreens can tear them
 * down. Taps are followed by idling the main looper, rows lays lists out by hand, and
 * storedComments reads back what the screens persist under "Commentlist".
 */
package com.rs.account.ben.ui.find

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.login.verify.UserSession
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.rs.account.ben.R
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.bean.CommentBean
import com.rs.account.ben.bean.RRUserBean
import com.rs.account.ben.ui.login.RRLoginPhoneActivity
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.SPUtils
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The find tab's articles, likes, comments and replies (all kept locally). */
@RunWith(RobolectricTestRunner::class)
class FindTest {
    companion object {
        /**
         * Set once in startBackend before any test runs; tests use it for baseUrl and lastSmsCode.
         */
        private lateinit var backend: BackendStub
        /**
         * The default account; because it has no nickname, it is also the author name the comment
         * rows are expected to show.
         */
        private const val PHONE = "13900139000"

        @BeforeClass @JvmStatic
        fun startBackend() {
            // pointAppHere returns the stub itself, which is why the chained result can be kept as
            // backend.
            backend = BackendStub.start().pointAppHere()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /**
     * Controllers in the order their screens were opened; because showTab opens the host first,
     * controllers[0] is always the host's.
     */
    private val controllers = ArrayList<ActivityController<*>>()
    private lateinit var host: FragmentActivity

    @Before
    fun showTab() {
        // Drops any user a previous test signed in, so the first article tap can be checked to
        // demand a login.
        UserSession.getInstance().user = null
        host = open(FragmentActivity::class.java)
        // commitNow attaches the fragment synchronously, so rcv_find exists as soon as the test
        // body starts.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, RRFindFragment()).commitNow()
    }

    @After
    fun destroyScreens() {
        // Newest first, so a screen is destroyed before the one that started it; every screen was
        // set up to resumed, so pause is valid.
        controllers.reversed().forEach { it.pause().stop().destroy() }
    }

    /**
     * setup() runs create, start and resume; a null intent gives the activity a default one.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()

    /**
     * Runs every main-looper task already due, without moving the looper clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Creates the user on the backend stand-in (SMS code + phone login) and stores the login as the app does. */
    private fun logIn(phone: String = PHONE, picture: String = "") {
        // A synchronous OkHttp call to the server's user endpoints; a network failure throws and
        // fails the test.
        fun post(path: String, vararg fields: Pair<String, String>) = OkHttpClient().newCall(
            Request.Builder().url(backend.baseUrl() + "ntyyap/agmbrv/user/" + path)
                .post(FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()).build()
        ).execute().body!!.string()
        // The code must be requested first, or lastSmsCode has nothing for this phone when the
        // login call below asks for it.
        post("sendAuthSms.json", "phoneNumber" to phone)
        // The user object comes back under the response's "data" key.
        val data = JsonParser.parseString(post("phoneLoginAccount.json", "phoneNumber" to phone, "code" to backend.lastSmsCode(phone)))
            .asJsonObject["data"]
        // The picture is overwritten before parsing, so the bean carries [picture]; with the
        // default "" the author's avatar is expected to be R.mipmap.avatar_simple.
        data.asJsonObject.addProperty("headPicture", picture) // the stand-in's users have none
        val user = Gson().fromJson(data, RRUserBean::class.java)
        // Replaces any earlier session user, so a second logIn makes later actions come from the
        // new account.
        UserSession.getInstance().user = user
        SPUtils.getInstance().put("token", user.token)
        MmkvUtil.set("phone", user.phoneNumber)
    }

    /** Lays [rv] out at full height and returns its rows. */
    private fun rows(view: RecyclerView?): List<View> {
        val rv = view!!
        // Pending adapter updates must be applied first, or the measure below lays out stale rows.
        idle()
        // Width is fixed at 1080, and an UNSPECIFIED height lets the list grow to hold every row,
        // so rows past a screen's height are created too.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The comment rows of the article screen as their texts. */
    private fun Activity.comments() = rows(findViewById(R.id.rcv_comment)).map { it.text(R.id.tvMsg) }
    /**
     * The first row, top down, whose message equals [text]; it throws if none does, so tests keep
     * comment texts distinct.
     */
    private fun Activity.row(text: String) = rows(findViewById(R.id.rcv_comment)).first { it.text(R.id.tvMsg) == text }

    /** Taps the choice [choice] in the SelectDialog that is showing. */
    private fun pick(choice: String) {
        // The dialog from the previous tap is shown only once the looper runs.
        idle()
        // The choices are the rows of rcv_cly in the latest dialog; the cast on the next line
        // expects each row to be a TextView.
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rcv_cly)
        rows(rv).first { (it as TextView).text == choice }.performClick()
        // Lets the chosen action (delete, report, reply setup) finish before the caller asserts.
        idle()
    }

    private fun Activity.send(text: String) {
        val et = findViewById<EditText>(R.id.et_comment)
        et.setText(text)
        // This calls the field's editor-action listener as the keyboard's send key would; setText
        // alone does not submit.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND)
        idle()
    }

    /** Taps article [index] in the tab and opens the screen it starts. */
    private fun openArticle(index: Int): Activity {
        rows(host.findViewById(R.id.rcv_find))[index].performClick()
        idle()
        // Robolectric only records the start, so the same intent, with its extras, is handed to
        // open to build the screen.
        val next = shadowOf(host).nextStartedActivity
        assertEquals(RRFindDetailActivity::class.java.name, next.component!!.className)
        return open(RRFindDetailActivity::class.java, next)
    }

    /**
     * The resource id the avatar's drawable was built from, for comparing against mipmap or
     * head-image ids.
     */
    private fun avatarOf(view: View) = view.findViewById<ImageView>(R.id.iv_avatar).drawable?.let { shadowOf(it).createdFromResId }

    /**
     * Parses the JSON array the screens keep under "Commentlist" into beans.
     */
    private fun storedComments(): List<CommentBean> =
        Gson().fromJson(MmkvUtil.getString("Commentlist"), Array<CommentBean>::class.java).toList()

    @Test
    fun tabListsArticlesAndOpensOneOnlyAfterLogin() {
        // The tab lists exactly four articles, in this order.
        val list = rows(host.findViewById(R.id.rcv_find))
        assertEquals(listOf("理财的10个小知识点", "怎样才能学好理财知识", "个人日常理财知识大全", "新手理财入门基础知识"), list.map { it.text(R.id.nameTv) })

        // While signed out, a tap shows a toast and starts the phone login screen instead of the
        // article.
        list[0].performClick()
        idle()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertEquals(RRLoginPhoneActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)

        logIn()
        val article = openArticle(0)
        assertEquals("理财的10个小知识点", article.text(R.id.tv_title))
        assertEquals(article.getString(R.string.find_msg_0), article.text(R.id.tv_content))
        // Article 0 shows 12 likes and 5 comments before any user action.
        assertEquals("12", article.text(R.id.tv_zan_num))
        assertEquals(5, article.comments().size)
    }

    @Test
    fun likeAndUnlikeAnArticleIsKept() {
        logIn()
        var article = openArticle(1)
        // Article 1 starts at 16 likes; a tap raises it to 17 and swaps the icon to like_s.
        article.findViewById<View>(R.id.ll_zan).performClick()
        assertEquals("17", article.text(R.id.tv_zan_num))
        assertEquals(R.mipmap.like_s, shadowOf(article.findViewById<android.widget.ImageView>(R.id.iv_zan).drawable).createdFromResId)

        article.finish()
        // Pausing and resuming the host's controller (controllers[0]) brings the tab back to the
        // front before the article is reopened.
        controllers[0].pause().resume() // back on the tab
        article = openArticle(1)
        // The like count survives finishing and reopening the article.
        assertEquals("17", article.text(R.id.tv_zan_num))
        // Moves the looper clock 2 s on, so the second tap on ll_zan is far in time from the
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        article.findViewById<View>(R.id.ll_zan).performClick()
        // The second tap undoes the like: 17 back to 16, with the like_n icon.
        assertEquals("16", article.text(R.id.tv_zan_num))
        assertEquals(R.mipmap.like_n, shadowOf(article.findViewById<android.widget.ImageView>(R.id.iv_zan).drawable).createdFromResId)
        // The stored JSON must hold the article's fields in exactly this order and compact form,
        // with the count back at 16 and status 0.
        assertTrue(MmkvUtil.getString("findlist").contains("\"findId\":1,\"name\":\"怎样才能学好理财知识\",\"title\":\"书籍是快速了解理财的途径之一\",\"praiseCount\":16,\"praiseStatus\":0"))
    }

    @Test
    fun commentsSortWriteAndRefuseEmoji() {
        logIn()
        val article = openArticle(3)
        assertEquals("新手看的很实用，点赞", article.comments()[0])
        // tv_new reorders the five comments, putting the one that opened the default order last.
        article.findViewById<View>(R.id.tv_new).performClick()
        assertEquals(listOf("理财小知识很给力，可惜我没有财", "感谢分享，讲的简单易懂", "讲的很明白，赚钱有赚钱的门道，祝大家发财！", "满满的理财干货！收藏了！", "新手看的很实用，点赞"), article.comments())

        // The text holds a surrogate-pair character; setting it alone triggers the toast and
        // empties the field, with no send needed.
        article.findViewById<EditText>(R.id.et_comment).setText("好文\uD83D\uDE00")
        assertEquals("不能输入特殊字符！", ShadowToast.getTextOfLatestToast())
        assertEquals("", article.text(R.id.et_comment))

        article.findViewById<View>(R.id.tv_hot).performClick()
        // Sent while sorted by tv_hot, the new comment still lands at the top.
        article.send("我也来学理财")
        assertEquals("我也来学理财", article.comments()[0])
        assertEquals(PHONE, article.row("我也来学理财").text(R.id.tvName)) // no nickname yet: the phone
        // The saved record gets commentId 20.
        assertEquals(20, storedComments().single { it.commentContent == "我也来学理财" }.commentId)

        // A comment with replies goes first under 热门.
        article.row("满满的理财干货！收藏了！").performClick()
        // Tapping another user's comment opens a choice dialog; "评论" readies the field to answer
        // it, and send posts that answer.
        pick("评论")
        article.send("同感")
        article.findViewById<View>(R.id.tv_new).performClick()
        // Switching to tv_new and back to tv_hot re-sorts, and the comment that now has a reply
        // comes first.
        article.findViewById<View>(R.id.tv_hot).performClick()
        assertEquals("满满的理财干货！收藏了！", article.comments()[0])
    }

    @Test
    fun ownCommentOffersReplyAndDeleteOthersCommentAndReport() {
        logIn()
        var article = openArticle(0)
        article.send("第一条")
        article.send("第二条")
        article.row("第一条").performClick()
        // Your own comment's dialog offers "删除".
        pick("删除")
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        Thread.sleep(1000) // comments are stamped to the second: the newest must be later than 第二条
        article.send("第三条")
        article.finish()
        // Reopening reads the list back from storage, so the order and the deletion are checked as
        // persisted.
        article = openArticle(0)
        article.findViewById<View>(R.id.tv_new).performClick()
        assertEquals(listOf("第三条", "第二条"), article.comments().take(2))
        assertFalse(storedComments().any { it.commentContent == "第一条" })

        article.row("第二条").performClick()
        pick("回复")
        // Replying to your own comment sets the field's hint to "回复 " plus the phone shown as its
        // author name.
        assertEquals("回复 $PHONE", article.findViewById<EditText>(R.id.et_comment).hint.toString())

        article.row("说的真好，感谢分享！").performClick()
        pick("举报")
        // The second dialog lists the report reasons.
        pick("色情裸露")
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast())
        article.finish()
        article = openArticle(0)
        article.row("说的真好，感谢分享！").performClick()
        pick("举报")
        // After reopening, a second report on the same comment is refused with a toast.
        assertEquals("您已经举报过了呦", ShadowToast.getTextOfLatestToast())
        // The report is kept on the stored comment: its jb is 1.
        assertEquals(1, storedComments().single { it.commentId == 4 }.jb)
    }

    @Test
    fun repliesOnTheArticleAndInTheCommentDetail() {
        logIn()
        val me = PHONE
        val article = openArticle(2)
        // llReplyN readies the field to reply to this comment; the reply then shows in the row's
        // rvReply as "author：text".
        article.row("都是些日常的知识，很实用").findViewById<View>(R.id.llReplyN).performClick()
        article.send("确实实用")
        assertEquals("$me：确实实用", rows(article.row("都是些日常的知识，很实用").findViewById(R.id.rvReply))[0].text(R.id.txt_reply_content))

        article.row("都是些日常的知识，很实用").findViewById<View>(R.id.tv_all_reply).performClick()
        // tv_all_reply starts the comment detail screen, built here from the recorded intent.
        val detail = open(RRCommentDetailActivity::class.java, shadowOf(article).nextStartedActivity)
        assertEquals("1条回复", detail.text(R.id.tv_title))
        assertEquals("确实实用", rows(detail.findViewById(R.id.rcv_reply))[0].text(R.id.txt_reply_content))

        // another user (with a picture) answers that reply: the line names its sender as the target
        val other = "13900000002"
        // Signs a second user in while the detail screen stays open; its picture path points to no
        // file.
        logIn(other, "/nonexistent/$other.png")
        rows(detail.findViewById(R.id.rcv_reply))[0].performClick()
        pick("回复")
        detail.findViewById<EditText>(R.id.et_comment).setText("再补充一句")
        // The detail screen sends on its tv_send button rather than the editor action.
        detail.findViewById<View>(R.id.tv_send).performClick()
        idle()
        assertEquals("2条回复", detail.text(R.id.tv_title))
        // A reply to a reply reads "sender 回复 target：text".
        assertEquals("$other 回复 $me：再补充一句", rows(detail.findViewById(R.id.rcv_reply))[1].text(R.id.txt_reply_content))
        // the first reply keeps its author's (no) picture, not the signed-in user's
        assertEquals(R.mipmap.avatar_simple, avatarOf(rows(detail.findViewById(R.id.rcv_reply))[0]))

        detail.findViewById<View>(R.id.ll_zan).performClick()
        // The comment's like count in the detail rises to 9.
        assertEquals("9", detail.text(R.id.tv_zan_num))
        rows(detail.findViewById(R.id.rcv_reply))[0].performClick()
        pick("删除")
        // Deleting the first reply drops the title back to one reply.
        assertEquals("1条回复", detail.text(R.id.tv_title))
        detail.finish()

        val row = article.row("都是些日常的知识，很实用")
        // Back on the article, the row reflects the detail screen's changes: 1 reply, 9 likes and
        // the "查看1条回复>" link.
        assertEquals("1", row.text(R.id.tv_msg_num))
        assertEquals("9", row.text(R.id.tv_reply_num))
        assertEquals("查看1条回复>", row.text(R.id.tv_content))
    }

    @Test
    fun commentDetailKeepsFirstReplyAndTogglesItsLike() {
        logIn()
        var article = openArticle(2)
        article.row("个人理财来说是很丰富的内容了，谢谢分享").findViewById<View>(R.id.tv_all_reply).performClick()
        val detail = open(RRCommentDetailActivity::class.java, shadowOf(article).nextStartedActivity)
        // This comment starts with no replies.
        assertEquals("0条回复", detail.text(R.id.tv_title))
        detail.findViewById<View>(R.id.ll_comment).performClick()
        detail.send("第一条回复")
        assertEquals("1条回复", detail.text(R.id.tv_title))
        // ll_reply is expected visible once the first reply exists.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ll_reply).visibility)
        assertEquals("第一条回复", rows(detail.findViewById(R.id.rcv_reply))[0].text(R.id.txt_reply_content))

        detail.findViewById<View>(R.id.ll_zan).performClick()
        detail.findViewById<View>(R.id.ll_zan).performClick()
        detail.findViewById<View>(R.id.ll_zan).performClick()
        // Three taps go on, off, on, so the count ends one above its start: 4 becomes 5.
        assertEquals("5", detail.text(R.id.tv_zan_num))
        detail.finish()

        article.send("另一条评论") // saves the article's whole comment list again
        article.finish()
        article = openArticle(2)
        val row = article.row("个人理财来说是很丰富的内容了，谢谢分享")
        assertEquals("5", row.text(R.id.tv_reply_num))
        assertEquals("1", row.text(R.id.tv_msg_num))
        // The stored comment 12 keeps praiseStatus 1 after reopening.
        assertEquals(1, storedComments().single { it.commentId == 12 }.praiseStatus)
    }

    @Test
    fun ownCommentShowsItsHeadBeforeTheProfileLoads() {
        logIn()
        var article = openArticle(1)
        article.send("我的评论")
        article.finish()
        UserSession.getInstance().user = null // a later start: still logged in, the profile not fetched yet
        article = openArticle(1)
        // The expected head image is the one RRCommentHeadUtils derives from the stored comment's
        // id.
        val head = RRCommentHeadUtils.getHeadImg(storedComments().single { it.commentContent == "我的评论" }.commentId)
        assertEquals(head, avatarOf(article.row("我的评论")))
        article.row("我的评论").findViewById<View>(R.id.tv_all_reply).performClick()
        // The detail screen shows the same head, looked up anywhere in its window.
        assertEquals(head, avatarOf(open(RRCommentDetailActivity::class.java, shadowOf(article).nextStartedActivity).window.decorView))
    }
}
