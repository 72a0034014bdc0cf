/*
 * Shows a full-screen dialog that pages through images, with controls for a TV remote. When the
 * view is created it reads the file list and starting index from the shared FileOperationHelper
 * fields and turns each file into a URL. Each page loads its image with Glide and shows the
 * download progress. The D-pad rotates the current image, opens a slideshow and shows or hides the
 * info bars, which slide away after 3 seconds without input. Page changes write the index back to
 * FileOperationHelper. A disconnect or password-change event on RxBus closes the dialog.
 */
package com.zenribex.airdiskhdd.ui.imagereader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.model.ImagePagerStatu;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.utils.GlideUrlCacheKeyByMac;
import com.zenribex.airdiskhdd.utils.ProgressManager;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tutk.IOTC.P2PInitTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.kit.KnifeKit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ImagePagerDialogFragment extends DialogFragment implements View.OnClickListener {

    public static String CUR_IMAGE_POSITION = "current.image.position";
    /**
     * Key under which onSaveInstanceState stores the current page; onCreateView reads it back when
     * the dialog is recreated.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Values for isFrom, which comes from the arguments bundle. IS_FROM_Vault hides the bottom
     * bar. IS_FROM_FileExplorerDirView, IS_FROM_DropBox and IS_FROM_Vault skip the token query
     * parameter in instantiateItem.
     */
    public static final int IS_FROM_FileExplorerView = 0;
    public static final int IS_FROM_FileExplorerDirView = 1;
    public static final int IS_FROM_FolderImageActivity = 2;
    public static final int IS_FROM_DropBox = 3;
    public static final int IS_FROM_Vault = 4;
    public static final int IS_FROM_Search = 5;

    public static final String EXIT_WHEN_DETACHED = "exit_when_detached";

    /**
     * Set in onAttach from the host context or, failing that, the target fragment; stays null when
     * neither implements the interface.
     */
    private OnImagePagerDialogListener onImagePagerDialogListener;

    /**
     * Created in initViews over the same list object as imageUrls, so updateView can edit the list
     * and then call notifyDataSetChanged on it.
     */
    private ImagePagerAdapter adapter;

    @BindView(R.id.llyt_image_bottom_bar)
    View llyt_image_bottom_bar;

    @BindView(R.id.ll_turn_left)
    LinearLayout llTurnLeft;

    @BindView(R.id.ll_turn_right)
    LinearLayout llTurnRight;

    @BindView(R.id.ivBack)
    ImageView ivBack;

    /**
     * Its visibility is the state that toggleTitleInfoBar and the dialog key listener test to
     * decide whether the bars are showing.
     */
    @BindView(R.id.rlImageInfoBar)
    View titlebar_parent;

    @BindView(R.id.image_selector_left)
    View image_selector_left;

    @BindView(R.id.image_selector_right)
    View image_selector_right;

    @BindView(R.id.tv_turn_right)
    TextView tvTurnRight;

    @BindView(R.id.tv_turn_left)
    TextView tvTurnLeft;

    @BindView(R.id.tvImageCount)
    TextView tvImageCount;

    @BindView(R.id.tvImageName)
    TextView tvImageName;

    @BindView(R.id.iv_auto_play)
    ImageView ivAutoPlay;

    @BindView(R.id.tv_auto_play)
    TextView tvAutoPlay;

    @BindView(R.id.ll_auto_play)
    LinearLayout llAutoPlay;

    @BindView(R.id.iv_turn_left)
    ImageView ivTurnLeft;

    @BindView(R.id.iv_turn_right)
    ImageView ivTurnRight;

    /**
     * Comes from the ButterKnife.bind call at the end of onCreateView. It stays null when
     * onCreateView dismisses early, which is why onDestroyView checks it.
     */
    Unbinder unbinder;


    /**
     * Reloaded on every toggle. Only AnimBottom carries MyAnimationListener, whose end callback
     * hides both bars.
     */
    private Animation AnimBottom;
    private Animation AnimTop;

    /**
     * The hosting activity, set in onCreateView; used for animations, analytics, toasts and
     * starting the slideshow.
     */
    public Context mContext;
    ImageViewPager pager;
    /**
     * One entry per file in mDatas whose location is 0, 1 or 2. updateView removes the same index
     * from both lists, so it relies on them lining up index for index.
     */
    List<String> imageUrls = new ArrayList<String>();
    /**
     * Holds the same list object as FileOperationHelper.mGroupDatas, because checkParam assigns
     * the reference. Removals in updateView therefore also shrink the shared list.
     */
    public ArrayList<DMFile> mDatas;

    RxPermissions rxPermissions;

    /**
     * Index of the page on screen. It starts from FileOperationHelper.imgPostionInAll, may be
     * replaced by saved state, follows onPageSelected and is clamped in updateView.
     */
    int pagerPosition = 0;

    public int isFrom = IS_FROM_FileExplorerView;

    View rootView, includeView;
    MessageDialog messageDialog;
    /**
     * Holds the RxBus subscription made in initViews; onDestroy unsubscribes all of it.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Created in onCreateView before any early return, so onDestroyView can always remove the
     * pending auto-hide runnable.
     */
    private Handler mHandler;
    private long activityStartTime;

    /**
     * Removing the runnable first stops toggleTitleInfoBar from running on views the unbind below
     * releases.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(runnable);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * The host activity wins if it implements the listener; otherwise the target fragment is
     * tried.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof OnImagePagerDialogListener) {
            onImagePagerDialogListener = (OnImagePagerDialogListener) context;
        } else {
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null && targetFragment instanceof OnImagePagerDialogListener) {
                onImagePagerDialogListener = (OnImagePagerDialogListener) targetFragment;
            }
        }
    }

    /**
     * The bundle carries only the source flag read in onCreateView. The file list and start index
     * come from FileOperationHelper, so the caller must set those fields before showing the
     * dialog.
     */
    public static ImagePagerDialogFragment newInstance(Bundle bundle) {
        ImagePagerDialogFragment dialogFragment = new ImagePagerDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * setCurrentItem runs before the page-change listener is added, so the first page never
     * reaches onPageSelected; onCreateView sets the header text itself.
     */
    private void initViews() {
        if (isFrom == IS_FROM_Vault) {
            llyt_image_bottom_bar.setVisibility(View.GONE);
        }

        ivBack.setOnClickListener(this);
        pager = (ImageViewPager) rootView.findViewById(R.id.pager);
        adapter = new ImagePagerAdapter(imageUrls);
        pager.setAdapter(adapter);
        pager.setCurrentItem(pagerPosition);
        // ViewPager raises a limit below 1 to 1, so one page on each side of the current one is
        // still built.
        pager.setOffscreenPageLimit(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the local and shared indexes in step and refreshes the header; selecting
            // position 2 of 5 shows "3/5".
            public void onPageSelected(int position) {
                pagerPosition = position;
                FileOperationHelper.currentImgPostionInAll = position;
                setImageinfo(imageUrls.get(position), position + 1, imageUrls.size());
            }
        });

        // Observed on the main thread because dismiss touches the dialog. Both event types close
        // the viewer.
        Subscription s = RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {

                    @Override
                    public void call(Object result) {
                        if (result != null) {
                            if (result instanceof DisconnectEvent) {
                                dismiss();
                            } else if (result instanceof PasswordChangeEvent) {
                                dismiss();
                            }
                        }
                    }
                });
        mSubscriptions.add(s);

        rxPermissions = new RxPermissions(getActivity());
    }

    /**
     * Returns true only for a non-null list with more entries than the start index; 5 files with
     * index 5 gives false, and onCreateView then dismisses.
     */
    private boolean checkParam() {
        boolean ret = false;

        mDatas = FileOperationHelper.mGroupDatas;
        pagerPosition = FileOperationHelper.imgPostionInAll;

        if (mDatas != null && mDatas.size() > pagerPosition) {
            ret = true;
        }

        return ret;
    }

    private void fillData() {

        imageUrls.clear();

        for (DMFile f : mDatas) {
            // location: 1 = on the device, 0 = local storage, 2 = plain path/URL
            if (f.mLocation == 1) {
                if (BaseValue.Host.startsWith("127.0.0.1")) {
                    imageUrls.add(FileUtil.encodeUri("http://" + BaseValue.Host + ":" + P2PInitTask.TUTK_LISTEN_LOCAL_PORT + File.separator + f.getPath()));
                } else {
                    imageUrls.add(FileUtil.encodeUri("http://" + BaseValue.Host + ":80" + File.separator + f.getPath()));
                }
            } else if (f.mLocation == 0) {
                imageUrls.add("file://" + f.getPath());
            } else if (f.mLocation == 2) {
                imageUrls.add(f.getPath());
            }
        }
    }


    /**
     * Takes the file name from the URL, plus a one-based "current/total" counter.
     */
    private void setImageinfo(String imageUrl, int CurrentIndex, int Total) {
        tvImageName.setText(getImageName(imageUrl));
        tvImageCount.setText(CurrentIndex + "/" + Total);
    }

    /**
     * fillData encoded HTTP URLs, so the name is decoded back into readable text for the title.
     */
    private String getImageName(String imageUrl) {
        String fileName = FileInfoUtils.getRealFileName(imageUrl);
        return FileInfoUtils.decode(fileName);
    }

    /**
     * Keeps the pager's actual item rather than pagerPosition, so a page reached by swiping is
     * restored as well.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    /**
     * Builds one view per image. Each page is tagged "ImageView" + position so the key listeners
     * can find the visible page with findViewWithTag.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private List<String> images;
        private LayoutInflater inflater;
        /**
         * Zero until notifyDataSetChanged first runs; after that getItemPosition returns
         * POSITION_NONE for every page, so ViewPager destroys and rebuilds them all after
         * updateView removes an image.
         */
        private int mChildCount = 0;

        ImagePagerAdapter(List<String> images) {
            this.images = images;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * Before any data change, the superclass default keeps existing pages where they are.
         */
        @Override
        public int getItemPosition(Object object) {
            return mChildCount > 0 ? POSITION_NONE : super.getItemPosition(object);
        }

        /**
         * Clearing the Glide request on a removed page stops a late load from landing in it and
         * releases the bitmap. A load cleared that way runs neither listener callback, so the
         * page's progress listener (keyed by the path its reload button keeps) is dropped here.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            ProgressManager.getInstance().removeProgressListener(String.valueOf(((View) object).findViewById(R.id.btn_image_reloading).getTag()));
            ZoomView imageView = ((View) object).findViewById(R.id.image);
            if (imageView != null) {
                GlideApp.with(ImagePagerDialogFragment.this).clear(imageView);
            }
        }

        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * Builds a page, records the final request path on the reload button and starts the load.
         * The spinner is shown and the reload button hidden before displayImage so a fresh page
         * never shows a stale retry state.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.image_item_pager_image, view, false);

            final ZoomView imageView = imageLayout.findViewById(R.id.image);


            final CircleProgressView loading = imageLayout.findViewById(R.id.circleView);
            final Button reloading = imageLayout.findViewById(R.id.btn_image_reloading);

            String path = images.get(position);

            if (isFrom != IS_FROM_FileExplorerDirView && isFrom != IS_FROM_DropBox && isFrom != IS_FROM_Vault) {
                path = path + "?token=" + DMSdk.getInstance().token;
            }

            // A tap cancels the pending auto-hide so it cannot undo this toggle a moment later.
            imageView.setOnSingleTapConfirmedListener(new ZoomView.SingleTapConfirmedListener() {
                @Override
                public void onSingleTapConfirmed() {
                    mHandler.removeCallbacks(runnable);
                    toggleTitleInfoBar();
                }
            });


            // The tagged path is the same key displayImage gives ProgressManager, so destroyItem
            // and the retry click can use it.
            reloading.setTag(path);
            // A retry reloads from the tagged path rather than rebuilding it, so the token
            // captured when the page was created is used again.
            reloading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                    String path = v.getTag().toString();
                    loading.setVisibility(View.VISIBLE);
                    reloading.setVisibility(View.GONE);
                    displayImage(path, imageView, loading, reloading);
                }
            });

            loading.setVisibility(View.VISIBLE);
            reloading.setVisibility(View.GONE);
            displayImage(path, imageView, loading, reloading);
            // Must match the tag format that the rotate key handlers look up with the pager's
            // current item.
            imageLayout.setTag("ImageView" + position);
            view.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * The adapter keeps no state of its own; pages are rebuilt from imageUrls, so nothing is
         * saved or restored.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Registers a progress listener under the path, then starts the Glide request. HTTP paths
         * are wrapped in GlideUrlCacheKeyByMac and other paths go in as plain strings. A 200x200
         * thumbnail is taken from the disk cache only, so it appears at once if cached and is
         * skipped otherwise while the full image loads. Both listener callbacks hide the spinner,
         * turn on zoom and gestures, and drop the progress listener; failure also shows the reload
         * button.
         */
        public void displayImage(String path, final ZoomView imageView, final CircleProgressView Loading, final Button reloading) {
            GlideUrlCacheKeyByMac glideUrlCacheKeyByMac = new GlideUrlCacheKeyByMac(path);
            final boolean isHTTP = path.startsWith("http");
            ProgressManager.getInstance().addProgressListener(path, new ProgressManager.OnProgressListener() {
                private long oldProgress;

                @Override
                public void onProgress(long bytesRead, long contentLength, boolean isDone) {
                    // With 512 of 2048 bytes read this gives 25. The animation restarts only when
                    // the whole percent changes, so repeated callbacks at the same value do not
                    // interrupt the 50 ms animation.
                    int percent = (int) (bytesRead * 100L / contentLength);
                    if (oldProgress != percent) {
                        Loading.setValueAnimated(percent, 50);
                        oldProgress = percent;
                    }
                }
            });
            GlideApp.with(getContext())
                    .load(isHTTP ? glideUrlCacheKeyByMac : path)
                    .thumbnail(
                            GlideApp.with(ImagePagerDialogFragment.this)
                                    .load(isHTTP ? glideUrlCacheKeyByMac : path)
                            .override(200, 200)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .onlyRetrieveFromCache(true)
                                    .transform(new FitCenter())
                                    .set(Downsampler.DOWNSAMPLE_STRATEGY, DownsampleStrategy.CENTER_OUTSIDE))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .priority(Priority.IMMEDIATE)
                            .fitCenter()
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    Loading.setVisibility(View.GONE);
                                    reloading.setVisibility(View.VISIBLE);
                                    if (imageView != null && imageView instanceof ZoomView) {
                                        imageView.setIsZoomEnabled(true);
                                        imageView.setCanDoubleTap(true);
                                        imageView.setCanSingleTap(true);
                                        imageView.setCanScale(true);
                                    }
                                    ProgressManager.getInstance().removeProgressListener(path);
                                    // Returning false lets Glide go on with its normal error
                                    // handling on the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    Loading.setVisibility(View.GONE);
                                    reloading.setVisibility(View.GONE);
                                    if (imageView != null && imageView instanceof ZoomView) {
                                        imageView.setIsZoomEnabled(true);
                                        imageView.setCanDoubleTap(true);
                                        imageView.setCanSingleTap(true);
                                        imageView.setCanScale(true);
                                    }
                                    ProgressManager.getInstance().removeProgressListener(path);
                                    // Returning false lets Glide set the drawable on the ZoomView
                                    // as usual.
                                    return false;
                                }

                            })
                            .into(imageView);
        }
    }

    private GlideUrl getGlideRequestUrl(String path) {
        LazyHeaders headers = new LazyHeaders.Builder()
                .build();

        if (isFrom == IS_FROM_DropBox) {
            HashMap<String, String> tmpHead = new HashMap<>();
            if (tmpHead.size() > 0) {
                LazyHeaders.Builder mBuilder = new LazyHeaders.Builder();
                for (Map.Entry<String, String> entry : tmpHead.entrySet()) {
                    mBuilder.addHeader(entry.getKey(), entry.getValue());
                }
                headers = mBuilder.build();
            }

            path = getFullPath(path);
        }

        return new GlideUrl(path, headers);
    }

    private String getFullPath(String path) {

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the MyDialog theme sets the dialog's look.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    /**
     * Order matters: bind views, read the source flag, load and check the shared data, and dismiss
     * early if it is invalid. Then restore the saved position, build the pager, set the header,
     * wire the remote's keys and start the first auto-hide timer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_image_pager, container, false);
        includeView = inflater.inflate(R.layout.image_bottom_bar_tv, container, false);
        KnifeKit.bind(this, rootView);
        KnifeKit.bind(R.layout.activity_image_pager, includeView);

        mContext = getActivity();
        mHandler = new Handler();

        boolean paramIsILLegal = true;

        Bundle argument = getArguments();
        if (null != argument) {
            isFrom = argument.getInt("cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_FROM", IS_FROM_FileExplorerView);
        }

        if (checkParam()) {
            fillData();
            paramIsILLegal = false;
        }

        // The early return skips initViews and the key listeners. The handler already exists, so
        // onDestroyView can still remove callbacks safely.
        if (paramIsILLegal || null == imageUrls) {
            dismiss();
            return rootView;
        }

        // The saved index overrides the shared start index from checkParam.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        initViews();

        // Needed because the pager's initial selection does not reach onPageSelected.
        setImageinfo(imageUrls.get(pagerPosition), pagerPosition + 1, imageUrls.size());
        getDialog().setOnKeyListener(dialogKeyListener);
        // Acts on every event except key-up, and each one restarts the 3-second hide timer. Center
        // or Enter turns the visible image 90 degrees left, unless its reload button is showing;
        // focus then moves to the button so the user can retry. Right moves focus to the
        // rotate-right button, and up, left and down keep it here.
        llTurnLeft.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (event.getAction() != KeyEvent.ACTION_UP) {

                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, 3000);

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER: {
                            View currentPage = pager.findViewWithTag("ImageView" + pager.getCurrentItem());
                            Button btn = currentPage.findViewById(R.id.btn_image_reloading);
                            if (btn.getVisibility() != View.VISIBLE) {
                                ZoomView imageView = currentPage.findViewById(R.id.image);
                                if (imageView != null) {
                                    imageView.ManualRotation(-90);
                                }
                            } else {
                                btn.requestFocus();
                            }
                            ret = true;
                        }
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_DOWN: {
                            llTurnLeft.requestFocus();
                            ret = true;
                        }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            llTurnRight.requestFocus();
                            ret = true;
                            break;
                        default:
                            break;
                    }
                }
                return ret;
            }
        });

        // Swaps icon and text colour to show which bottom-bar button has focus.
        llTurnLeft.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivTurnLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_left_focus));
                    tvTurnLeft.setTextColor(getResources().getColor(R.color.focus_blue));
                } else {
                    ivTurnLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_left));
                    tvTurnLeft.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });


        // Mirror of the rotate-left handler: center or Enter turns the image 90 degrees right.
        // Right moves to auto-play, left to rotate-left, and up or down keep focus here.
        llTurnRight.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;

                if (event.getAction() != KeyEvent.ACTION_UP) {

                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, 3000);

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER: {
                            View currentPage = pager.findViewWithTag("ImageView" + pager.getCurrentItem());
                            Button btn = currentPage.findViewById(R.id.btn_image_reloading);
                            if (btn.getVisibility() != View.VISIBLE) {
                                ZoomView imageView = currentPage.findViewById(R.id.image);
                                if (imageView != null) {
                                    imageView.ManualRotation(90);
                                }
                            } else {
                                btn.requestFocus();
                            }
                            ret = true;
                            break;
                        }
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            llAutoPlay.requestFocus();
                            ret = true;
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            llTurnLeft.requestFocus();
                            ret = true;
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN: {
                            llTurnRight.requestFocus();
                            ret = true;
                        }
                            break;
                        default:
                            break;
                    }
                }
                return ret;
            }
        });


        llTurnRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivTurnRight.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_right_focus));
                    tvTurnRight.setTextColor(getResources().getColor(R.color.focus_blue));
                } else {
                    ivTurnRight.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_right));
                    tvTurnRight.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        // Center or Enter opens the slideshow only when the shared list has more than one file;
        // otherwise a toast explains why. Left goes back to rotate-right and up or down keep
        // focus. No case handles Right, so that key is not consumed.
        llAutoPlay.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;

                if (event.getAction() != KeyEvent.ACTION_UP) {
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, 3000);

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if (FileOperationHelper.mGroupDatas.size() > 1) {
                                Intent intent = new Intent(mContext, LanternSlideActivity.class);
                                mContext.startActivity(intent);
                            } else {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.DM_TV_Slide_Toast_No), Toast.LENGTH_SHORT).show();
                            }

                            break;

                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            llTurnRight.requestFocus();
                            ret = true;
                            break;

                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN: {
                            llAutoPlay.requestFocus();
                            ret = true;
                        }
                            break;
                        default:
                            break;
                    }

                }
                return ret;
            }
        });

        llAutoPlay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivAutoPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_auto_play_focus));
                    tvAutoPlay.setTextColor(getResources().getColor(R.color.focus_blue));
                } else {
                    ivAutoPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_auto_play));
                    tvAutoPlay.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        // The bars first hide 3 seconds after the dialog opens.
        mHandler.postDelayed(runnable, 3000); //执行定时任务

        // This second binding's Unbinder is the one released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }


    /**
     * Runs toggleTitleInfoBar; key handlers re-post it 3000 ms ahead, so the bars hide after 3
     * seconds without input.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            toggleTitleInfoBar();
        }
    };


    /**
     * On hide, the bars stay drawn while they slide out and only become GONE in
     * MyAnimationListener.onAnimationEnd, while the selectors vanish at once. Because visibility
     * changes only at that end, a second call during the hide animation still sees VISIBLE and
     * starts hiding again. Showing always arms a new 3-second auto-hide; hiding arms none.
     */
    private void toggleTitleInfoBar() {
        if (titlebar_parent.getVisibility() == View.VISIBLE) {
            AnimBottom = AnimationUtils.loadAnimation(mContext, R.anim.buttom_slide_hide_bar_hide);
            AnimTop = AnimationUtils.loadAnimation(mContext, R.anim.top_slide_hide_bar_hide);
            AnimBottom.setAnimationListener(new MyAnimationListener());
            llyt_image_bottom_bar.startAnimation(AnimBottom);
            titlebar_parent.startAnimation(AnimTop);

            image_selector_left.setVisibility(View.GONE);
            image_selector_right.setVisibility(View.GONE);

        } else {
            titlebar_parent.setVisibility(View.VISIBLE);
            if (isFrom != IS_FROM_Vault) {
                llyt_image_bottom_bar.setVisibility(View.VISIBLE);
            }

            AnimBottom = AnimationUtils.loadAnimation(mContext, R.anim.buttom_slide_hide_bar_show);
            AnimTop = AnimationUtils.loadAnimation(mContext, R.anim.top_slide_hide_bar_show);
            llyt_image_bottom_bar.startAnimation(AnimBottom);
            titlebar_parent.startAnimation(AnimTop);

            image_selector_left.setVisibility(View.VISIBLE);
            image_selector_right.setVisibility(View.VISIBLE);

            mHandler.postDelayed(runnable, 3000);
        }
    }

    /**
     * Attached only to the bottom bar's hide animation; when that ends, both bars are set to GONE.
     */
    class MyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            llyt_image_bottom_bar.setVisibility(View.GONE);
            titlebar_parent.setVisibility(View.GONE);
        }

    }

    /**
     * Starts the analytics page and event for image browsing; onPause closes the same page name.
     */
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("Catalog_Browse_Image");
        MobclickAgent.onResume(mContext);
        MobclickAgent.onEvent(mContext, "Catalog_Browse_Image");

    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("Catalog_Browse_Image");
        MobclickAgent.onPause(mContext);
    }

    /**
     * Only the back arrow is handled; it closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Host callback that receives an ImagePagerStatu; onAttach finds the implementor.
     */
    public interface OnImagePagerDialogListener {
        void OnImagePagerClick(ImagePagerStatu statu);
    }

    /**
     * Deletes the current image from the shared list and from imageUrls, and closes the dialog
     * once none are left. With 3 images and index 2, both lists drop to 2 entries, the index is
     * clamped to 1 and the header reads "2/2". notifyDataSetChanged then sets mChildCount so every
     * page is rebuilt.
     */
    public void updateView() {
        removeImage(mDatas, pagerPosition);
        imageUrls.remove(pagerPosition);
        if (mDatas.size() <= 0) {
            dismiss();
            return;
        }
        if (pagerPosition >= imageUrls.size()) {
            pagerPosition = imageUrls.size() - 1;
        }
        setImageinfo(imageUrls.get(pagerPosition), pagerPosition + 1, imageUrls.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes by index; list is the shared FileOperationHelper list.
     */
    private void removeImage(List<DMFile> list, int positionInAll) {
        list.remove(positionInAll);
    }

    /**
     * Ends the RxBus subscription so no later event can call dismiss on a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mSubscriptions.unsubscribe();
        if (null != messageDialog && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * Acts on every event except key-down, the reverse of the bottom-bar handlers. Down, while the
     * bars are visible, restarts the timer and moves focus to rotate-left, and is consumed either
     * way. Menu or Center cancels the timer and toggles the bars without consuming the event. Up
     * is consumed with no action.
     */
    DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean ret = false;
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        if (titlebar_parent.getVisibility() == View.VISIBLE) {
                            mHandler.removeCallbacks(runnable);
                            mHandler.postDelayed(runnable, 3000);
                            llTurnLeft.requestFocus();
                        }
                        ret = true;
                    }
                    break;
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_DPAD_CENTER: {
                        mHandler.removeCallbacks(runnable);
                        toggleTitleInfoBar();
                    }
                    break;
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        ret = true;
                    }
                    break;
                    default:
                        break;
                }
            }
            return ret;
        }
    };
}
