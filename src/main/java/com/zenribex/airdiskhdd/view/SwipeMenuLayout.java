/*
 * Lays the content child across the full width and the menu children in a row past its right edge,
 * then slides the row by scrolling horizontally. onMeasure sums the menu widths into mMenuWidth,
 * which bounds every scroll. onInterceptTouchEvent takes a horizontal drag away from the content,
 * and onTouchEvent follows the finger and, on release, snaps fully open or shut. The static
 * mViewCache is shared by all instances, and a touch on another row closes the open one.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose other children are action buttons laid
 * out to its right; swiping left reveals them. At most one row is open, kept in getViewCache().
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Static, so it spans every row. It is set when a row snaps open and cleared by quickClose on
     * that row or when that row leaves the window.
     */
    private static SwipeMenuLayout mViewCache;

    private final int mTouchSlop;
    private int mMenuWidth;
    private float mDownX;
    private float mLastX;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The open row, or null. */
    public static SwipeMenuLayout getViewCache() {
        return mViewCache;
    }

    /** Closes the menu at once. */
    public void quickClose() {
        scrollTo(0, 0);
        if (mViewCache == this) {
            mViewCache = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        mMenuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            } else {
                // Menu children take their natural width and exactly the content's height; a GONE
                // content child leaves that height at 0.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                mMenuWidth += child.getMeasuredWidth();
            }
        }
        // The height is the content's. For example, buttons 200px and 240px wide give an
        // mMenuWidth of 440.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            // Menu children start where the content ends, so they sit off to the right until
            // scrollX brings them into view.
            child.layout(left, 0, left + w, child.getMeasuredHeight());
            left += w;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                if (mViewCache != null && mViewCache != this) {
                    mViewCache.quickClose();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the horizontal distance from the down point is tested. Past the touch slop,
                // this row takes the gesture and stops the parent from intercepting the rest.
                if (mMenuWidth > 0 && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Scrolls by the finger's movement since the last event, clamped to 0..mMenuWidth.
                // For example, scrollX 100 with the finger going from 500 to 450 gives 150.
                int x = (int) (getScrollX() + mLastX - ev.getX());
                scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row snaps at half the menu width: with 440, a scrollX of 221 opens it and
                // 220 closes it.
                if (getScrollX() > mMenuWidth / 2) {
                    scrollTo(mMenuWidth, 0);
                    mViewCache = this;
                } else {
                    quickClose();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the static keeps a detached row from being held here and later closed by
        // another row's touch.
        if (mViewCache == this) {
            mViewCache = null;
        }
        super.onDetachedFromWindow();
    }
}
