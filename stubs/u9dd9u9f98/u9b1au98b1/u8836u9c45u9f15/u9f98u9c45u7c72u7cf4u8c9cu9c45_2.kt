// Stand-in for an obfuscated window (status bar) helper library class: only the members the app calls, under their
// given names. ZJPhotoAlbumActivity runs 齇籲鼕(activity).龘鼕糴(false).糴籲貜鱅鱅竈蠶() at the step where
// TranslationActivity runs ImmersionBar.with(activity).statusBarDarkFont(false).init(), so each member does the
// same as that ImmersionBar call.
package u9dd9u9f98.u9b1au98b1.u8836u9c45u9f15

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar

class u9f98u9c45u7c72u7cf4u8c9cu9c45_2 private constructor(private val bar: ImmersionBar) {

    fun 龘鼕糴(dark: Boolean): u9f98u9c45u7c72u7cf4u8c9cu9c45_2 = apply { bar.statusBarDarkFont(dark) }

    fun 糴籲貜鱅鱅竈蠶() = bar.init()

    companion object {
        @JvmStatic
        fun 齇籲鼕(activity: Activity) = u9f98u9c45u7c72u7cf4u8c9cu9c45_2(ImmersionBar.with(activity))
    }
}
