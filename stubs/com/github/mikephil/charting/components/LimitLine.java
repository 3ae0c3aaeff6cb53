// Stand-in for MPAndroidChart's LimitLine: only the members this app calls. A horizontal line LineChart draws at a
// value of the axis it is added to, solid or dashed, with an optional label.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { RIGHT_TOP }

    private final float limit;
    private String label;
    private float lineWidth = 2f;
    private int lineColor = Color.rgb(237, 91, 91);
    private float[] dash;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() { return limit; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    /** Line width in dp. */
    public float getLineWidth() { return lineWidth; }

    /**
     * Kept in dp; MPAndroidChart clamps alike but stores pixels.
     */
    public void setLineWidth(float width) { lineWidth = Math.max(0.2f, Math.min(12f, width)); }

    public int getLineColor() { return lineColor; }

    public void setLineColor(int color) { lineColor = color; }

    /** Dash and gap lengths and phase, in dp. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[] {lineLength, spaceLength, phase};
    }

    /** {dash, gap, phase} in dp, or null for a solid line. */
    public float[] getDash() { return dash; }

    public LimitLabelPosition getLabelPosition() { return labelPosition; }

    public void setLabelPosition(LimitLabelPosition position) { labelPosition = position; }
}
