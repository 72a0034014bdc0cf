/*
 * Hosts QRScanFragment in fl_container, passing it whatever extras started this activity. It
 * colours the status bar through ImmersionBar and releases that helper on destroy. Results for
 * QRScanFragment.IMAGE_REQUEST_CODE are read here. When such a result is RESULT_OK and carries a
 * URI, the URI is forwarded to the fragment's requeBcCode. Any exception during that hand-off is
 * printed and swallowed.
 */
package com.zenribex.airdiskhdd.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenribex.airdiskhdd.tv.R;
import com.gyf.barlibrary.ImmersionBar;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

public class QRScanActivity extends SupportActivity {
    public final static int QR_SCAN_CONNECT_DEVICE = 0;
    public final static int QR_SCAN_PC_LOGIN = 1;

    public static final String flag = "flag";


    /**
     * Extras are copied onto the intent only when the bundle is non-null, and the fragment then
     * receives getIntent().getExtras() directly.
     */
    public static void startActivity(Context context,Bundle bundle){
        Intent mIntent=new Intent(context,QRScanActivity.class);
        if (bundle!=null) {
            mIntent.putExtras(bundle);
        }
        context.startActivity(mIntent);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // getExtras() returns null when no bundle was supplied, and that null reaches
        // QRScanFragment.newInstance as-is.
        loadRootFragment(R.id.fl_container, QRScanFragment.newInstance(getIntent().getExtras()));
    }

    @Override
    public boolean useDefaultImmersion() {

        // Builds the ImmersionBar kept in mImmersionBar, which onDestroy later releases; the
        // status bar uses main_green and fitsSystemWindows(false).
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.main_green).fitsSystemWindows(false).init();
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_airdisk_root;
    }

    @Override
    public Object newP() {
        return null;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the image-pick request is handled; all other request codes fall to the default and
        // are ignored after the super call.
        switch (requestCode) {
            case QRScanFragment.IMAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri originalUri = data.getData();
                        if (originalUri != null) {
                            // findFragment yields null when no QRScanFragment is in this activity,
                            // and the instanceof test then skips the call.
                            SupportFragment fragment = findFragment(QRScanFragment.class);
                            if(fragment instanceof QRScanFragment){
                                ((QRScanFragment) fragment).requeBcCode(originalUri);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            default:
                break;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before useDefaultImmersion ever created the bar.
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }

}
