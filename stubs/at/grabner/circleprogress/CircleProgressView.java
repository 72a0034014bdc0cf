// Stands in for Circle-Progress-View (at.grabner.circleprogress): a ring filled clockwise by a value of 0..100.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleRect = new RectF();
    private final float mBarWidth;
    private float mValue;
    private ValueAnimator mAnimator;

    /**
     * Colours and bar width are fixed here and attrs only reach View, whereas the library's view
     * reads its cpv_ attributes from attrs to set them.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarWidth = 4 * getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(mBarWidth);
        mRimPaint.setColor(0x44FFFFFF);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(mBarWidth);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(0xFF3FA9F5);
    }

    /** Moves the ring from its current value to value (0..100) over duration ms; callable from any thread. */
    public void setValueAnimated(final float value, final long duration) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mAnimator = ValueAnimator.ofFloat(mValue, value);
                mAnimator.setDuration(duration);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mValue = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                mAnimator.start();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w, h) - mBarWidth;
        float left = (w - size) / 2;
        float top = (h - size) / 2;
        mCircleRect.set(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mCircleRect, 0, 360, false, mRimPaint);
        canvas.drawArc(mCircleRect, -90, 360 * Math.min(mValue, 100) / 100, false, mBarPaint);
    }
}
