// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media), whose served build needs native
// FFmpeg libraries: hands on to android.media.MediaMetadataRetriever.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class FFmpegMediaMetadataRetriever {
    private final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

    /** A file path, or an http(s) URL. */
    public void setDataSource(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            mRetriever.setDataSource(path, new HashMap<String, String>());
        } else {
            mRetriever.setDataSource(path);
        }
    }

    /** Only the "duration" key (milliseconds) is asked for; other keys give null. */
    public String extractMetadata(String key) {
        if ("duration".equals(key)) {
            return mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        return null;
    }

    /** option uses the same values as MediaMetadataRetriever.OPTION_*. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return mRetriever.getFrameAtTime(timeUs, option);
    }

    public Bitmap getFrameAtTime() {
        return mRetriever.getFrameAtTime();
    }

    public void release() {
        try {
            mRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
