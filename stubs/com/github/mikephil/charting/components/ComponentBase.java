// Stand-in for MPAndroidChart's ComponentBase: only the members this app calls. Shared by axes, limit lines, the
// legend and the description: whether LineChart draws the part, and its text colour and size (in sp).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { textColor = color; }

    /** Text size in sp. */
    public float getTextSize() { return textSize; }

    /**
     * Kept in sp; MPAndroidChart converts it to pixels.
     */
    public void setTextSize(float size) { textSize = Math.max(6f, Math.min(24f, size)); }
}
