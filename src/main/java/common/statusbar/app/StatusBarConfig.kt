/*
 * Wraps one activity's ImmersionBar: with() builds it, darkFont() chains settings onto that same
 * bar and returns this, and init() applies them, so call init() last.
 */
package common.statusbar.app

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar

/** Status bar settings for one activity, applied through ImmersionBar. */
class StatusBarConfig private constructor(activity: Activity) {

    private val bar = ImmersionBar.with(activity)

    fun darkFont(dark: Boolean): StatusBarConfig {
        bar.statusBarDarkFont(dark)
        return this
    }

    fun init() = bar.init()

    companion object {
        fun with(activity: Activity) = StatusBarConfig(activity)
    }
}
