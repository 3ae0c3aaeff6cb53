/*
 * Fills a circle of the current color centred in the view with a radius of half the view width;
 * setColor stores the new color and triggers a redraw.
 */
package com.rs.account.ben.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    public Paint fillPaint;

    public int color = Color.parseColor("#B6C6FE");

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // A new paint is built on every draw, so it always picks up the current color.
        fillPaint = new Paint();
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        // 绘制外圆
        canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2,fillPaint);

    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate(); // 重绘视图
    }
}
