/*
 * Hosts the TV main screen: one file-browser fragment in a tab container, plus a slide-in side
 * menu with settings, grid/list toggle and switch-device entries, all driven by remote-control
 * keys. onKeyDown offers each key to the top fragment first. If the fragment does not consume it,
 * MENU toggles the menu, left/right closes it, and two BACK presses within 2000 ms stop the SDK
 * services and finish. The menu's visibility, its items' focusability and the FocusBorder
 * highlight are kept in step by the two slide animations and their AnimationInListener callbacks,
 * and onMenuClick and clearMenuFocus do nothing while either animation runs. A player status
 * listener registered in initData opens the music player screen once per playback and is removed
 * in onDestroy using the stored cookie.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.airdiskhdd.adapter.MyFileAdaper;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.present.MainTVActivityP;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.tv.fragment.AllFilesPagerFragment;
import com.zenribex.airdiskhdd.tv.fragment.MusicPlayerActivity;
import com.zenribex.airdiskhdd.tv.ui.SettingsTVActivity;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.DMSdk;
import com.tutk.IOTC.P2PInitTask;

import focus.FocusBorder;

import java.util.concurrent.atomic.AtomicBoolean;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

public class MainTVActivity extends SupportActivity<MainTVActivityP> {

    /**
     * Indexes into mFragments; only FIRST is ever filled in this class.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    private SupportFragment[] mFragments = new SupportFragment[3];
    @BindView(R.id.rlyt_mian_menu)
    RelativeLayout rlyt_mian_menu;
    @BindView(R.id.rtly_mian_setting)
    LinearLayout rtly_mian_setting;
    @BindView(R.id.rtly_mian_grid)
    LinearLayout rtly_mian_grid;
    @BindView(R.id.rtly_mian_login_out)
    LinearLayout rtly_mian_login_out;
    @BindView(R.id.iv_grid_view)
    ImageView iv_grid_view;
    @BindView(R.id.iv_grid_text)
    TextView iv_grid_text;
    /**
     * Built lazily in initData; onMoveFocusBorder and onSetFocusBorder skip their work while it is
     * still null.
     */
    FocusBorder mFocusBorder;
    private Animation animHide;
    private Animation animShow;
    MessageDialog mMessageDialog;
    /**
     * Handle returned when the player status listener is added; onDestroy needs it to remove that
     * same listener.
     */
    long cookie_status;
    MenuOnFocusChangeListener mMenuOnFocusChangeListener;
    /**
     * Time of the BACK press that showed the quit toast. Starting at 0 makes the first BACK always
     * show the toast, since any current time minus 0 exceeds 2000.
     */
    private long mExitTime = 0L;

    /**
     * A null bundle starts the activity with no extras.
     */
    public static void startActivity(Context mContext, Bundle mBundle) {
        Intent mIntent = new Intent(mContext, MainTVActivity.class);
        if (mBundle != null) {
            mIntent.putExtras(mBundle);
        }
        mContext.startActivity(mIntent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_tv;
    }

    @Override
    public MainTVActivityP newP() {
        return new MainTVActivityP();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The null check keeps an existing border if initData runs again, so a second border is
        // not built.
        if (mFocusBorder == null) {
            mFocusBorder = new FocusBorder.Builder()
                    .asColor()
                    .borderColor(getResources().getColor(R.color.actionbar_color))
                    .borderWidth(1, 2f)
                    .shadowColor(getResources().getColor(R.color.green_bright))
                    .shadowWidth(1, 18f)
                    .build(this);
        }
        // Only a fresh start creates and loads the fragment. After a restore the framework brings
        // the fragment back, and loading again would stack a second copy.
        if (savedInstanceState == null) {
            mFragments[FIRST] = AllFilesPagerFragment.newInstance(null);
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                    mFragments[FIRST]);
        } else {
            // 这里我们需要拿到mFragments的引用
            mFragments[FIRST] = findFragment(AllFilesPagerFragment.class);
        }

        // animHide's listener gets false and sets the menu to GONE when it ends. animShow's
        // listener gets true and makes the items focusable when it ends.
        animHide = AnimationUtils.loadAnimation(this, R.anim.right_slide_hide_bar_hide);
        animShow = AnimationUtils.loadAnimation(this, R.anim.right_slide_hide_bar_show);
        animHide.setAnimationListener(new AnimationInListener(false));
        animShow.setAnimationListener(new AnimationInListener(true));
        // The listeners are set up before the presenter's init runs.
        initAodPlayer();
        initFocusListener();
        getP().init();
    }

    /**
     * 初始化 getFocus监听
     */
    private void initFocusListener() {
        // A single listener instance serves all three menu items, because it checks the focus of
        // every item, not just the view it is given.
        mMenuOnFocusChangeListener = new MenuOnFocusChangeListener();
        rtly_mian_setting.setOnFocusChangeListener(mMenuOnFocusChangeListener);
        rtly_mian_grid.setOnFocusChangeListener(mMenuOnFocusChangeListener);
        rtly_mian_login_out.setOnFocusChangeListener(mMenuOnFocusChangeListener);
    }


    private void initAodPlayer() {
        //添加播放状态监听,开始播放时打开音乐播放界面(每次播放只打开一次)
        cookie_status = AodPlayer.getInstance().addAodPlayerStatusListener(new AodPlayer.OnAodPlayerStatusListener() {
            // Per-listener flag that keeps the player screen from opening again until a status 0
            // rearms it.
            private AtomicBoolean distinct = new AtomicBoolean(false);

            @Override
            public void status(int mode) {
                // compareAndSet lets only the first status 1 through after each reset. For
                // statuses 1, 1, 0, 1 the screen opens on the first 1, is skipped on the second,
                // and opens again on the last. When musicPlayInSlide is set the flag is still
                // taken, so nothing opens until the next 0.
                if (mode == 1 && distinct.compareAndSet(false, true)) {
                    if (FileOperationHelper.musicPlayInSlide) {
                        return;
                    }
                    MusicPlayerActivity.startActivty(MainTVActivity.this.getBaseContext());
                    return;
                }
                if (mode == 0) {
                    distinct.set(false);
                    return;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        // The top fragment gets the first chance at the key, and a true result ends handling here.
        SupportFragment currentFragment = getTopFragment();
        if (currentFragment != null) {
            isConsumed = currentFragment.onKeyDown(keyCode, event);
        }

        if (!isConsumed) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //点击返回键
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    // The service shutdown runs on its own thread, so finish() does not wait for
                    // it.
                    exitApp();
                    finish();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                //点击Menu
                onMenuClick();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Returns true only when the menu was open or animating. A closed menu leaves
                // left/right unconsumed and skips super.
                return clearMenuFocus();
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    /**
     * Closes the menu and reports whether the key was consumed. While a slide is running it
     * swallows the key and changes nothing.
     */
    public boolean clearMenuFocus() {
        // hasStarted() && !hasEnded() means mid-animation. An animation that was never started
        // does not block.
        if ((animHide.hasStarted() && !animHide.hasEnded())
                || (animShow.hasStarted() && !animShow.hasEnded())) {
            return true;
        }

        //如果菜单有焦点 按取消键 焦点被清除
        if (rlyt_mian_menu.getVisibility() == View.VISIBLE) {
            rtly_mian_setting.clearFocus();
            rtly_mian_grid.clearFocus();
            rtly_mian_login_out.clearFocus();
            // Taking away focusability stops the D-pad from landing on items that are sliding out.
            // The menu only becomes GONE when animHide ends.
            rtly_mian_setting.setFocusable(false);
            rtly_mian_grid.setFocusable(false);
            rtly_mian_login_out.setFocusable(false);
            mFocusBorder.setVisible(false);
            rlyt_mian_menu.startAnimation(animHide);
            return true;
        }
        return false;
    }

    /**
     * Toggles the menu, closing it through clearMenuFocus when it is open.
     */
    public void onMenuClick() {
        if ((animHide.hasStarted() && !animHide.hasEnded())
                || (animShow.hasStarted() && !animShow.hasEnded())) {
            return;
        }
        if (rlyt_mian_menu.getVisibility() == View.VISIBLE) {
            clearMenuFocus();
        } else {
            SupportFragment currentFragment = getTopFragment();
            if (currentFragment != null && currentFragment instanceof AllFilesPagerFragment) {
                AllFilesPagerFragment mAllFilesPagerFragment = (AllFilesPagerFragment) currentFragment;
                // The label names the mode a click will switch to: list mode shows the grid label,
                // and grid mode shows the list label. The text comparison skips resetting the icon
                // and text when they already match.
                if (mAllFilesPagerFragment.getModel() == MyFileAdaper.RecyclerModel.List) {
                    if (!iv_grid_text.getText().equals(getString(R.string.DM_main_grid_view))) {
                        iv_grid_view.setImageResource(R.drawable.tv_menu_grid_bg_selector);
                        iv_grid_text.setText(getString(R.string.DM_main_grid_view));
                    }
                } else {
                    if (!iv_grid_text.getText().equals(getString(R.string.DM_main_list_view))) {
                        iv_grid_view.setImageResource(R.drawable.tv_menu_list_bg_selector);
                        iv_grid_text.setText(getString(R.string.DM_main_list_view));
                    }
                }
            }
            // Must be VISIBLE before the slide-in starts, or nothing is drawn. Focus is granted
            // when animShow ends.
            rlyt_mian_menu.setVisibility(View.VISIBLE);
            rlyt_mian_menu.startAnimation(animShow);
            // Focus is cleared here. The items become focusable and the settings item is focused
            // only in AnimationInListener when animShow ends.
            rtly_mian_setting.clearFocus();
            rtly_mian_grid.clearFocus();
            rtly_mian_login_out.clearFocus();
        }
    }


    public void exitApp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DMSdk.getInstance().stopPrivateService();
                P2PInitTask.getInstance().unInit();
            }
        }).start();
    }

    /**
     * Each branch closes the menu after acting. Grid toggles the fragment's layout only when the
     * top fragment is the file browser.
     */
    @OnClick({R.id.rtly_mian_grid, R.id.rtly_mian_login_out, R.id.rtly_mian_setting})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rtly_mian_grid:
                SupportFragment currentFragment = getTopFragment();
                if (currentFragment != null && currentFragment instanceof AllFilesPagerFragment) {
                    AllFilesPagerFragment mAllFilesPagerFragment = (AllFilesPagerFragment) currentFragment;
                    mAllFilesPagerFragment.switchRecycViewMode();
                }
                clearMenuFocus();
                break;
            case R.id.rtly_mian_login_out:
                showSwitchDialog();
                clearMenuFocus();
                break;
            case R.id.rtly_mian_setting:
                SettingsTVActivity.startActivity(this);
                clearMenuFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Any open dialog is dismissed first, so only one is kept in mMessageDialog. Confirm is wired
     * twice, by click listener and by key listener, and both paths open MainLoginActivity and
     * finish this activity.
     */
    private void showSwitchDialog() {
        closeSwitchDialog();
        mMessageDialog = new MessageDialog(this, 2);
        mMessageDialog.setTitleContent(getString(R.string.DM_Settings_More_Switch_Device_Dialog_Title));
        mMessageDialog.setLeftBtn(getString(R.string.DM_Settings_More_Switch_Device_Cancel), null);
        mMessageDialog.setRightBtn(getString(R.string.DM_Settings_More_Switch_Device_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntent = new Intent(MainTVActivity.this, MainLoginActivity.class);
                MainTVActivity.this.startActivity(mIntent);
                MainTVActivity.this.finish();
            }
        });
        mMessageDialog.setLeftBtn2(getString(R.string.DM_Settings_More_Switch_Device_Cancel), new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only centre or Enter closes the dialog, but every key is reported as handled.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    closeSwitchDialog();
                }
                return true;
            }
        });
        //设置第二个按钮并设置点击处理接口
        mMessageDialog.setRightBtn2(getString(R.string.DM_Settings_More_Switch_Device_OK), new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    Intent mIntent = new Intent(MainTVActivity.this, MainLoginActivity.class);
                    MainTVActivity.this.startActivity(mIntent);
                    MainTVActivity.this.finish();
                }
                return true;
            }
        });
        mMessageDialog.setMessage(getString(R.string.DM_Settings_More_Switch_Device_Note));
        mMessageDialog.show();
    }

    /**
     * The reference is cleared only when the dialog was still showing.
     */
    private void closeSwitchDialog() {
        if (mMessageDialog != null && mMessageDialog.isShowing()) {
            mMessageDialog.dismiss();
            mMessageDialog = null;
        }
    }

    /**
     * Both border helpers use the same scale for x and y, and do nothing before initData has built
     * the border.
     */
    protected void onMoveFocusBorder(View focusView, float scale, float roundRadius) {
        if (mFocusBorder == null)
            return;
        mFocusBorder.onFocus(focusView, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
    }

    protected void onSetFocusBorder(View focusView, float scale, float roundRadius) {
        if (mFocusBorder == null)
            return;
        mFocusBorder.setFocus(focusView, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
    }

    /**
     * True when any of the three menu items holds focus.
     */
    public boolean hasFocus() {
        return rtly_mian_setting.hasFocus() || rtly_mian_grid.hasFocus() || rtly_mian_login_out.hasFocus();
    }

    /**
     * One instance is attached to each slide animation. isShow picks what happens when that
     * animation ends.
     */
    class AnimationInListener implements Animation.AnimationListener {
        boolean isShow = false;

        public AnimationInListener(boolean isShow) {
            this.isShow = isShow;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After the slide-in, the items become focusable, settings takes focus, and the border
            // is placed on it at scale 1.05 with radius 10.
            if (isShow) {
                //Show
                rtly_mian_setting.setFocusable(true);
                rtly_mian_grid.setFocusable(true);
                rtly_mian_login_out.setFocusable(true);
                rtly_mian_setting.requestFocus();
                onSetFocusBorder(rtly_mian_setting, 1.05f, 10);
            } else {
                //hide
                rlyt_mian_menu.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener with the stored cookie stops the player from launching screens on
        // behalf of this destroyed activity.
        AodPlayer.getInstance().removeAodPlayerStatusListener(cookie_status);
        closeSwitchDialog();
    }

    /**
     * Shows the border only while a menu item has focus and no slide-out is running.
     */
    public class MenuOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFoucs) {
            // 菜单按钮有焦点且收起动画未在进行时才显示焦点框
            if (rtly_mian_setting.hasFocus() || rtly_mian_grid.hasFocus() || rtly_mian_login_out.hasFocus()) {
                if (animHide.hasStarted() && !animHide.hasEnded()) {
                    mFocusBorder.setVisible(false);
                } else {
                    mFocusBorder.setVisible(true);
                }
            } else {
                mFocusBorder.setVisible(false);
            }
            // During either slide the border is not moved. When animShow ends, AnimationInListener
            // places it on the settings item instead.
            if (hasFoucs) {
                if ((animShow.hasStarted() && !animShow.hasEnded())
                        || (animHide.hasStarted() && !animHide.hasEnded())) {
                    return;
                }
                onMoveFocusBorder(v, 1.05f, 10);
            }
        }
    }


}
