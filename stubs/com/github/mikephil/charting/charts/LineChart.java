// Stand-in for MPAndroidChart's LineChart: only the members this app calls. A View that keeps its LineData and axes,
// draws them in onDraw (grid, axis lines and labels, limit lines, fill, line, points, values, the selected point),
// animates the line in from the left (animateX), and maps touches to gestures: a tap selects the nearest entry for
// the OnChartValueSelectedListener (a second tap on it clears the selection). It never zooms or pans.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {
    /**
     * The y axes always get five labels, evenly spaced from yMin to yMax (yMin, then each quarter
     * of the range, up to yMax). MPAndroidChart defaults to six labels at rounded intervals.
     */
    private static final int LABEL_COUNT = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The legend and description can be configured, but onDraw never draws them. MPAndroidChart
     * draws both when they are enabled.
     */
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final GestureDetector detector;
    private final Touch touch = new Touch();
    private LineData data;
    private String noDataText = "No chart data available.";
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private Highlight selected;
    private float phaseX = 1f;
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, touch);
    }

    public LineData getData() { return data; }

    /** Replaces the data and clears the selection. */
    public void setData(LineData data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public Description getDescription() { return description; }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /** This chart never zooms, so there is no scaling to switch on or off. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) { gestureListener = listener; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectionListener = listener; }

    /** Draws the line from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** The entry nearest to the touch point (by x pixel distance, then y), or null when there is no data. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (!hasData()) return null;
        layoutChart();
        Highlight best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (Entry e : sets.get(s).getEntries()) {
                float px = toPxX(e.getX()), py = toPxY(e.getY());
                float dx = Math.abs(px - x), dy = Math.abs(py - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), px, py, s);
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touch.start();
            if (gestureListener != null) gestureListener.onChartGestureStart(event, touch.last());
        }
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, touch.last());
        }
        return true;
    }

    private void select(Highlight h) {
        if (h == null || (selected != null && selected.getX() == h.getX() && selected.getDataSetIndex() == h.getDataSetIndex())) {
            selected = null;
            if (selectionListener != null) selectionListener.onNothingSelected();
        } else {
            selected = h;
            if (selectionListener != null) {
                Entry entry = null;
                for (Entry e : data.getDataSets().get(h.getDataSetIndex()).getEntries()) {
                    if (e.getX() == h.getX() && e.getY() == h.getY()) entry = e;
                }
                selectionListener.onValueSelected(entry, h);
            }
        }
        invalidate();
    }

    private class Touch extends ChartTouchListener {
        void start() { lastGesture = ChartGesture.NONE; }

        ChartGesture last() { return lastGesture; }

        @Override
        public boolean onDown(MotionEvent e) { return true; }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            lastGesture = ChartGesture.SINGLE_TAP;
            select(getHighlightByTouchPoint(e.getX(), e.getY()));
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (gestureListener != null) gestureListener.onChartSingleTapped(e);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap is only reported, never zoomed. MPAndroidChart zooms in on a double tap
            // when double-tap zoom is on, which is its default.
            lastGesture = ChartGesture.DOUBLE_TAP;
            if (gestureListener != null) gestureListener.onChartDoubleTapped(e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            lastGesture = ChartGesture.LONG_PRESS;
            if (gestureListener != null) gestureListener.onChartLongPressed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastGesture = ChartGesture.FLING;
            if (gestureListener != null) gestureListener.onChartFling(e1, e2, velocityX, velocityY);
            return true;
        }
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    /** Computes the value ranges and the content rectangle the values are mapped into. */
    private void layoutChart() {
        xMin = Float.MAX_VALUE; xMax = -Float.MAX_VALUE; yMin = Float.MAX_VALUE; yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY()); yMax = Math.max(yMax, e.getY());
            }
        }
        if (xAxis.getAxisMinimum() != null) xMin = xAxis.getAxisMinimum();
        // Both y axes share this one range, and only the left axis's minimum is applied.
        // MPAndroidChart computes the right axis's range separately.
        if (axisLeft.getAxisMinimum() != null) yMin = axisLeft.getAxisMinimum();
        if (xMax <= xMin) xMax = xMin + 1f;
        if (yMax <= yMin) yMax = yMin + 1f;
        // Only the top gets 10% headroom, so the lowest point sits on the bottom edge.
        // MPAndroidChart also leaves 10% below the lowest value unless a minimum is set.
        yMax += (yMax - yMin) * 0.1f; // room above the highest point
        float labelHeight = sp(xAxis.getTextSize()) + dp(6);
        float top = dp(12), bottom = getHeight() - dp(8);
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= labelHeight; else top += labelHeight;
        }
        float left = dp(16) + (axisLeft.isEnabled() ? maxLabelWidth(axisLeft) : 0);
        float right = getWidth() - dp(16) - (axisRight.isEnabled() ? maxLabelWidth(axisRight) : 0);
        content.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }

    private float toPxX(float x) { return content.left + (x - xMin) / (xMax - xMin) * content.width(); }

    private float toPxY(float y) { return content.bottom - (y - yMin) / (yMax - yMin) * content.height(); }

    private String label(AxisBase axis, float value) {
        if (axis.getValueFormatter() != null) return axis.getValueFormatter().getFormattedValue(value);
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    private float maxLabelWidth(YAxis axis) {
        paint.setTextSize(sp(axis.getTextSize()));
        float w = 0;
        for (int i = 0; i < LABEL_COUNT; i++) {
            w = Math.max(w, paint.measureText(label(axis, yMin + i * (yMax - yMin) / (LABEL_COUNT - 1))));
        }
        return w == 0 ? 0 : w + dp(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        if (!hasData()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF888888);
            paint.setTextSize(sp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        layoutChart();
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        List<LineDataSet> sets = data.getDataSets();
        for (LineDataSet set : sets) drawSet(canvas, set);
        if (selected != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(sets.get(selected.getDataSetIndex()).getHighLightColor());
            canvas.drawLine(selected.getDrawX(), content.top, selected.getDrawX(), content.bottom, paint);
            canvas.drawLine(content.left, selected.getDrawY(), content.right, selected.getDrawY(), paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? content.bottom : content.top;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sp(xAxis.getTextSize()));
        float textY = bottom ? axisY + sp(xAxis.getTextSize()) + dp(4) : axisY - dp(4);
        // Every entry of the first data set gets an x label and a grid line, with no skipping when
        // labels crowd. MPAndroidChart spaces its x labels by a label count.
        for (Entry e : data.getDataSets().get(0).getEntries()) {
            float px = toPxX(e.getX());
            if (xAxis.isDrawGridLinesEnabled()) {
                // Grid lines here are always this light grey on both axes. MPAndroidChart uses
                // each axis's own grid colour setting.
                paint.setColor(0xFFDDDDDD);
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(label(xAxis, e.getX()), px, textY, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        float axisX = left ? content.left : content.right;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(axis.getAxisLineColor());
        canvas.drawLine(axisX, content.top, axisX, content.bottom, paint);
        paint.setTextSize(sp(axis.getTextSize()));
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = yMin + i * (yMax - yMin) / (LABEL_COUNT - 1);
            float py = toPxY(value);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFFDDDDDD);
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            canvas.drawText(label(axis, value), left ? axisX - dp(4) : axisX + dp(4), py + sp(axis.getTextSize()) / 3, paint);
        }
        for (LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled() || line.getLimit() < yMin || line.getLimit() > yMax) continue;
            float py = toPxY(line.getLimit());
            float[] dash = line.getDash();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(line.getLineWidth()));
            paint.setColor(line.getLineColor());
            paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[] {dp(dash[0]), dp(dash[1])}, dp(dash[2])));
            Path path = new Path();
            path.moveTo(content.left, py);
            path.lineTo(content.right, py);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            String text = line.getLabel();
            if (text != null && !text.isEmpty()) { // RIGHT_TOP: above the line, against the right edge
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(line.getTextColor());
                paint.setTextSize(sp(line.getTextSize()));
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(text, content.right - dp(4), py - dp(line.getLineWidth()) - dp(2), paint);
            }
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        int count = Math.min(entries.size(), (int) Math.ceil(entries.size() * phaseX));
        if (count == 0) return;
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            float px = toPxX(entries.get(i).getX()), py = toPxY(entries.get(i).getY());
            if (i == 0) line.moveTo(px, py); else line.lineTo(px, py);
        }
        if (set.isDrawFilledEnabled() && count > 1) {
            Path fill = new Path(line);
            fill.lineTo(toPxX(entries.get(count - 1).getX()), content.bottom);
            fill.lineTo(toPxX(entries.get(0).getX()), content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor((set.getColor() & 0x00FFFFFF) | 0x55000000);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sp(9));
        for (int i = 0; i < count; i++) {
            float px = toPxX(entries.get(i).getX()), py = toPxY(entries.get(i).getY());
            paint.setColor(set.getCircleColor(i));
            canvas.drawCircle(px, py, dp(4), paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(px, py, dp(2), paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(0xFF444444);
                canvas.drawText(String.valueOf(entries.get(i).getY()), px, py - dp(6), paint);
            }
        }
    }
}
