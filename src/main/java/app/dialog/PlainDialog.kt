/*
 * Gives fixed defaults for BaseDialogFragment's hooks so a subclass overrides only what it needs:
 * layout id 0, zero x/y offsets and animation ids, centred gravity, width scale 1, no title,
 * isCancelable false, and empty viewCreated and dismissDialog bodies.
 */
package app.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.rs.account.ben.ui.translate.BaseDialogFragment

open class PlainDialog : BaseDialogFragment() {
    override val layoutId: Int
        get() = 0

    override val x: Int
        get() = 0
    override val y: Int
        get() = 0

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun dismissDialog() {
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun dimAmountIsZero(): Boolean {
        return false
    }

    override fun setWidthScale(): Float {
        return 1f
    }

    override val gravity: Int
        get() = Gravity.CENTER

    override fun hasTitle(): Boolean {
        return false
    }

    override fun animIn(): Int {
        return 0
    }

    override fun animOut(): Int {
        return 0
    }

}
