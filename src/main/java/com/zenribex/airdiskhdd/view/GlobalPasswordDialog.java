/*
 * Collects a disk password in a dialog-styled activity, tries it against the device off the main
 * thread, and reports the outcome over RxBus. onCreate reads the device fields from the intent
 * extras and wires the two buttons. OK runs login, while Cancel and the back key run cancel, and a
 * GlobalPasswordDismissEvent on the bus closes the screen from outside. The done flag is shared by
 * these paths, so cancel sends nothing once a success or an outside dismiss has set it. The bus
 * listener and the login requests are held in one CompositeSubscription, which onDestroy drops.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.event.GlobalPasswordDismissEvent;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMToken;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Dialog-looking activity that asks for the disk password and logs in with it. The result goes
 * out on RxBus as a DeviceValutEvent (type = VaultPasswordDialogFlag, ret 0 = logged in, -1 =
 * cancelled); a good password is kept in DMDevicePasswordDB. A GlobalPasswordDismissEvent on
 * RxBus closes it.
 */
public class GlobalPasswordDialog extends Activity {

    /**
     * Echoed back as the event's type so the listener can tell which request this answers; it is 1
     * when the intent has no such extra.
     */
    private int flag;
    private String name;
    private String ip;
    private String mac;
    private String model;

    private EditText etPassword;
    private TextView tvError;
    private Button btnOk;
    /**
     * Set once a success event has been sent or an outside dismiss has come in; cancel sends its
     * -1 event only while this is false.
     */
    private boolean done;

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_global_password);
        // Outside taps are ignored, so the screen is left only through OK, Cancel, the back key or
        // the dismiss event.
        setFinishOnTouchOutside(false);

        flag = getIntent().getIntExtra("VaultPasswordDialogFlag", 1);
        name = getIntent().getStringExtra("VaultPasswordDialogDeviceNameFlag");
        ip = getIntent().getStringExtra("VaultPasswordDialogDeviceIpFlag");
        mac = getIntent().getStringExtra("VaultPasswordDialogDeviceMacFlag");
        model = getIntent().getStringExtra("VaultPasswordDialogDeviceModelFlag");

        ((TextView) findViewById(R.id.tv_global_password_title)).setText(
                String.format(getString(R.string.global_password_title), name == null ? "" : name));
        etPassword = (EditText) findViewById(R.id.et_global_password);
        tvError = (TextView) findViewById(R.id.tv_global_password_error);
        btnOk = (Button) findViewById(R.id.btn_global_password_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(etPassword.getText().toString());
            }
        });
        findViewById(R.id.btn_global_password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // The callback runs on the main thread whatever thread sends the event, and any other bus
        // event is ignored. Setting done first keeps a later cancel from sending a -1 event.
        mSubscriptions.add(RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof GlobalPasswordDismissEvent) {
                            done = true;
                            finish();
                        }
                    }
                }));
    }

    /**
     * An empty field does nothing: no request is made and no error is shown. Disabling OK until
     * the result arrives keeps a second login from starting while one is in flight.
     */
    private void login(final String password) {
        if (TextUtils.isEmpty(password)) {
            return;
        }
        btnOk.setEnabled(false);
        tvError.setVisibility(View.GONE);
        // Runs on an io thread. A 0 from loginDevice counts only if getToken then returns a token
        // whose ret is true; otherwise the result becomes -1. The password is stored under the
        // device's mac only on success, and only when a mac was passed in.
        Subscription s = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                String phoneModel = AndroidConfig.getPhoneModel();
                String uuid = AndroidConfig.getDeviceUuid(getApplication());
                int ret = DMSdk.getInstance().loginDevice(password, phoneModel, uuid);
                if (ret == 0) {
                    DMToken token = DMSdk.getInstance().getToken(password, phoneModel, uuid);
                    if (token == null || !token.ret) {
                        ret = -1;
                    }
                }
                if (ret == 0 && mac != null) {
                    DMDevicePasswordDB.getInstance().addDevicePasswordBean(new DMDevicePasswordBean(mac, password));
                }
                return ret;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        // On failure the field is cleared, the error is shown and OK is enabled
                        // again for another try; the screen stays open.
                        if (ret == 0) {
                            done = true;
                            RxBus.getDefault().send(new DeviceValutEvent(flag, 0, ip, mac, model, name));
                            finish();
                        } else {
                            btnOk.setEnabled(true);
                            etPassword.setText("");
                            tvError.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    // A thrown error also re-enables OK and shows the error, but keeps the typed
                    // text.
                    @Override
                    public void call(Throwable throwable) {
                        btnOk.setEnabled(true);
                        tvError.setVisibility(View.VISIBLE);
                    }
                });
        mSubscriptions.add(s);
    }

    private void cancel() {
        if (!done) {
            done = true;
            // ret -1 tells the listener the user gave up; flag, ip, mac, model and name go back
            // exactly as received.
            RxBus.getDefault().send(new DeviceValutEvent(flag, -1, ip, mac, model, name));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through cancel so a -1 event is sent, and returning true keeps the default
        // back handling from finishing without one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops the bus listener and any login still running, so a login result arriving after
        // this is never delivered and no event is sent for it.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }
}
