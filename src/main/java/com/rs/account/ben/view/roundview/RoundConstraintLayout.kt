/*
 * Wraps ConstraintLayout with a RoundViewDelegate created from this view and its XML attributes.
 * Each layout pass sets the delegate's radius to half the height in circle mode, and otherwise
 * calls reset. In fixed-size mode the view measures itself as a square.
 */
package com.rs.account.ben.view.roundview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.account.core.common.view.round.RoundViewDelegate

/**
 * Description: 约束布局圆角view
 */
class RoundConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val delegate: RoundViewDelegate

    init {
        delegate = RoundViewDelegate(this, context, attrs)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        if (delegate.isCircle) {
            // A height of 81 gives radius 40, since integer division rounds down.
            delegate.radius = height / 2
        } else {
            delegate.reset()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width and height stay 0 until a first layout, so the first pass uses the parent's specs.
        // After that, a 120x80 view is measured as exactly 120x120.
        if (delegate.isFixedSize && width > 0 && height > 0) {
            // Same exact size for both dimensions, derived from the current width and height
            val size = maxOf(width, height)
            val newSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
            super.onMeasure(newSpec, newSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

}
