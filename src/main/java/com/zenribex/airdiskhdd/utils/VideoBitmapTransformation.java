/*
 * A Glide BitmapTransformation that copies a video thumbnail onto a pooled bitmap of the same
 * size, then paints a translucent black disc with a white play triangle at its centre. equals,
 * hashCode and updateDiskCacheKey all rest on the one fixed ID, so Glide treats every instance as
 * the same transformation in its memory and disk caches.
 */
package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Draws a play mark (a white triangle on a dark disc) in the middle of a video thumbnail.
 */
public class VideoBitmapTransformation extends BitmapTransformation {
    /**
     * Feeds both hashCode and the disk cache key, so changing it leaves earlier cached results
     * unreachable.
     */
    private static final String ID = "com.zenribex.airdiskhdd.utils.VideoBitmapTransformation";

    public VideoBitmapTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // getConfig can return null for some bitmap formats; ARGB_8888 is used then so that
        // pool.get gets a config.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // outWidth and outHeight are ignored, so the result keeps the source's own size.
        Bitmap result = pool.get(w, h, config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);

        float cx = w / 2f;
        float cy = h / 2f;
        // The radius is a sixth of the shorter side: a 600x300 thumbnail gets radius 50, centred
        // at (300,150).
        float r = Math.min(w, h) / 6f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(140, 0, 0, 0));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        Path triangle = new Path();
        // The right-pointing triangle stays inside the disc: with r = 50 it spans x 280 to 330 and
        // y 122.5 to 177.5.
        triangle.moveTo(cx - r * 0.4f, cy - r * 0.55f);
        triangle.lineTo(cx + r * 0.6f, cy);
        triangle.lineTo(cx - r * 0.4f, cy + r * 0.55f);
        triangle.close();
        canvas.drawPath(triangle, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Every instance equals every other, which matches the constant hashCode.
        return o instanceof VideoBitmapTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}
