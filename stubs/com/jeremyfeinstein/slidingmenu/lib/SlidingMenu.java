// Stands in for SlidingMenu (com.jeremyfeinstein.slidingmenu, the maker's fork with an above-view canvas
// transformer): a side menu behind the content; opening it slides the content to the right.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mBehindOffset;
    private float mBehindScrollScale;
    private boolean mFadeEnabled;
    private float mFadeDegree;
    private boolean mSlidingEnabled;
    private int mTouchModeAbove;
    private CanvasTransformer mBehindTransformer;
    private CanvasTransformer mAboveTransformer;
    private OnOpenListener mOnOpenListener;
    private boolean mMenuShowing;
    private float mPercentOpen;
    private ValueAnimator mAnimator;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the content (above) view. */
    public void setContent(int layoutResId) {
        mAbove.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mAbove, true);
    }

    /** Inflates the menu (behind) view. */
    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    /** Width of the content still visible when the menu is open. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setBehindWidth(int width) {
        int screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        mBehindOffset = screenWidth - width;
        requestLayout();
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * This value is only stored, and nothing in this stub reads it, so the menu opens only through
     * toggle; in the library, false stops the user from swiping the menu open.
     */
    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    /**
     * This value is stored but unused, because the stub handles no touches at all; the library
     * uses this mode to decide where a swipe on the content may start dragging the menu.
     */
    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        mBehindTransformer = transformer;
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        mAboveTransformer = transformer;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOnOpenListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent(true);
        } else {
            mMenuShowing = true;
            if (mOnOpenListener != null) {
                mOnOpenListener.onOpen();
            }
            slideTo(1f, true);
        }
    }

    public void showContent(boolean animate) {
        mMenuShowing = false;
        slideTo(0f, animate);
    }

    private void slideTo(float percent, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!animate) {
            setPercentOpen(percent);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mPercentOpen, percent);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercentOpen((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setPercentOpen(float percent) {
        mPercentOpen = percent;
        int behindWidth = getBehindWidth(getWidth());
        mAbove.setTranslationX(percent * behindWidth);
        mBehind.setTranslationX(-(1 - percent) * behindWidth * mBehindScrollScale);
        mBehind.setVisibility(percent > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    private int getBehindWidth(int width) {
        return Math.max(0, width - mBehindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mBehind.measure(MeasureSpec.makeMeasureSpec(getBehindWidth(getMeasuredWidth()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setPercentOpen(mPercentOpen);
    }

    /** The transformers work in the child's own coordinates; the menu fades in as it opens. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer transformer = child == mAbove ? mAboveTransformer : mBehindTransformer;
        canvas.save();
        if (transformer != null) {
            float dx = child.getLeft() + child.getTranslationX();
            canvas.translate(dx, 0);
            transformer.transformCanvas(canvas, mPercentOpen);
            canvas.translate(-dx, 0);
        }
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        if (child == mBehind && mFadeEnabled && child.getVisibility() == VISIBLE) {
            int alpha = (int) (mFadeDegree * (1 - mPercentOpen) * 255);
            canvas.save();
            canvas.clipRect(0, 0, mAbove.getLeft() + mAbove.getTranslationX(), getHeight());
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        return more;
    }
}
