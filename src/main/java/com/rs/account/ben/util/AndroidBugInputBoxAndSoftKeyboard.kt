package com.rs.account.ben.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Work-around for Android bug 5497 (adjustResize ignored in full-screen/immersive windows): shrinks the
 * activity's content to the area above the soft keyboard while it is shown, and reports each change of
 * keyboard visibility to the listener.
 */
class AndroidBugInputBoxAndSoftKeyboard private constructor(
    activity: Activity,
    private val isFullScreen: Boolean,
    private val listener: OnChangeListener?
) {
    interface OnChangeListener {
        fun showChange(isShowing: Boolean)
    }

    private val content: View = (activity.findViewById(android.R.id.content) as FrameLayout).getChildAt(0)
    private val params: ViewGroup.LayoutParams = content.layoutParams
    private val originalHeight = params.height
    private var usableHeightPrevious = 0
    private var showing = false

    init {
        // assistActivity keeps no reference, so this listener on the content view is what keeps
        // the object alive.
        content.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val r = Rect()
        content.getWindowVisibleDisplayFrame(r)
        // In a full-screen window the content starts at the top of the screen, under the status bar.
        val usableHeightNow = if (isFullScreen) r.bottom else r.bottom - r.top
        // Passes where the visible height is unchanged are skipped. This also keeps the
        // requestLayout below from running again and again.
        if (usableHeightNow == usableHeightPrevious) return
        usableHeightPrevious = usableHeightNow
        val fullHeight = content.rootView.height
        val keyboardHeight = fullHeight - r.bottom
        // The keyboard counts as shown when it hides more than a quarter of the root. For example,
        // root 2000 px and visible bottom 1200 gives 800 > 500.
        val nowShowing = keyboardHeight > fullHeight / 4
        // When the keyboard hides, the height captured at construction is restored.
        params.height = if (nowShowing) usableHeightNow else originalHeight
        content.requestLayout()
        // The listener hears only flips of visibility, not every change of height.
        if (nowShowing != showing) {
            showing = nowShowing
            listener?.showChange(nowShowing)
        }
    }

    companion object {
        @JvmStatic
        fun assistActivity(activity: Activity, isFullScreen: Boolean, listener: OnChangeListener?) {
            AndroidBugInputBoxAndSoftKeyboard(activity, isFullScreen, listener)
        }
    }
}
