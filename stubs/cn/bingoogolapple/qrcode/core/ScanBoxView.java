// Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.ScanBoxView: draws the scan frame
// (square for QR codes, wide for bar codes) and the tip text under it.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ScanBoxView extends View {
    private String mTipText;
    private boolean mIsBarcode;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScanBoxView(Context context) {
        super(context);
    }

    public void setQRCodeTipText(String tipText) {
        mTipText = tipText;
        invalidate();
    }

    public void setIsBarcode(boolean isBarcode) {
        mIsBarcode = isBarcode;
        invalidate();
    }

    /**
     * Draws only a green outline and the tip text, whereas the library's scan box also draws a
     * dimmed mask, corner marks and a moving scan line.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int boxWidth = getWidth() * 2 / 3;
        int boxHeight = mIsBarcode ? boxWidth / 3 : boxWidth;
        float left = (getWidth() - boxWidth) / 2f;
        float top = (getHeight() - boxHeight) / 2f;
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        canvas.drawRect(left, top, left + boxWidth, top + boxHeight, mPaint);
        if (mTipText != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(getResources().getDisplayMetrics().density * 14);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mTipText, getWidth() / 2f, top + boxHeight + mPaint.getTextSize() * 2, mPaint);
        }
    }
}
