/*
 * Runs a caller-supplied job on an AsyncTask worker and turns the outcome into one callback:
 * onResult with the returned value, onError when the job threw, or onDestory when the task was
 * cancelled. destory asks the job to stop and then cancels the task.
 */
package com.minolix.aodplayer.util;

import android.os.AsyncTask;

/**
 * Runs a Runnable off the main thread and hands its result to the listener.
 */
public class CommonAsync extends AsyncTask<Object, Object, Object> {
    private Runnable mRunnable;
    private CommonAsyncListener mListener;
    private boolean mError;

    public CommonAsync(Runnable runnable, CommonAsyncListener listener) {
        mRunnable = runnable;
        mListener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            return mRunnable.run();
        } catch (Exception e) {
            e.printStackTrace();
            // The flag, not a null result, marks failure, so a job may return null as a valid
            // result.
            mError = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mListener == null) {
            return;
        }
        if (mError) {
            mListener.onError();
        } else {
            mListener.onResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a cancelled task
        // reports neither a result nor an error.
        if (mListener != null) {
            mListener.onDestory();
        }
    }

    public void destory() {
        // cancel(true) interrupts the worker thread; calling stop first lets the job end work that
        // ignores interrupts.
        mRunnable.stop();
        cancel(true);
    }

    public interface Runnable {
        Object run();

        void stop();
    }

    public interface CommonAsyncListener {
        void onError();

        void onResult(Object result);

        void onDestory();
    }
}
