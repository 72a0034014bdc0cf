// Stands in for ImmersionBar (com.gyf.barlibrary, 2.x): sets the status bar through the activity's window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private Activity mActivity;
    private int mStatusBarColorRes;
    private boolean mFitsSystemWindows;
    private boolean mDarkFont;
    private View mStatusBarView;
    private String mTag;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(int colorRes) {
        mStatusBarColorRes = colorRes;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    /**
     * This stub only sets the light-status-bar flag, which Android ignores below API 23; the
     * library also has fallbacks for older systems.
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        mDarkFont = darkFont;
        return this;
    }

    /**
     * The view gets the status bar's height, so content laid out under the transparent bar starts
     * below it.
     */
    public ImmersionBar statusBarView(View view) {
        mStatusBarView = view;
        return this;
    }

    /**
     * The tag is only stored here; the library saves the bar settings under it so that getTag can
     * restore them, which this stub does not offer.
     */
    public ImmersionBar addTag(String tag) {
        mTag = tag;
        return this;
    }

    /**
     * Without a colour the bar is transparent and the content is laid out under it.
     */
    public void init() {
        Window window = mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (mStatusBarColorRes != 0) {
            window.setStatusBarColor(ContextCompat.getColor(mActivity, mStatusBarColorRes));
        } else {
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (mDarkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(mFitsSystemWindows);
        }
        if (mStatusBarView != null) {
            ViewGroup.LayoutParams params = mStatusBarView.getLayoutParams();
            params.height = statusBarHeight();
            mStatusBarView.setLayoutParams(params);
        }
    }

    public void destroy() {
        mStatusBarView = null;
        mActivity = null;
    }

    private int statusBarHeight() {
        int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }
}
