// Stand-in for MPAndroidChart's Highlight: only the members this app calls. A selected point: its values (x, y),
// the data set it belongs to, and where LineChart drew it in the view's pixels (xPx/yPx, the same as drawX/drawY).
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    private final float xPx;
    private final float yPx;
    private final int dataSetIndex;

    public Highlight(float x, float y, float xPx, float yPx, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.xPx = xPx;
        this.yPx = yPx;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getXPx() { return xPx; }

    public float getYPx() { return yPx; }

    /**
     * MPAndroidChart sets the draw position separately while drawing.
     */
    public float getDrawX() { return xPx; }

    public float getDrawY() { return yPx; }

    public int getDataSetIndex() { return dataSetIndex; }
}
