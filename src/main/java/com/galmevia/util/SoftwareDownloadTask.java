/*
 * Downloads the file at the first URL passed to execute into a folder on external storage, naming
 * it after the URL's last path segment, while a progress dialog with a cancel button is shown. The
 * listener hears OnDownloadStart from the constructor and OnDownloadUpdate from the worker thread
 * each time the whole percent changes. It hears OnDownloadEnd once, from onPostExecute after a
 * normal finish or from onCancelled after a cancel. The connection field is shared between the
 * worker thread and the cancel paths, which disconnect it to break a blocking read. A failed or
 * cancelled download deletes the partly written file.
 */
package com.galmevia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.galmevia.api.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SoftwareDownloadTask extends AsyncTask<String, Integer, Boolean> {
    private MyProgressDialog pd;

    private Context context;
    /**
     * Resolved once when the class loads, from the external storage directory.
     */
    public static final String OTAUPGRADE_FILEPATH = Environment.getExternalStorageDirectory() + File.separator + "damai";
    private OutputStream output;
    private InputStream input;
    private long mFileSize;
    private HttpURLConnection conn;
    boolean isFirst = true;
    private SoftwareDownloadListener mSoftwareDownloadListener;
    private String pathName;

    public SoftwareDownloadTask(Context context, SoftwareDownloadListener listener) {
        output = null;
        input = null;
        conn = null;

        this.context = context;
        mSoftwareDownloadListener = listener;

        // Start is reported at construction, before execute or onPreExecute run.
        if (mSoftwareDownloadListener != null) {
            mSoftwareDownloadListener.OnDownloadStart();
        }
    }

    @Override
    protected void onPreExecute() {
        CreateProgressWindow();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        boolean isSuccess = false;

        try {
            String strUrl =urls[0].trim();
            String fileName = strUrl.substring(strUrl.lastIndexOf("/") + 1);

            try {
                URL mURL = new URL(strUrl);

                conn = (HttpURLConnection) mURL.openConnection();
                // Ten seconds to connect, then each read may wait up to five seconds before
                // throwing.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(5000);

                input = conn.getInputStream();
                // The length is -1 when the server sends none, so progress then stays at 0 until
                // the end.
                mFileSize = conn.getContentLength();
                File dir = new File(OTAUPGRADE_FILEPATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                pathName = OTAUPGRADE_FILEPATH + File.separator + fileName;

                File file = new File(pathName);
                // Any earlier file with this name is replaced, so the download always starts from
                // an empty file.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                output = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int length;
                long count = 0;
                long lastPercent = 0;

                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                    count += length;

                    // Example: with a 2048-byte file, after 1024 bytes the percent is 100 * 1024 /
                    // 2048 = 50; multiplying before dividing keeps integer precision.
                    long percent = mFileSize > 0 ? (100 * count / mFileSize) : 0;
                    if (lastPercent != percent) {
                        lastPercent = percent;
                        // Called on the worker thread, while publishProgress hands the same value
                        // to the UI thread.
                        mSoftwareDownloadListener.OnDownloadUpdate((int) lastPercent);
                        publishProgress((int) lastPercent);
                    }
                }

                output.flush();
                // Reached only after the stream ends without an exception; any I/O error or a
                // cancel that breaks the read leaves this false.
                isSuccess = true;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        } finally {
            // Streams are closed and the connection released whether the loop finished or threw.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }

        return isSuccess;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread with the last published percent.
        pd.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }

        // pathName stays null if the failure happened before the target file was named, so nothing
        // is deleted then.
        if (aBoolean == true) {
            mSoftwareDownloadListener.OnDownloadEnd(true, pathName);
        } else {
            mSoftwareDownloadListener.OnDownloadEnd(false, null);
            if (pathName != null) {
                File file = new File(pathName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel, so the listener still gets
        // exactly one end call.
        mSoftwareDownloadListener.OnDownloadEnd(false, null);
        if (pathName != null) {
            new File(pathName).delete();
        }
    }

    public void stopTask() {
        // cancel(true) interrupts the worker thread, and disconnect unblocks a read that an
        // interrupt alone may not stop.
        if (this != null && this.getStatus() == AsyncTask.Status.RUNNING) {
            this.cancel(true);

            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
    }

    /**
     * 创建视窗
     */
    protected void CreateProgressWindow() {
        // Built from onPreExecute on the UI thread; the left button is the only cancel path shown
        // to the user, since outside touches are ignored.
        pd = new MyProgressDialog(context);
        pd.getTitleLinearLayout().setVisibility(View.GONE);
        pd.setMessage(context.getString(R.string.DM_Setting_Upgrade_Downloading));
        pd.setClickButtonDismiss(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setLeftBtn(context.getString(R.string.DM_Update_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getStatus() == AsyncTask.Status.RUNNING) {
                    cancel(true);
                    // The disconnect runs on a separate thread rather than on the UI thread that
                    // delivers onClick.
                    new Thread() {
                        @Override
                        public void run() {
                            if (conn != null) {
                                conn.disconnect();
                                conn = null;
                            }
                        }
                    }.start();
                }
            }
        });
        pd.show();

    }

    /**
     * Callbacks are not all delivered on one thread: start on the constructing thread, updates on
     * the worker thread, end on the UI thread.
     */
    public interface SoftwareDownloadListener {
        public void OnDownloadStart();

        public void OnDownloadUpdate(int progress);

        public void OnDownloadEnd(boolean isSuccess, String path);
    }
}
