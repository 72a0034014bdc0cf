/*
 * initData registers this activity as the click listener for every row in one array. It hides the
 * Wi-Fi and help rows, and shows the device block only while BaseValue.Host is non-empty. While
 * connected, onResume re-reads the vault state and runs a silent firmware check. onClick maps row
 * ids to sub-screens or to actions: an offered firmware check, cache clearing or the update check.
 * Every Rx request here is added to mSubscriptions, which onDestroy unsubscribes before shutting
 * down the OTA helper and GalmeVia.
 */
package com.zenribex.airdiskhdd.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmevia.api.GalmeVia;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.ConvertUtil;
import com.zenribex.airdiskhdd.utils.OtaUpgreadeHelper;
import com.zenribex.dmsdk.DMSdk;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The phone's settings: the disk's settings (shown while a disk is connected) and the app's.
 * SettingsActivity_ViewBinding fills the fields.
 */
public class SettingsActivity extends SupportActivity implements View.OnClickListener {

    RelativeLayout sett_fw_update;
    ImageView iv_setting_fw_new_version_notify;
    LinearLayout layout_device;
    RelativeLayout layout_vault;
    RelativeLayout layout_remote;
    TextView tv_vault_statu;
    RelativeLayout sett_udisk_layout;
    RelativeLayout layout_more;
    RelativeLayout rlty_sett_password;
    TextView tv_device_statu;
    RelativeLayout layout_about_airdisk;
    LinearLayout layout_wifi;
    LinearLayout bt_sett_about_check_update_layout;
    RelativeLayout bt_sett_faq_layout;
    RelativeLayout sett_cacheclear_layout;
    RelativeLayout bt_sett_feedback_layout;
    RelativeLayout bt_sett_info_layout;
    RelativeLayout bt_sett_share_layout;
    RelativeLayout layout_samba;

