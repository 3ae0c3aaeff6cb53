// Stand-in for the Kotlin Android Extensions views of layout rr_layout_clock_act (used by RRClockActivity): one property per view id
// the caller reads, on Activity, looked up each time with requireViewById (findViewById that fails clearly when the id is absent), typed as the caller needs it.
package kotlinx.android.synthetic.main.rr_layout_clock_act

import android.app.Activity
import android.view.View
import com.rs.account.ben.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * requireViewById needs API 28, unlike synthetic properties.
 */
val Activity.iv_center: View get() = requireViewById(R.id.iv_center)
val Activity.tv_text: View get() = requireViewById(R.id.tv_text)
val Activity.rv_month_bill: SwipeRecyclerView get() = requireViewById(R.id.rv_month_bill)
val Activity.tv_add: View get() = requireViewById(R.id.tv_add)
val Activity.iv_back: View get() = requireViewById(R.id.iv_back)
val Activity.rl_top: View get() = requireViewById(R.id.rl_top)
