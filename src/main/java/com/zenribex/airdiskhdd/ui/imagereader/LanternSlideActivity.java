package com.zenribex.airdiskhdd.ui.imagereader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Slideshow of the pictures the image viewer shows (FileOperationHelper.mGroupDatas), starting at
 * the one on screen (currentImgPostionInAll) and going round without end. Each picture stays
 * durationTime ms once it has loaded; LSImagePagerAdapter starts that timer when the current
 * page's picture is ready, and this activity when a page becomes current with its picture
 * already loaded.
 */
public class LanternSlideActivity extends FragmentActivity {

    /**
     * How pictures are fitted: "FIT_CENTER", "CENTER_CROP" or "CENTER".
     */
    public static String scaleType = "FIT_CENTER";
    public static long durationTime = 3000;
    public static Handler autoHandler = new Handler(Looper.getMainLooper());
    /**
     * Moves to the next page.
     */
    public static Runnable runnable;
    /**
     * The raw (unwrapped) position of the current page.
     */
    public static int pagerPosition;
    public static View lanternSlideMenu;
    public static View circulationModel;
    public static View durationModel;
    public static View frameModel;
    public static View animationModel;

    private ViewPager pager;
    private final List<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lantern_slide);
        pager = findViewById(R.id.ls_pager);
        lanternSlideMenu = findViewById(R.id.ls_menu);
        circulationModel = findViewById(R.id.ls_circulation_model);
        durationModel = findViewById(R.id.ls_duration_model);
        frameModel = findViewById(R.id.ls_frame_model);
        animationModel = findViewById(R.id.ls_animation_model);

        if (FileOperationHelper.mGroupDatas != null) {
            for (DMFile f : FileOperationHelper.mGroupDatas) {
                images.add(getImageUrl(f));
            }
        }
        if (images.isEmpty()) {
            finish();
            return;
        }

        runnable = new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        };
        pager.setAdapter(new LSImagePagerAdapter(this, images));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                int index = position % images.size();
                FileOperationHelper.currentImgPostionInAll = index;
                autoHandler.removeCallbacks(runnable);
                if (Boolean.TRUE.equals(LSImagePagerAdapter.loaded.get(images.get(index)))) {
                    autoHandler.postDelayed(runnable, durationTime);
                }
            }
        });

        int start = FileOperationHelper.currentImgPostionInAll;
        if (start < 0 || start >= images.size()) start = 0;
        // Starts in the middle of the endless range, on a page that wraps to start.
        int middle = Integer.MAX_VALUE / 2;
        pagerPosition = middle - middle % images.size() + start;
        pager.setCurrentItem(pagerPosition, false);
    }

    /**
     * Same addresses as the image viewer: a picture on the disk over HTTP with the session
     * token, a local one as a file URI, location 2 as its path.
     */
    private String getImageUrl(DMFile f) {
        if (f.mLocation == 1) {
            return FileUtil.encodeUri(FileOperationHelper.getInstance().getFullPath(f)) + "?token=" + DMSdk.getInstance().token;
        } else if (f.mLocation == 0) {
            return "file://" + f.getPath();
        }
        return f.getPath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (runnable != null) autoHandler.removeCallbacks(runnable);
    }
}
