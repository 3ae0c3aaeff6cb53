// Stand-in for MPAndroidChart's LineDataSet: only the members this app calls. The entries of one line and how
// LineChart draws them (line width in dp, point colours, values, fill, highlight colour).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private final int color = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private List<Integer> circleColors = Collections.singletonList(Color.rgb(140, 234, 255));
    private boolean drawValues = true;
    private boolean drawFilled = false;
    private Drawable fillDrawable;
    private int highLightColor = Color.rgb(255, 187, 115);

    public LineDataSet(List<Entry> entries, String label) { // the label names the line in a legend, which this stand-in does not draw
        this.entries = entries == null ? new ArrayList<>() : entries;
    }

    /** The entries, in the order they were given (the app gives them sorted by x). */
    public List<Entry> getEntries() { return entries; }

    public int getColor() { return color; }

    /** Line width in dp. */
    public float getLineWidth() { return lineWidth; }

    /**
     * Kept in dp; MPAndroidChart stores pixels.
     */
    public void setLineWidth(float width) { lineWidth = Math.max(0.2f, Math.min(10f, width)); }

    /** One colour per point, cycled when there are fewer colours than points. */
    public void setCircleColors(List<Integer> colors) {
        // Ignores null or empty and copies; MPAndroidChart stores the list as given.
        if (colors != null && !colors.isEmpty()) circleColors = new ArrayList<>(colors);
    }

    /** Replaces the point colours with this single colour. */
    public void setCircleColor(int color) { circleColors = Collections.singletonList(color); }

    public int getCircleColor(int index) { return circleColors.get(index % circleColors.size()); }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public boolean isDrawValuesEnabled() { return drawValues; }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    public boolean isDrawFilledEnabled() { return drawFilled; }

    public Drawable getFillDrawable() { return fillDrawable; }

    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }

    public int getHighLightColor() { return highLightColor; }

    public void setHighLightColor(int color) { highLightColor = color; }
}
