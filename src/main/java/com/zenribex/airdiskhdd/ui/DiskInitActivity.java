/*
 * Runs a disk setup screen that steps the user through disk initialization and mounting. The
 * starting state comes from an int extra in the launch intent, and each state method reuses the
 * same title, progress bar, text block and button. mStatu records the shown state: it skips
 * repeated redraws and decides what the next-step button asks the presenter to do. initData draws
 * the starting state, then styles the status bar, then calls the presenter's init. Pressing back
 * twice within two seconds opens MainActivity with an exit flag.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.present.DiskInitActivityP;
import com.zenribex.airdiskhdd.tv.R;
import com.gyf.barlibrary.ImmersionBar;

import me.yokeyword.fragmentation.SupportActivity;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DiskInitActivity extends SupportActivity<DiskInitActivityP> {
    /**
     * Values are passed between screens by ordinal, so reordering these constants changes what
     * existing intent extras mean.
     */
    public enum Statu{UnInit,Initing,Mounting,InitFail,Mounted,MountFail}
    @BindView(R.id.titler_tv)
    TextView titler_tv;
    @BindView(R.id.progress_pb)
    MaterialProgressBar progress_pb;
    @BindView(R.id.text_content_llyt)
    LinearLayout text_content_llyt;
    @BindView(R.id.content_titler_tv)
    TextView content_titler_tv;
    @BindView(R.id.content_text_tv)
    TextView content_text_tv;
    @BindView(R.id.next_step)
    Button next_step;
    /**
     * Time of the last back press that showed the quit hint; 0 means the first press always shows
     * the hint.
     */
    private long mExitTime = 0;
    @Override
    public void initData(Bundle savedInstanceState) {
        Intent mIntent = getIntent();
        int DiskStatuIndex = Statu.UnInit.ordinal();
        if(mIntent != null) {
            // The extra must be an ordinal of Statu, 0 to 5, because it indexes Statu.values()
            // directly; a missing extra falls back to UnInit.
            DiskStatuIndex = mIntent.getIntExtra(DiskStatuFlag,Statu.UnInit.ordinal());
        }
        initView(Statu.values()[DiskStatuIndex]);

        // ImmersionBar is set up after the first state is drawn and is released again in
        // onDestroy.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.file_view_bkg_color)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        getP().init();
    }

    @Override
    public boolean useDefaultImmersion() {
        return false;
    }

    private void initView(Statu statu) {
        switch (statu) {
            case UnInit:
                unInitDiskUI();
                break;
            case Initing:
                initingDiskUI();
                break;
            case InitFail:
                initFailDiskUI();
                break;
            case Mounting:
                mountingDiskUI();
                break;
            case MountFail:
                mountFailDiskUI();
                break;
            case Mounted:
                mountSuccessUI();
                break;
            default:
                finish();
                break;
        }
    }
    /**
     * Null until the first state method runs, so the first call always passes its guard and draws.
     */
    Statu mStatu = null;

    public void unInitDiskUI()
    {
        // Each state method returns early if that state is already shown, so calling it repeatedly
        // keeps the current texts and visibility.
        if(mStatu != Statu.UnInit) {
            mStatu = Statu.UnInit;
            titler_tv.setText(getString(R.string.DM_Disk_Not_Init_Title));
            progress_pb.setVisibility(View.GONE);
            text_content_llyt.setVisibility(View.VISIBLE);
            content_titler_tv.setVisibility(View.VISIBLE);
            content_text_tv.setText(getString(R.string.DM_Disk_Not_Init_Warm_Tip));
            next_step.setVisibility(View.VISIBLE);
            next_step.setText(getString(R.string.DM_Disk_Not_Init_Warm_Next));
        }
    }

    public void initingDiskUI()
    {
        if(mStatu != Statu.Initing) {
            mStatu = Statu.Initing;
            titler_tv.setText(getString(R.string.DM_Disk_Not_Init_Ing));
            progress_pb.setVisibility(View.VISIBLE);
            // The progress states hide both the text block and the button, so onClick cannot be
            // triggered while work is running.
            text_content_llyt.setVisibility(View.GONE);
            next_step.setVisibility(View.GONE);
        }
    }

    public void initFailDiskUI()
    {
        if(mStatu != Statu.InitFail) {
            mStatu = Statu.InitFail;
            titler_tv.setText(getString(R.string.DM_Disk_Init_Fail_Main_Line));
            progress_pb.setVisibility(View.GONE);
            text_content_llyt.setVisibility(View.VISIBLE);
            // The failure states hide the content subtitle that UnInit shows and keep only the tip
            // text.
            content_titler_tv.setVisibility(View.GONE);
            content_text_tv.setText(getString(R.string.DM_Disk_Init_Fail_Tips));
            next_step.setVisibility(View.VISIBLE);
            next_step.setText(getString(R.string.DM_Disk_Init_Fail_Retry));
        }
    }
    public void mountingDiskUI()
    {
        if(mStatu != Statu.Mounting) {
            mStatu = Statu.Mounting;
            titler_tv.setText(getString(R.string.DM_Disk_Init_Mounting));
            progress_pb.setVisibility(View.VISIBLE);
            text_content_llyt.setVisibility(View.GONE);
            next_step.setVisibility(View.GONE);
        }
    }
    public void mountFailDiskUI()
    {
        if(mStatu != Statu.MountFail) {
            mStatu = Statu.MountFail;
            titler_tv.setText(getString(R.string.DM_Disk_Init_Done_Mount_Fail_Title));
            progress_pb.setVisibility(View.GONE);
            text_content_llyt.setVisibility(View.VISIBLE);
            content_titler_tv.setVisibility(View.GONE);
            content_text_tv.setText(getString(R.string.DM_Disk_Init_Done_Mount_Fail_Tip));
            next_step.setVisibility(View.VISIBLE);
            next_step.setText(getString(R.string.DM_Disk_Init_Fail_Retry));
        }
    }
    public void mountSuccessUI()
    {
        if(mStatu != Statu.Mounted) {
            // Shows the toast and finishes only once, because mStatu is set before finish and
            // blocks later calls.
            Toast.makeText(this,getString(R.string.DM_Disk_Init_Done_Mount_Success),Toast.LENGTH_SHORT).show();
            mStatu = Statu.Mounted;
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_init;
    }

    @Override
    public DiskInitActivityP newP() {
        return new DiskInitActivityP();
    }


    @OnClick({R.id.next_step})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.next_step:
                // The button is only visible in UnInit, InitFail and MountFail, which are the
                // cases handled here. Both init cases start initialization again. A mount failure
                // shows the mounting spinner first and then asks for the disk status again.
                switch (mStatu)
                {
                    case UnInit:
                    case InitFail:
                        getP().startDiskInit();
                        break;
                    case MountFail:
                        mountingDiskUI();
                        getP().getDiskInitStatu();
                    break;
                    default:break;
                }
                break;
                default:break;
        }
    }

    /*
   * 双击返回键退出
   *
   * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms stores that time. A second press at 11500 ms gives a
            // gap of 1500, which is not over 2000, so the screen exits. A press at 12500 ms
            // instead would show the hint again and reset the timer.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
                return false;
            } else {
                // The exit extra lets MainActivity close the app rather than resume normally.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("exit", true);
                startActivity(intent);
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if(mImmersionBar !=  null) {
            mImmersionBar.destroy();
            mImmersionBar = null;
        }
        super.onDestroy();
    }
    /**
     * The key that starting code uses to put the Statu ordinal into the intent; initData reads it.
     */
    public static String DiskStatuFlag = "DiskStatuFlag";
}
