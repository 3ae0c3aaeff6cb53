/*
 * Makes a text button that erases once when pressed and keeps erasing while held. On touch down it
 * calls the listener at once. It also schedules a repeating erase and a long-press haptic, both
 * 750 ms later. The shared pressing flag and the handler tie the touch events to those delayed
 * callbacks, and releasing or cancelling ends the repeat.
 */
package com.rs.account.ben.calculator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class CalcEraseButton extends AppCompatTextView {

    public final Handler handler = new Handler();
    /**
     * Reposts itself every 100 ms while the button stays pressed; holding for one second erases at
     * 0, 750, 850 and 950 ms.
     */
    public final Runnable repeatEraser = new Runnable() {
        @Override
        public void run() {
            if (eraseListener != null && pressing) {
                eraseListener.onErase();
                handler.postDelayed(repeatEraser, 100);
            }
        }
    };

    public boolean pressing;
    public OnEraseListener eraseListener;

    public CalcEraseButton(Context context) {
        this(context, null);
    }

    public CalcEraseButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalcEraseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Default touch handling still runs first; its result is returned only for actions other
        // than down, up and cancel.
        boolean ret = super.onTouchEvent(event);

        // Release, or a cancel when a parent takes the gesture, stops the repeat and clears
        // pressing; a queued haptic callback then sees pressing as false and does nothing.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (eraseListener != null)
                handler.removeCallbacks(repeatEraser);
            pressing = false;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressing = true;

            if (eraseListener != null) {
                // Both delayed callbacks are posted only when a listener exists, which is why
                // removal on release is guarded the same way.
                handler.postDelayed(repeatEraser, 750);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pressing)
                            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                }, 750);
                eraseListener.onErase();
            }

            // Returning true on down keeps this view receiving the rest of the gesture, including
            // the up or cancel that stops the repeat.
            return true;
        }

        return ret;
    }

    public void setOnEraseListener(OnEraseListener eraseListener) {
        this.eraseListener = eraseListener;
    }

    public interface OnEraseListener {
        void onErase();
    }
}
