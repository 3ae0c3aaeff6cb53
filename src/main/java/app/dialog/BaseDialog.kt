package app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation

/**
 * Base of the app's small dialogs (ConfirmDialog, ConfirmDialog2, DateSelectDialog, DeleteDialog,
 * InfoDialog, InputDialog, InputDialog2, RRPhoneDialog, SureDialog, TimePickerDialog).
 *
 * Every member is open and has a default, so a subclass overrides only what it needs:
 * - [getLayoutId]: the content layout (required in practice);
 * - the set-up hooks [initView], [initViews], [init], [bindListeners] (run in that order);
 * - window look: [getDimAmount], the width ratio ([setWidthScale], [getWidth] or [getWidthRatio];
 *   the first that a subclass overrides wins), [gravity], [getAnimStyle];
 * - [getEnterAnimator]/[getExitAnimator]: played on the content when shown / before it closes;
 * - unused slots kept for the subclasses that declare them: [presenter], [viewModel],
 *   [getEnterAnimation], [getTitleView], [getTopView], [getBottomView], [getEmptyResult],
 *   [getEmptyValue].
 *
 * onCreate: no title, `setContentView(getLayoutId())`, then initView(), initViews(), init(),
 * bindListeners(), then the window (transparent background, width = ratio of the screen width,
 * height wrap_content, dim, gravity, animation style).
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    open val presenter: Any? get() = null
    open val viewModel: Any? get() = null

    /** Window gravity (android.view.Gravity); null keeps the platform's centre. */
    open val gravity: Int? get() = null

    open fun getLayoutId(): Int = 0

    open fun getDimAmount(): Float = 0.5f

    open fun getWidthRatio(): Float = 0.8f

    open fun getWidth(): Float = getWidthRatio()

    /** The fraction of the screen width the dialog takes. */
    open fun setWidthScale(): Float = getWidth()

    open fun getEnterAnimator(): AnimatorSet? = null

    open fun getExitAnimator(): AnimatorSet? = null

    open fun getEnterAnimation(): Animation? = null

    /** A window animation style resource; null for none. */
    open fun getAnimStyle(): Int? = null

    open fun getTitleView(): View? = null

    open fun getTopView(): View? = null

    open fun getBottomView(): View? = null

    open fun getEmptyResult(): Any? = null

    open fun getEmptyValue(): Any? = null

    open fun initView() {}

    open fun initViews() {}

    open fun init() {}

    open fun bindListeners() {}

    /**
     * True from the start of an exit animation until the dialog is shown again.
     */
    private var exiting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView; the platform rejects feature requests once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With the default 0 no content is set, and the hooks then find no views.
        if (getLayoutId() != 0) setContentView(getLayoutId())
        initView()
        initViews()
        init()
        bindListeners()
        // The window is set up after the hooks, so the width, dim, gravity and style getters may
        // use state set there.
        window?.let { w ->
            w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val screenWidth = context.resources.displayMetrics.widthPixels
            val ratio = setWidthScale()
            // A ratio of 0 or less gives wrap_content. For example, 0.8 on a 1080 px screen gives
            // 864 px.
            val width = if (ratio > 0f) (screenWidth * ratio).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
            w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            w.setDimAmount(getDimAmount())
            gravity?.let { w.setGravity(it) }
            getAnimStyle()?.let { w.setWindowAnimations(it) }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reset here so a dialog shown again after an animated close can animate its exit again.
        exiting = false
        val content = window?.decorView ?: return
        getEnterAnimator()?.let {
            it.setTarget(content)
            it.start()
        }
    }

    override fun dismiss() {
        val exit = getExitAnimator()
        val content = window?.decorView
        // Closes at once when there is nothing to animate or the dialog is not showing. A second
        // dismiss during the animation also closes at once.
        if (exit == null || content == null || exiting || !isShowing) {
            super.dismiss()
            return
        }
        exiting = true
        exit.setTarget(content)
        exit.addListener(object : AnimatorListenerAdapter() {
            // AnimatorSet also ends after a cancel, so the dialog still closes.
            override fun onAnimationEnd(animation: Animator) {
                // Removed so an AnimatorSet returned again by getExitAnimator does not collect
                // listeners and close the dialog on its next run.
                exit.removeListener(this)
                // Calls Dialog's dismiss directly instead of going back through this override.
                super@BaseDialog.dismiss()
            }
        })
        exit.start()
    }
}
