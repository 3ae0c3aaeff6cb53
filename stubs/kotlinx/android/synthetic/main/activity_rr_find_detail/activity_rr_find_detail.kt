// Stand-in for the Kotlin Android Extensions views of layout activity_rr_find_detail (used by RRFindDetailActivity): one property per view id
// the caller reads, on Activity, looked up each time with requireViewById (findViewById that fails clearly when the id is absent), typed as the caller needs it.
package kotlinx.android.synthetic.main.activity_rr_find_detail

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rs.account.ben.R

/**
 * requireViewById needs API 28, unlike the synthetic properties imitated here.
 */
val Activity.et_comment: EditText get() = requireViewById(R.id.et_comment)
val Activity.tv_title: TextView get() = requireViewById(R.id.tv_title)
val Activity.tv_content: TextView get() = requireViewById(R.id.tv_content)
val Activity.tv_hot: TextView get() = requireViewById(R.id.tv_hot)
val Activity.tv_new: TextView get() = requireViewById(R.id.tv_new)
val Activity.tv_zan_num: TextView get() = requireViewById(R.id.tv_zan_num)
val Activity.iv_back: View get() = requireViewById(R.id.iv_back)
val Activity.ll_zan: View get() = requireViewById(R.id.ll_zan)
val Activity.iv_zan: ImageView get() = requireViewById(R.id.iv_zan)
val Activity.rcv_comment: RecyclerView get() = requireViewById(R.id.rcv_comment)
