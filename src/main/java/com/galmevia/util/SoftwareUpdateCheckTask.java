package com.galmevia.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the update server for a newer version. The answer (JSON body, or null when the server
 * could not be reached) goes to the listener on the main thread.
 */
public class SoftwareUpdateCheckTask extends AsyncTask<Void, Void, String> {
    private static final String CUSTOMCODE = "AirDiskHDDTV";

    private Context mContext;
    private SoftwareUpdateCheckListener mListener;
    private Call call;

    public SoftwareUpdateCheckTask(Context context, SoftwareUpdateCheckListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String ret = null;
        try {
            String base = System.getProperty("airdisk.update.url", "http://127.0.0.1:18081/");
            HttpUrl url = HttpUrl.parse(base).newBuilder()
                    .addPathSegment("GetXml")
                    .addQueryParameter("customCode", CUSTOMCODE)
                    .addQueryParameter("versionCode", HttpUrlConnection.getVersionName(mContext))
                    .addQueryParameter("mac", HttpUrlConnection.getMac(mContext))
                    .addQueryParameter("language", HttpUrlConnection.getLanguage(mContext))
                    .addQueryParameter("versionflag", HttpUrlConnection.getVersionFlag(mContext))
                    .build();
            OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
            call = httpClient.newCall(new Request.Builder().url(url).build());
            Response response = call.execute();
            if (response.isSuccessful()) {
                ret = response.body().string();
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(String info) {
        if (mListener != null) {
            mListener.getUpdateInfo(info);
        }
    }

    public void stopTask() {
        cancel(true);
        if (call != null) {
            call.cancel();
        }
    }

    public interface SoftwareUpdateCheckListener {
        void getUpdateInfo(String info);
    }
}
