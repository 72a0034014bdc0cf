/*
 * Feedback screen with two modes chosen from the system language in initData. Chinese locales hide
 * the WebView block and insert the FeedbackAPI fragment into a frame; other languages show a
 * WebView that loads URL. The isEnglishSystem flag chosen there also drives useDefaultImmersion,
 * back-key handling and teardown in onDestroy. useDefaultImmersion therefore gives the intended
 * result only once initData has run.
 */
package com.zenribex.airdiskhdd.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.zenribex.airdiskhdd.tv.R;
import com.gyf.barlibrary.ImmersionBar;

import java.util.Locale;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Suppresses the lint warning for setJavaScriptEnabled(true) in initData.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FeedBackActivity extends SupportActivity implements View.OnClickListener {
    @BindView(R.id.llyt_feed_back_en)
    public LinearLayout llyt_feed_back_en;
    @BindView(R.id.wv_feedback)
    public WebView wv_feedback;
    @BindView(R.id.flyt_feed_back_zh)
    public FrameLayout flyt_feed_back_zh;

    /**
     * false selects the Chinese feedback-fragment mode and true the WebView mode; initData sets
     * it.
     */
    boolean isEnglishSystem = false;

    @BindView(R.id.layout_back)
    public FrameLayout layout_back;
    @BindView(R.id.titlebar_title)
    public TextView titlebar_title;
    @BindView(R.id.titlebar_left)
    public ImageView titlebar_left;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown follows the mode initData chose: the WebView is detached from its parent before
        // destroy, and the fragment mode instead clears the FeedbackAPI state.
        if(isEnglishSystem)
        {
            llyt_feed_back_en.removeView(wv_feedback);
            wv_feedback.removeAllViews();
            wv_feedback.destroy();
        }else
        {
            FeedbackAPI.cleanFeedbackFragment();
            FeedbackAPI.cleanActivity();

            // mImmersionBar is created only by useDefaultImmersion in the Chinese mode.
            if (mImmersionBar != null)
                mImmersionBar.destroy();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String languageCode = Locale.getDefault().getLanguage();
        if (languageCode.trim().toLowerCase().equals("zh")) {
            isEnglishSystem = false;
            flyt_feed_back_zh.setVisibility(View.VISIBLE);
            llyt_feed_back_en.setVisibility(View.GONE);
            // A static reference to this activity, paired with cleanActivity in onDestroy.
            FeedbackAPI.activity = this;
            FeedbackAPI.setTranslucent(false);
            FragmentManager fm = getSupportFragmentManager();
            // The transaction is begun now but committed only when FeedbackAPI invokes the
            // callable below, which replaces the frame's content with the feedback fragment.
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment feedback = FeedbackAPI.getFeedbackFragment();
            FeedbackAPI.setFeedbackFragment(new Callable() {
                @Override
                public Object call() throws Exception {
                    transaction.replace(R.id.flyt_feed_back_zh, feedback);
                    transaction.commit();
                    return null;
                }
            }, null);
        } else {
            isEnglishSystem = true;
            titlebar_title.setText(R.string.DM_Set_Feedback);
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
            flyt_feed_back_zh.setVisibility(View.GONE);
            llyt_feed_back_en.setVisibility(View.VISIBLE);

            wv_feedback.requestFocus();
            wv_feedback.getSettings().setLoadWithOverviewMode(true);
            // File access is off and JavaScript is on for the loaded page; the app cache is kept
            // in the app's cache directory.
            wv_feedback.getSettings().setAllowFileAccess(false);
            wv_feedback.getSettings().setUseWideViewPort(true);
            wv_feedback.getSettings().setBuiltInZoomControls(true);
            wv_feedback.getSettings().setSupportZoom(true);
            wv_feedback.getSettings().setDisplayZoomControls(false);
            wv_feedback.getSettings().setJavaScriptEnabled(true);
            wv_feedback.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
            wv_feedback.getSettings().setAppCacheEnabled(true);
            wv_feedback.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            wv_feedback.loadUrl(URL);
        }
    }

    @Override
    public boolean useDefaultImmersion() {
        // In the Chinese mode it applies a green status bar itself. It returns the flag, so the
        // base class's default handling is requested only in WebView mode.
        if (!isEnglishSystem) {
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.statusBarColor(R.color.main_green).fitsSystemWindows(false).init();
        }
        return isEnglishSystem;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_feedback;
    }
    public static final String URL = "https://www.vendor.example/en/";

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In WebView mode the hardware back key first steps back through page history, and only
        // with no history does it go to the default handling.
        if (isEnglishSystem && keyCode == KeyEvent.KEYCODE_BACK && wv_feedback.canGoBack()) {
            wv_feedback.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.layout_back})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                // In both modes the title-bar back steps through WebView history before finishing
                // the activity.
                if (wv_feedback.canGoBack()) {
                    wv_feedback.goBack();
                } else {
                    finish();
                }
                break;
        }
    }
}
