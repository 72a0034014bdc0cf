package com.zenribex.airdiskhdd.ui.imagereader;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Picture view of the image viewer. It reports a confirmed single tap and turns the picture in
 * steps of 90 degrees (ManualRotation), keeping it fitted and centred. The zoom switches are
 * kept for the viewers that set them; the picture is always shown fitted.
 */
public class ZoomView extends ImageView {

    public interface SingleTapConfirmedListener {
        void onSingleTapConfirmed();
    }

    private SingleTapConfirmedListener singleTapConfirmedListener;
    private boolean isZoomEnabled;
    private boolean canDoubleTap;
    private boolean canSingleTap = true;
    private boolean canScale;
    /**
     * Current turn in degrees: 0, 90, 180 or 270.
     */
    private int rotation;
    /**
     * Set by the first ManualRotation; from then on the picture is drawn through the matrix, also
     * when it is turned back to 0.
     */
    private boolean rotated;
    private final GestureDetector gestureDetector;

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (canSingleTap && singleTapConfirmedListener != null) {
                    singleTapConfirmedListener.onSingleTapConfirmed();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnSingleTapConfirmedListener(SingleTapConfirmedListener listener) {
        this.singleTapConfirmedListener = listener;
    }

    public void setIsZoomEnabled(boolean enabled) {
        this.isZoomEnabled = enabled;
    }

    public void setCanDoubleTap(boolean canDoubleTap) {
        this.canDoubleTap = canDoubleTap;
    }

    public void setCanSingleTap(boolean canSingleTap) {
        this.canSingleTap = canSingleTap;
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    /**
     * Turns the picture by degrees (a multiple of 90; negative turns left) from where it is now.
     */
    public void ManualRotation(int degrees) {
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        rotated = true;
        applyRotation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyRotation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyRotation();
    }

    /**
     * Once turned, the picture is drawn through a matrix that turns it about its centre, scales
     * it to fit the view and centres it.
     */
    private void applyRotation() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (!rotated || d == null || vw <= 0 || vh <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        boolean sideways = rotation == 90 || rotation == 270;
        float rw = sideways ? dh : dw;
        float rh = sideways ? dw : dh;
        float scale = Math.min(vw / rw, vh / rh);
        Matrix m = new Matrix();
        m.postTranslate(-dw / 2f, -dh / 2f);
        m.postRotate(rotation);
        m.postScale(scale, scale);
        m.postTranslate(vw / 2f, vh / 2f);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(m);
    }
}
