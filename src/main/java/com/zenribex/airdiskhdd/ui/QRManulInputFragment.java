/*
 * Collects a 16-character code typed into a grid password view and hands it to
 * QRScanConnectActivity. Each edit hides the error tip, and the next button is enabled only while
 * exactly 16 characters are present. Clicking next checks every character against pwdLegalChar and
 * wraps the code in a QRBCSanBean serialized with Gson. It then starts the connect activity with
 * that JSON and this screen's BackClass ordinal. If the check fails, the error tip is shown until
 * the next edit; back pops the fragment.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.model.QRBCSanBean;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.passwordview.GridPasswordView;
import com.google.gson.Gson;

import me.yokeyword.fragmentation.SupportFragment;

public class QRManulInputFragment extends SupportFragment {
    @BindView(R.id.llyt_error_tips)
    LinearLayout llyt_error_tips;

    @BindView(R.id.next_step)
    Button next_step;


    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;


    @BindView(R.id.pswView)
    GridPasswordView pswView;

    /**
     * checkTextIsLegal accepts only characters found in this string, so any character whose
     * indexOf is -1, such as '-' or a space, rejects the whole code.
     */
    String pwdLegalChar = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";


    /**
     * The bundle becomes the fragment's arguments unchanged; initData and initView never read it.
     */
    public static QRManulInputFragment newInstance(Bundle bundle) {
        QRManulInputFragment mFragment = new QRManulInputFragment();

        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Sets up the title bar, hides the error tip and wires the live length check that controls the
     * next button.
     */
    private void initView() {

        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Lanch_BC_Input_Portal_Title);
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so showing it later does
        // not shift the grid or button.
        llyt_error_tips.setVisibility(View.INVISIBLE);


        pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Any edit clears an error from the previous failed submit.
                if (llyt_error_tips.getVisibility() == View.VISIBLE) {
                    llyt_error_tips.setVisibility(View.INVISIBLE);
                }

                // Only the length is checked while typing, for example 15 characters disables the
                // button and 16 enables it; character content is checked only on click by
                // checkTextIsLegal.
                if (psw != null && psw.length() == 16) {
                    if (!next_step.isEnabled()) {
                        next_step.setEnabled(true);

                    }
                } else {
                    if (next_step.isEnabled()) {
                        next_step.setEnabled(false);
                    }
                }
            }


            @Override
            public void onInputFinish(String psw) {
            }
        });
        // Keeps the button disabled until the listener reports a 16-character entry.
        next_step.setEnabled(false);


    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_manul_input;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Clicks on both next_step and layout_back arrive here and are told apart by view id.
     */
    @OnClick({R.id.next_step, R.id.layout_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                pop();
                break;
            case R.id.next_step:
                String text = pswView.getPassWord();
                if (checkTextIsLegal(text)) {
                    QRBCSanBean mQRBCSanBean = new QRBCSanBean();
                    mQRBCSanBean.bcCode = text;
                    // The raw code is replaced by the bean's JSON, which QRScanConnectActivity
                    // reads from the "bcCode" key and passes to its presenter's parseBcCodeJson.
                    text = new Gson().toJson(mQRBCSanBean);
                    Bundle bundle = new Bundle();
                    bundle.putString("bcCode", text);
                    // The receiver rebuilds the enum with BackClass.values()[ordinal], which
                    // selects the manual-input title, the unauthorized message and the "re-enter"
                    // button text there.
                    bundle.putInt("BackClass", QRScanConnectActivity.BackClass.QRManulInputFragment.ordinal());
                    QRScanConnectActivity.startActivity(getActivity(), bundle);
                    // Hides the soft keyboard that the grid opened, using the grid's window token.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pswView.getWindowToken(), 0);
                } else {
                    llyt_error_tips.setVisibility(View.VISIBLE);
                }


                break;
            default:
                break;
        }
    }

    /**
     * Returns false for null, empty or any length other than 16, then returns false at the first
     * character missing from pwdLegalChar; "abc…" of 16 allowed characters returns true.
     */
    private boolean checkTextIsLegal(String text) {
        if (TextUtils.isEmpty(text) || text.length() != 16) {
            return false;
        }

        for (int i = 0; i < text.length(); i++) {

            if (pwdLegalChar.indexOf(text.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }
}
