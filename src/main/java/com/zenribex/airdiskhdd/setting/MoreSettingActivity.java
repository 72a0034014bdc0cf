/*
 * Settings screen with three actions: switching device, zipping and sharing the app log, and
 * rebooting the disk. Clicks reach onClick, which opens a dialog or starts an Rx chain. Each
 * long-running chain is kept in its own Subscription field and also in mSubscriptions, so a second
 * tap is ignored while it runs and onDestroy cancels whatever is left. A reboot request that
 * succeeds drives a progress countdown whose end reopens MainActivity with a rescan flag. The
 * restart row follows BaseValue.supportFucntion and is re-checked whenever a SupportFunctionEvent
 * arrives on the RxBus.
 */
package com.zenribex.airdiskhdd.setting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.RecordLogHandler;
import com.zenribex.airdiskhdd.event.SupportFunctionEvent;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.airdiskhdd.utils.IntentShare;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.utils.ZipUtil;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.airdiskhdd.view.IosBottomDialog;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMReboot;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MoreSettingActivity extends SupportActivity
{
    @BindView(R.id.titlebar_left) ImageView       titlebar_left;
    @BindView(R.id.titlebar_title) TextView       titlebar_title;
    @BindView(R.id.more_switch_device_layout) public RelativeLayout more_switch_device_layout;
    @BindView(R.id.more_shared_log_layout) public RelativeLayout more_shared_log_layout;

    @Override
    public void initData(Bundle savedInstanceState)
    {
        initView();
    }
    private void initView()
    {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Setting_More);
        // The bus subscription is bound to the activity lifecycle, so it ends with the screen;
        // objects of other types are ignored, and only SupportFunctionEvent re-runs the visibility
        // check.
        RxBus.getDefault().toObservable().compose(this.<Object>bindToLifecycle())     //生命周期监听
                .observeOn(AndroidSchedulers.mainThread()) //指定线程
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object tmp) {
                        if (null != tmp) {
                            if (tmp instanceof SupportFunctionEvent) {
                                onSupportConfig();
                            }
                        }
                    }
                });
        // Runs once directly so the restart row matches the current flags even if no event is ever
        // posted.
        onSupportConfig();
    }

    @BindView(R.id.rlty_restart_hdd) RelativeLayout rlty_restart_hdd;
    private void onSupportConfig(){
        // GONE rather than INVISIBLE, so the row takes no space when the device lacks restart
        // support.
        rlty_restart_hdd.setVisibility(DMSupportFunction.isSupportRestart(BaseValue.supportFucntion)? View.VISIBLE : View.GONE);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_more;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * One handler serves all four views; each id listed here needs a matching case below or the
     * click falls to default and does nothing.
     */
    @OnClick({R.id.layout_back, R.id.more_switch_device_layout, R.id.more_shared_log_layout, R.id.rlty_restart_hdd})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_back: {
                finish();
            }
            break;

            case R.id.more_switch_device_layout: {
                showSwitchDialog();
            }
            break;

            case R.id.more_shared_log_layout: {
                zipLogAndSharedto();
            }
            break;

            case R.id.rlty_restart_hdd: {
                createDialog();
            }
            break;

            default:
                break;
        }
    }

    IosBottomDialog mIosBottomDialog;
    /**
     * Shows a confirmation bottom sheet; only its single option calls reStartHdd, so tapping the
     * row alone never sends a reboot.
     */
    private void createDialog()
    {
        // Dismisses a still-visible earlier sheet so repeated taps don't stack dialogs.
        closeDialog();
        IosBottomDialog.Builder builder = new IosBottomDialog.Builder(this);
        mIosBottomDialog = builder
                .setTitle(getString(R.string.DM_Setings_More_Reboot_Tip),getResources().getColor(R.color.black_444444)) //提示
                .addOption(getString(R.string.DM_Setings_More_Reboot), getResources().getColorStateList(R.color.sel_reset_vault_dialog_item_text), new IosBottomDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick() {
                        reStartHdd();
                    }
                }).create();
        mIosBottomDialog.show();
    }


    private void closeDialog() {
        // A sheet that is no longer showing keeps its reference here; createDialog simply
        // overwrites it.
        if (mIosBottomDialog != null && mIosBottomDialog.isShowing()) {
            mIosBottomDialog.dismiss();
            mIosBottomDialog = null;
        }
    }


    /**
     * Tracks the reboot request; non-null and not unsubscribed means a request is still running.
     */
    Subscription reStartHddS = null;
    private void reStartHdd()
    {
        // A Subscription ended by completion or error reports isUnsubscribed, so only a live
        // request blocks a new one; a finished one is dropped from the composite before being
        // replaced.
        if(reStartHddS!=null){
            if(!reStartHddS.isUnsubscribed()){
                return;
            }else{
                mSubscriptions.remove(reStartHddS);
            }
        }

        reStartHddS = Observable.create(new Action1<Emitter<DMReboot>>() {
            @Override
            public void call(Emitter<DMReboot> emitter) {
                // Runs on the io scheduler because of subscribeOn below, so this blocking SDK call
                // stays off the main thread.
                DMReboot ret =  DMSdk.getInstance().rebootAirDisk();

                // a missing result or error code 10007 is retried
                if(null == ret || ret.errorCode == 10007){
                    // The RetryException is handed to RetryWithDelay(2,200) in retryWhen; once it
                    // stops retrying, the error reaches the second Action1 and shows the failure
                    // toast.
                    emitter.onError(new RetryWithDelay.RetryException("get info fail"));
                }else if(ret.errorCode == 0){
                    emitter.onNext(ret);
                }else{
                    // Any other error code still completes normally but emits null, which the
                    // subscriber turns into the failure toast instead of the countdown.
                    emitter.onNext(null);
                }
                emitter.onCompleted();
            }},Emitter.BackpressureMode.LATEST)
        .retryWhen(new RetryWithDelay(2,200))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<DMReboot>() {
            @Override
            public void call(DMReboot mDMReboot) {
                if(mDMReboot != null){
                    // A reboot time of zero or below falls back to 60; for example 60 gives 600 ms
                    // ticks in CreateProgressWindow.
                    CreateProgressWindow(mDMReboot.rebootTime > 0 ? mDMReboot.rebootTime : 60);
                }else{
                    Toast.makeText(MoreSettingActivity.this,getString(R.string.DM_Setings_More_Reboot_Fail),Toast.LENGTH_SHORT).show();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Toast.makeText(MoreSettingActivity.this,getString(R.string.DM_Setings_More_Reboot_Fail),Toast.LENGTH_SHORT).show();
            }
        });
        mSubscriptions.add(reStartHddS);
    }


    ProgressDialog mProgressDialog;
    /**
     * The running countdown; CreateProgressWindow replaces it and the subscriber removes it when
     * the countdown ends.
     */
    Subscription intervalS = null;
    /**
     * Shows a progress dialog and advances it one step per tick of an interval whose period is
     * rebootTime*10 ms, so the 100 steps cover about rebootTime seconds. Tick values start at 0,
     * and takeUntil passes the first value above 100 and then completes, so the dialog climbs 0 to
     * 100 and tick 101 ends it. With rebootTime 60 the period is 600 ms, and tick 101 arrives
     * after 102 periods, about 61.2 s.
     */
    protected void CreateProgressWindow(int rebootTime)
    {
        cancelProgressDialog();
        if(intervalS!=null){
            // CompositeSubscription.remove also unsubscribes, so this stops an earlier countdown
            // before a new one starts.
            mSubscriptions.remove(intervalS);
        }

        mProgressDialog = new ProgressDialog.Builder(this).setStyle(0)
                .setTitler(getString(R.string.DM_Setings_More_Reboot_Ing)).build();
        mProgressDialog.setBackGroundColor(R.drawable.progress_roundcornor_down_wirte);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
        // 100 ticks spread over the reboot time
        intervalS = Observable.interval(rebootTime*10, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(new Func1<Long, Boolean>() {
                    @Override public Boolean call(Long aLong) {
                        return aLong > 100;
                    }
                })
                .distinct()
                .subscribe(new Action1<Long>()
                {
                    @Override
                    public void call(Long aLong)
                    {
                        if(aLong>100) {
                            // Stops this countdown, closes the dialog and opens MainActivity
                            // asking it to rescan; this activity is not finished here.
                            mSubscriptions.remove(intervalS);
                            cancelProgressDialog();
                            Intent mIntent = new Intent(MoreSettingActivity.this, MainActivity.class);
                            mIntent.putExtra("reScan", true);
                            startActivity(mIntent);
                        }else{
                            // Tick values 0 to 100 map straight to the progress percentage.
                            mProgressDialog.setProgress(aLong.intValue());
                        }
                    }
                });
        mSubscriptions.add(intervalS);
    }
    protected void cancelProgressDialog()
    {
        if (mProgressDialog != null)
        {
            if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }



    /**
     * Same single-run guard as reStartHddS, for the log zip chain.
     */
    Subscription zipLogAndSharedtoS = null;
    /**
     * Holds every live chain of this screen; after onDestroy unsubscribes it, anything still added
     * is unsubscribed at once.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * zip log and shared to
     */
    public void zipLogAndSharedto(){
        // The chain asks for storage permissions, finds the logcat file on io, shows the zipping
        // spinner on main, zips on io into a fixed file at the external storage root, then shares
        // or reports on main; each observeOn switches the thread for the steps after it.
        if(zipLogAndSharedtoS!=null){
            if(!zipLogAndSharedtoS.isUnsubscribed()){
                return;
            }else{
                mSubscriptions.remove(zipLogAndSharedtoS);
            }
        }

        RxPermissions permissions =  new RxPermissions(this);
        zipLogAndSharedtoS = permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .observeOn(Schedulers.io())
                .map(new Func1<Boolean, File>() {
                    @Override
                    public File call(Boolean aBoolean) {
                        // A denied permission throws here, and the RuntimeException reaches
                        // onError, which shows the Android 6 permission toast.
                        if(!aBoolean){
                            throw new RuntimeException("no Permissions");
                        }else{
                            // A missing path or missing log file yields null, which passes
                            // untouched through the later steps and ends as the empty-log toast.
                            if(RecordLogHandler.PATH_LOGCAT!=null){
                                File file = new File(RecordLogHandler.PATH_LOGCAT);
                                if(file!=null&&file.exists()){
                                    return file;
                                }
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        // The spinner is shown only when there is a file to zip.
                        if(file!=null) {
                            showCircleDialog();
                        }
                        return file;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        File ret = null;
                        if(file != null){
                            try {
                                // The archive always gets the same name, so an older archive is
                                // deleted first and a new empty file is created for ZipUtil to
                                // fill.
                                File mDestFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"HDDAppLogForAndroid.zip");
                                if(mDestFile!=null){
                                    if(mDestFile.exists()){
                                        mDestFile.delete();
                                    }
                                    mDestFile.createNewFile();

                                    ZipUtil.zip(file,mDestFile);
                                    ret = mDestFile;
                                }
                            }catch (Exception e){
                                // Any file or zip error is swallowed and leaves ret null, so the
                                // user sees the empty-log toast rather than the permission message
                                // from onError.
                                e.printStackTrace();
                            }

                        }
                        return ret;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>()
                {
                    @Override public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(e!=null&&e instanceof RuntimeException){
                            Toast.makeText(MoreSettingActivity.this,R.string.DM_No_Permission_On_Android_6,Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(File mFile)
                    {
                        if(mFile == null){
                            Toast.makeText(MoreSettingActivity.this,getString(R.string.DM_Settings_More_Send_Log_Null),Toast.LENGTH_SHORT).show();
                        }else{
                            IntentShare.shareFile(mFile.getAbsolutePath(),IntentShare.TYPE_FILE,getApplicationContext());
                        }
                        // Closes the spinner after either outcome; when none was shown this does
                        // nothing.
                        closeCircleDialog();
                    }
                });
        mSubscriptions.add(zipLogAndSharedtoS);

    }

    CircleProgressDialog mCircleDialog;
    private void showCircleDialog()
    {
        // The dialog is reused while its reference lives; closeCircleDialog nulls it, so the next
        // zip builds a fresh one.
        if(mCircleDialog == null){
            mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
            mCircleDialog.setContentText(getString(R.string.DM_Settings_More_Send_Log_Zipping));
            mCircleDialog.setUnCancelable();
        }
        mCircleDialog.show();
    }

    private void closeCircleDialog()
    {
        if(mCircleDialog!=null&& mCircleDialog.isShowing()){
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }

    MessageDialog mMessageDialog;

    /**
     * Asks for confirmation before leaving the current device; the left button has no listener, so
     * cancelling only closes the dialog.
     */
    private void showSwitchDialog()
    {
        closeSwitchDialog();
        mMessageDialog = new MessageDialog(this, 2);
        mMessageDialog.setTitleContent(getString(R.string.DM_Settings_More_Switch_Device_Dialog_Title));
        //左按钮
        mMessageDialog.setLeftBtn(getString(R.string.DM_Settings_More_Switch_Device_Cancel), null);
        //右按钮
        mMessageDialog.setRightBtn(getString(R.string.DM_Settings_More_Switch_Device_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntent = new Intent(MoreSettingActivity.this,MainActivity.class);
                mIntent.putExtra("reScan", true);
                // Unlike the reboot path, this also passes isAutoConnect false alongside reScan.
                mIntent.putExtra("isAutoConnect",false);
                startActivity(mIntent);
            }
        });
        mMessageDialog.setMessage(getString(R.string.DM_Settings_More_Switch_Device_Note));
        mMessageDialog.show();
    }

    private void closeSwitchDialog()
    {
        if(mMessageDialog!=null&& mMessageDialog.isShowing()){
            mMessageDialog.dismiss();
            mMessageDialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCircleDialog();
        closeSwitchDialog();
        cancelProgressDialog();
        // Unsubscribing stops the countdown and any pending reboot or zip result from touching the
        // destroyed activity, after its dialogs have been closed above.
        mSubscriptions.unsubscribe();
    }
}
