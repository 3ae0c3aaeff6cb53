/*
 * Draws a single row of seven weekday labels, each centred in an equal-width column, with the
 * first and last columns in red. The constructor reads the optional XML attributes for text
 * colour, text size and custom day names into the fields, then builds the paint from those fields.
 * onMeasure picks the size, and onDraw lays out the columns from the measured width and height.
 */
package com.rs.account.ben.calcore.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.rs.account.ben.R;

import lib.ui.core.core.calendar.util.DensityUtils;

public class WeekView extends View {
    /**
     * Default labels, Sunday first, which is why columns 0 and 6 are the weekend; initAttributes
     * overwrites the elements in place.
     */
    public String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Read from XML as a plain number in sp and then converted to pixels in initAttributes before
     * the paint uses it.
     */
    public int textSize = 12;
    public int textColor = Color.parseColor("#333333");
    public Paint paint;
    public Context context;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attributes must be read before initPaint, because the paint copies textColor and
        // textSize when it is created.
        initAttributes(attrs);
        initPaint();
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        // Integer division, so a 703 px view gives 100 px columns and leaves 3 px unused on the
        // right.
        final int xStep = width / 7;
        for (int i = 0; i < weekDays.length; i++) {
            final String day = weekDays[i];
            // Centres the label in its column; with 100 px columns and a 20 px wide label, column
            // 3 starts at 300 + (100 - 20) / 2 = 340.
            final int startX = i * xStep + (xStep - (int) paint.measureText(day)) / 2;
            // Ascent is negative, so this centres the glyphs vertically; for height 70, ascent -28
            // and descent 8, it gives 35 - (-20 / 2) = 45.
            final int startY = (int) ((height / 2) - ((paint.ascent() + paint.descent()) / 2));
            // The first and last columns (weekend) are drawn in red
            if (i == 0 || i == 6) {
                paint.setColor(Color.parseColor("#ED5564"));
            } else {
                paint.setColor(textColor);
            }
            canvas.drawText(day, startX, startY, paint);
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = DensityUtils.dpToPx(context, 300);
        int height = DensityUtils.dpToPx(context,35);
        // Under wrap_content (AT_MOST) the 300dp by 35dp default is used; for exact or unspecified
        // specs the given size is taken.
        if (widthMode != MeasureSpec.AT_MOST) {
            width = widthSize;
        }
        if (heightMode != MeasureSpec.AT_MOST) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    public final void initAttributes(final AttributeSet attributeSet) {
        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.WeekView);
        String weeks = null;
        // Only the attributes actually present in the XML are visited, so unset ones keep their
        // field defaults.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            final int attr = typedArray.getIndex(i);
            if (attr == R.styleable.WeekView_week_text_color) {
                textColor = typedArray.getColor(R.styleable.WeekView_week_text_color, textColor);
            } else if (attr == R.styleable.WeekView_week_text_size) {
                textSize = typedArray.getInteger(R.styleable.WeekView_week_text_size, textSize);
            } else if (attr == R.styleable.WeekView_week_weeks) {
                weeks = typedArray.getString(R.styleable.WeekView_week_weeks);
            }
        }
        typedArray.recycle();

        // Custom day names are given as seven names separated by '.'
        if (!TextUtils.isEmpty(weeks)) {
            // split takes a regex, so the dot is escaped; "Sun.Mon.Tue.Wed.Thu.Fri.Sat" gives
            // seven names.
            final String[] newWeekArray = weeks.split("\\.");
            if (newWeekArray.length != 7) {
                return;
            }
            System.arraycopy(newWeekArray, 0, weekDays, 0, 7);
        }
        textSize = DensityUtils.spToPx(context, textSize);
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
    }

}
