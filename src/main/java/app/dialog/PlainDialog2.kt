/*
 * Dialog subclass whose dismiss override returns without closing anything.
 */
package app.dialog

import android.app.Dialog

class PlainDialog2 protected constructor() : Dialog(null) {


    override fun dismiss() {
        return
    }
}
