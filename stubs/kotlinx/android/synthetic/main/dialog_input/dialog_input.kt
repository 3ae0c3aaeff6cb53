// Stand-in for the Kotlin Android Extensions views of layout dialog_input (used by InputDialog): one property per view id
// the caller reads, on Dialog, looked up each time with requireViewById (findViewById that fails clearly when the id is absent), typed as the caller needs it.
package kotlinx.android.synthetic.main.dialog_input

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.rs.account.ben.R

/**
 * requireViewById needs API 28.
 */
val Dialog.tv_hint: TextView get() = requireViewById(R.id.tv_hint)
val Dialog.tv_cancel: View get() = requireViewById(R.id.tv_cancel)
val Dialog.tv_sure: View get() = requireViewById(R.id.tv_sure)
