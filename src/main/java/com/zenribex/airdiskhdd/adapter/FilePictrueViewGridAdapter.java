/*
 * Shows photo albums as grid cells. Each cell has up to four thumbnails loaded with Glide from the
 * disk, plus the album name and its photo count. In normal mode, a tap opens DateImageActivity for
 * the album path. In edit mode, a tap toggles the album's selected flag, updates the marker, and
 * reports a DMDir built from the album to the select listener. The album list is held by reference
 * and read at bind time and at tap time, while mMode is read on each bind and each tap, so rows
 * must be refreshed after either one changes.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.ui.DateImageActivity;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.utils.GlideUrlCacheKeyByMac;
import com.zenribex.airdiskhdd.view.PicFolderFrameLayout;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMAlbumInfo;
import com.zenribex.dmsdk.model.DMDir;
import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

import me.yokeyword.fragmentation.kit.KnifeKit;

public class FilePictrueViewGridAdapter extends BaseRecyclerAdapter<FilePictrueViewGridAdapter.ViewHolderGrid> {

    private Context context;

    private int gridItemWidth;

    /**
     * Public and also set through setmMode; neither path refreshes rows, so cells already bound
     * keep their old marker until they are bound again.
     */
    public Mode mMode = Mode.MODE_NORMAL;

    private OnSelectChangeListener mOnSelectChangeListener;

    /**
     * The caller's own list, not a copy. The count, binding and taps all read it live, so the
     * caller must notify the adapter after changing it.
     */
    private  List<DMAlbumInfo> mMulPictrueGroupList;

    private LayoutInflater inflater;

    private Fragment mCurFragment;

    public static enum Mode {
        MODE_EDIT,
        MODE_NORMAL
    }

    public FilePictrueViewGridAdapter(Context context, int gridItemWidth, List<DMAlbumInfo> mMulPictrueGroupList, OnSelectChangeListener mOnSelectChangeListener,Fragment mCurFragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.gridItemWidth = gridItemWidth;
        this.mMulPictrueGroupList = mMulPictrueGroupList;
        this.mOnSelectChangeListener = mOnSelectChangeListener;
        this.mCurFragment = mCurFragment;
    }

    public void setmMode(Mode mMode) {
        this.mMode = mMode;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener mOnSelectChangeListener) {
        this.mOnSelectChangeListener = mOnSelectChangeListener;
    }

    @Override
    public ViewHolderGrid getViewHolder(View view) {
        // Holders made here pass false, so their view fields stay unbound and no click listener is
        // attached.
        return new ViewHolderGrid(view,false);
    }

    @Override
    public ViewHolderGrid onCreateViewHolder(ViewGroup parent, int viewType,boolean isItem) {
        View view = inflater.inflate(R.layout.fileexplorer_type_grid_item, parent,false);
        return new ViewHolderGrid(view,isItem);
    }

    @Override
    public void onBindViewHolder(ViewHolderGrid viewHolder,final int  position, boolean isItem) {

        // The frame carries its current position as a tag. PicFolderClickListener reads it back to
        // find the album, so it is reset on every bind as cells are recycled.
        viewHolder.flyt_grid_item.setTag(position);

        final DMAlbumInfo mDMAlbumInfo = mMulPictrueGroupList.get(position);

        updateView(viewHolder, mDMAlbumInfo, gridItemWidth, position);
    }

    @Override
    public int getAdapterItemCount() {
        return mMulPictrueGroupList.size();
    }

    public class ViewHolderGrid extends RecyclerView.ViewHolder {

        @BindView(R.id.flyt_grid_item) PicFolderFrameLayout flyt_grid_item;
        @BindView(R.id.llyt_grid_item) LinearLayout grid_item_llyt;
        @BindView(R.id.llyt_grid_sub_item) LinearLayout llyt_grid_sub_item;
        @BindView(R.id.fileexplorer_grid_item_operatinobtn) ImageView grid_item_operatinobtn;
        @BindView(R.id.fileexplorer_grid_item_icon_0) ImageView grid_item_icon_0;
        @BindView(R.id.fileexplorer_grid_item_icon_1) ImageView grid_item_icon_1;
        @BindView(R.id.fileexplorer_grid_item_icon_2) ImageView grid_item_icon_2;
        @BindView(R.id.fileexplorer_grid_item_icon_3) ImageView grid_item_icon_3;
        @BindView(R.id.tv_grid_item_folder_name) TextView grid_item_folder_name;
        @BindView(R.id.tv_grid_item_folder_count) TextView tv_grid_item_folder_count;

        /**
         * With istem false, all ten view fields stay null.
         */
        public ViewHolderGrid(View itemView, boolean istem) {
            super(itemView);

            if(istem){
                KnifeKit.bind(this,itemView);

                // One listener per cell, created once. It reads the position tag at click time, so
                // it keeps working as the cell is recycled.
                flyt_grid_item.setOnClickListener(new PicFolderClickListener());
            }

        }
    }

    private void updateView(ViewHolderGrid holder, DMAlbumInfo mMulPictrueGroup, int width, final int position) {

        ImageView[] iv = new ImageView[]{holder.grid_item_icon_0, holder.grid_item_icon_1, holder.grid_item_icon_2, holder.grid_item_icon_3};

        updateSeqView(iv, holder.grid_item_operatinobtn,holder.grid_item_folder_name,holder.tv_grid_item_folder_count,mMulPictrueGroup, width);

        holder.grid_item_llyt.setVisibility(View.VISIBLE);
    }


    private void updateSeqView(ImageView[] iv, final ImageView operatinoBtn,TextView folderName, TextView folderCount,DMAlbumInfo mPictrueGroup, int width) {

        int size = 0;
        // size stays 0 when the album is null, which leads to the branch that hides every
        // thumbnail.
        if (mPictrueGroup != null){

            size = mPictrueGroup.mShowFiles.size();

            folderName.setText(mPictrueGroup.mName);
            // The count text uses mCount, not mShowFiles: an album with mCount 37 and six shown
            // files reads 37 but shows only four thumbnails.
            folderCount.setText(String.format(context.getString(R.string.DM_Disk_Backup_Media_Folder_Num),String.valueOf(mPictrueGroup.mCount)));

        }

        // Shows or hides the marker according to the current mode.
        loadOperatorDate(operatinoBtn,mPictrueGroup.selected);

        //设置Icon
        if (size == 1) {
            //view
            iv[0].setVisibility(View.VISIBLE);
            // Unused slots are made INVISIBLE rather than GONE, so they keep their space; here one
            // file fills slot 0 only.
            iv[1].setVisibility(View.INVISIBLE);
            iv[2].setVisibility(View.INVISIBLE);
            iv[3].setVisibility(View.INVISIBLE);

            // getFullPath gives the file path that loadImage turns into a URL.
            String uri0 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(0));
            loadImage(iv[0], uri0);

        } else if (size == 2) {
            //view
            iv[0].setVisibility(View.VISIBLE);
            iv[1].setVisibility(View.VISIBLE);
            iv[2].setVisibility(View.INVISIBLE);
            iv[3].setVisibility(View.INVISIBLE);

            String uri0 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(0));
            loadImage(iv[0], uri0);

            String uri1 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(1));
            loadImage(iv[1], uri1);


        } else if (size == 3) {
            //view
            iv[0].setVisibility(View.VISIBLE);
            iv[1].setVisibility(View.VISIBLE);
            iv[2].setVisibility(View.VISIBLE);
            iv[3].setVisibility(View.INVISIBLE);

            String uri0 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(0));
            loadImage(iv[0], uri0);

            String uri1 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(1));
            loadImage(iv[1], uri1);

            String uri2 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(2));
            loadImage(iv[2], uri2);

        } else if (size > 3) {
            //view
            iv[0].setVisibility(View.VISIBLE);
            // Four or more files: only the first four entries of mShowFiles get thumbnails, and
            // the rest are ignored.
            iv[1].setVisibility(View.VISIBLE);
            iv[2].setVisibility(View.VISIBLE);
            iv[3].setVisibility(View.VISIBLE);

            String uri0 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(0));
            loadImage(iv[0], uri0);

            String uri1 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(1));
            loadImage(iv[1], uri1);

            String uri2 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(2));
            loadImage(iv[2], uri2);

            String uri3 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(3));
            loadImage(iv[3], uri3);

        } else {
            // No files: all four slots are hidden.
            for (ImageView view : iv) view.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * In normal mode the marker is hidden and deselected whatever the album's flag says; in edit
     * mode it is shown and mirrors isSelected.
     */
    private void loadOperatorDate(ImageView operView, boolean isSelected) {

        if (mMode == Mode.MODE_NORMAL){
            operView.setVisibility(View.GONE);

            operView.setSelected(false);

        }else{

            operView.setVisibility(View.VISIBLE);

            operView.setSelected(isSelected);
        }
    }

    private void loadImage(final ImageView iconview, final String uri) {

        // The token is appended as a query parameter before encoding, so the whole URL, token
        // included, goes through encodeUri.
        String url = uri + "?token=" + DMSdk.getInstance().token;
        url = FileInfoUtils.encodeUri(url);

        // Clearing first cancels any load still running for this view's previous album, so a
        // recycled cell does not receive an old thumbnail.
        GlideApp.with(context).clear(iconview);

        // Each thumbnail is decoded at 200 by 200 and center-cropped, whatever the cell width. The
        // disk cache keeps only the transformed resource, and the placeholder shows until the load
        // ends or the error image replaces it.
        GlideApp.with(context)
                .load(new GlideUrlCacheKeyByMac(url))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
                .transition(new DrawableTransitionOptions().crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))
                .override(200, 200)
                .error(R.drawable.filemanager_photo_fail)
                .placeholder(R.drawable.ready_to_loading_image)
                .into(iconview);

    }


    private class PicFolderClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            // The Integer tag set in onBindViewHolder is unboxed here.
            int position = (int) view.getTag();

            DMAlbumInfo albumInfo = mMulPictrueGroupList.get(position);

            // The mode is read at tap time, so switching modes changes what the next tap does even
            // before the cells are rebound.
            if (mMode == Mode.MODE_NORMAL){

                Intent mIntent = new Intent(context, DateImageActivity.class);
                mIntent.putExtra("PATH",albumInfo.mPath);
                context.startActivity(mIntent);

            }else{
                ImageView iv = (ImageView) view.findViewById(R.id.fileexplorer_grid_item_operatinobtn);

                // Flips the flag: true becomes false and false becomes true.
                boolean isSelected = albumInfo.selected?false:true;

                albumInfo.selected = isSelected;

                // findViewById searches only inside the tapped frame, so iv is null when the
                // marker lies outside it. The flag is changed either way.
                if (iv != null) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setSelected(isSelected);
                }

                if (mOnSelectChangeListener !=null){
                    // Each tap builds a new DMDir carrying the album's name, path, size, hidden
                    // flag and new selection, with mLocation fixed at 1.
                    DMDir dir = new DMDir();
                    dir.mName = albumInfo.mName;
                    dir.mPath = albumInfo.mPath;
                    dir.mSize = albumInfo.mSize;
                    dir.mHidden = albumInfo.mHidden;
                    dir.mLocation = 1;
                    dir.selected = isSelected;
                    mOnSelectChangeListener.OnSelectChangeFolder(dir,isSelected);
                }
            }
        }
    }

    /**
     * Receives each edit-mode toggle as a DMDir, together with its new selected flag.
     */
    public interface OnSelectChangeListener{
        public void OnSelectChangeFolder(DMFile dir, boolean isSelected);
    }


}
