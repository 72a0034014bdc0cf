/*
 * Checks for an app update by building a GET query from a base address, the app's version name,
 * the Wi-Fi MAC, the system language and a version flag, then fetching it with OkHttp and
 * returning the body text, or null on any failure. The base address comes from the system property
 * "airdisk.update.url", falling back to a local address. httpGet blocks the calling thread, and it
 * keeps its call in a field so stopHttpGet, called from another thread, can cancel it. stopHttpGet
 * only reaches the most recent call started by this instance.
 */
package com.galmevia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenribex.commonutils.URIUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUrlConnection {
    private Context mContext;
    private Call call;
    private static final String CUSTOMCODE = "AirDiskHDDTV";
    private static String versionflag = "0";

    public HttpUrlConnection(Context mContext) {
        this.mContext = mContext;
    }

    public String httpGet() {
        String ret = null;

        try {
            StringBuffer uriAPI = new StringBuffer(System.getProperty("airdisk.update.url", "http://127.0.0.1:18081/") + "GetXml?");
            // StringBuffer appends a null MAC as the text "null", so the query always carries
            // every parameter.
            uriAPI.append("customCode=").append(CUSTOMCODE).append("&versionCode=").append(getVersionName(mContext))
                    .append("&mac=").append(getMac(mContext)).append("&language=").append(getLanguage(mContext)).append("&versionflag=").append(getVersionFlag(mContext));
            /*增加连接超时时长*/
            OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(10,TimeUnit.SECONDS).build();

            String url = URIUtil.encodePathQuery(uriAPI.toString());

            // The call is stored before execute so a concurrent stopHttpGet can cancel it;
            // cancellation makes execute throw, and the catch below turns that into a null result.
            call = httpClient.newCall(new Request.Builder().url(url).build());
            Response response = call.execute();

            // On success string() reads the whole body and closes it; on an error status the
            // response is closed here and ret stays null.
            if (response != null && response.isSuccessful()) {
                ret = response.body().string();
            } else if (response != null) {
                response.close();
            }

        } catch (Exception e) {
        }

        return ret;
    }

    public void stopHttpGet() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     *  get software version name
     */
    public static String getVersionName(Context context) {
        // This default survives only if the package lookup throws; otherwise versionName is
        // returned even if it is null.
        String ret = "1.0.0";

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ret = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * get WIFI Mac address
     */
    public static String getMac(Context mContext) {
        String macAddress = null;

        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service or connection info the method returns null.
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (null != info) {
            macAddress = info.getMacAddress();
        }

        return macAddress;
    }

    /**
     * get system language
     */
    public static String getLanguage(Context mContext) {
        // Returns only the language code of the current configuration locale, such as "en", not
        // the country.
        return mContext.getResources().getConfiguration().locale.getLanguage();  //这里获取系统当前语言
    }

    /**
     *  版本号为空或为三段式时返回 0, 否则返回 1
     */
    public static String getVersionFlag(Context mContext) {
        PackageManager manager = mContext.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionflag;
        if(version.equals("")){
            versionflag="0";
        }else{
            String parts[] = version.split("\\.");

            if(parts==null){
                versionflag="0";
            }else if(parts.length==3){
                versionflag="0";
            }else{
                versionflag="1";
            }
        }
        return versionflag;
    }
}
