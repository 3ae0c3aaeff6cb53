/*
 * Draws a circular progress ring: a full light-grey track circle with a coloured arc on top that
 * starts at twelve o'clock and sweeps clockwise in proportion to progress/maxProgress. onMeasure
 * fixes the view size and derives radius from the width. onDraw lazily builds the arc bounds from
 * those values and then draws. While progress is below targetProgress, each draw advances it by
 * one and requests another frame, so the arc grows step by step.
 */
package com.rs.account.ben.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rs.account.ben.R;
import com.rs.account.ben.app.RRMyApplication;

public class CirclePgBar extends View {

    public Paint trackPaint;
    public Paint progressPaint;

    public RectF arcRect;

    /**
     * Read by initPaints during construction, so changing it afterwards does not affect the
     * existing paints.
     */
    public float strokeWidth = 20;
    public float radius = 75;
    public int progress = 0;
    public int targetProgress = 0;
    public int maxProgress = 100;
    
    public CirclePgBar(Context context) {
        super(context);
        initPaints();
    }

    public CirclePgBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CirclePgBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    // 定义全局变量
    public int viewWidth;
    public int viewHeight;

    @Override
    public void onDraw(Canvas canvas) {
        initArcRect();
        // Sweep in degrees, computed in float so fractions are kept, e.g. progress 25 of 100 gives
        // 90.
        float angle = ((float) progress / maxProgress) * 360;

        canvas.drawCircle(viewWidth/2, viewHeight/2, radius, trackPaint); // 进度圈
        canvas.drawArc(arcRect, -90, angle, false, progressPaint); // 进度圈

        if(progress< targetProgress) {
            progress++;
            invalidate(); // 重绘视图
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 计算视图宽度和高度
        viewWidth = measureSize(widthMeasureSpec);
        viewHeight = measureSize(heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
        // With wrap_content the default size is 75*2+20 = 170, so radius becomes 170/2-10 = 75; an
        // exact width of 300 gives radius 140.
        radius = viewWidth/2 - 10;
    }

    public final void initArcRect() {
        // The bounds are built only on the first draw, so they keep the size and radius seen at
        // that moment.
        if(arcRect == null) {
            arcRect = new RectF();
            int outDiameter = (int) (radius*2);
            int left = (viewWidth - outDiameter)/2;
            int top = (viewHeight - outDiameter)/2;
            arcRect.set(left, top, left + outDiameter, top + outDiameter);
        }
    }

    public int measureSize(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 0;
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
            // Non-exact specs use the current radius plus one stroke width, without comparing it
            // to an AT_MOST limit.
            result = (int) (radius*2 + strokeWidth);
        } else {
            result = specSize;
        }
        return result;
    }

    public void setProgress(int value, Boolean highlight) {
        // Sets progress directly without stepping; highlight is unboxed, so it must not be null,
        // and postInvalidate lets this be called off the UI thread.
        progress = value;
        if (highlight) {
            progressPaint.setColor(Color.parseColor("#FF763E"));
        } else {
            progressPaint.setColor(RRMyApplication.Companion.getCONTEXT().getResources().getColor(R.color.budget_progress));
        }
        postInvalidate();
    }

    public final void initPaints() {
        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#EEEEEE"));
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setColor(RRMyApplication.Companion.getCONTEXT().getResources().getColor(R.color.budget_progress));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }
}
