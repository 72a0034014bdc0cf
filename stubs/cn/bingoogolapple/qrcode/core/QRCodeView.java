// Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.QRCodeView (camera scan view).
// There is no camera here: the "camera" is the image file named by the system property
// airdisk.camera.image; it is shown as the preview and decoded while spotting.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class QRCodeView extends FrameLayout {
    private static final int RETRY_DELAY = 500;

    private final ImageView mPreview;
    private final ScanBoxView mScanBoxView;
    private Delegate mDelegate;
    private String mImagePath;
    private boolean mSpotAble;
    private int mSpotId;

    private final Runnable mSpotTask = new Runnable() {
        @Override
        public void run() {
            spot();
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPreview = new ImageView(context);
        mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Decodes one camera frame; null or empty when nothing was found. */
    protected abstract String processBitmapData(Bitmap bitmap);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /** "Opens" the camera: the setting must name a readable image file, else the delegate hears of the error. */
    public void startCamera() {
        if (mImagePath != null) {
            return;
        }
        String path = System.getProperty("airdisk.camera.image");
        if (path == null || !new File(path).canRead()) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        mImagePath = path;
    }

    public void stopCamera() {
        stopSpot();
        mImagePath = null;
        mPreview.setImageBitmap(null);
    }

    public void startSpotDelay(int delay) {
        mSpotAble = true;
        mSpotId++;
        startCamera();
        removeCallbacks(mSpotTask);
        postDelayed(mSpotTask, delay);
    }

    public void stopSpot() {
        mSpotAble = false;
        mSpotId++;
        removeCallbacks(mSpotTask);
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Reads and decodes the current frame off the main thread; reports a result, or tries again later. */
    private void spot() {
        if (!mSpotAble || mImagePath == null) {
            return;
        }
        final String path = mImagePath;
        final int spotId = mSpotId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap read;
                // decodeStream: decodeFile closes through Android's IoBridge, which fails on this JVM
                try (FileInputStream in = new FileInputStream(path)) {
                    read = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    read = null;
                }
                final Bitmap frame = read;
                final String result = frame == null ? null : processBitmapData(frame);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mSpotAble || spotId != mSpotId) {
                            return;
                        }
                        mPreview.setImageBitmap(frame);
                        if (!TextUtils.isEmpty(result)) {
                            stopSpot();
                            if (mDelegate != null) {
                                mDelegate.onScanQRCodeSuccess(result);
                            }
                        } else {
                            postDelayed(mSpotTask, RETRY_DELAY);
                        }
                    }
                });
            }
        }).start();
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
