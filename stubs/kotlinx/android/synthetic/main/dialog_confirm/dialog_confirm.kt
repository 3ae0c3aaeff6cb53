// Stand-in for the Kotlin Android Extensions views of layout dialog_confirm (used by ConfirmDialog): one property per view id
// the caller reads, on Dialog, looked up each time with requireViewById (findViewById that fails clearly when the id is absent), typed as the caller needs it.
package kotlinx.android.synthetic.main.dialog_confirm

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.rs.account.ben.R

/**
 * Dialog.requireViewById needs API 28.
 */
val Dialog.tv_cancel: View get() = requireViewById(R.id.tv_cancel)
val Dialog.tv_confirm: TextView get() = requireViewById(R.id.tv_confirm)
val Dialog.tv_title: TextView get() = requireViewById(R.id.tv_title)
val Dialog.tv_content: TextView get() = requireViewById(R.id.tv_content)
