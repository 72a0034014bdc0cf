/*
 * Shows DMFile search results as list rows, using the given list as the adapter's data.
 * onCreateViewHolder inflates a row and makes the adapter its click listener. onBindViewHolder
 * tags the row with its position and holder so that onClick can forward both to recItemClick.
 * Pictures get a Glide thumbnail from a URL built by getFullPath, and other files get a static
 * icon. A row shows the playing marker when AodPlayer is playing that same full path.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.ConvertUtil;
import com.zenribex.airdiskhdd.utils.DipPixelUtil;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.GlideUrlCacheKeyByMac;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.tutk.IOTC.P2PInitTask;

import java.io.File;
import java.util.List;

import me.yokeyword.fragmentation.base.RecyclerAdapter;
import me.yokeyword.fragmentation.kit.KnifeKit;

public class FileSearchAdapter extends RecyclerAdapter<DMFile, FileSearchAdapter.ViewHolder> implements View.OnClickListener {

    Context context;

    LayoutInflater layoutInflater;

    /**
     * Settings for picture thumbnails: center-cropped to 200×200 px, not animated, a placeholder
     * while loading and a fail image on error.
     */
    RequestOptions DOWNLOAD_ONLY_OPTIONS = new RequestOptions()
            .centerCrop()
            .dontAnimate()
            .override(200, 200)
            .error(R.drawable.filemanager_photo_fail)
            .placeholder(R.drawable.ready_to_loading_image);

    int photoWidth;

    int photoHeight;

    public FileSearchAdapter(Context context, List<DMFile> searchResult) {
        super(context);

        this.context = context;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        photoWidth = DipPixelUtil.dip2px(context, 40.0F);

        photoHeight = DipPixelUtil.dip2px(context, 40.0F);

        this.data = searchResult;
    }

    @Override
    public void onClick(View v) {

        if (recItemClick != null) {

            // Reads the tags written in onBindViewHolder, so a click reports the position of the
            // row's latest bind.
            int position = (Integer) v.getTag(R.id.item_position);

            recItemClick.onItemClick(position, data.get(position), -1, (ViewHolder) v.getTag(R.id.item_viewhodler));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = layoutInflater.inflate(R.layout.search_file_item, null);

        // Every row shares this one listener; onClick tells rows apart only by their tags.
        convertView.setOnClickListener(this);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(FileSearchAdapter.ViewHolder holder, int pos) {

        // Tags are rewritten on every bind because a recycled view may now show a different
        // position.
        holder.itemView.setTag(R.id.item_position, Integer.valueOf(pos));

        holder.itemView.setTag(R.id.item_viewhodler, holder);

        DMFile file = data.get(pos);

        DMFileCategoryType fileType = file.mType;

        holder.mFileName.setVisibility(View.VISIBLE);

        holder.mFileDate.setVisibility(View.VISIBLE);

        holder.mFilePath.setVisibility(View.VISIBLE);

        if (fileType == DMFileCategoryType.E_PICTURE_CATEGORY) {

            updatePicIcons(holder.mFileIcon, file);
        } else {

            // Clearing cancels any thumbnail request still pending on a recycled view, so a late
            // picture load cannot replace this static icon.
            Glide.with(this.context).clear(holder.mFileIcon);

            int iconReId = FileUtil.getFileLogo(file);

            holder.mFileIcon.setImageResource(iconReId);
        }

        boolean isFileCurPlaying = false;

        boolean isPlaying = AodPlayer.getInstance().getIsPlaying();

        String playPath = AodPlayer.getInstance().getCurPlayPath();

        if (isPlaying && playPath != null && playPath.equals(getFullPath(file))) {
            isFileCurPlaying = true;
        }

        if (isFileCurPlaying) {

            holder.mPlaying.setVisibility(View.VISIBLE);
        } else {

            holder.mPlaying.setVisibility(View.INVISIBLE);
        }

        String name = file.getName();

        holder.mFileName.setText(name);

        holder.mFileDate.setText(file.getLastModified("yyyy-MM-dd"));

        holder.mFilePath.setText(file.mPath);

        if (file.mHidden) {

            // setAlpha(int) takes 0–255, so hidden files are drawn faint; the else branch restores
            // 255 because holders are reused.
            holder.mFileIcon.setAlpha(50);
        } else {

            holder.mFileIcon.setAlpha(255);
        }

        // For files, the date text set above is replaced by the size with two decimals, a space,
        // then the yyyy-MM-dd date, and the arrow is hidden. Directories keep the plain date and
        // show the arrow.
        if (!file.isDir()) {

            holder.mGoImage.setVisibility(View.GONE);

            holder.mFileDate.setVisibility(View.VISIBLE);

            String fileSize = ConvertUtil.convertFileSize(file.mSize, 2);

            holder.mFileDate.setText(fileSize + " " + file.getLastModified("yyyy-MM-dd"));
        } else {

            holder.mGoImage.setVisibility(View.VISIBLE);
        }
    }

    private void updatePicIcons(ImageView iconview, DMFile file) {

        String fullPath = getFullPath(file);

        // For location 1, the URL is passed through FileInfoUtils.encodeUri before loading; other
        // paths load as built.
        if (file.mLocation == 1) {

            fullPath = FileInfoUtils.encodeUri(getFullPath(file));
        }

        Glide.with(context)
                .load(new GlideUrlCacheKeyByMac(fullPath))
                .apply(DOWNLOAD_ONLY_OPTIONS)
                .into(iconview);
    }

    private String getFullPath(DMFile file) {

        String filePath;

        // location 1: file lives on the disk and is served over HTTP
        if (file.mLocation == 1) {

            if (BaseValue.Host.startsWith("127.0.0.1")) {
                filePath = "http://" + BaseValue.Host + ":" + P2PInitTask.TUTK_LISTEN_LOCAL_PORT + File.separator + file.mPath;
            } else {
                filePath = "http://" + BaseValue.Host + ":" + 80 + File.separator + file.mPath;
            }
        } else {
            filePath = "file://" + file.mPath;
        }

        return filePath;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_playing)
        public ImageView mPlaying;

        @BindView(R.id.iv_icon)
        public ImageView mFileIcon;

        @BindView(R.id.tv_file_name)
        public TextView mFileName;

        @BindView(R.id.tv_file_path)
        public TextView mFilePath;

        @BindView(R.id.tv_file_date)
        public TextView mFileDate;

        @BindView(R.id.img_arrow)
        public ImageView mGoImage;

        public ViewHolder(View view) {

            super(view);

            KnifeKit.bind(this, view);
        }
    }
}
