// Stand-in for MPAndroidChart's AxisBase: only the members this app calls. What LineChart draws for an axis:
// an optional fixed minimum, grid lines, the label formatter, the axis line colour and the limit lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private Float axisMinimum;
    private boolean drawGridLines = true;
    private IndexAxisValueFormatter valueFormatter;
    private int axisLineColor = Color.GRAY;
    private final List<LimitLine> limitLines = new ArrayList<>();

    /** The fixed minimum, or null when the minimum follows the data. */
    public Float getAxisMinimum() { return axisMinimum; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    /** The maximum always follows the data in this stand-in (it has no fixed maximum), so nothing is reset. */
    public void resetAxisMaximum() {
    }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    /** Null means labels show the plain number. */
    public IndexAxisValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(IndexAxisValueFormatter formatter) { valueFormatter = formatter; }

    public int getAxisLineColor() { return axisLineColor; }

    public void setAxisLineColor(int color) { axisLineColor = color; }

    public void addLimitLine(LimitLine line) { limitLines.add(line); }

    public List<LimitLine> getLimitLines() { return limitLines; }
}
