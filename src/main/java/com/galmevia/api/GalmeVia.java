/*
 * Runs a user-started update check for an Activity. update() shows a progress dialog and pings the
 * network on an IO thread. If the ping succeeds, it hands off to the DM upgrade singleton with a
 * listener that closes the dialog and reacts to the result code. The progress dialog is the only
 * state these steps share, and every outcome closes it: no network, any update status, or
 * shutDown. The status codes 0 to 3 match GalmeViaImpl's YES, NO, NOWIFI and TIMEOUT constants.
 */
package com.galmevia.api;

import android.app.Activity;
import android.widget.Toast;

import com.galmevia.util.SoftUpgradeNetWorkUtil;
import com.galmevia.util.UpdateProgressDialog;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GalmeVia {
	private Activity mActivity;
	UpdateProgressDialog mUpdateProgressDialog;
    private static volatile GalmeVia instance;

  public GalmeVia(Activity activity)
  {
	  this.mActivity = activity;

  }
  private void createUpdateProgressDialog()
    {
    	// Closing first means at most one progress dialog is kept when update() is called again
    	// before the last check has finished.
    	cloaseUpdateProgressDialog();
    	mUpdateProgressDialog = new UpdateProgressDialog(this.mActivity);
    	mUpdateProgressDialog.show();
    }
    
    private void cloaseUpdateProgressDialog()
    {
    	// Acts only when a dialog exists and is showing, so calling it twice, or before any
    	// update, does nothing.
    	if(mUpdateProgressDialog != null && this.mUpdateProgressDialog.isShowing())
    	{
    		mUpdateProgressDialog.dismiss();
    		mUpdateProgressDialog = null;
    	}
    }
    
  public void update()
  {
	  createUpdateProgressDialog();
	  checkIntenetAndDoUpdate();	  
  }
  public void checkIntenetAndDoUpdate() {
      // fromCallable waits to run the ping until subscription. subscribeOn moves it to an IO
      // thread, and observeOn brings the Boolean back to the main thread, where the dialog and
      // Toast calls below must run.
      Observable
              .fromCallable(new Callable<Boolean>() {
                  @Override
                  public Boolean call() {
                      SoftUpgradeNetWorkUtil mSoftUpgradeNetWorkUtil = new SoftUpgradeNetWorkUtil();
                      // Hosts come from a comma-separated system property, e.g. "h1,h2" gives two
                      // entries. If the property is not set, a single default host is used.
                      List<String> list = Arrays.asList(System.getProperty("airdisk.ping.hosts", "127.0.0.1").split(","));
                      return mSoftUpgradeNetWorkUtil.manyPing(list);
                  }
              })
              .onBackpressureBuffer()
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<Boolean>() {
                  @Override
                  public void call(Boolean ret) {
                      if (ret) {
                          doUpdateChk();
                      } else {
                          cloaseUpdateProgressDialog();
                          Toast.makeText(mActivity, mActivity.getString(R.string.DM_Seeting_no_connected_network), Toast.LENGTH_SHORT).show();
                      }

                  }

              });
  }
    
  private void doUpdateChk() {
      final IDMSoftwareUpgrade upgradeHandler = GalmeViaFactory.createUpgradeSingletonObj(GalmeViaFactory.UpdateModeType.DM);
      // The handler is a shared singleton, so these settings and this listener replace whatever an
      // earlier caller set.
      upgradeHandler.setUpdateOnlyWifi(true);
      upgradeHandler.setUpdateListener(new UmengUpdateListener() {
          @Override
          public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
              // The progress dialog is closed before the switch, so it also goes away for status
              // codes that no case handles.
              cloaseUpdateProgressDialog();
              switch (updateStatus) {
                  case 0: // has update
                      upgradeHandler.showUpdateDialog(mActivity, updateInfo);
                      break;
                  case 2://wifi disconnect
                      Toast.makeText(mActivity, mActivity.getString(R.string.DM_MDNS_Disconect_WiFi), Toast.LENGTH_SHORT).show();
                      break;
                  case 1: // has no update
                      Toast.makeText(mActivity, mActivity.getString(R.string.DM_Remind_Set_NoUpdate), Toast.LENGTH_SHORT).show();
                      break;
                  // A timeout shows the same message as the no-update case.
                  case 3: // time out
                      Toast.makeText(mActivity, mActivity.getString(R.string.DM_Remind_Set_NoUpdate), Toast.LENGTH_SHORT).show();
                      break;
              }
          }
      });
      // Auto popup is off because case 0 above already shows the update dialog; with it on,
      // GalmeViaImpl would call showUpdateDialog a second time for the same result.
      upgradeHandler.setUpdateAutoPopup(false);
      upgradeHandler.update(mActivity);
  }
    
  public void shutDown()
  {
	  // Closes only the progress dialog; a check or download already started in GalmeViaImpl keeps
	  // running.
	  cloaseUpdateProgressDialog();
  }
}
