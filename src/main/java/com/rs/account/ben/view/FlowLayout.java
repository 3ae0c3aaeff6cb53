/*
 * Arranges children left to right in rows, wrapping to a new row when the next child would not fit
 * the available width. onMeasure measures each visible child, groups them into rows and records
 * each row's tallest child height. onLayout then reads those two lists to place children, so it
 * relies on a measure pass having run first. Gaps between children and rows come from
 * horizontalSpacing and verticalSpacing, given in dp and converted to pixels.
 */
package com.rs.account.ben.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * Converted with the system display metrics when the instance is built, so the pixel values
     * follow screen density.
     */
    public int horizontalSpacing = dpToPx(8);
    public int verticalSpacing = dpToPx(4);

    /**
     * Filled by onMeasure, with rowHeights holding one entry per row at the same index.
     */
    public List<List<View>> rows = new ArrayList<>();
    public List<Integer> rowHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r, b bounds are not used; positions are relative to this view's own padding.
        int rowCount = rows.size();
        int currentX = getPaddingLeft();
        int currentY = getPaddingTop();

        for (int i = 0; i < rowCount; i++) {
            List<View> row = rows.get(i);
            int rowHeight = rowHeights.get(i);

            for (int j = 0; j < row.size(); j++) {
                View childView = row.get(j);
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();

                childView.layout(currentX, currentY, currentX + childWidth, currentY + childHeight);

                currentX += (childWidth + horizontalSpacing);
            }

            currentX = getPaddingLeft();
            // Each row starts below the previous row's tallest child plus the vertical gap.
            currentY += (rowHeight + verticalSpacing);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are rebuilt from scratch on each measure pass, since measuring can run several
        // times before layout.
        clearRows();
        int childCount = getChildCount();
        int paddingL = getPaddingLeft();
        int paddingR = getPaddingRight();
        int paddingT = getPaddingTop();
        int paddingB = getPaddingBottom();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        List<View> currentRow = new ArrayList<>();
        int maxWidth = 0;
        int currentWidth = 0;
        int currentHeight = 0;
        int totalHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            LayoutParams childParams = childView.getLayoutParams();

            // Gone children take no row slot and are never laid out.
            if (childView.getVisibility() == GONE) {
                continue;
            }

            childView.measure(getChildMeasureSpec(widthMeasureSpec, paddingL + paddingR, childParams.width),
                    getChildMeasureSpec(heightMeasureSpec, paddingT + paddingB, childParams.height));

            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            // Start a new row when the child does not fit into the current one (between the
            // paddings); a child wider than that still goes first into an empty row
            if (!currentRow.isEmpty() && childWidth + currentWidth + horizontalSpacing > width - paddingL - paddingR) {
                // Example with 300 px available and 8 px spacing: children 100 px wide give
                // currentWidth 108, then 216. The third checks 100+216+8 = 324 > 300, so the first
                // row closes with two children and maxWidth becomes 224.
                rows.add(currentRow);
                rowHeights.add(currentHeight);
                totalHeight += (currentHeight + verticalSpacing);

                maxWidth = Math.max(maxWidth, (currentWidth + horizontalSpacing));
                currentRow = new ArrayList<>();
                currentWidth = 0;
                currentHeight = 0;
            }

            currentRow.add(childView);
            // currentWidth includes a trailing gap after each child, which the fit check above and
            // maxWidth both carry.
            currentWidth += (childWidth + horizontalSpacing);
            currentHeight = Math.max(currentHeight, childHeight);
        }

        if (!currentRow.isEmpty()) {
            rows.add(currentRow);
            rowHeights.add(currentHeight);
            // totalHeight likewise gains a vertical gap after the last row.
            totalHeight += (currentHeight + verticalSpacing);
            maxWidth = Math.max(maxWidth, (horizontalSpacing + currentWidth));
        }

        // Only EXACTLY specs are honoured; AT_MOST falls back to the content size plus the padding
        // even if larger than the limit.
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : maxWidth + paddingL + paddingR;
        int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : totalHeight + paddingT + paddingB;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public final void clearRows() {
        rows.clear();
        rowHeights.clear();
    }

    public static int dpToPx(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, Resources.getSystem().getDisplayMetrics());
    }
}
