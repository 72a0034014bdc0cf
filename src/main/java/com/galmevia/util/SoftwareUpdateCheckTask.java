package com.galmevia.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Asks the update server for a newer version through HttpUrlConnection. The answer (the body that
 * HttpUrlConnection.httpGet returns) goes to the listener on the main thread.
 */
public class SoftwareUpdateCheckTask extends AsyncTask<Void, Void, String> {
    private HttpUrlConnection mHttpUrlConnection;
    private SoftwareUpdateCheckListener mListener;

    public SoftwareUpdateCheckTask(Context context, SoftwareUpdateCheckListener listener) {
        this.mHttpUrlConnection = new HttpUrlConnection(context);
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return mHttpUrlConnection.httpGet();
    }

    @Override
    protected void onPostExecute(String info) {
        if (mListener != null) {
            mListener.getUpdateInfo(info);
        }
    }

    public void stopTask() {
        cancel(true);
        mHttpUrlConnection.stopHttpGet();
    }

    public interface SoftwareUpdateCheckListener {
        void getUpdateInfo(String info);
    }
}
