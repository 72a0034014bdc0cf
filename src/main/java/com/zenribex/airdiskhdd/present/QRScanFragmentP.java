/*
 * Decodes a barcode from a picture the user picked: the image is opened through the content
 * resolver, turned into pixels and read by ZXing on an io thread, and the outcome goes to the view
 * as a BcCodeResult on the main thread.
 */
package com.zenribex.airdiskhdd.present;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zenribex.airdiskhdd.ui.QRScanFragment;

import java.io.InputStream;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter of QRScanFragment: decodes a disk code from a picked picture and answers through
 * onRequeBcCode.
 */
public class QRScanFragmentP extends SPresent<QRScanFragment> {

    /**
     * ret is true only after a successful decode; bcCode then holds the decoded text and is null
     * otherwise.
     */
    public static class BcCodeResult {
        public boolean ret;
        public String bcCode;
    }

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    /** Reads the picture off the main thread; ret is false when it holds no readable code. */
    public void reqestBcCode(Uri uri) {
        mSubscriptions.add(Observable.fromCallable(() -> {
            BcCodeResult result = new BcCodeResult();
            try (InputStream in = getV().getActivity().getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // One ARGB int per pixel, filled row by row with stride width; a 100x50 picture
                // gives 5000 entries.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                result.bcCode = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                result.ret = true;
            } catch (Exception e) {
                // Failures land here: a stream that cannot open, a picture BitmapFactory cannot
                // decode (its null bitmap fails at getWidth) or an image with no code.
                result.ret = false;
            }
            return result;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> getV().onRequeBcCode(result)));
    }

    public void stop() {
        // clear() unsubscribes pending reads so no result reaches the view, yet the container
        // stays usable for later requests.
        mSubscriptions.clear();
    }
}
