/*
 * initData wires the title, back button and switch, then reads the vault state from DMSdk on an io
 * thread and shows it through showVault. Toggling the switch reverts it at once and sends
 * setVaultEnable. Only a return of 0 moves the switch and status text to the requested state; any
 * other code shows a failure toast. Both requests are composed with bindToLifecycle and ignore
 * errors.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMIsOpeningVault;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Turns the disk's vault on or off. The switch shows only what the disk reported or confirmed.
 */
public class VaultSettingActivity extends SupportActivity {

    private SwitchButton ib_toogle;
    private TextView tv_vault_statu;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_vault;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.lt_vault);
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());
        tv_vault_statu = (TextView) findViewById(R.id.tv_vault_statu);
        ib_toogle = (SwitchButton) findViewById(R.id.ib_toogle);
        ib_toogle.setOnCheckedChangeListener((button, isChecked) -> {
            // Reverted with setCheckedNoEvent so the listener is not re-entered. For example,
            // tapping off-to-on leaves the switch off until the disk returns 0.
            ib_toogle.setCheckedNoEvent(!isChecked);
            Observable.fromCallable(() -> DMSdk.getInstance().setVaultEnable(isChecked))
                    .subscribeOn(Schedulers.io())
                    .compose(this.<Integer>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ret -> {
                        if (ret == 0) {
                            showVault(isChecked);
                        } else {
                            Toast.makeText(this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                        }
                    }, e -> { });
        });
        Observable.fromCallable(() -> DMSdk.getInstance().isOpeningVault())
                .subscribeOn(Schedulers.io())
                .compose(this.<DMIsOpeningVault>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vault -> showVault(vault.errorCode == 0 && vault.isOpen), e -> { });
    }

    private void showVault(boolean open) {
        // setCheckedNoEvent keeps this update from triggering another setVaultEnable request.
        ib_toogle.setCheckedNoEvent(open);
        tv_vault_statu.setText(open ? R.string.lt_vault_on : R.string.lt_vault_off);
    }
}
