/*
 * Holds one process-wide player that walks a list of paths. Public calls are moved onto the main
 * thread and drive MediaPlayerImpl, whose callbacks fan out to listeners registered by id. When a
 * file ends, the end callback picks the next path from mPlayMode and the current path's place in
 * the list. An error or an empty list instead reports status 0. The listener maps are guarded by
 * the instance lock and copied before callbacks run, so a listener may add or remove listeners
 * while it is being called.
 */
package com.minolix.aodplayer.api;

import android.os.Handler;
import android.os.Looper;

import com.minolix.aodplayer.impl.MediaPlayerImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The app's single audio player: plays a list of URLs (or file:// paths) one after the other.
 * Play modes: 0 single (repeats the file), 2 random, 3 order (whole list, then from the start).
 * Listeners are called on the main thread; calls from other threads are passed to it.
 */
public class AodPlayer {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_RANDOM = 2;
    public static final int MODE_ORDER = 3;

    private static AodPlayer instance;

    private final MediaPlayerImpl mPlayer;
    private List<String> mFileList = new ArrayList<>();
    /**
     * volatile because setPlayMode may run on any thread while the main thread reads the mode in
     * onPlayEnd and nextIndex.
     */
    private volatile int mPlayMode = MODE_ORDER;
    /**
     * One counter feeds ids to both listener maps, so an id names one listener; removing it
     * through the other map removes nothing.
     */
    private long mNextId = 1;
    /**
     * LinkedHashMap calls listeners in the order they registered.
     */
    private final Map<Long, OnAodPlayerStatusListener> mStatusListeners = new LinkedHashMap<>();
    private final Map<Long, MediaPlayerImpl.MusicPlayerListener> mListeners = new LinkedHashMap<>();
    private final Random mRandom = new Random();

    public static synchronized AodPlayer getInstance() {
        if (instance == null) {
            instance = new AodPlayer();
        }
        return instance;
    }

    private AodPlayer() {
        mPlayer = new MediaPlayerImpl(new MediaPlayerImpl.MusicPlayerListener() {
            @Override
            public void onProgressChanged(String filePath, int durationMs, int positionMs) {
                for (MediaPlayerImpl.MusicPlayerListener l : musicListeners()) {
                    l.onProgressChanged(filePath, durationMs, positionMs);
                }
            }

            @Override
            public void onPlayFileChanged(String filePath) {
                for (MediaPlayerImpl.MusicPlayerListener l : musicListeners()) {
                    l.onPlayFileChanged(filePath);
                }
            }

            @Override
            public void onPlayStateChanged(int state) {
                for (MediaPlayerImpl.MusicPlayerListener l : musicListeners()) {
                    l.onPlayStateChanged(state);
                }
                // Only the playing state becomes status 1; pauses reach the music listeners but
                // not the status listeners.
                if (state == MediaPlayerImpl.STATE_PLAYING) {
                    notifyStatus(1);
                }
            }
        }, new MediaPlayerImpl.OnPlayEndListener() {
            @Override
            public void onPlayEnd(String filePath, boolean error) {
                // The error case is checked first, so a file that fails ends the chain even in
                // single mode instead of being replayed.
                if (error || mFileList.isEmpty()) {
                    notifyStatus(0);
                } else if (mPlayMode == MODE_SINGLE) {
                    mPlayer.play(filePath);
                } else {
                    // Any mode other than single advances here. Example in order mode with three
                    // files, where the third has just ended: nextIndex(1) gives (2+1+3)%3 = 0, so
                    // the list starts again.
                    mPlayer.play(mFileList.get(nextIndex(1)));
                }
            }
        });
    }

    public boolean getIsPlaying() {
        return mPlayer.isPlaying();
    }

    public String getCurPlayPath() {
        return mPlayer.getPath();
    }

    /**
     * the list being played; callers may change it and hand it back with setPlayList
     */
    public List<String> getFileList() {
        // Edits to this list change the next pick in nextIndex at once, even before setPlayList is
        // called.
        return mFileList;
    }

    public void setPlayList(List<String> list) {
        // Copies the list so later changes to the caller's list do not move the playing order; a
        // null list throws here.
        mFileList = new ArrayList<>(list);
    }

    public void setPlayMode(int mode) {
        mPlayMode = mode;
    }

    public void startPlay(final String path) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mPlayer.play(path);
            }
        });
    }

    public void playNext() {
        step(1);
    }

    public void playPre() {
        step(-1);
    }

    public void pause() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mPlayer.pause();
            }
        });
    }

    public void rePlay() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mPlayer.resume();
            }
        });
    }

    public void seekTo(final int positionMs) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mPlayer.seekTo(positionMs);
            }
        });
    }

    public void stop() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mPlayer.stop();
                // Status 0 is sent by hand because stopping goes through release, which raises no
                // end callback.
                notifyStatus(0);
            }
        });
    }

    /**
     * stops and forgets the list (the app is closing)
     */
    public void exit() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mPlayer.stop();
                // A new empty list, rather than clear(), leaves any list a caller got from
                // getFileList untouched.
                mFileList = new ArrayList<>();
                notifyStatus(0);
            }
        });
    }

    public synchronized long addAodPlayerStatusListener(OnAodPlayerStatusListener listener) {
        // Ids start at 1 and only grow, so a removed id is not handed out again.
        long id = mNextId++;
        mStatusListeners.put(id, listener);
        return id;
    }

    public synchronized void removeAodPlayerStatusListener(long id) {
        mStatusListeners.remove(id);
    }

    public synchronized long attachListener(MediaPlayerImpl.MusicPlayerListener listener) {
        long id = mNextId++;
        mListeners.put(id, listener);
        return id;
    }

    public synchronized void removeListener(long id) {
        mListeners.remove(id);
    }

    private void step(final int direction) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // With an empty list, next and previous do nothing.
                if (!mFileList.isEmpty()) {
                    mPlayer.play(mFileList.get(nextIndex(direction)));
                }
            }
        });
    }

    /**
     * index of the file after (1) or before (-1) the current one; random in random mode
     */
    private int nextIndex(int direction) {
        int size = mFileList.size();
        // Random mode needs at least two files; with one file it falls through, and
        // (0+direction+1)%1 = 0 replays it. A random pick may repeat the current file.
        if (mPlayMode == MODE_RANDOM && size > 1) {
            return mRandom.nextInt(size);
        }
        int cur = mFileList.indexOf(mPlayer.getPath());
        // If the current path is not in the list (started with startPlay, or the list changed),
        // both directions restart at index 0.
        if (cur < 0) {
            return 0;
        }
        // Adding size keeps the result non-negative when going back: at index 0 of 4, (0-1+4)%4 =
        // 3, the last file.
        return (cur + direction + size) % size;
    }

    private void notifyStatus(int status) {
        List<OnAodPlayerStatusListener> copy;
        synchronized (this) {
            // Copies under the lock and calls outside it, so a listener that removes itself does
            // not disturb the loop.
            copy = new ArrayList<>(mStatusListeners.values());
        }
        for (OnAodPlayerStatusListener l : copy) {
            l.status(status);
        }
    }

    private synchronized List<MediaPlayerImpl.MusicPlayerListener> musicListeners() {
        return new ArrayList<>(mListeners.values());
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the action runs at once and its effect is visible on return; from any
        // other thread it is posted and happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public interface OnAodPlayerStatusListener {
        /**
         * @param status 1 playing started, 0 playing stopped
         */
        void status(int status);
    }
}
