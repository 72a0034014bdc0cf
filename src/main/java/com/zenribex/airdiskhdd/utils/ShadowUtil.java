/*
 * Pads a bitmap with a solid background colour and draws a blurred grey silhouette behind it.
 * shadowBitmap pads by 50 px per side, takes the alpha mask of that padded image, then draws the
 * mask with a solid blur of radius 68 and the padded image over it, both offset by 68 px on a
 * canvas 136 px larger. A 100x100 input becomes 200x200, then 336x336. The padded intermediate is
 * recycled; the caller's bitmap is not.
 */
package com.zenribex.airdiskhdd.utils;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;

public class ShadowUtil {
    public static Bitmap fillWiteOnAround(@ColorInt int color, Bitmap srcBitmap) {
        // 在图片四周填充背景色，为阴影处理留出空间
        int w = srcBitmap.getWidth();  /*取icon的宽*/
        int h = srcBitmap.getHeight(); /*取icon的高*/
        Bitmap.Config config = srcBitmap.getConfig();  /*取icon的属性*/
        // getConfig can return null for some bitmaps, so ARGB_8888 is used as the fallback.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        /*建立比icon四周各大50像素的位图*/
        Bitmap destBitmap = Bitmap.createBitmap(w + 100, h + 100, config);
        Canvas newCanvas = new Canvas(destBitmap);
        // The colour is filled before the source is drawn, so transparent source pixels show the
        // background colour.
        newCanvas.drawColor(color);
        newCanvas.drawBitmap(srcBitmap, 50, 50, null);
        return destBitmap;
    }

    public static Bitmap shadowBitmap(@ColorInt int color, Bitmap current) {

        Bitmap srcBitmap = fillWiteOnAround(color, current);
        Bitmap shadowBitmap = srcBitmap.extractAlpha();
        Paint mPaint = new Paint();
        /*设定阴影颜色与模糊半径*/
        mPaint.setColor(0xff888888);
        int thinkness = 68;
        // SOLID keeps the mask's interior opaque and blurs only outward from its edge.
        mPaint.setMaskFilter(new BlurMaskFilter(thinkness, BlurMaskFilter.Blur.SOLID));

        int w = srcBitmap.getWidth();  /*取icon的宽*/
        int h = srcBitmap.getHeight(); /*取icon的高*/

        Bitmap.Config config = srcBitmap.getConfig();  /*取icon的属性*/
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        /*建立比icon四周各大阴影宽度的位图*/
        Bitmap destBitmap = Bitmap.createBitmap(w + 136, h + 136, config);
        Canvas newCanvas = new Canvas(destBitmap);
        newCanvas.drawColor(color);
        newCanvas.drawBitmap(shadowBitmap, thinkness, thinkness, mPaint);
        newCanvas.drawBitmap(srcBitmap, thinkness, thinkness, null);
        // Only the padded intermediate is recycled, since it is not returned; current stays with
        // the caller.
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        return destBitmap;
    }


}
