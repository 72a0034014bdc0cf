/*
 * Runs the main screen, which swaps between a connection page (ConnectFragment) and a file page
 * (MainFragment) held in mFragments. curPos records which of the two is shown, and the bottom
 * guide bar, action bar and sliding side menu are kept in step with it. Connection outcomes come
 * in through showMainFragment, showNoDeviceView, showCheckingView and onConnectToDevice, which
 * switch the page, reset the bars and, on the connection side, post SupportFunctionEvent(-1) on
 * RxBus. File actions from the bars are forwarded to MainFragment after permission, selection or
 * network checks. Share keys from a launching URI, from intent extras or from the clipboard are
 * passed to QRScanConnectActivity, and onDestroy tears the connection, services, player and
 * dialogs down.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault;
import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.airdiskhdd.AttributeTask;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.RecordLogHandler;
import com.zenribex.airdiskhdd.adapter.PopupAdapter;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.event.GlobalPasswordDismissEvent;
import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.event.StorageEvent;
import com.zenribex.airdiskhdd.event.SupportFunctionEvent;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.present.MainActivityP;
import com.zenribex.airdiskhdd.service.DeviceStatuService;
import com.zenribex.airdiskhdd.setting.VaultSettingActivity;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.NetHelper;
import com.zenribex.airdiskhdd.utils.OtaUpgreadeHelper;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.DMPopup;
import com.zenribex.airdiskhdd.view.FileBrowseDialog;
import com.zenribex.airdiskhdd.view.MsgWidthCheckBoxDialog;
import com.zenribex.airdiskhdd.view.UDiskListViewDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMOTA;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.gyf.barlibrary.ImmersionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import rx.functions.Action1;

public class MainActivity extends SlidingFragmentActivity<MainActivityP> implements View.OnClickListener {

    /**
     * Indexes into mFragments and possible values of curPos: FIRST is the ConnectFragment page and
     * SECOND is the MainFragment page.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;

    /**
     * Slot FIRST always holds a ConnectFragment and slot SECOND a MainFragment; many methods below
     * cast them directly, so nothing else may be stored here.
     */
    private SupportFragment[] mFragments = new SupportFragment[2];
    /**
     * Starts at FIRST, matching initMultFragment, which shows the connection page and hides the
     * file page on a fresh start.
     */
    public int curPos = 0;
    /**
     * Time in milliseconds of the last back press that showed the quit toast; onBackPressedSupport
     * compares against it.
     */
    private long mExitTime = 0;
    private MenuFragment menuFragment;

    /**
     * Holds the running attribute task so onClickDetail can cancel it before starting another.
     */
    AttributeTask mAttributeTask = null;
    /**
     * At most one OTA helper lives at a time; closeOtaUpgrade shuts it down and clears this field.
     */
    OtaUpgreadeHelper mOtaUpgreadeHelper = null;

    @BindView(R.id.layout_switch)
    FrameLayout layout_switch;
    private FrameLayout layout_bottom_connected;
    private LinearLayout layout_bottom_mydownload;
    private TextView layout_download;
    @BindView(R.id.layout_upload)
    LinearLayout layout_upload;
    private TextView text_dir;
    private TextView text_type;
    @BindView(R.id.bottom_guide_bar)
    LinearLayout bottom_guide_bar;
    @BindView(R.id.bottom_action_bar)
    LinearLayout bottom_action_bar;
    private WindowManager mWindowManager;
    private TextView downloadText;
    private TextView encryedText;
    private TextView deleteText;
    private View moreImage;
    private ImageView img_upload;
    private BroadcastReceiver mReceiver;
    private UDiskListViewDialog devicesSwitchDialog;

    private FileBrowseDialog mFileBrowseDialog;

    /**
     * Kept between clicks so a second tap on the "more" button dismisses the open popup instead of
     * stacking a new one.
     */
    private DMPopup mPopup;
    private PopupAdapter mPopupAdapter;

    public ImmersionBar mImmersionBar;
    @Override
    public boolean useDefaultImmersion(){
        return false;
    }
    View topView;

    @Override
    public void initData(Bundle savedInstanceState) {
        initImmersionBar();
        initMultFragment(savedInstanceState);
        initSlidingMenu();
        initBottomBar();
        initActionsBar();
        initFileBrowseDialog();
        mPopupAdapter = new PopupAdapter(this);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        getP().init();

        // Both services are stopped again in onDestroy via stopLocalService.
        startLocalService();
        processExtraData();
    }

    private void startLocalService() {
        //启动后台服务
        Intent intent = new Intent(this, FileOperationService.class);
        startService(intent);
        //启动设备检测服务
        Intent intent1 = new Intent(this, DeviceStatuService.class);
        startService(intent1);
    }

    private void stopLocalService() {
        //停止后台服务
        Intent intent = new Intent(this, FileOperationService.class);
        stopService(intent);
        //停止设备检测服务
        Intent intent1 = new Intent(this, DeviceStatuService.class);
        stopService(intent1);
    }

    //沉浸式栏
    protected void initImmersionBar(){
        // The status bar padding is applied to the top_view placeholder, so that view must be in
        // the layout.
        topView = findViewById(R.id.top_view);
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .statusBarView(topView)
                .addTag("PicAndColor")
                .init();
    }

    private void initMultFragment(Bundle savedInstanceState) {
        // On a fresh start both fragments are added to the same container and the file page is
        // hidden. After a restore the fragment manager has re-added them, so they are looked up by
        // class instead of being created twice.
        if (savedInstanceState == null) {
            mFragments[FIRST] = ConnectFragment.newInstance();
            mFragments[SECOND] = MainFragment.newInstance(MainFragment.FILE_TYPE_AIRDISK);

            loadRootFragment(R.id.main_content, mFragments[FIRST]);
            loadRootFragment(R.id.main_content, mFragments[SECOND]);
            showHideFragment(mFragments[FIRST], mFragments[SECOND]);
        } else {
            mFragments[FIRST] = findFragment(ConnectFragment.class);
            mFragments[SECOND] = findFragment(MainFragment.class);
        }
    }

    @Override
    public int getLayoutId() {
        return com.zenribex.txtviewer.R.layout.activity_main;
    }

    @Override
    public MainActivityP newP() {

        return new MainActivityP(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 自定义导航栏actionbar
     */
    private void initBottomBar() {
        layout_bottom_connected = findViewById(R.id.layout_bottom_connectdevice);
        layout_bottom_mydownload = findViewById(R.id.layout_bottom_mydownload);
        layout_download = findViewById(R.id.layout_download);
        layout_download.setOnClickListener(this);
        layout_upload.setOnClickListener(this);

        text_dir = findViewById(R.id.text_dir);
        text_dir.setOnClickListener(this);
        text_type = findViewById(R.id.text_type);
        text_type.setOnClickListener(this);

        img_upload = findViewById(R.id.img_upload);
        img_upload.setOnClickListener(this);
    }

    private void initActionsBar() {
        downloadText = findViewById(R.id.op_download);
        downloadText.setOnClickListener(this);
        encryedText = findViewById(R.id.op_encryed);
        encryedText.setOnClickListener(this);
        deleteText = findViewById(R.id.op_delete);
        deleteText.setOnClickListener(this);

        moreImage = findViewById(R.id.op_more);
        moreImage.setOnClickListener(this);
    }

    private void initFileBrowseDialog() {
        // Each upload button opens its own upload screen. "CurPath" carries MainFragment's current
        // folder when it is in directory view (type 0); in the category view, or with no file
        // page, it carries "CLASSIFY" instead.
        mFileBrowseDialog = new FileBrowseDialog(this);
        mFileBrowseDialog.setFileBrowseDialogOnClickListener(new FileBrowseDialog.FileBrowseDialogOnClickListener() {
            @Override

            public void ThirdImageViewOnClick() {

                Intent mIntent = new Intent(getBaseContext(), UploadFileActivity.class);
                // The file kind is passed as an enum ordinal, so the receiving screen must read it
                // back with the same UploadBaseActivity.FileType order.
                mIntent.putExtra("FileType", UploadBaseActivity.FileType.AUDIO.ordinal());
                if (mFragments[SECOND] != null && ((MainFragment) mFragments[SECOND]).getCurViewType() == 0) {
                    mIntent.putExtra("CurPath", ((MainFragment) mFragments[SECOND]).getCurrentPath());
                } else {
                    mIntent.putExtra("CurPath", "CLASSIFY");
                }
                startActivity(mIntent);
                MobclickAgent.onEvent(MainActivity.this, "Main_Upload_Music");

            }

            @Override
            public void SecondImageViewOnClick() {

                Intent mIntent = new Intent(getBaseContext(), UploadFileActivity.class);
                mIntent.putExtra("FileType", UploadBaseActivity.FileType.VIODE.ordinal());
                if (mFragments[SECOND] != null && ((MainFragment) mFragments[SECOND]).getCurViewType() == 0) {
                    mIntent.putExtra("CurPath", ((MainFragment) mFragments[SECOND]).getCurrentPath());
                } else {
                    mIntent.putExtra("CurPath", "CLASSIFY");
                }

                startActivity(mIntent);
                MobclickAgent.onEvent(MainActivity.this, "Main_Upload_Videos");

            }

            @Override
            public void CloseOnClick() {
            }

            @Override
            public void FourthImageViewOnClick() {
                Intent mIntent = new Intent(getBaseContext(), UploadDirActivity.class);
                if (mFragments[SECOND] != null && ((MainFragment) mFragments[SECOND]).getCurViewType() == 0) {
                    mIntent.putExtra("CurPath", ((MainFragment) mFragments[SECOND]).getCurrentPath());
                } else {
                    mIntent.putExtra("CurPath", "CLASSIFY");
                }

                startActivity(mIntent);

                MobclickAgent.onEvent(MainActivity.this, "Main_Upload_Files");
            }

            @Override
            public void FirstImageViewOnClick() {

                Intent mIntent = new Intent(getBaseContext(), PictureFolderActivity.class);
                if (mFragments[SECOND] != null && ((MainFragment) mFragments[SECOND]).getCurViewType() == 0) {

                    mIntent.putExtra("CurPath", ((MainFragment) mFragments[SECOND]).getCurrentPath());

                } else {
                    mIntent.putExtra("CurPath", "CLASSIFY");
                }

                startActivity(mIntent);
                MobclickAgent.onEvent(MainActivity.this, "Main_Upload_Pictures");

            }

        });

        // onClick hides the guide bar before showing this dialog; dismissing it is the only place
        // here that brings the bar back.
        mFileBrowseDialog.setOnDismissListener(dialog -> bottom_guide_bar.setVisibility(View.VISIBLE));
    }

    /**
     * The file page is told about the new support configuration first, then the guide bar is
     * rebuilt depending on whether the device supports category browsing.
     */
    public void onSupportFunction() {
        ((MainFragment) mFragments[SECOND]).onSupportConfig();
        showNormalGuideBar(DMSupportFunction.isSupportClassify(BaseValue.supportFucntion));
    }

    /**
     * With category support, the directory/category switch is shown and the file page is reset to
     * directory view (type 0) with "directory" selected. Without it, the switch is hidden and the
     * upload button takes its place. The files are reset in both cases.
     */
    public void showNormalGuideBar(boolean isX1000) {
        bottom_guide_bar.setVisibility(View.VISIBLE);
        layout_bottom_connected.setVisibility(View.VISIBLE);
        layout_bottom_mydownload.setVisibility(View.GONE);
        if (isX1000) {
            layout_switch.setVisibility(View.VISIBLE);
            layout_upload.setVisibility(View.GONE);
            text_type.setSelected(false);
            text_dir.setSelected(true);
            ((MainFragment) mFragments[SECOND]).resetFiles();
            ((MainFragment) mFragments[SECOND]).setViewType(0);

        } else {
            layout_switch.setVisibility(View.GONE);
            layout_upload.setVisibility(View.VISIBLE);
            ((MainFragment) mFragments[SECOND]).resetFiles();
        }
    }

    /**
     * Switches to the file page only if it is not already current, so repeated calls do not re-run
     * the fragment transaction. The guide bar stays hidden here; showNormalGuideBar makes it
     * visible again. The presenter is then asked for support functions, device info and OTA.
     */
    public void showMainFragment() {
        if (this.curPos != SECOND) {
            this.curPos = SECOND;
            showHideFragment(mFragments[SECOND], mFragments[FIRST]);
        }
        bottom_guide_bar.setVisibility(View.GONE);
        layout_bottom_connected.setVisibility(View.VISIBLE);
        layout_bottom_mydownload.setVisibility(View.GONE);
        text_type.setSelected(false);
        text_dir.setSelected(true);
        ((MainFragment) mFragments[SECOND]).init();
        if (menuFragment != null) {
            menuFragment.refreshConnectInfo();
        }

        getP().getSupportFunctions();
        getP().checkAndSaveDeviceInfo();
        getP().exeOta();
    }

    /**
     * If the no-device page is already current this returns at once, so repeated disconnect
     * notices do not redo the teardown below.
     */
    public void showNoDeviceView() {
        if (this.curPos == FIRST) {
            if (((ConnectFragment) mFragments[FIRST]).showType == ConnectFragment.showNoDevice) {
                return;
            }
        } else {
            this.curPos = FIRST;
            showHideFragment(mFragments[FIRST], mFragments[SECOND]);
        }
        ((ConnectFragment) mFragments[FIRST]).showNoDeviceView();
        // Edit mode is left by clearing the selection and then setting edit state 1, so the action
        // bar is not left over a page that has no files.
        if (((MainFragment) mFragments[SECOND]).isEditMode()) {
            ((MainFragment) mFragments[SECOND]).getCurView().unselectAll();
            ((MainFragment) mFragments[SECOND]).setEditState(1);
        }

        layout_bottom_connected.setVisibility(View.GONE);
        layout_bottom_mydownload.setVisibility(View.GONE);
        bottom_action_bar.setVisibility(View.GONE);
        // Device info, audio playback and the side menu are all reset, and
        // SupportFunctionEvent(-1) tells subscribers no device features are available.
        BaseValue.cleanDeviceInfo();

        if (AodPlayer.getInstance().getIsPlaying()) {
            AodPlayer.getInstance().stop();
        }

        if (menuFragment != null) {
            menuFragment.resetUI();
        }
        RxBus.getDefault().send(new SupportFunctionEvent(-1));

    }

    /**
     * Both flags are passed unchanged to ConnectFragment.manualCheckDevice. The rest mirrors
     * showNoDeviceView but without clearing device info or stopping playback.
     */
    public void showCheckingView(boolean isAlreayConnectToWifi, boolean isAutoConnect) {
        if (this.curPos != FIRST) {
            this.curPos = FIRST;
            showHideFragment(mFragments[FIRST], mFragments[SECOND]);
        }
        layout_bottom_connected.setVisibility(View.GONE);
        layout_bottom_mydownload.setVisibility(View.GONE);
        ((ConnectFragment) mFragments[FIRST]).manualCheckDevice(isAlreayConnectToWifi, isAutoConnect);
        if (menuFragment != null) {
            menuFragment.resetUI();
        }
        RxBus.getDefault().send(new SupportFunctionEvent(-1));
    }

    /**
     * When the connection page is already current only the MAC is forwarded. Otherwise the page is
     * switched first, the bottom bars are hidden and SupportFunctionEvent(-1) is posted.
     */
    private void showShareDeviceView(String mac) {
        if (this.curPos == FIRST) {
            ((ConnectFragment) mFragments[FIRST]).showShareDeviceAndInitService(mac);
        } else {
            this.curPos = FIRST;
            layout_bottom_connected.setVisibility(View.GONE);
            layout_bottom_mydownload.setVisibility(View.GONE);
            showHideFragment(mFragments[FIRST], mFragments[SECOND]);
            ((ConnectFragment) mFragments[FIRST]).showShareDeviceAndInitService(mac);
            RxBus.getDefault().send(new SupportFunctionEvent(-1));
        }
    }


    /**
     * 配置侧边栏
     */
    private void initSlidingMenu() {
        setBehindContentView(R.layout.menu_frame);
        // The menu fragment is created once and placed under the "MENU" tag; replace() keeps a
        // single instance in menu_frame.
        if (menuFragment == null) {
            menuFragment = new MenuFragment();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, this.menuFragment, "MENU")
                .commit();
        SlidingMenu sm = this.getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setBehindScrollScale(0.2f);
        sm.setFadeEnabled(true);//设置渐进效果
        sm.setFadeDegree(0.8f);//淡入渐出效果
        // The menu takes four fifths of the screen width; a 1080 px wide display gives an 864 px
        // menu.
        sm.setBehindWidth(getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
        sm.setBackgroundResource(R.drawable.menu_bg);
        sm.setSlidingEnabled(true);
        sm.setTouchModeAbove(0);
        sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The menu grows from 80% to full size as it opens: percentOpen 0 gives 0.8, 0.5
                // gives 0.9 and 1 gives 1.0. The scale pivot sits half a canvas width to the left.
                float scale = (float) (percentOpen * 0.2 + 0.8);
                canvas.scale(scale, scale, -canvas.getWidth() / 2,
                        canvas.getHeight() / 2);
            }
        });
        sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The main content shrinks while the menu opens, from 1.0 at closed to 0.8 at
                // fully open, pivoting on its left edge at mid-height.
                float scale = (float) (1 - percentOpen * 0.2);
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
            }
        });
        sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // A StorageEvent is posted each time the menu opens, so storage figures are
                // refreshed on every opening.
                RxBus.getDefault().send(new StorageEvent());
            }
        });

    }

    @Override
    public void toggle() {
        // Guarded because the sliding menu may not exist yet when this is called.
        if (this.getSlidingMenu() != null) {
            this.getSlidingMenu().toggle();
        }
    }

    public static class Toggle {
    }

    /**
     * After a password change the cached device info is dropped and playback is paused. The menu
     * is closed before the no-device page is shown.
     */
    public void onPasswordChangeEvent(PasswordChangeEvent event) {
        BaseValue.cleanDeviceInfo();
        AodPlayer.getInstance().pause();
        if (this.getSlidingMenu().isMenuShowing()) {
            this.getSlidingMenu().toggle();
        }
        showNoDeviceView();
    }

    /**
     * GlobalPasswordDismissEvent and DisconnectEvent go out before the checking view starts, so
     * subscribers drop their state first. The first argument to showCheckingView is always false
     * here.
     */
    public void reScan(boolean isAutoConnect) {
        BaseValue.cleanDeviceInfo();
        AodPlayer.getInstance().pause();
        RxBus.getDefault().send(new GlobalPasswordDismissEvent());
        RxBus.getDefault().send(new DisconnectEvent());

        if (this.getSlidingMenu().isMenuShowing()) {
            this.getSlidingMenu().toggle();
        }
        showCheckingView(false, isAutoConnect);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (MainFragment.class.isInstance(fragment)) {
            ((MainFragment) fragment).setOnEditModeChangeListener(new MainFragment.OnEditModeChangeListener() {
                @Override
                public void onEditModeChange(boolean edit) {
                    if (edit) {
                        bottom_guide_bar.setVisibility(View.GONE);
                        bottom_action_bar.setVisibility(View.VISIBLE);
                    } else {
                        bottom_guide_bar.setVisibility(View.VISIBLE);
                        bottom_action_bar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Clearing mReceiver makes repeat calls harmless, since a receiver may only be unregistered
     * once. The inner call is Context.unregisterReceiver(BroadcastReceiver).
     */
    public void unregisterReceiver() {
        if (null != mReceiver) {
            System.out.println("ununununregister!!!");
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The first back press only closes an open menu. Otherwise two presses within 2000 ms quit: a
     * press at 10,000 ms shows the toast, a second at 11,500 ms (gap 1,500) finishes, and one at
     * 12,500 ms (gap 2,500) shows the toast again.
     */
    @Override
    public void onBackPressedSupport() {
        if (this.getSlidingMenu().isMenuShowing()) {
            this.getSlidingMenu().toggle();
        } else {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    /**
     * Shared by showUnSupportVaultDialog and showVaultSwitchDialog; each one closes the previous
     * dialog before creating its own.
     */
    private Dialog promptDialog;

    public void closePromptDialog() {
        // The reference is cleared only when the dialog was showing; a dialog that is already
        // closed stays referenced until the next call.
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is shut down first so it stops calling back. After super.onDestroy, the
        // OTA helper, dialogs and receiver are closed before the vault session and device
        // connection are ended.
        getP().unInit();
        super.onDestroy();
        if (mImmersionBar != null)
            mImmersionBar.destroy();

        closeOtaUpgrade();
        closePromptDialog();
        closeMsgWidthCheckBoxDialog();
        unregisterReceiver();
        DMSdk.getInstance().logoutVault();
        DMSdk.getInstance().disConnectDevice();
        Intent intent = new Intent();
        intent.setAction("ACTION_STOP_BACKUP");
        // Backup work is told to stop through the "ACTION_STOP_BACKUP" broadcast before the local
        // services are stopped.
        sendBroadcast(intent);
        stopLocalService();
        AodPlayer.getInstance().exit();
        BaseValue.cleanDeviceInfo();
        RecordLogHandler.getInstance(this).stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The upload icon and the upload layout behave the same. Storage permission is
            // requested first, then the upload dialog opens unless the file page reports the disk
            // as mounted to a PC.
            case R.id.img_upload:
                getRxPermissions().request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    if (!((MainFragment) mFragments[SECOND]).isDiskMountPc()) {
                                        // The guide bar is hidden while the dialog is up; the
                                        // dismiss listener set in initFileBrowseDialog restores
                                        // it.
                                        bottom_guide_bar.setVisibility(View.GONE);
                                        mFileBrowseDialog.show();
                                    } else {
                                        Toast.makeText(MainActivity.this, R.string.DM_MDNS_Disk_Connect_PC_2, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(MainActivity.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;
            case R.id.layout_download: {
                Intent intent = new Intent(this, MyDownloadActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.layout_upload:
                getRxPermissions().request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    if (!((MainFragment) mFragments[SECOND]).isDiskMountPc()) {
                                        bottom_guide_bar.setVisibility(View.GONE);
                                        mFileBrowseDialog.show();
                                    } else {
                                        Toast.makeText(MainActivity.this, R.string.DM_MDNS_Disk_Connect_PC_2, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(MainActivity.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;
            // The two tabs act only when switching away from the selected one, so tapping the
            // current tab does not reload the file list. View type 0 is directory browsing and 1
            // is category browsing.
            case R.id.text_dir:
                if (!text_dir.isSelected()) {
                    MobclickAgent.onEvent(this, "Catalog_Browse");
                    text_dir.setSelected(true);
                    text_type.setSelected(false);
                    ((MainFragment) mFragments[SECOND]).setViewType(0);
                }
                break;
            case R.id.text_type:
                if (!text_type.isSelected()) {
                    MobclickAgent.onEvent(this, "Categories_Browse");
                    text_dir.setSelected(false);
                    text_type.setSelected(true);
                    ((MainFragment) mFragments[SECOND]).setViewType(1);
                }
                break;
            case R.id.op_more:
                showMoreDialog();
                break;
            case R.id.op_delete:
                ((MainFragment) mFragments[SECOND]).doFileOperation(MainFragment.OP_DELETE);
                break;
            case R.id.op_download:
                getRxPermissions().request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // The "MobileNetworkTip" preference defaults to true, so the
                                    // warning shows on mobile data until the user ticks "don't
                                    // warn again" in showMobileNetworkTips.
                                    if (SPUtils.get(getApplicationContext(), "MobileNetworkTip", true) && NetHelper.isMobileNetwork(getApplicationContext())) {
                                        showMobileNetworkTips();
                                    } else {
                                        ((MainFragment) mFragments[SECOND]).doFileOperation(MainFragment.OP_DOWNLOAD);
                                    }
                                } else {
                                    Toast.makeText(MainActivity.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;
            case R.id.op_encryed:
                // Encryption needs a non-empty selection. The presenter then checks the vault
                // configuration for these files.
                List<DMFile> files = ((MainFragment) mFragments[SECOND]).getSelectedFiles();
                if (files.size() == 0) {
                    Toast.makeText(this, R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
                } else {
                    getP().checkEncryConfig(files);
                }
                break;
        }
    }

    MsgWidthCheckBoxDialog msgWidthCheckBoxDialog;

    public void showMobileNetworkTips() {
        // Any earlier warning dialog is closed first so only one is on screen.
        closeMsgWidthCheckBoxDialog();
        msgWidthCheckBoxDialog = new MsgWidthCheckBoxDialog(this);
        msgWidthCheckBoxDialog.setCheckText(getString(R.string.DM_Dialog_No_More_Warn));
        msgWidthCheckBoxDialog.setMessage(getString(R.string.DM_Remotely_Connect_4G_No_Wi_Fi));
        msgWidthCheckBoxDialog.setTitleContent(getString(R.string.DM_Remotely_Connect_4G_No_WiFi_Tips));

        msgWidthCheckBoxDialog.setLeftBtn(getString(R.string.DM_Remotely_Connect_4G_No_Wi_Fi_Giveup), (dlg, which) -> msgWidthCheckBoxDialog.dismiss());
        // Continuing stores false under "MobileNetworkTip" only if the checkbox is ticked, so
        // later downloads skip this dialog. The download runs either way; the left button just
        // dismisses.
        msgWidthCheckBoxDialog.setRightBtn(getString(R.string.DM_Remotely_Connect_4G_No_Wi_Fi_Go_On), (dlg, which) -> {
            if (msgWidthCheckBoxDialog.getChecked()) {
                SPUtils.put(getApplicationContext(), "MobileNetworkTip", false);
            }
            ((MainFragment) mFragments[SECOND]).doFileOperation(MainFragment.OP_DOWNLOAD);
        });
        msgWidthCheckBoxDialog.show();
    }

    /**
     * The reference is kept if the dialog is not showing, so a later call can still reach it.
     */
    public void closeMsgWidthCheckBoxDialog() {
        if (msgWidthCheckBoxDialog != null && msgWidthCheckBoxDialog.isShowing()) {
            msgWidthCheckBoxDialog.dismiss();
            msgWidthCheckBoxDialog = null;
        }
    }

    private void showMoreDialog() {
        // A second tap while the popup is open just closes it.
        if (null != mPopup && mPopup.isShowing()) {
            mPopup.dismiss();
        } else {
            final List<DMFile> files = ((MainFragment) mFragments[SECOND]).getSelectedFiles();
            if (files.size() == 0) {
                Toast.makeText(this, R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
            } else {
                mPopup = new DMPopup(this, 1);
                View contentView = LayoutInflater.from(this).inflate(R.layout.popup_content, null);
                final ListView listView = (ListView) contentView.findViewById(R.id.pop_list);
                // Menu entries depend on the selection (see getPopData), so a click is matched by
                // its label text rather than by position. Single-file actions use the first
                // selected file.
                List<String> mdata = getPopData(files);
                mPopupAdapter.setData(mdata);
                listView.setAdapter(mPopupAdapter);
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    if (mdata.get(position).equals(getString(R.string.DM_Task_Open_By))) {
                        onClickThirdParty(files.get(0));
                    } else if (mdata.get(position).equals(getString(R.string.DM_Task_Share))) {
                        onClickShare(files.get(0));
                    } else if (mdata.get(position).equals(getString(R.string.DM_Task_Rename))) {
                        onClickRename(files.get(0));
                    } else if (mdata.get(position).equals(getString(R.string.DM_Task_Details))) {
                        onClickDetail(files);
                    } else if (mdata.get(position).equals(getString(R.string.DM_Task_File_Hide))) {
                        //隐藏

                    } else if (mdata.get(position).equals(getString(R.string.DM_Task_File_Unhide))) {

                    } else if (mdata.get(position).equals(getString(R.string.DM_Task_Copy))) {
                        copyTo(files);
                    }
                    mPopup.dismiss();

                });
                // The popup is half the display width, so 540 px on a 1080 px wide screen, and as
                // tall as its list.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWindowManager.getDefaultDisplay().getWidth() * 1 / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentView.setLayoutParams(params);
                mPopup.addView(contentView);
                mPopup.show(findViewById(com.gyf.barlibrary.R.id.bottom));
            }
        }
    }

    protected void copyTo(List<DMFile> files) {
        // The selection reaches PathSelectActivity through the static
        // FileOperationService.selectedList, not through the intent. "OP" 0 is the value this copy
        // path sends.
        FileOperationService.selectedList = files;
        Intent cpintent = new Intent(MainActivity.this, PathSelectActivity.class);
        cpintent.putExtra("OP", 0);
        startActivity(cpintent);
    }

    /**
     * The dialog has one button labelled with DM_Control_Know, and its negative callback closes
     * it.
     */
    public void showUnSupportVaultDialog() {
        closePromptDialog();
        String cancelStr = getString(R.string.DM_Control_Know);
        String[] array = new String[]{cancelStr};

        String message = getString(R.string.DM_Set_SecureVault_FW_Not_Available);
        promptDialog = AlertDmDialogDefault.prompt(this, message, null, new AlertDmDialogDefault.OnPromptListener() {
            @Override
            public void onPromptPositive() {

            }

            @Override
            public void onPromptNegative() {
                promptDialog.cancel();
            }

            @Override
            public void onPromptMid() {

            }
        }, array, 1);
    }

    public void onRequestValutFail() {
        Toast.makeText(this, getString(R.string.DM_Get_EncryptedSpace_Status_Network_Error), Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog offers give-up and continue; continuing closes it and opens VaultSettingActivity
     * to set up the vault.
     */
    public void showVaultSwitchDialog() {
        closePromptDialog();
        String continueStr = getString(R.string.DM_Access_Vault_Notset_Open_Toset);
        String cancelStr = getString(R.string.DM_Access_Vault_Notset_Open_Giveup);
        String[] array = new String[]{cancelStr, continueStr};

        String message = getString(R.string.DM_Access_Vault_Notset_Open);
        promptDialog = AlertDmDialogDefault.prompt(this, message,
                null, new AlertDmDialogDefault.OnPromptListener() {
                    @Override
                    public void onPromptPositive() {
                        promptDialog.cancel();
                        Intent mIntent = new Intent(MainActivity.this, VaultSettingActivity.class);
                        startActivity(mIntent);
                    }

                    @Override
                    public void onPromptNegative() {
                        promptDialog.cancel();
                    }

                    @Override
                    public void onPromptMid() {

                    }
                }, array, 2);
    }

    protected void onClickThirdParty(DMFile file) {
        // When mLocation is 1, e-books that do not end in ".txt" (checked in lower case, so
        // "Novel.TXT" passes) and pictures are first handed to downloadFileToDO. Every other file
        // is opened with an external app right away.
        if (file.getType() == DMFileCategoryType.E_BOOK_CATEGORY && file.mLocation == 1 && !file.mPath.toLowerCase().endsWith(".txt")) {
            ((MainFragment) mFragments[SECOND]).downloadFileToDO(this, file, 0);
        } else if (file.getType() == DMFileCategoryType.E_PICTURE_CATEGORY && file.mLocation == 1) {
            //网络图片，就下载到本地
            ((MainFragment) mFragments[SECOND]).downloadFileToDO(this, file, 0);
        } else {
            FileUtil.thirdPartOpen(file, this);
        }
    }

    protected void onClickShare(DMFile file) {
        ((MainFragment) mFragments[SECOND]).shareFile(file);
    }

    private void onClickRename(DMFile file) {
        ((MainFragment) mFragments[SECOND]).renameFile(file);
    }

    protected void onClickDetail(List<DMFile> files) {
        // Any unfinished attribute task is cancelled first, so only the latest request fills the
        // details dialog.
        if (null != mAttributeTask && !mAttributeTask.isCancelled()) {
            mAttributeTask.cancel(true);
        }
        // One picture-type folder uses the ViewTypeFolder form, any other single file uses the
        // single-file form, and a multiple selection uses the list form. The task runs on
        // AttributeTask.threadPoolExecutor.
        if (files.size() == 1) {

            if (((MainFragment) mFragments[SECOND]).isFileInPictureType(files.get(0)))
                mAttributeTask = new AttributeTask(MainActivity.this, AttributeTask.AttributeType.ViewTypeFolder, files.get(0));
            else
                mAttributeTask = new AttributeTask(MainActivity.this, files.get(0));
        } else {
            mAttributeTask = new AttributeTask(MainActivity.this, files);
        }
        mAttributeTask.executeOnExecutor(AttributeTask.threadPoolExecutor);
    }

    /**
     * Copy is always first. One file adds Hide or Unhide if the device supports it. A folder then
     * adds Rename (unless picture-type) and Details; a plain file adds Open By, Share, Rename and
     * Details. Several files add only Details, so two files give Copy, Details.
     */
    private List<String> getPopData(List<DMFile> files) {
        ArrayList<String> data = new ArrayList<>();
        data.add(getString(R.string.DM_Task_Copy));
        if (files.size() == 1) {
            if (DMSupportFunction.isSupportFileHide(BaseValue.supportFucntion)) {
                if (files.get(0).mHidden) {
                    data.add(getString(R.string.DM_Task_File_Unhide));
                } else {
                    data.add(getString(R.string.DM_Task_File_Hide));
                }
            }
            if (files.get(0).isDir) {
                if (!((MainFragment) mFragments[SECOND]).isFileInPictureType(files.get(0)))
                    data.add(getString(R.string.DM_Task_Rename));
                data.add(getString(R.string.DM_Task_Details));
            } else {
                data.add(getString(R.string.DM_Task_Open_By));
                data.add(getString(R.string.DM_Task_Share));
                data.add(getString(R.string.DM_Task_Rename));
                data.add(getString(R.string.DM_Task_Details));

            }
        } else if (files.size() > 1) {
            data.add(getString(R.string.DM_Task_Details));


        }
        return data;
    }

    /**
     * show takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setGuideBarVisible(int show) {
        findViewById(com.gyf.barlibrary.R.id.bottom).setVisibility(show);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which processExtraData reads. An "exit"
        // extra finishes the activity, yet processExtraData still runs afterwards.
        setIntent(intent);
        if (intent != null) {
            boolean isExit = intent.getBooleanExtra(TAG_EXIT, false);
            if (isExit) {
                finish();
            }
        }
        processExtraData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before onMoveToForeground runs, so the clipboard is checked once per
        // return from the background.
        if (((BrothersApplication) getApplicationContext()).wasInBackground) {
            ((BrothersApplication) getApplicationContext()).wasInBackground = false;
            onMoveToForeground();
        }
    }

    public void onMoveToForeground() {
        // Only the text of the first clipboard item is checked.
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (null != clip && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0);
            if (null!=item) {
                CharSequence text = item.getText();
                if (null != text) {
                    String key = text.toString();
                    // A clipboard key is used only if it has at least four characters and starts
                    // and ends with "**" or with "--". Two characters are then cut from each end,
                    // so "--abcd--" becomes "abcd". The clipboard is cleared afterwards so the
                    // same key is not picked up on the next return to the foreground.
                    if (key.length() >= 4 && (key.matches("^\\*\\*.*\\*\\*$") || key.matches("^--.*--$"))) {
                        key = key.substring(2, key.length() - 2);
                        Bundle bundle = new Bundle();
                        bundle.putString("bcCode", key);
                        bundle.putInt("BackClass", QRScanConnectActivity.BackClass.SHARED_DEVICE.ordinal());
                        QRScanConnectActivity.startActivity(this, bundle);
                        // 清空剪切板
                        cm.setPrimaryClip(ClipData.newPlainText(null, null));
                    }
                }
            }
        }
    }

    public static final String TAG_EXIT = "exit";

    /**
     * Extras are checked in order: a data URI with a "code" query, then "shareMac", then
     * "qrScanComplete", then "reScan". Only the first one present is handled.
     */
    private void processExtraData() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            Uri mUri = mIntent.getData();
            if (mUri != null) {
                //airDiskHDD:U盘星号秘钥
                String keyCode = mUri.getQueryParameter("code");
                // The code needs at least four characters; two are cut from each end, so
                // "**abcd**" becomes "abcd".
                if (!TextUtils.isEmpty(keyCode) && keyCode.length() >= 4) {
                    ((BrothersApplication) getApplicationContext()).wasInBackground = false;
                    if (this.getSlidingMenu().isMenuShowing()) {
                        // The menu is closed without animation so the next screen opens over the
                        // content.
                        this.getSlidingMenu().showContent(false);
                    }

                    keyCode = keyCode.substring(2, keyCode.length() - 2);
                    Bundle bundle = new Bundle();
                    bundle.putString("bcCode", keyCode);
                    bundle.putInt("BackClass", QRScanConnectActivity.BackClass.SHARED_DEVICE.ordinal());

                    QRScanConnectActivity.startActivity(this, bundle);
                }
            } else {
                String mac = mIntent.getStringExtra("shareMac");
                if (null != mac) {
                    if (this.getSlidingMenu().isMenuShowing()) {
                        this.getSlidingMenu().showContent(false);
                    }
                    showShareDeviceView(mac);
                } else {
                    if (mIntent.getBooleanExtra("qrScanComplete", false)) {
                        onConnectToDevice(0);
                    } else {
                        if (mIntent.getBooleanExtra("reScan", false)) {
                            // Auto-connect defaults to true when the extra is missing.
                            boolean isAutoConnect = mIntent.getBooleanExtra("isAutoConnect", true);
                            reScan(isAutoConnect);
                        }
                    }
                }
            }
        }
    }

    /**
     * OTA runs only while the file page (a connected disk) is current. Any earlier helper is shut
     * down before a new one starts.
     */
    public void onExeOta(DMOTA ota) {
        if (this.curPos == SECOND) {
            closeOtaUpgrade();
            mOtaUpgreadeHelper = new OtaUpgreadeHelper(this);
            mOtaUpgreadeHelper.startOtaUpgrade(ota);
        }
    }

    /**
     * Safe to call repeatedly: it does nothing once the helper has been cleared.
     */
    public void closeOtaUpgrade() {
        if (mOtaUpgreadeHelper != null) {
            mOtaUpgreadeHelper.shutDown();
            mOtaUpgreadeHelper = null;
        }
    }

    /**
     * Shows the encrypt action only when the connected device supports it.
     */
    public void onSupportEncryed(boolean isSupport) {
        if (isSupport) {
            encryedText.setVisibility(View.VISIBLE);
        } else {
            encryedText.setVisibility(View.GONE);
        }
    }

    /**
     * 0 means success and opens the file page; any other code shows the no-device page.
     */
    public void onConnectToDevice(int errorCode) {
        if (errorCode == 0) {
            showMainFragment();
        } else {
            showNoDeviceView();
        }
    }

    /**
     * The menu is reset, any progress dialog on the file page is dismissed, and the connection
     * page closes its own connection.
     */
    public void closeDeviceConnect() {
        if (menuFragment != null) {
            menuFragment.resetUI();
        }
        if (mFragments[SECOND] != null) {
            ((MainFragment) mFragments[SECOND]).dismissPregressDialog();
        }
        ((ConnectFragment) mFragments[FIRST]).closeDeviceConnect();
    }

    /**
     * True only when the connection page is current and in its checking state.
     */
    public boolean checkViewIsShow() {
        return this.curPos == FIRST && ((ConnectFragment) mFragments[FIRST]).showType == ConnectFragment.showCheckingView;
    }

    /**
     * Skipped if the download bar is already visible. It replaces the connected bar and hides the
     * edit action bar.
     */
    public void showMyDownloadBottomBar() {
        if (layout_bottom_mydownload.getVisibility() != View.VISIBLE) {
            bottom_guide_bar.setVisibility(View.VISIBLE);
            layout_bottom_connected.setVisibility(View.GONE);
            layout_bottom_mydownload.setVisibility(View.VISIBLE);
            bottom_action_bar.setVisibility(View.GONE);
        }
    }

    public void showNormalMainBottomBar() {
        // Runs only when the connected bar is hidden and the file page is current, so it never
        // shows file controls over the connection page.
        if (layout_bottom_connected.getVisibility() != View.VISIBLE && curPos != FIRST) {
            bottom_guide_bar.setVisibility(View.VISIBLE);
            layout_bottom_connected.setVisibility(View.VISIBLE);
            layout_bottom_mydownload.setVisibility(View.GONE);
            bottom_action_bar.setVisibility(View.GONE);
        }
    }

    public void onCheckEncryConfig(boolean isAllowEncry, List<DMFile> files, String errorPath) {
        // Allowed files are encrypted into the vault at BaseValue.ValutPath. Otherwise errorPath
        // is inserted into the DM_Remind_Encryed_Error text through String.format.
        if (isAllowEncry) {
            ((MainFragment) mFragments[SECOND]).doFileOperation(MainFragment.OP_ENCRYPT, files, BaseValue.ValutPath);
        } else {
            String content = String.format(getString(R.string.DM_Remind_Encryed_Error), errorPath);
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The top fragment sees the key first; only if it does not consume it does the default
        // activity handling run.
        SupportFragment currentFragment = getTopFragment();
        boolean isConsumed = false;
        if (currentFragment != null) {
            isConsumed = currentFragment.onKeyDown(keyCode, event);
        }
        return isConsumed ? isConsumed : super.onKeyDown(keyCode, event);
    }
}
