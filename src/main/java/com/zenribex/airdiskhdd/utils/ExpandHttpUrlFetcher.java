/*
 * Glide fetcher that turns a URL into an InputStream, choosing the route by the URL's file type.
 * Video and audio URLs go through FFmpeg: a frame or picture is pulled, then compressed to PNG
 * bytes in memory. Image URLs are fetched with OkHttp, and redirects are followed by hand, one
 * recursive call per hop. The fields url, progressCall and stream record the current hop so that
 * cleanup() and cancel() can close it. The request tag carries the URL string so that
 * ProgressInterceptor can find the progress listener that ProgressManager keeps for that URL. Any
 * other URL fails with an IOException.
 */
package com.zenribex.airdiskhdd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.FileTypeUtil;
import com.bumptech.glide.util.LogTime;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class ExpandHttpUrlFetcher implements DataFetcher<InputStream> {
    public static final String TAG = "HttpUrlFetcher";
    /**
     * The first request runs with a count of 0, so at most five requests go out. A redirect answer
     * to the fifth request ends in an IOException.
     */
    public static final int MAXIMUM_REDIRECTS = 5;
    public final GlideUrl glideUrl;
    /**
     * Sometimes we can easilly cancel the load.
     */
    public volatile boolean isCancelled;
    /**
     * Holds the retriever of the current video load so its reference outlives the try block; the
     * finally block there releases it after every attempt.
     */
    FFmpegMediaMetadataRetriever fmmr;
    /**
     * The OkHttp call of the latest image hop. cleanup() cancels it, which can abort a blocking
     * execute() running on the loader thread.
     */
    private Call progressCall;

    /**
     * Runs every image hop. Progress only reaches listeners if ProgressInterceptor is in this
     * client's chain, because that interceptor is what wraps the body.
     */
    OkHttpClient mOkHttpClient;

    public ExpandHttpUrlFetcher(GlideUrl url, OkHttpClient okHttpClient) {
        glideUrl = url;
        mOkHttpClient = okHttpClient;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        final InputStream result;
        final long startTime = LogTime.getLogTime();
        try {
            result = loadDataWithRedirects(glideUrl.toURL(), 0 /*redirects*/, null /*lastUrl*/, glideUrl.getHeaders());
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Failed to load data for url", e);
            }
            callback.onLoadFailed(e);
            return;
        }
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Finished http url fetcher fetch in " + LogTime.getElapsedMillis(startTime) + " ms"
                    + " and loaded " + result);
        }
        callback.onDataReady(result);
    }

    /**
     * The URL of the latest hop. cleanup() uses its string as the key to drop the progress
     * listener, the same string that is set as the request tag.
     */
    private URL url;

    /**
     * Fetches one hop and returns its stream, or calls itself with redirects+1 and the current URL
     * as lastUrl when the answer is a 3xx.
     */
    private InputStream loadDataWithRedirects(URL url, int redirects, URL lastUrl, Map<String, String> headers) throws IOException {
        this.url = url;
        if (redirects >= MAXIMUM_REDIRECTS) {
            throw new IOException("Too many (> " + MAXIMUM_REDIRECTS + ") redirects!");
        } else {
            // Comparing the URLs using .equals performs additional network I/O and is generally broken.
            try {
                // Catches only a direct self-redirect: A→A throws here. A longer cycle such as
                // A→B→A is stopped by the redirect count instead.
                if (lastUrl != null && url.toURI().equals(lastUrl.toURI())) {
                    throw new IOException("In re-direct loop");
                }
            } catch (URISyntaxException e) {
                // Do nothing, this is best effort.
            }
        }

        InputStream stream = null;
        // Video is tested first, then audio, then image, so a URL matching more than one type
        // takes the first branch that matches.
        if (FileTypeUtil.isVideoUrl(url.toString())) {
            // FFmpeg opens the URL itself, so connectivity is checked here before any slow native
            // work starts.
            if (!GlobalNetWorkListener.isConnectNetWork()) {
                throw new IOException("Have no connect to wifi");
            }
            stream = getVideoInPutream(url.toString());
        } else if (FileTypeUtil.isAudioUrl(url.toString())) {
            if (!GlobalNetWorkListener.isConnectNetWork()) {
                throw new IOException("Have no connect to wifi");
            }
            stream = getAudioInPutream(url.toString());
        }
        else if(FileTypeUtil.isImageUrl(url.toString())) {
            // The tag is what ProgressInterceptor reads to find this URL's listener.
            Request.Builder request = new Request.Builder().url(url).tag(url.toString());
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                request.addHeader(headerEntry.getKey(), headerEntry.getValue());
            }
            Request okRequest = request.build();
            mOkHttpClient.retryOnConnectionFailure();
            progressCall = mOkHttpClient.newCall(okRequest);
            // Checked after the call is created but before it runs; a cancel that arrives during
            // execute() is handled by progressCall.cancel() in cleanup().
            if(isCancelled){
                return null;
            }
            Response response = progressCall.execute();
            int statusCode = response.code();
            // Integer division groups codes by class: 204/100 = 2 gives success, 301/100 = 3 gives
            // a redirect, and 404/100 = 4 falls to the error branch.
            if(statusCode / 100 == 2) {
                stream = getStreamForSuccessfulRequest(response);
            }
            else if(statusCode / 100 == 3) {
                String redirectUrlString = response.header("Location");
                response.close();
                if (TextUtils.isEmpty(redirectUrlString)) {
                    throw new HttpException("Received empty or null redirect url");
                }
                URL redirectUrl = new URL(url, redirectUrlString);
                // Cancels this hop's call and drops the listener keyed by the current URL before
                // the next hop reuses the fields.
                cleanup();
                return loadDataWithRedirects(redirectUrl, redirects + 1, url, headers);
            }
            else {
                response.close();
                if (statusCode == -1) {
                    throw new IOException("Unable to retrieve response code from HttpUrlConnection.");
                }
                throw new IOException("Request failed " + statusCode + ": " + response.message());
            }
        }
        else {
            throw new IOException("unsupport illegal image");
        }

        return stream;
    }

    /**
     * Returns null, not an exception, when cancelled between any two blocking FFmpeg steps.
     * Otherwise it tries up to three frame times in turn and stops at the first one that yields a
     * bitmap.
     */
    private InputStream getVideoInPutream(String uri)throws IOException {
        Bitmap bitmap = null;
        ByteArrayInputStream bais = null;
        if(isCancelled) {
            return bais;
        }
        try {
            fmmr = new FFmpegMediaMetadataRetriever();
            if(isCancelled) {
                return bais;
            }
            fmmr.setDataSource(uri);
            if(isCancelled) {
                return bais;
            }
            // The time is given in microseconds, as the retriever's getFrameAtTime expects, so
            // this asks for the frame near 3 s.
            bitmap = fmmr.getFrameAtTime(3000000, 3);

            if (bitmap == null) {
                //如果第一帧失败，获取视频中间帧
                String stime = fmmr
                        .extractMetadata("duration");
                long duration = -1;
                try {
                    // Missing metadata gives null, and parseInt(null) throws
                    // NumberFormatException, so duration stays -1 and the fixed fallback time is
                    // used.
                    duration = Integer.parseInt(stime);

                } catch (NumberFormatException ex) {

                }
                long interTime;
                if (duration > 0) {
                    // Duration is in milliseconds. Example: "10000" gives 10000/2*1000 = 5,000,000
                    // µs; the fallback 2*2000000 gives 4,000,000 µs.
                    interTime = duration / 2 * 1000;
                } else {
                    interTime = 2*2000000;
                }
                System.out.println("test frameTime" + interTime);
                if(isCancelled) {
                    return bais;
                }
                bitmap = fmmr.getFrameAtTime(interTime, 2);
                if (bitmap == null) {
                    //如果以上操作都不行，取开头的帧
                    if(isCancelled) {
                        return bais;
                    }
                    bitmap = fmmr.getFrameAtTime(0, 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(fmmr != null) {
                    fmmr.release();
                }
            } catch (Throwable throwable) {
            }

        }

        // Surfaces as onLoadFailed through loadData.
        if (bitmap == null) {
            throw new IOException("Request video thumb failed by ffmpeg");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, and Bitmap.compress ignores the quality value for it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
        bais = new ByteArrayInputStream(baos.toByteArray());
        return bais;
    }

    /**
     * Packs the bytes big-endian: {0x01, 0x02} gives 0x0102 = 258. With more than four bytes, only
     * the last four remain after the shifts. Masking with 0xFF stops a negative byte from
     * sign-extending into the high bits.
     */
    public static int convertByteToInt(byte[] payload) {
        int iOutcome = 0;
        for (int i = 0; i < payload.length; i++) {
            byte bLoop =  payload[i] ;
            iOutcome = iOutcome << 8 | (bLoop & 0xFF);
        }
        return iOutcome;
    }
    /**
     * Decodes the bytes, rotates them through a Matrix with filtering, re-encodes as JPEG at
     * quality 50 and recycles both bitmaps after compressing. Null input throws
     * NullPointerException.
     */
    public static byte[] rotate(byte[] b, int degrees) {
        System.currentTimeMillis();
        System.out.println();
        if (b != null) {
            Bitmap oldBitmap = null;
            Bitmap newBitmap = null;
            // Read the image bytes
            oldBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            int iWidth = oldBitmap.getWidth();
            int iHeight = oldBitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0,iWidth,iHeight, matrix, true);

            // Write the bytes back out
            ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, oOutputStream);
            if(oldBitmap != null) {
                oldBitmap.recycle();
            }
            if(newBitmap != null) {
                newBitmap.recycle();
            }
            return oOutputStream.toByteArray();
        } else {
            throw new NullPointerException();
        }
    }


    /**
     * Unlike the video path, it makes one frame request with no time and no cancellation checks.
     * The retriever is released in finally whether or not extraction worked.
     */
    private InputStream getAudioInPutream(String uri)throws IOException {
        Bitmap bitmap = null;
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try{
            retriever.setDataSource(uri);
            bitmap = retriever.getFrameAtTime();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally{
            retriever.release();
        }

        if(bitmap == null){
            throw new IOException("Request video thumb failed by ffmpeg");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }


    public InputStream stream;
    /**
     * Stored in the field so that cleanup() can close it.
     */
    private InputStream getStreamForSuccessfulRequest(Response response) throws IOException {
        String contentEncoding = response.header("content-encoding");
        // With no content encoding, the body length should match content-length, so Glide's
        // ContentLengthInputStream is given that length to check against. An encoded body, such as
        // gzip, is returned unwrapped, since its header length describes the encoded bytes.
        if (TextUtils.isEmpty(contentEncoding)) {
            String contentLengthHeader = response.header("content-length");
            int contentLength = -1;
            try {
                // A missing header gives parseInt(null), which throws NumberFormatException and
                // leaves -1.
                contentLength = Integer.parseInt(contentLengthHeader);
            } catch (NumberFormatException e) {
            }

            stream = ContentLengthInputStream.obtain(response.body().byteStream(), contentLength);
        } else {
            stream = response.body().byteStream();
        }
        return stream;
    }

    @Override
    public void cleanup() {
        if(stream != null) {
            try {
                stream.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (progressCall != null) {
            try {
                progressCall.cancel();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if(url != null) {
            ProgressManager.getInstance().removeProgressListener(url.toString());
        }
    }

    @Override
    public void cancel() {
        // Set first so a loader thread polling the volatile flag stops before the next slow FFmpeg
        // step. cleanup() alone leaves it unset, as it also runs between the hops of a redirect.
        isCancelled = true;
        cleanup();
    }

    @Override
    @NonNull
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    @NonNull
    public DataSource getDataSource() {
        // REMOTE tells Glide the bytes came over the network, which its disk cache strategies take
        // into account.
        return DataSource.REMOTE;
    }

    /**
     * Replaces each response body with a counting wrapper. The URL string for the listener lookup
     * comes from the request tag; any other kind of tag leaves uri null.
     */
    public static class ProgressInterceptor implements Interceptor {
        private ProgressManager.OnProgressListener progressListener;

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            Object tag = request.tag();
            String uri = null;
            if(tag != null && tag instanceof  String) {
                uri = (String)tag;
            }
            return response.newBuilder()
                    .body(new ProgressResponseBody(response.body(), uri))
                    .build();
        }
    }

    /**
     * Looks up the listener once, at construction. When none is registered, reads pass through
     * without reporting.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final ProgressManager.OnProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, String uri) {
            this.responseBody = responseBody;
            this.progressListener = ProgressManager.getInstance().getProgressListener(uri);
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built lazily and kept, so repeated source() calls share one buffer and one running
            // byte count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    if (progressListener != null) {
                        // read() returns the number of bytes read, or -1 if this source is exhausted.
                        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                        // Reports the running total, the declared length, which is -1 when
                        // unknown, and a done flag that is true once the source returns -1.
                        progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    }
                    return bytesRead;
                }
            };
        }
    }

    /**
     * On a new thread, copies one file into another opened in append mode, through 8 KiB buffered
     * streams in 4 KiB chunks. Errors are only printed, and each stream is closed in its own try
     * so that one failed close doesn't skip the other.
     */
    public void bufferedIO(View view) {
        new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    is = new FileInputStream("/sdcard/file.zip");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (is != null) {
                    System.currentTimeMillis();
                    InputStream bais =
                            new BufferedInputStream(is, 8 * 1024);


                    File file = new File("");
                    BufferedOutputStream baos = null;
                    try {
                        baos = new BufferedOutputStream(new FileOutputStream
                                (file, true), 8 * 1024);
                        int read = 0;

                        byte[] buf = new byte[4096];
                        // read returns -1 at end of stream, which ends the loop.
                        while ((read = bais.read(buf)) > 0) {// buf中已经是读到的数据，read是读到的长度
                            // 一边读一边写
                            baos.write(buf, 0, read);
                        }
                        baos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (bais != null) {
                                bais.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (baos != null) {
                                baos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Deletes the destination, then copies the whole source into it with Okio and prints the
     * elapsed milliseconds. Try-with-resources closes both the source and the sink, even on
     * failure.
     */
    public void okio() throws IOException {
        long start = System.currentTimeMillis();
        File file = new File("");
        file.delete();

        try ( BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            try (Source inputStream = Okio.source(new File(""))) {
                sink.writeAll(inputStream);
                sink.emit();
                System.out.println("okio: " + (System.currentTimeMillis() - start) + "ms");
            }

        }
    }
}
