// Stands in for the in-house MVP + fragment-stack fragment base kept in Fragmentation's package (not the
// published me.yokeyword:fragmentation library).
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.components.support.RxFragment;

import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.kit.KnifeKit;
import me.yokeyword.fragmentation.mvp.SPresent;

public abstract class SupportFragment<P> extends RxFragment {

    protected Activity _mActivity;
    protected View rootView;
    private P p;
    private boolean mSupportVisible;

    public abstract int getLayoutId();

    public abstract P newP();

    public abstract void initData(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            _mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        KnifeKit.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getP();
        initData(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    public P getP() {
        if (p == null) {
            p = newP();
            if (p instanceof SPresent) {
                ((SPresent) p).attachV(this);
            }
        }
        return p;
    }

    /**
     * Shows toFragment in this fragment's container above this one; pop() goes back.
     */
    public void start(SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (getActivity() instanceof SupportActivity) {
            FragmentAnimator animator = ((SupportActivity) getActivity()).getFragmentAnimator();
            ft.setCustomAnimations(animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        }
        ft.add(getId(), toFragment, tag)
                .hide(this)
                .addToBackStack(tag)
                .commit();
    }

    public void pop() {
        getFragmentManager().popBackStack();
    }

    /**
     * The host activity hands key presses to its top fragment first; true means consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchSupportVisible(!hidden);
        }
    }

    private void dispatchSupportVisible(boolean visible) {
        if (mSupportVisible != visible) {
            mSupportVisible = visible;
            if (visible) {
                onSupportVisible();
            } else {
                onSupportInvisible();
            }
        }
    }
}
