/*
 * Wraps one android MediaPlayer per file. play releases any old player, creates a new one and
 * prepares it asynchronously, and onPrepared starts it only if mPlaying is still set. mPlaying
 * holds the requested state, and mPrepared says whether the MediaPlayer may be started, paused or
 * sought. release resets both and cancels the progress ticks. Completion and errors go to the end
 * listener; state and progress go to the music listener.
 */
package com.minolix.aodplayer.impl;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one file or URL at a time on android.media.MediaPlayer. Call it on the main thread; the
 * listeners are called there too.
 */
public class MediaPlayerImpl implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    private static final int PROGRESS_INTERVAL_MS = 1000;

    private final MusicPlayerListener mListener;
    private final OnPlayEndListener mEndListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private String mPath;
    private boolean mPrepared;
    /**
     * volatile so isPlaying can be read from any thread; it turns true in play, even while the
     * file is still preparing.
     */
    private volatile boolean mPlaying;

    /**
     * Reports the position once a second; it reposts itself only while mPlaying is set, so
     * clearing the flag ends the loop.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPrepared) {
                mListener.onProgressChanged(mPath, mPlayer.getDuration(), mPlayer.getCurrentPosition());
            }
            if (mPlaying) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public MediaPlayerImpl(MusicPlayerListener listener, OnPlayEndListener endListener) {
        mListener = listener;
        mEndListener = endListener;
    }

    public void play(String path) {
        // Releasing first keeps the old player's progress ticks from mixing with the new file.
        release();
        mPath = path;
        mPlaying = true;
        // The file change is announced before the source is set, so listeners hear of it even if
        // the file then fails.
        mListener.onPlayFileChanged(path);
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A bad path or source fails at once through fail, which reports onPlayEnd with error
            // true.
            fail();
        }
    }

    public void pause() {
        // Pausing while still preparing only clears mPlaying, so onPrepared will not start
        // playback; the paused state is reported either way.
        mPlaying = false;
        mHandler.removeCallbacks(mProgressTask);
        if (mPlayer != null && mPrepared) {
            mPlayer.pause();
        }
        mListener.onPlayStateChanged(STATE_PAUSED);
    }

    /**
     * Goes on after pause; after stop it plays the last file again.
     */
    public void resume() {
        // After stop or a failure no player exists; if a path is known, the file plays again from
        // its start, otherwise nothing happens.
        if (mPlayer == null) {
            if (mPath != null) {
                play(mPath);
            }
            return;
        }
        mPlaying = true;
        // While still preparing, setting mPlaying is enough, because onPrepared will start
        // playback.
        if (mPrepared) {
            mPlayer.start();
            mListener.onPlayStateChanged(STATE_PLAYING);
            startProgress();
        }
    }

    public void seekTo(int positionMs) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(positionMs);
        }
    }

    public void stop() {
        release();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // A pause that came before preparing finished leaves mPlaying false, so the file stays
        // loaded but silent until resume.
        if (mPlaying) {
            mp.start();
            mListener.onPlayStateChanged(STATE_PLAYING);
            startProgress();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The prepared player is kept, so resume after completion calls start on it and the file
        // plays from the beginning.
        mPlaying = false;
        mHandler.removeCallbacks(mProgressTask);
        mEndListener.onPlayEnd(mPath, false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void fail() {
        release();
        // mPath survives release, so the end listener still gets the path that failed.
        mEndListener.onPlayEnd(mPath, true);
    }

    private void startProgress() {
        // Removing first keeps a single tick chain when start follows an earlier tick loop.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    private void release() {
        mPlaying = false;
        mPrepared = false;
        mHandler.removeCallbacks(mProgressTask);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public interface MusicPlayerListener {
        void onProgressChanged(String filePath, int durationMs, int positionMs);

        void onPlayFileChanged(String filePath);

        /**
         * @param state {@link #STATE_PLAYING} or {@link #STATE_PAUSED}
         */
        void onPlayStateChanged(int state);
    }

    public interface OnPlayEndListener {
        /**
         * the file played to its end (error false) or could not be played (error true)
         */
        void onPlayEnd(String filePath, boolean error);
    }
}
