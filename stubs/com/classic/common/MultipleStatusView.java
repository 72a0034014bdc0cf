// Stands in for MultipleStatusView (com.classic.common): shows either its own children (the content),
// the loading view (layout loading_view) or the empty view (layout empty_view).
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenribex.airdiskhdd.tv.R;

public class MultipleStatusView extends RelativeLayout {

    public static final int STATUS_CONTENT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;

    private View mLoadingView;
    private View mEmptyView;
    private int mViewStatus = STATUS_CONTENT;

    /**
     * Here attrs only reach RelativeLayout; the library reads its custom status-layout attributes
     * from them, but this stub always inflates loading_view and empty_view.
     */
    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getViewStatus() {
        return mViewStatus;
    }

    public void showContent() {
        mViewStatus = STATUS_CONTENT;
        showOnly(null);
    }

    public void showLoading() {
        if (mLoadingView == null) {
            mLoadingView = inflateStatusView(R.layout.loading_view);
        }
        mViewStatus = STATUS_LOADING;
        showOnly(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            mEmptyView = inflateStatusView(R.layout.empty_view);
        }
        mViewStatus = STATUS_EMPTY;
        showOnly(mEmptyView);
    }

    private View inflateStatusView(int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /** statusView null shows the content children. */
    private void showOnly(View statusView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isContent = child != mLoadingView && child != mEmptyView;
            boolean show = statusView == null ? isContent : child == statusView;
            child.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
