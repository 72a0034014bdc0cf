// Stands in for SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu, the maker's fork merged with the
// in-house MVP + fragment-stack base): the activity's layout is the content of a SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tbruyelle.rxpermissions.RxPermissions;

import me.yokeyword.fragmentation.SupportActivity;

public abstract class SlidingFragmentActivity<P> extends SupportActivity<P> {

    private SlidingMenu mSlidingMenu;
    private RxPermissions mRxPermissions;

    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(layoutResID);
        super.setContentView(mSlidingMenu);
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(layoutResID);
    }

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
        }
        return mSlidingMenu;
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public RxPermissions getRxPermissions() {
        if (mRxPermissions == null) {
            mRxPermissions = new RxPermissions(this);
        }
        return mRxPermissions;
    }
}
