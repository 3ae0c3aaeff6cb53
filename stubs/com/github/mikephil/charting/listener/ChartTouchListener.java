// Stand-in for MPAndroidChart's ChartTouchListener: only the members this app calls. The base of LineChart's
// gesture handling; it remembers the last gesture it recognised (ChartGesture), which the gesture listener receives.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;

public abstract class ChartTouchListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * No drag, zoom or rotate gestures.
     */
    public enum ChartGesture { NONE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }

    protected ChartGesture lastGesture = ChartGesture.NONE;
}