    /**
     * Collects every Rx subscription started here so onDestroy can cancel them together. These
     * requests are not composed with bindToLifecycle.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * At most one OTA helper exists at a time: closeOtaUpgrade shuts down the previous one before
     * a new one is made.
     */
    private OtaUpgreadeHelper mOtaUpgreadeHelper;
    /**
     * Created on the first update-check click and reused afterwards. onDestroy shuts it down only
     * if it was ever created.
     */
    private GalmeVia mGalmeVia;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.DM_Me_List_Settings);
        // The back view is looked up directly and the rest come from bound fields. Every entry
        // must be non-null, or the loop below throws.
        View[] rows = {findViewById(R.id.layout_back), sett_fw_update, layout_vault, layout_remote, sett_udisk_layout,
                layout_more, rlty_sett_password, layout_about_airdisk, bt_sett_about_check_update_layout,
                sett_cacheclear_layout, bt_sett_feedback_layout, bt_sett_info_layout, bt_sett_share_layout, layout_samba};
        for (View row : rows) {
            row.setOnClickListener(this);
        }
        // This app has no Wi-Fi settings or help screen.
        layout_wifi.setVisibility(View.GONE);
        bt_sett_faq_layout.setVisibility(View.GONE);
        // Visibility is set only here. onResume refreshes values but never this block's
        // visibility.
        layout_device.setVisibility(isConnected() ? View.VISIBLE : View.GONE);
        tv_device_statu.setText(BaseValue.DeviceName);
    }

    private boolean isConnected() {
        // A null host and an empty host both count as not connected.
        return !TextUtils.isEmpty(BaseValue.Host);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every return, so a change made on a sub-screen shows up.
        if (isConnected()) {
            // A null reply, a non-zero errorCode or a closed vault each show lt_off. Only
            // errorCode 0 with isOpen true shows lt_on.
            mSubscriptions.add(Observable.fromCallable(() -> DMSdk.getInstance().isOpeningVault())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(vault -> tv_vault_statu.setText(vault != null && vault.errorCode == 0 && vault.isOpen
                            ? R.string.lt_on : R.string.lt_off), e -> { }));
            // Silent check: offer is false, so it only updates BaseValue.dmota and the new-version
            // dot.
            checkFirmware(false);
        }
    }

    /**
     * Asks the disk for a firmware offer and keeps it in BaseValue.dmota; the dot shows while there
     * is one. With offer, a found one is offered for download, otherwise "up to date" is shown.
     */
    private void checkFirmware(final boolean offer) {
        mSubscriptions.add(Observable.fromCallable(() -> DMSdk.getInstance().checkNewFw())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ota -> {
                    // Stored on every reply, including null or no offer, so BaseValue.dmota
                    // follows the latest successful check.
                    BaseValue.dmota = ota;
                    // Only flag 2 or 4 counts as an offer. For example, flag 2 shows the dot,
                    // while flag 1 or a null reply hides it.
                    boolean found = ota != null && (ota.flag == 2 || ota.flag == 4);
                    iv_setting_fw_new_version_notify.setVisibility(found ? View.VISIBLE : View.GONE);
                    if (offer && found) {
                        // Shuts down any helper left from an earlier offer before starting a new
                        // one.
                        closeOtaUpgrade();
                        mOtaUpgreadeHelper = new OtaUpgreadeHelper(this);
                        mOtaUpgreadeHelper.startOtaUpgrade(ota);
                    } else if (offer) {
                        Toast.makeText(this, R.string.lt_fw_latest, Toast.LENGTH_SHORT).show();
                    }
                }, e -> { }));
    }

    private void clearCache() {
        mSubscriptions.add(Observable.fromCallable(() -> {
            // The size is measured before clearCache, so the toast reports the amount removed
            // rather than what is left.
            long size = FileOperationHelper.getInstance().getCacheSize();
            FileOperationHelper.getInstance().clearCache();
            return size;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(size -> Toast.makeText(this, getString(R.string.lt_cache_cleared,
                        ConvertUtil.convertFileSize(size, 1)), Toast.LENGTH_SHORT).show(), e -> { }));
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    @Override
    public void onClick(View v) {
        // Ids without a matching case do nothing.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.bt_sett_info_layout:
                open(DeviceInfoActivity.class);
                break;
            case R.id.rlty_sett_password:
                open(PasswordModifyActivity.class);
                break;
            case R.id.layout_vault:
                open(VaultSettingActivity.class);
                break;
            case R.id.layout_remote:
                open(RemoteSettingActivity.class);
                break;
            case R.id.layout_samba:
                open(SambaActivity.class);
                break;
            case R.id.sett_udisk_layout:
                open(UdiskSettingActivity.class);
                break;
            case R.id.sett_fw_update:
                // offer is true here, so the user gets either the download offer or the up-to-date
                // toast.
                checkFirmware(true);
                break;
            case R.id.bt_sett_share_layout:
                open(ShareAirDiskActivity.class);
                break;
            case R.id.sett_more_layout:
                open(MoreSettingActivity.class);
                break;
            case R.id.sett_cacheclear_layout:
                clearCache();
                break;
            case R.id.bt_sett_feedback_layout:
                open(FeedBackActivity.class);
                break;
            case R.id.bt_sett_about_check_update_layout:
                if (mGalmeVia == null) {
                    mGalmeVia = new GalmeVia(this);
                }
                mGalmeVia.update();
                break;
            case R.id.bt_sett_about_airdisk_layout:
                open(AboutAirDiskActivity.class);
                break;
        }
    }

    private void closeOtaUpgrade() {
        // Does nothing when no helper exists. Nulling the field lets checkFirmware and onDestroy
        // both call this without shutting the same helper down twice.
        if (mOtaUpgreadeHelper != null) {
            mOtaUpgreadeHelper.shutDown();
            mOtaUpgreadeHelper = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops replies still queued for the main thread, so none can update views
        // or create a new OTA helper after this.
        mSubscriptions.unsubscribe();
        closeOtaUpgrade();
        if (mGalmeVia != null) {
            mGalmeVia.shutDown();
        }
    }
}
