/*
 * Contract for an upgrade handler that uses the Umeng update listener and response types. Callers
 * set options and listeners, call update(context) to check, then pass the resulting UpdateResponse
 * to showUpdateDialog, startDownload, downloadedFile or startInstall. In GalmeViaImpl the update
 * listener receives an int status and, only for status 0, the UpdateResponse that those later
 * calls take.
 */
package com.galmevia.api;

import android.content.Context;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public interface IDMSoftwareUpgrade {
	public void setAppkey(String appkey);
	
	public void setChannel(String channel);
	
	public void setUpdateOnlyWifi(boolean updateOnlyWifi);
	
	public void setDeltaUpdate(boolean deltaUpdate);
	 
	public void setUpdateAutoPopup(boolean updateAutoPopup);
	
	public void setRichNotification(boolean richNotification);
	
	public void setUpdateUIStyle(int style);
	
	public void setUpdateListener(UmengUpdateListener listener);
	
	public void setDialogListener(UmengDialogButtonListener listener);
	
	public void setDownloadListener(UmengDownloadListener listener);
	
	public void update(Context context);
	
	public boolean isIgnore(Context context, UpdateResponse updateInfo);
	
	public File downloadedFile(Context context, UpdateResponse updateInfo);
	
	public void startInstall(Context context, File file);
	
	public void startDownload(Context context,UpdateResponse mUpdateResponse);
	
	public void showUpdateDialog(Context context,UpdateResponse mUpdateResponse);
	
	public void forceUpdate(Context context);
	
}
