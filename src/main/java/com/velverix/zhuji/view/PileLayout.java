/*
 * Lays out the visible children in one row, each one after the first starting pileWidth pixels
 * before the previous one ends, so later children, which are drawn later, cover the edge of
 * earlier ones. onMeasure sums the widths minus the overlaps and takes the tallest child, and
 * onLayout places the children with the same step, so the two methods must change together.
 */
package com.velverix.zhuji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 层叠布局：子View排成一行，后一个压住前一个的一部分
 */
public class PileLayout extends ViewGroup {

    //相邻两个子View重叠的宽度
    private int pileWidth;

    public PileLayout(Context context) {
        this(context, null);
    }

    public PileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10dp converted to pixels, for example 20 px at density 2.
        pileWidth = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Only children after the first lose the overlap: three visible children 40 px wide
            // with a 20 px overlap give 40 + 20 + 20 = 80, before padding.
            width += count == 0 ? child.getMeasuredWidth() : child.getMeasuredWidth() - pileWidth;
            height = Math.max(height, child.getMeasuredHeight());
            count++;
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize keeps an EXACTLY size as given and caps the content size at an AT_MOST
        // limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // Same step as onMeasure: with 40 px children and a 20 px overlap, the lefts are the
            // padding, then +20, then +40.
            left += child.getMeasuredWidth() - pileWidth;
        }
    }
}
