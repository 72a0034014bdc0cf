/*
 * initData binds the three fields and asks DMSdk for the password state off the main thread. save
 * first validates the new password locally. It then sends the old and new values to setPassword on
 * an io thread and handles the return code on the main thread. Both requests are composed with
 * bindToLifecycle and drop errors without feedback.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sets or changes the disk's password; the current one is asked for while one is set. A saved
 * password is announced with PasswordChangeEvent, which ends the session that used the old one.
 */
public class PasswordModifyActivity extends SupportActivity {

    /** The disk's answer to a wrong current password. */
    private static final int WRONG_PASSWORD = 13016;

    private EditText et_password_old;
    private EditText et_password_new;
    private EditText et_password_confirm;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_password;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.lt_access_password);
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());
        et_password_old = (EditText) findViewById(R.id.et_password_old);
        et_password_new = (EditText) findViewById(R.id.et_password_new);
        et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);
        findViewById(R.id.btn_password_save).setOnClickListener(v -> save());
        // Only a state of exactly 1 makes the current-password field visible. Any other state
        // hides it, and on an error the field keeps its layout visibility.
        Observable.fromCallable(() -> DMSdk.getInstance().getPasswordState())
                .subscribeOn(Schedulers.io())
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> et_password_old.setVisibility(state == 1 ? View.VISIBLE : View.GONE), e -> { });
    }

    private void save() {
        final String password = et_password_new.getText().toString();
        // An empty entry is refused even when confirm is empty too, because two equal empty
        // strings would otherwise pass the mismatch check.
        if (password.isEmpty()) {
            Toast.makeText(this, R.string.lt_password_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(et_password_confirm.getText().toString())) {
            Toast.makeText(this, R.string.lt_password_mismatch, Toast.LENGTH_SHORT).show();
            return;
        }
        // This is read even when the field is GONE, so the hidden field's text goes to setPassword
        // as the old password.
        final String old = et_password_old.getText().toString();
        Observable.fromCallable(() -> DMSdk.getInstance().setPassword(old, password))
                .subscribeOn(Schedulers.io())
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    // A return of 0 is success. The event goes out on RxBus before finish closes
                    // the screen.
                    if (ret == 0) {
                        Toast.makeText(this, R.string.lt_password_saved, Toast.LENGTH_SHORT).show();
                        RxBus.getDefault().send(new PasswordChangeEvent());
                        finish();
                    } else {
                        // Any other non-zero code gets the generic failure message. For example,
                        // 13016 shows lt_password_wrong, while 1 shows DM_SetUI_Failed_Operation.
                        Toast.makeText(this, ret == WRONG_PASSWORD ? R.string.lt_password_wrong
                                : R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                    }
                }, e -> { });
    }
}
