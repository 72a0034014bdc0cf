/*
 * Turns file sharing over Samba on or off for the device and shows the Samba user while it is on.
 * On start it reads the current Samba info off the main thread and sets the switch to match.
 * Turning the switch on first asks the device whether a password is set, and only then sends the
 * enable request; otherwise it puts the switch back and offers to open PasswordModifyActivity.
 * Turning it off sends the request directly. Results return on the main thread, where a failure
 * flips the switch back and shows a toast.
 */
package com.zenribex.airdiskhdd.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault;
import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMSambaInfo;
import com.zenribex.dmsdk.model.DMSetSambaInfo;
import com.zenribex.dmsdk.model.DMSupportFunction;

import java.util.concurrent.Callable;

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

/**
 * 共享文件
 *
 */
public class SambaActivity extends SupportActivity {
    @BindView(R.id.ib_toogle)
    SwitchButton ib_toogle;
    @BindView(R.id.llyt_server_info)
    LinearLayout llyt_server_info;
    @BindView(R.id.tv_samba_username)
    TextView tv_samba_username;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;
    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;
    CircleProgressDialog mCircleDialog;
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Password prompt, kept so it can be closed before a new one opens and on destroy.
     */
    Dialog promptDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_samba;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Settings_Samba_Title);

        ib_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                showLoadingDialog();
                if (isChecked) {
                    getPasswordState(new CheckDevicePasswordListenter() {
                        @Override
                        public void onCheckDevPw(Integer ret) {
                            // Only 1 counts as a password being set; null, -1 from a device
                            // without password support, and any other value close the dialog,
                            // offer the password screen and put the switch back to off.
                            if (ret != null && ret == 1) {
                                enableSamba(isChecked);
                            } else {
                                dissmissLoadingDialog();
                                showSetDevicePasswordDilog();
                                ib_toogle.setCheckedNoEvent(false);
                            }
                        }
                    });
                } else {
                    enableSamba(isChecked);
                }
            }
        });

        // The read's callback closes this dialog whatever the result.
        showLoadingDialog();
        checkSambaConfig(new CheckSambaListenter() {
            @Override
            public void onCheckSamba(DMSambaInfo ret) {
                dissmissLoadingDialog();
                // A null result, from a failed read, or a non-zero errorCode shows off with an
                // empty user and hidden server info; otherwise status 1 means on.
                if (ret != null && ret.errorCode == 0) {
                    ib_toogle.setCheckedNoEvent(ret.status == 1);
                    tv_samba_username.setText(ret.user);

                    llyt_server_info.setVisibility(ret.status == 1 ? View.VISIBLE : View.GONE);

                } else {
                    ib_toogle.setCheckedNoEvent(false);
                    tv_samba_username.setText("");

                    llyt_server_info.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * A dialog still showing is closed and replaced; one that is not showing is reused.
     */
    private void showLoadingDialog() {
        dissmissLoadingDialog();
        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
            mCircleDialog.setUnCancelable();
        }
        mCircleDialog.show();
    }

    private void dissmissLoadingDialog() {
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }


    protected void showSetDevicePasswordDilog() {
        closePromptDialog();

        String continueStr = getString(R.string.DM_Settings_Samba_Server_On_Aceess_Password_Not_Set_Goto_Set);
        String cancelStr = getString(R.string.DM_Settings_Samba_Server_On_Aceess_Password_Not_Set_Cancel);


        String[] array = new String[]{cancelStr, continueStr};
        String message = getString(R.string.DM_Settings_Samba_Server_On_Aceess_Password_Not_Set_Note);
        promptDialog = AlertDmDialogDefault.prompt(this, message, null, new AlertDmDialogDefault.OnPromptListener() {


            @Override
            public void onPromptPositive() {
                // Continuing closes the prompt and opens the password screen; the switch has
                // already been put back to off.
                promptDialog.cancel();
                Intent intent = new Intent(SambaActivity.this, PasswordModifyActivity.class);
                startActivity(intent);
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

    public void closePromptDialog() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }


    Subscription enableSambaSubscription;
    Subscription checkSambaConfigS;
    /**
     * Null until the first password check; getPasswordState uses it to avoid starting a second
     * check while one is running.
     */
    Subscription getPasswordStateS = null;

    /**
     * Receives null when the read throws.
     */
    interface CheckSambaListenter {
        void onCheckSamba(DMSambaInfo ret);
    }

    interface CheckDevicePasswordListenter {
        void onCheckDevPw(Integer ret);
    }

    /**
     * setSambaInfo returning 0 counts as success, after which the info is read back so the screen
     * shows the device's actual state; any other return throws in map, which reaches onError and
     * is reported as a failure through onSambaEnable(null).
     */
    public void enableSamba(final boolean enabled) {
        if (enableSambaSubscription != null) mSubscriptions.remove(enableSambaSubscription);

        enableSambaSubscription = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                DMSetSambaInfo info = new DMSetSambaInfo();
                info.enable = (enabled ? 1 : 0);
                return DMSdk.getInstance().setSambaInfo(info) == 0;
            }
        }).map(new Func1<Boolean, DMSambaInfo>() {
            @Override
            public DMSambaInfo call(Boolean aBoolean) {
                if (!aBoolean) {
                    throw new RuntimeException("op fail");
                } else {
                    return DMSdk.getInstance().getSambaInfo();
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DMSambaInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        onSambaEnable(null);
                    }

                    @Override
                    public void onNext(DMSambaInfo dmSambaInfo) {
                        onSambaEnable(dmSambaInfo);
                    }
                });
        mSubscriptions.add(enableSambaSubscription);
    }

    public void checkSambaConfig(final CheckSambaListenter listenter) {
        checkSambaConfigS = Observable.create(new Action1<Emitter<DMSambaInfo>>() {
            @Override
            public void call(Emitter<DMSambaInfo> subscriber) {
                // Emits the read result, possibly null, then completes; an exception thrown by
                // getSambaInfo reaches onError instead.
                subscriber.onNext(DMSdk.getInstance().getSambaInfo());
                subscriber.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DMSambaInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listenter != null) {
                            listenter.onCheckSamba(null);
                        }
                    }

                    @Override
                    public void onNext(DMSambaInfo ret) {
                        if (listenter != null) {
                            listenter.onCheckSamba(ret);
                        }
                    }
                });

        mSubscriptions.add(checkSambaConfigS);
    }

    private void getPasswordState(final CheckDevicePasswordListenter listenter) {

        // isUnsubscribed becomes true once a subscription has finished, so a new check starts only
        // when none has run or the last has ended; a call while one is in flight starts nothing
        // and its listener is not called.
        if (getPasswordStateS == null || getPasswordStateS.isUnsubscribed()) {
            if (getPasswordStateS != null) mSubscriptions.remove(getPasswordStateS);

            getPasswordStateS = Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() {
                    // Devices without password support yield -1, which the caller treats as no
                    // password set.
                    return DMSupportFunction.isSupportSetPassword(BaseValue.supportFucntion) ? DMSdk.getInstance().getPasswordState() : -1;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer ret) {
                            if (listenter != null) {
                                listenter.onCheckDevPw(ret);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // A failed check closes the dialog and reverts the switch through
                            // onSambaOpFail.
                            dissmissLoadingDialog();
                            onSambaOpFail();
                        }
                    });

            mSubscriptions.add(getPasswordStateS);
        }
    }

    /**
     * A null info or a non-zero errorCode counts as failure; on success the user name, switch and
     * server info follow the returned status, and a toast reports on or off.
     */
    public void onSambaEnable(DMSambaInfo mDMSambaInfo) {
        dissmissLoadingDialog();
        if (mDMSambaInfo == null || mDMSambaInfo.errorCode != 0) {
            onSambaOpFail();
        } else {
            tv_samba_username.setText(mDMSambaInfo.user);
            boolean isOpened = mDMSambaInfo.status == 1;
            ib_toogle.setCheckedNoEvent(isOpened);
            llyt_server_info.setVisibility(isOpened ? View.VISIBLE : View.GONE);


            if (isOpened) {
                Toast.makeText(this, R.string.DM_Settings_Samba_Server_On, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.DM_Settings_Samba_Server_Off, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onSambaOpFail() {
        // Reverts the last flip; visibility is computed from the state before flipping. Example:
        // after a failed enable the switch is on, so server info becomes GONE and the switch is
        // set to off.
        llyt_server_info.setVisibility(ib_toogle.isChecked() ? View.GONE : View.VISIBLE);
        ib_toogle.setCheckedNoEvent(!ib_toogle.isChecked());

        Toast.makeText(this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.layout_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first keeps pending results from reaching the views while the screen is
        // torn down.
        mSubscriptions.unsubscribe();
        super.onDestroy();
        closePromptDialog();
        dissmissLoadingDialog();
    }
}
