// Stands in for RotateLoading (com.victor.loading.rotate): two arcs that turn while started.
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateLoading extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final float mWidth;
    private float mDegree;
    private boolean mStart;

    /**
     * Here attrs only reach View; the library reads its colour and width attributes from them, but
     * this stub always draws white arcs 3dp wide.
     */
    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWidth = 3 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mWidth);
    }

    public void start() {
        mStart = true;
        invalidate();
    }

    public void stop() {
        mStart = false;
        invalidate();
    }

    public boolean isStart() {
        return mStart;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mArcRect.set(mWidth, mWidth, w - mWidth, h - mWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mStart) {
            return;
        }
        canvas.drawArc(mArcRect, mDegree, 100, false, mPaint);
        canvas.drawArc(mArcRect, mDegree + 180, 100, false, mPaint);
        mDegree = (mDegree + 10) % 360;
        postInvalidateDelayed(16);
    }
}
