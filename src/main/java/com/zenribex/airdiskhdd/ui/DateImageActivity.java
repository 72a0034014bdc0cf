/*
 * Lists the picture files of the folder named by the PATH extra in a four-column grid and opens a
 * tapped picture in the shared picture viewer. onCreate sets the title from the path, builds an
 * adapter over the pictures list and then loads the folder on an io thread. On the main thread,
 * the subscriber appends the results, refreshes the grid and adds the count to the title. The
 * pictures list is touched only on the main thread. The Subscription kept in loading is cancelled
 * in onDestroy.
 */
package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.utils.GlideUrlCacheKeyByMac;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFilePage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows the pictures of one album (a disk folder), newest first; started with extra PATH. A
 * picture opens in the image viewer with the album's other pictures.
 */
public class DateImageActivity extends FragmentActivity {

    /**
     * Backing list of the grid adapter; it is empty until the folder load delivers, so the grid
     * starts with no items.
     */
    private final ArrayList<DMFile> pictures = new ArrayList<>();
    private Subscription loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_image);
        final String path = getIntent().getStringExtra("PATH");
        final TextView title = (TextView) findViewById(R.id.titlebar_title);
        // The title is the text after the last slash, so "/disk/Camera" gives "Camera". With no
        // slash, lastIndexOf is -1 and the whole path is used. The subscriber later appends the
        // count to this text.
        title.setText(path.substring(path.lastIndexOf('/') + 1));
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());
        RecyclerView grid = (RecyclerView) findViewById(R.id.rv_date_images);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        // Each cell is a square a quarter of the screen wide, matching the four columns; a 1080 px
        // wide screen gives 270 px cells.
        final int side = getResources().getDisplayMetrics().widthPixels / 4;
        final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new RecyclerView.LayoutParams(side, side));
                image.setPadding(2, 2, 2, 2);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                DMFile picture = pictures.get(position);
                // The URL is the file's full path with the SDK token added as a query parameter,
                // encoded as a whole by FileUtil.
                String url = FileUtil.encodeUri(FileOperationHelper.getInstance().getFullPath(picture) + "?token=" + DMSdk.getInstance().token);
                // Pictures are decoded at 200 by 200 px whatever the cell size, with a placeholder
                // while loading and an error image on failure.
                GlideApp.with(DateImageActivity.this)
                        .load(new GlideUrlCacheKeyByMac(url))
                        .centerCrop()
                        .override(200, 200)
                        .placeholder(R.drawable.ready_to_loading_image)
                        .error(R.drawable.filemanager_photo_fail)
                        .into((ImageView) holder.itemView);
                // getAdapterPosition is read at click time rather than capturing position, so the
                // index stays right after the holder is rebound.
                holder.itemView.setOnClickListener(v -> open(holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return pictures.size();
            }
        };
        grid.setAdapter(adapter);
        loading = Observable.fromCallable(new Callable<List<DMFile>>() {
            @Override
            public List<DMFile> call() {
                List<DMFile> out = new ArrayList<>();
                // Runs on an io thread. A null page, a non-zero errorCode or a null file list all
                // give an empty list, not an error.
                DMFilePage page = DMSdk.getInstance().getFileListByPage(path, -1, -1, 3);
                if (page != null && page.errorCode == 0 && page.getFiles() != null) {
                    for (DMFile f : page.getFiles()) {
                        // Only picture-category entries are kept, so the indexes in pictures match
                        // the list handed to the viewer.
                        if (f.getType() == DMFileCategoryType.E_PICTURE_CATEGORY) out.add(f);
                    }
                }
                return out;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The load runs once per onCreate, so adding to the still-empty list is
                    // enough.
                    pictures.addAll(list);
                    adapter.notifyDataSetChanged();
                    // files_album_count is formatted with the current title and the number of
                    // pictures found.
                    title.setText(getString(R.string.files_album_count, title.getText(), list.size()));
                }, Throwable::printStackTrace);
    }

    private void open(int index) {
        // The index is also stored in FileOperationHelper's static field. The viewer gets a new
        // ArrayList, so later changes to pictures do not reach it.
        FileOperationHelper.currentImgPostionInAll = index;
        FileOperationHelper.getInstance().openPicture(this, new ArrayList<>(pictures), index,
                ImagePagerDialogFragment.IS_FROM_FolderImageActivity);
    }

    @Override
    protected void onDestroy() {
        // Cancels the folder load if it is still running, so its callback does not touch the views
        // of a destroyed activity.
        loading.unsubscribe();
        super.onDestroy();
    }
}
