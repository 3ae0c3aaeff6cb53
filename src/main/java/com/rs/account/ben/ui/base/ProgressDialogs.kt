package com.rs.account.ben.ui.base

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The small "loading" dialog shared by BaseActivity and BaseFragment: a spinner and one line of
 * text, not cancelable by an outside tap. Built in code, so it needs no layout resource.
 */
internal class LoadingDialog(activity: Activity, text: CharSequence) : Dialog(activity) {
    private val label = TextView(activity)

    init {
        val density = activity.resources.displayMetrics.density
        val pad = (16 * density).toInt()
        val box = LinearLayout(activity)
        box.orientation = LinearLayout.HORIZONTAL
        box.gravity = Gravity.CENTER_VERTICAL
        box.setPadding(pad, pad, pad, pad)
        box.setBackgroundColor(Color.WHITE)
        box.addView(ProgressBar(activity))
        label.setTextColor(Color.parseColor("#333333"))
        label.textSize = 15f
        label.setPadding(pad, 0, 0, 0)
        label.text = text
        box.addView(label)
        setContentView(box)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setText(text: CharSequence) {
        label.text = text
    }
}

/**
 * Shows (or re-labels) the loading dialog of [activity] on its UI thread; returns the dialog so the
 * owner can keep it. Safe to call from any thread and after the activity is finishing.
 */
internal fun showLoading(activity: Activity, current: LoadingDialog?, resId: Int, keep: (LoadingDialog?) -> Unit) {
    activity.runOnUiThread {
        // Showing a dialog on a finishing or destroyed activity fails. The check runs inside the
        // UI-thread block, so it sees the state at show time.
        if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
        // An unknown resource id gives the dialog empty text instead of a crash.
        val text = try { activity.getString(resId) } catch (e: Exception) { "" }
        // The owner's dialog is reused when it has one, so repeated calls change one dialog's text
        // instead of stacking several.
        val dialog = current ?: LoadingDialog(activity, text)
        dialog.setText(text)
        if (!dialog.isShowing) dialog.show()
        // This runs on the UI thread, after the dialog is shown.
        keep(dialog)
    }
}

/** Dismisses [dialog] on the UI thread if it is showing; a no-op when nothing was shown. */
internal fun hideLoading(activity: Activity?, dialog: LoadingDialog?) {
    if (dialog == null) return
    val close = Runnable {
        try {
            // Exceptions from dismiss are swallowed, so hiding never throws into the caller.
            if (dialog.isShowing) dialog.dismiss()
        } catch (e: Exception) {
        }
    }
    // With no activity the dismiss runs on the caller's thread, so a caller passing null must
    // already be on the UI thread.
    if (activity != null) activity.runOnUiThread(close) else close.run()
}
