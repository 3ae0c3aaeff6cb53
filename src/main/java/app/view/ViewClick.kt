package app.view

import android.view.View

/**
 * Runs [block] when [view] is tapped (RRPhoneDialog's buttons). The block may end early with
 * `return@setOnViewClick`.
 */
fun setOnViewClick(view: View, block: () -> Unit) {
    // Replaces any click listener set before on the view.
    view.setOnClickListener { block() }
}
