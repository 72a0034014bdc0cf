/*
 * Drives a TV file-browser page made of a directory list view, a loading overlay and a breadcrumb
 * path selector. initData sets up the views, subscribes to the RxBus and starts the first listing.
 * The list view's begin/end callbacks show and hide the overlay. Each DirViewStateChangeEvent from
 * the bus is turned into relative folder segments, which go to the path selector under a root
 * label. The back key moves up one directory while the list view allows it.
 */
package com.zenribex.airdiskhdd.tv.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.zenribex.airdiskhdd.adapter.MyFileAdaper;
import com.zenribex.airdiskhdd.api.MainTVFocusListener;
import com.zenribex.airdiskhdd.model.DirViewStateChangeEvent;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.ui.MainFragment;
import com.zenribex.airdiskhdd.view.FileManagerDirView;
import com.zenribex.airdiskhdd.view.FolderSelector;
import com.zenribex.dmsdk.RxBus;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportFragment;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class AllFilesPagerFragment extends SupportFragment implements MainTVFocusListener {
    @BindView(R.id.dirView)
    public FileManagerDirView mFileListView;
    @BindView(R.id.et_navigate)
    public FolderSelector mPathView;

    /**
     * Segments of the current relative path, as handed to the path selector; null means the root.
     */
    private String[] mFolderArray;
    /**
     * Given to mFileListView in init, so the list view's subscriptions share this container.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    @BindView(R.id.layout_loading)
    public LinearLayout layout_loading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_all_files_pager;
    }

    /**
     * A null bundle leaves the fragment without arguments.
     */
    public static AllFilesPagerFragment newInstance(Bundle mBundle) {
        AllFilesPagerFragment fragment = new AllFilesPagerFragment();
        if (mBundle != null) {
            fragment.setArguments(mBundle);
        }
        return fragment;
    }

    /**
     * initViews runs first so the overlay and the Onload callbacks are in place before reLoadItems
     * starts the first load.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();
        initListener();
        reLoadItems();
    }

    private void initViews() {
        // The overlay stays visible until the list view reports end().
        layout_loading.setVisibility(View.VISIBLE);
        // The storage permission reported through rwAttr is ignored on this page.
        mFileListView.init(this, MainFragment.FILE_TYPE_AIRDISK, mSubscriptions, new FileManagerDirView.StorageStatusListener() {
            @Override
            public void rwAttr(int permisstion) {

            }
        });

        mFileListView.setOnloadListener(new FileManagerDirView.Onload() {
            @Override
            public void begin() {
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                layout_loading.setVisibility(View.GONE);
            }
        });
    }

    private void initListener() {
        // The bus carries objects of any type. Results are moved to the main thread because the
        // handler updates views, and the subscription ends at DESTROY.
        RxBus.getDefault().toObservable().compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object tmp) {
                        // Events of any other type are dropped.
                        if (tmp != null && tmp instanceof DirViewStateChangeEvent) {
                            onDirViewStateChangeEvent((DirViewStateChangeEvent) tmp);
                        }
                    }
                });
    }

    /**
     * For example, if getRelativePath returns "Music/Live", the selector gets the root label plus
     * ["Music", "Live"]. An empty or "/" relative path shows only the root.
     */
    public void onDirViewStateChangeEvent(DirViewStateChangeEvent event) {
        if (event != null) {
            String pathName = event.currentPath;
            String rPath = mFileListView.getRelativePath(pathName);
            if (rPath.equals("") || rPath.equals("/")) {
                mFolderArray = null;
            } else {
                String[] array = rPath.split("/");
                String[] tmpFolderArray = new String[array.length];
                System.arraycopy(array, 0, tmpFolderArray, 0, array.length);
                mFolderArray = tmpFolderArray;
            }
            // Label shown as the first crumb, before the folder segments.
            String mRootName = getString(R.string.DM_Control_Wireless_Resource);
            mPathView.setFoder(mRootName, mFolderArray);
        }
    }

    public void reLoadItems() {
        mFileListView.loadFiles();
    }

    public void switchRecycViewMode() {
        mFileListView.switchRecycViewMode();
    }

    public MyFileAdaper.RecyclerModel getModel() {
        return mFileListView.getModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(_mActivity);
        MobclickAgent.onEvent(_mActivity, "Others");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(_mActivity);
    }

    /**
     * Returns true only when Back moved the list up one level. Otherwise it returns false, so the
     * caller sees the key as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canDeal = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mFileListView != null && mFileListView.isCanToUpper()) {
                    mFileListView.toUpperPath();
                    canDeal = true;
                }
                break;
        }
        return canDeal;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Reports false while the list view is not bound.
     */
    @Override
    public boolean hasFocus() {
        return mFileListView != null && mFileListView.hasFocus();
    }
}
