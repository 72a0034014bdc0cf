// Stands in for the TV focus-border widget in package focus (a renamed TvFocusBorder copy): an overlay on
// the activity's content that draws a border and a shadow around the focused view, which it enlarges.
package focus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class FocusBorder extends View {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;
    private final float mShadowWidth;
    private final Rect mViewRect = new Rect();
    private final RectF mRect = new RectF();
    private View mFocusView;
    private Options mOptions;

    private FocusBorder(Context context, Builder builder) {
        super(context);
        mBorderWidth = TypedValue.applyDimension(builder.borderWidthUnit, builder.borderWidth, getResources().getDisplayMetrics());
        mShadowWidth = TypedValue.applyDimension(builder.shadowWidthUnit, builder.shadowWidth, getResources().getDisplayMetrics());
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(builder.borderColor);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setStrokeWidth(mShadowWidth);
        mShadowPaint.setColor(builder.shadowColor);
        mShadowPaint.setAlpha(Math.min(mShadowPaint.getAlpha(), 0x66));
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** Moves the border to view, enlarging the view by the options' scale with an animation. */
    public void onFocus(View view, Options options) {
        moveTo(view, options);
        view.animate().scaleX(options.scaleX).scaleY(options.scaleY).setDuration(200).start();
    }

    /** Puts the border on view at once. */
    public void setFocus(View view, Options options) {
        moveTo(view, options);
        view.setScaleX(options.scaleX);
        view.setScaleY(options.scaleY);
    }

    private void moveTo(View view, Options options) {
        if (mFocusView != null && mFocusView != view) {
            mFocusView.animate().cancel();
            mFocusView.setScaleX(1f);
            mFocusView.setScaleY(1f);
        }
        mFocusView = view;
        mOptions = options;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocusView == null || !mFocusView.isShown()) {
            return;
        }
        mViewRect.set(0, 0, mFocusView.getWidth(), mFocusView.getHeight());
        ((ViewGroup) getParent()).offsetDescendantRectToMyCoords(mFocusView, mViewRect);
        float halfWidth = mViewRect.width() * mOptions.scaleX / 2 + mBorderWidth / 2;
        float halfHeight = mViewRect.height() * mOptions.scaleY / 2 + mBorderWidth / 2;
        mRect.set(mViewRect.exactCenterX() - halfWidth, mViewRect.exactCenterY() - halfHeight,
                mViewRect.exactCenterX() + halfWidth, mViewRect.exactCenterY() + halfHeight);
        float radius = mOptions.roundRadius;
        canvas.drawRoundRect(mRect, radius, radius, mBorderPaint);
        float outset = (mBorderWidth + mShadowWidth) / 2;
        mRect.inset(-outset, -outset);
        canvas.drawRoundRect(mRect, radius + outset, radius + outset, mShadowPaint);
    }

    public static class Options {
        final float scaleX;
        final float scaleY;
        final float roundRadius;

        Options(float scaleX, float scaleY, float roundRadius) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.roundRadius = roundRadius;
        }
    }

    public static class OptionsFactory {
        public static Options get(float scaleX, float scaleY, float roundRadius) {
            return new Options(scaleX, scaleY, roundRadius);
        }
    }

    public static class Builder {
        int borderColor;
        int borderWidthUnit;
        float borderWidth;
        int shadowColor;
        int shadowWidthUnit;
        float shadowWidth;

        /** Border and shadow are plain colours. */
        public Builder asColor() {
            return this;
        }

        public Builder borderColor(int color) {
            borderColor = color;
            return this;
        }

        public Builder borderWidth(int unit, float width) {
            borderWidthUnit = unit;
            borderWidth = width;
            return this;
        }

        public Builder shadowColor(int color) {
            shadowColor = color;
            return this;
        }

        public Builder shadowWidth(int unit, float width) {
            shadowWidthUnit = unit;
            shadowWidth = width;
            return this;
        }

        /** Adds the border on top of the activity's content. */
        public FocusBorder build(Activity activity) {
            FocusBorder border = new FocusBorder(activity, this);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(border, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return border;
        }
    }
}
