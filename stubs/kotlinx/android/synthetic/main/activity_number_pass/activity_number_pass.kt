// Stand-in for the Kotlin Android Extensions views of layout activity_number_pass (used by RRNumberPassActivity): one property per view id
// the caller reads, on Activity, looked up each time with requireViewById (findViewById that fails clearly when the id is absent), typed as the caller needs it.
package kotlinx.android.synthetic.main.activity_number_pass

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rs.account.ben.R

/**
 * requireViewById needs API 28, while the synthetic properties these imitate work on any API
 * level.
 */
val Activity.tv_forget: View get() = requireViewById(R.id.tv_forget)
val Activity.rl_top: View get() = requireViewById(R.id.rl_top)
val Activity.tv_0: View get() = requireViewById(R.id.tv_0)
val Activity.tv_1: View get() = requireViewById(R.id.tv_1)
val Activity.tv_2: View get() = requireViewById(R.id.tv_2)
val Activity.tv_3: View get() = requireViewById(R.id.tv_3)
val Activity.tv_4: View get() = requireViewById(R.id.tv_4)
val Activity.tv_5: View get() = requireViewById(R.id.tv_5)
val Activity.tv_6: View get() = requireViewById(R.id.tv_6)
val Activity.tv_7: View get() = requireViewById(R.id.tv_7)
val Activity.tv_8: View get() = requireViewById(R.id.tv_8)
val Activity.tv_9: View get() = requireViewById(R.id.tv_9)
val Activity.iv_delete: View get() = requireViewById(R.id.iv_delete)
val Activity.iv_back: View get() = requireViewById(R.id.iv_back)
val Activity.tv_top: TextView get() = requireViewById(R.id.tv_top)
val Activity.tv_msg: TextView get() = requireViewById(R.id.tv_msg)
val Activity.iv_hand: ImageView get() = requireViewById(R.id.iv_hand)
