/*
 * Singleton implementation of IDMSoftwareUpgrade that checks for, offers, downloads and installs
 * an update package. update() starts a SoftwareUpdateCheckTask, and praseJson turns its reply into
 * mUpdateResponse and a status code. That status goes to the update listener and, with auto popup
 * on, becomes a confirm dialog. Confirming starts a SoftwareDownloadTask whose callbacks are
 * forwarded to the download listener; on success the package installer is launched. Flags,
 * listeners, current tasks, the dialog and the last response are instance fields shared by every
 * caller of the singleton.
 */
package com.galmevia.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;

import com.galmevia.api.IDMSoftwareUpgrade;
import com.galmevia.api.R;
import com.galmevia.util.SoftwareDownloadTask;
import com.galmevia.util.SoftwareUpdateCheckTask;
import com.galmevia.util.UDiskTextViewDialog;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GalmeViaImpl implements IDMSoftwareUpgrade {
	/**
	 * Status codes passed to onUpdateReturned; GalmeVia's switch depends on these exact values, 0
	 * to 3.
	 */
	private final static int YES = 0;
	private final static int NO = 1;
	private final static int NOWIFI = 2;
	private final static int TIMEOUT = 3;

	private boolean isOnlyWifi;
	/**
	 * Defaults to true, so update() shows the dialog itself unless a caller turns this off.
	 */
	private boolean isAutoPopup = true;
	private int newVerCode;
	/**
	 * Rebuilt on each praseJson call and read by the YES callback and the auto popup. A NOWIFI
	 * result skips parsing and leaves the previous response in place.
	 */
	private UpdateResponse mUpdateResponse;
	private UmengUpdateListener mUmengUpdateListener;
	private UmengDialogButtonListener mUmengDialogButtonListener;
	private UmengDownloadListener mUmengDownloadListener;
	private SoftwareUpdateCheckTask mSoftwareUpdateCheckTask;
	private SoftwareDownloadTask mSoftwareDownloadTask;
	private UDiskTextViewDialog updateDialog;

	/**
	 * Holder idiom: the JVM creates the instance once, the first time getInstance() touches this
	 * class, with no explicit locking.
	 */
	private static class GalmeViaImplHelper {
		public static GalmeViaImpl instance = new GalmeViaImpl();
	}

	public static GalmeViaImpl getInstance() {
		return GalmeViaImplHelper.instance;
	}

	@Override
	public void setAppkey(String appkey) {

	}

	@Override
	public void setChannel(String channel) {

	}

	@Override
	public void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		this.isOnlyWifi = updateOnlyWifi;
	}

	@Override
	public void setDeltaUpdate(boolean deltaUpdate) {

	}

	@Override
	public void setUpdateAutoPopup(boolean updateAutoPopup) {
		this.isAutoPopup = updateAutoPopup;
	}

	@Override
	public void setRichNotification(boolean richNotification) {

	}

	@Override
	public void setUpdateUIStyle(int style) {

	}

	@Override
	public void setUpdateListener(UmengUpdateListener listener) {
		this.mUmengUpdateListener = listener;

	}

	@Override
	public void setDialogListener(UmengDialogButtonListener listener) {
		this.mUmengDialogButtonListener = listener;

	}

	@Override
	public void setDownloadListener(UmengDownloadListener listener) {
		this.mUmengDownloadListener = listener;

	}

	@Override
	public void update(final Context context)
	{
		// Stops any earlier check so that only the newest task is kept in the field.
		if (mSoftwareUpdateCheckTask != null)
		{
			mSoftwareUpdateCheckTask.stopTask();
			mSoftwareUpdateCheckTask = null;
		}
		
		SoftwareUpdateCheckTask.SoftwareUpdateCheckListener mSoftwareUpdateCheckListener = new SoftwareUpdateCheckTask.SoftwareUpdateCheckListener()
		{
			@Override
			public void getUpdateInfo(String Info)
			{
				int ret = 0;
				// With Wi-Fi-only on, a missing Wi-Fi connection decides the result and the server
				// reply is not parsed at all.
				if (isOnlyWifi && !checkNetworkInfo(context))
				{
					ret = NOWIFI;
				}
				else
				{
					ret = praseJson(Info);
				}
				if(mUmengUpdateListener != null)
				{
					// Only YES passes the response; every other status passes null. ret holds only
					// one of the four constants, so default is not reached.
					switch(ret)
					{
					case YES:
						mUmengUpdateListener.onUpdateReturned(YES,mUpdateResponse);					break;
					case NO:
						mUmengUpdateListener.onUpdateReturned(NO,null);
						break;
					case NOWIFI:
						mUmengUpdateListener.onUpdateReturned(NOWIFI,null);
						break;
					case TIMEOUT:
						mUmengUpdateListener.onUpdateReturned(TIMEOUT,null);
						break;
					default:
						break;
					}
				}
				
				// Runs after the listener has been called. If a listener also shows a dialog on
				// YES, this call dismisses that dialog and shows its own.
				if(isAutoPopup == true && ret == YES)
				{
					showUpdateDialog( context,mUpdateResponse);
				}
			}
		};

		// The new task is stored in the field so the next update() can stop it.
		mSoftwareUpdateCheckTask	= new SoftwareUpdateCheckTask(context, mSoftwareUpdateCheckListener);
		mSoftwareUpdateCheckTask.execute();
	}

	@Override
	public boolean isIgnore(Context context, UpdateResponse updateInfo)
	{
		return false;
	}

	/**
	 * Maps the server reply to a status. Null input, an unknown status, a missing key or a
	 * non-object top level all give TIMEOUT. Example: {"status":"error_version"} gives NO;
	 * {"status":"success_fwUpgrade","updatecontent":"u","fwurl":"d/app.apk","version":"2"} gives
	 * YES with path "d/app.apk" and version "2".
	 */
	public int praseJson(String strResult)
	{
		// Reset first so that a failed parse never keeps the previous result's fields.
		mUpdateResponse = new UpdateResponse(new JSONObject());
		int ret = TIMEOUT;
		if(strResult != null)
		{
			try
		    {
				JSONTokener jsonParser = new JSONTokener(strResult);
			    // nextValue() returns whatever value the text begins with; a top-level array or
			    // string makes this cast throw ClassCastException, caught below.
			    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			    if(jsonObject.getString("status").equals("success_fwUpgrade"))
			    {
			    	mUpdateResponse.updateLog = jsonObject.getString("updatecontent");
			    	mUpdateResponse.path = jsonObject.getString("fwurl");
			    	mUpdateResponse.version = jsonObject.getString("version");
			    	ret = YES;
			    }
			    else if(jsonObject.getString("status").equals("error_version"))
			    {
			    	ret = NO;
			    }
			    else
			    {
			    	ret = TIMEOUT;
			    }
		 
		    }
		    catch (JSONException | ClassCastException e)
		    {
		        e.printStackTrace();
		    }
		}
			
		return ret;
	}

	@Override
	public void showUpdateDialog(final Context context, final UpdateResponse response)
	{
		// response must be non-null. Its version fills the format placeholder in DM_Update_Info.
		String verName = response.version;
		String updateTitle = context.getResources().getString(R.string.DM_Update_Tips);
		String updateInfo = String.format(context.getResources().getString(R.string.DM_Update_Info), verName);
		// Dismisses and drops any earlier update dialog so that repeated calls show one dialog at
		// a time.
		if (updateDialog != null)
		{
			if (updateDialog.isShowing())
			{
				updateDialog.dismiss();
			}

			updateDialog = null;
		}
		 
		updateDialog = new UDiskTextViewDialog(context, 2);	 
		updateDialog.setTitleContent(updateTitle);
		updateDialog.setClickButtonDismiss(true);
		updateDialog.setContent(updateInfo);
		 
		updateDialog.setLeftBtn(context.getString(R.string.DM_Update_No), new DialogInterface.OnClickListener()
		{
		 
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				 
				// The left button only reports code 6 to the dialog listener; nothing is
				// downloaded.
				if(mUmengDialogButtonListener != null)
				{
					 mUmengDialogButtonListener.onClick(6);
				}
			}
		});
		 
		updateDialog.setRightBtn(context.getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener()
		{
		 
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				if(mUmengDialogButtonListener != null)
				{
					mUmengDialogButtonListener.onClick(5);
				}
				// Any earlier download task is stopped before the one for this response starts.
				if (mSoftwareDownloadTask != null)
				{
					mSoftwareDownloadTask.stopTask();
					mSoftwareDownloadTask = null;
				}
				 
				SoftwareDownloadTask.SoftwareDownloadListener mSoftwareDownloadListener = new SoftwareDownloadTask.SoftwareDownloadListener()
				{
					@Override
					public void OnDownloadStart()
					{
						if(mUmengDownloadListener != null)
						{
							mUmengDownloadListener.OnDownloadStart();
						}
					}
		 
					@Override
					public void OnDownloadUpdate(int downloadSize)
					{
						if(mUmengDownloadListener != null)
						{
							mUmengDownloadListener.OnDownloadUpdate(downloadSize);
						}
					}
		
					@Override
					public void OnDownloadEnd(boolean result, String info)
					{
						// On success, info is taken as the downloaded file's path, reported with
						// code 1 and passed to startInstall. On failure, code 0 and null are
						// reported and nothing is installed.
						if(result == true)
						{
							if(mUmengDownloadListener != null)
							{
								mUmengDownloadListener.OnDownloadEnd(1,info);
							}
							startInstall(context,new File(info));
						}
						else
						{
							if(mUmengDownloadListener != null)
							{
								mUmengDownloadListener.OnDownloadEnd(0,null);
							}
						}
					}
		
		 
				};
				 
				mSoftwareDownloadTask = new SoftwareDownloadTask(context, mSoftwareDownloadListener);
				// Downloads from response.path, which is the fwurl value set in praseJson.
				mSoftwareDownloadTask.execute(response.path);
			}
		});
		updateDialog.show();
	}

	@Override
	public File downloadedFile(Context context, UpdateResponse updateInfo)
	{
		File retFile = null;
		if(updateInfo != null && updateInfo.path != null)
		{
			// Keeps only the text after the last '/': path "d/fw/app-2.apk" gives app-2.apk inside
			// OTAUPGRADE_FILEPATH. A path with no '/' is used whole, because lastIndexOf returns
			// -1.
			retFile = new File(SoftwareDownloadTask.OTAUPGRADE_FILEPATH, updateInfo.path.substring(updateInfo.path.lastIndexOf("/") + 1));
			// Returns null unless that file already exists, and also for a null response or null
			// path.
			if(retFile.exists() == false)
			{
				retFile = null;
			}
		}
		return retFile;
	}

	@Override
	public void startInstall(Context context, File file)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// getUriForFile needs a FileProvider declared with the authority "package name + .share"
		// that covers this file's directory, or it throws IllegalArgumentException. The read-grant
		// flag lets the installer open the content URI.
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".share", file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
	
	@Override
	public void startDownload(final Context context,UpdateResponse mUpdateResponse)
	{
		 
		// Same download flow as the dialog's confirm button, but driven by the response passed in,
		// whose name shadows the mUpdateResponse field.
		if (mSoftwareDownloadTask != null)
		{
			mSoftwareDownloadTask.stopTask();
			mSoftwareDownloadTask = null;
		}
		 
		SoftwareDownloadTask.SoftwareDownloadListener mSoftwareDownloadListener = new SoftwareDownloadTask.SoftwareDownloadListener()
		{
			@Override
			public void OnDownloadStart()
			{
				if(mUmengDownloadListener != null)
				{
					mUmengDownloadListener.OnDownloadStart();
				}
			}
 
			@Override
			public void OnDownloadUpdate(int downloadSize)
			{
				if(mUmengDownloadListener != null)
				{
					mUmengDownloadListener.OnDownloadUpdate(downloadSize);
				}
			}

			@Override
			public void OnDownloadEnd(boolean result, String info)
			{
				if(result == true)
				{
					if(mUmengDownloadListener != null)
					{
						mUmengDownloadListener.OnDownloadEnd(1,info);
					}
					startInstall(context,new File(info));
				}
				else
				{
					if(mUmengDownloadListener != null)
					{
						mUmengDownloadListener.OnDownloadEnd(0,null);
					}
				}
			}

 
		};
		 
		mSoftwareDownloadTask = new SoftwareDownloadTask(context, mSoftwareDownloadListener);
		mSoftwareDownloadTask.execute(mUpdateResponse.path);
	}

	private boolean checkNetworkInfo(Context mContext)
	{
		 boolean ret = false;
		 ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		 // Checks only the Wi-Fi network: CONNECTED or CONNECTING counts as true, while a missing
		 // Wi-Fi NetworkInfo or any other state gives false.
		 NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		 if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) 
		 {
				ret = true;
		 }
		 return ret;
	}

	@Override
	public void forceUpdate(Context context)
	{
		// Delegates to update(), so it follows the same Wi-Fi-only and auto-popup settings.
		update(context);
	}
}
