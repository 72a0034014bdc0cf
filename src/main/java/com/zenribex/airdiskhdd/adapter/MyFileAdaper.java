/*
 * Shows a list of DMFile items in a RecyclerView, either as detailed list rows or as grid tiles,
 * depending on mRecyclerModel. Callers hand in a list and then replace or extend it through
 * setData, addData and removeElement. Each bind stores the row's position and holder as tags on
 * the item view, and onClick and onLongClick read these back to pass the item to the
 * RecyclerItemCallback. Media items get thumbnails loaded through Glide from a URL built by
 * getFullPath, while other items show a fixed icon. An optional OnFocusListener picks which row
 * requests focus on each bind.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.utils.GlideUrlCacheKeyByMac;
import com.zenribex.airdiskhdd.utils.VideoBitmapTransformation;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMDir;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMStorage;
import com.tutk.IOTC.P2PInitTask;

import java.io.File;
import java.util.List;

import me.yokeyword.fragmentation.base.RecyclerItemCallback;
import me.yokeyword.fragmentation.kit.KnifeKit;

public class MyFileAdaper extends BaseRecyclerAdapter<RecyclerView.ViewHolder> implements
		View.OnClickListener, View.OnLongClickListener {
	/**
	 * Grid has ordinal 0 and List ordinal 1; these ordinals are the view types the adapter
	 * reports.
	 */
	public static enum RecyclerModel{
		Grid,
		List;
	}
	/**
	 * Read on every view type query and bind; after changing it, the adapter must be notified so
	 * that holders of the new kind are created before binding casts them.
	 */
	public RecyclerModel mRecyclerModel = RecyclerModel.List;
	private OnEditStatuListenter onEditStatuListenter;
	private RecyclerItemCallback<DMFile, RecyclerView.ViewHolder> recItemClick;
	public void setRecItemClick(RecyclerItemCallback<DMFile, RecyclerView.ViewHolder> recItemClick) {
		this.recItemClick = recItemClick;
	}

	private Context context;
	private List<DMFile> list;
	private LayoutInflater inflater;
	OnFocusListener onFocusListener;
	private Fragment fragment;
	public interface OnEditStatuListenter {
		int getStatu();
	}
	public  interface OnFocusListener{
		int getFocusPosition();
	}

	public void setFocusListener(OnFocusListener onFocusListener) {
		this.onFocusListener = onFocusListener;
	}

	private int curFileType;

	public MyFileAdaper(Context context, OnEditStatuListenter listenter, List<DMFile> list, Fragment fragment, int type) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The list is kept by reference, so setData, addData and removeElement change the caller's
		// list as well.
		this.list = list;
		this.onEditStatuListenter = listenter;
		this.fragment = fragment;
		this.curFileType = type;
	}


	/**
	 * Replaces the contents in place; a null or empty argument just clears the list, and the whole
	 * view is refreshed either way.
	 */
	public void setData(List<DMFile> list) {
		this.list.clear();
		if (list != null && list.size() > 0) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends and reports only the new range, e.g. 10 existing items plus 5 new ones give an
	 * insert at 10 of 5 items; null or empty input changes nothing and sends no notification.
	 */
	public void addData(List<DMFile> list) {
		int pre = this.list.size();
		if (list != null && list.size() > 0) {
			this.list.addAll(list);
			notifyItemRangeInserted(pre, list.size());
		}
	}

	/**
	 * A position at or past the end is ignored. The items that slide up from the freed slot on
	 * are rebound so their stored position tags are refreshed.
	 */
	public void removeElement(int position) {
		if (list != null && list.size() > position) {
			list.remove(position);
			notifyItemRemoved(position);
			notifyItemRangeChanged(position, list.size() - position);
		}
	}
	@Override
	public void onClick(View v) {
		if (recItemClick != null) {
			// The position tag comes from the last bind, so it only matches the list while rows
			// shifted by a change are rebound, as removeElement does.
			int pos = (int)v.getTag(R.id.item_position);
			recItemClick.onItemClick(pos,list.get(pos),-1, (RecyclerView.ViewHolder) v.getTag(R.id.item_viewhodler));
		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean isConsume=false;
		if (recItemClick!=null) {
			int pos = (int)v.getTag(R.id.item_position);
			recItemClick.onItemLongClick(pos,list.get(pos),-1, (RecyclerView.ViewHolder) v.getTag(R.id.item_viewhodler));
			// Returning true consumes the long press only when a callback is set; without one it
			// stays unconsumed.
			isConsume=true;
		}
		return isConsume;
	}
	@Override
	public RecyclerView.ViewHolder getViewHolder(View view) {
		if (mRecyclerModel== RecyclerModel.List){
			return new FileViewHolder(view,false);
		}else {
			return new FileViewGridHolder(view, false);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
		View v;
		RecyclerView.ViewHolder viewHolder=null;
		// viewType is the ordinal from getAdapterItemViewType, so values()[viewType] maps it back,
		// e.g. 1 to List and the file_item layout.
		if(RecyclerModel.values()[viewType]==RecyclerModel.List){
			v= inflater.inflate(R.layout.file_item, parent, false);
			viewHolder= new FileViewHolder(v, true);
		}else{
			v= inflater.inflate(R.layout.file_item_grid, parent, false);
			viewHolder= new FileViewGridHolder(v,true);
		}
		// This adapter is the listener for every item view; the item that was hit is found from
		// the view's tags at click time.
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
		return viewHolder;
	}

	@Override
	public int getAdapterItemViewType(int position) {
		return mRecyclerModel.ordinal();
	}

	@Override
	public int getAdapterItemCount() {
		return (list != null)? list.size():0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, boolean isItem) {
		// The cast follows the current mode, not the holder, so the holder must have been created
		// under the same mode.
		if(RecyclerModel.List.ordinal()==getAdapterItemViewType(position)) {
			onBindViewHolderByList((FileViewHolder)holder, position, isItem);
		}else{
			onBindViewHolderByGrid((FileViewGridHolder)holder, position, isItem);
		}
	}
	private void onBindViewHolderByGrid(final FileViewGridHolder holder, final int position, boolean isItem){
		final DMFile item = list.get(position);
		// The position and holder stored here are what onClick and onLongClick read back.
		holder.itemView.setTag(R.id.item_position,position);
		holder.itemView.setTag(R.id.item_viewhodler,holder);

		holder.mFileName.setText(item.getName());
		// Cancels any Glide load still pending for this recycled icon, so an earlier item's image
		// cannot land on it after the new icon is set.
		GlideApp.with(fragment).clear(holder.mFileIcon);
		DMFileCategoryType type = item.mType;
		if (type == DMFileCategoryType.E_PICTURE_CATEGORY || type == DMFileCategoryType.E_VIDEO_CATEGORY
				|| type == DMFileCategoryType.E_MUSIC_CATEGORY || type == DMFileCategoryType.E_UNSUPPORT_VIDEO_CATEGORY) {
			updatePicIcons(holder.mFileIcon, item);
		} else {
			int id = FileUtil.getFileLogo(item);
			holder.mFileIcon.setImageResource(id);
		}

		if(onFocusListener!=null){
			// Restore focus to the remembered item
			int focusPosition = onFocusListener.getFocusPosition();
			// Only the row at the remembered position asks for focus, so focus returns to the same
			// item after a rebind.
			if(focusPosition==position){
				holder.itemView.requestFocus();
			}
			System.out.println("focusPosition:"+focusPosition);

		}
	}

	private void onBindViewHolderByList(final FileViewHolder holder, final int position, boolean isItem) {
		final DMFile item = list.get(position);
		holder.itemView.setTag(R.id.item_position,position);
		holder.itemView.setTag(R.id.item_viewhodler,holder);
		DMFileCategoryType type = item.mType;
		// The upper entry shows its mPath in mUpperText with the up icon and hides the name, date,
		// size, arrow, selection image and storage bar.
		if (type == DMFileCategoryType.E_XLFILE_UPPER) {
			holder.mUpperText.setVisibility(View.VISIBLE);
			holder.mFileName.setVisibility(View.GONE);
			holder.mFileDate.setVisibility(View.GONE);

			holder.mUpperText.setText(item.mPath);

			GlideApp.with(fragment).clear(holder.mFileIcon);
			holder.mFileIcon.setImageResource(R.drawable.file_manage_up);
			holder.mFileIcon.setAlpha(255);
			holder.mGoImage.setVisibility(View.GONE);
			holder.mFileName.setText(item.mPath);

			holder.mSelectedButton.setVisibility(View.GONE);
			holder.mFileDate.setVisibility(View.GONE);
			holder.mFileSize.setVisibility(View.GONE);
			holder.storageProgress.setVisibility(View.GONE);

		} else {
			// A recycled holder may come from an upper row, so the views hidden there are made
			// visible again before being filled.
			holder.mUpperText.setVisibility(View.GONE);
			holder.mFileName.setVisibility(View.VISIBLE);
			holder.mSelectedButton.setVisibility(View.VISIBLE);
			holder.mFileDate.setVisibility(View.VISIBLE);
			holder.mFileSize.setVisibility(View.VISIBLE);
			GlideApp.with(fragment).clear(holder.mFileIcon);
			if (type == DMFileCategoryType.E_PICTURE_CATEGORY || type == DMFileCategoryType.E_VIDEO_CATEGORY
					|| type == DMFileCategoryType.E_MUSIC_CATEGORY || type == DMFileCategoryType.E_UNSUPPORT_VIDEO_CATEGORY) {
				updatePicIcons(holder.mFileIcon, item);
			} else {
				int id = FileUtil.getFileLogo(item);
				holder.mFileIcon.setImageResource(id);
			}

			holder.mPlaying.setVisibility(View.INVISIBLE);
			String name = item.getName();
			holder.mFileName.setText(name);
			holder.mFileDate.setText(item.getLastModified("yyyy-MM-dd"));
			// Hidden files draw their icon at alpha 50 of 255, so they look dimmed; all others are
			// fully opaque.
			if (item.mHidden) {
				holder.mFileIcon.setAlpha(50);
			} else {
				holder.mFileIcon.setAlpha(255);
			}

			if (!item.isDir()) {
				holder.mGoImage.setVisibility(View.GONE);
				holder.mFileSize.setVisibility(View.VISIBLE);
				holder.storageProgress.setVisibility(View.GONE);
				String size = FileInfoUtils.getLegibilityFileSize(item.mSize);
				holder.mFileSize.setText(size);
			} else {
				// Any item whose isDir is true is cast to DMDir here, and one flagged
				// mIsSDCardPath must also be a DMStorage, or the cast throws.
				DMDir srcDir = (DMDir) item;
				holder.mGoImage.setVisibility(View.VISIBLE);
				if (srcDir.mIsSDCardPath) {
					DMStorage storage = (DMStorage) item;
					holder.mFileSize.setVisibility(View.VISIBLE);
					holder.mFileDate.setVisibility(View.GONE);
					// Total and free are multiplied by the long 1024 before formatting, so the
					// product is computed in long arithmetic.
					holder.mFileSize.setText(
							context.getString(R.string.DM_Capacity_Sum_Size) +
									FileInfoUtils.getLegibilityFileSize(storage.total * 1024L)
									+ "，" +
									context.getString(R.string.DM_Capacity_Free_Size) +
									FileInfoUtils.getLegibilityFileSize(storage.free * 1024L));

					holder.mFileIcon.setImageResource(R.drawable.storage_internal);
					holder.storageProgress.setVisibility(View.VISIBLE);
					// The bar shows the used percentage: total 1000 and free 250 give 100 -
					// 250*100/1000 = 75, and a total of 0 shows 0 instead of dividing by zero.
					holder.storageProgress.setProgress(
							(storage.total > 0L) ? (100 - (int) ((storage.free * 100L) / storage.total)) : 0);
				} else {
					holder.mFileSize.setVisibility(View.GONE);
					holder.mFileDate.setVisibility(View.VISIBLE);
					holder.storageProgress.setVisibility(View.GONE);
				}
			}
			holder.mSelectedButton.setVisibility(View.GONE);
		}
		if(onFocusListener!=null){
			// Restore focus to the remembered item
			int focusPosition = onFocusListener.getFocusPosition();
			if(focusPosition==position){
				holder.itemView.requestFocus();
			}
			System.out.println("focusPosition:"+focusPosition);

		}
	}

	private void updatePicIcons(ImageView iconview, DMFile item) {
		// Items with mLocation 1 get an HTTP URL from getFullPath, with the SDK token added as a
		// query parameter before the whole string is encoded.
		String uri = getFullPath(item);
		if (item.mLocation == 1) {
			uri = FileUtil.encodeUri(uri + "?" + "token=" + DMSdk.getInstance().token);
		}

		// Glide loads this wrapper only for mLocation 1 items; all other items load the plain uri
		// string.
		GlideUrlCacheKeyByMac mac = new GlideUrlCacheKeyByMac(uri);

		if (item.getType() == DMFileCategoryType.E_VIDEO_CATEGORY
				||item.getType()==DMFileCategoryType.E_UNSUPPORT_VIDEO_CATEGORY) {
			// Videos get a 200 by 200 center-cropped frame passed through
			// VideoBitmapTransformation, with the video drawable as placeholder and error image;
			// RESOURCE disk caching stores the transformed result, not the source data.
			GlideApp.with(fragment)
					.load((item.mLocation == 1) ? mac : uri)
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.transition(new DrawableTransitionOptions().crossFade(
							new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))

					.override(200, 200)
					.placeholder(R.drawable.bt_download_manager_video)
					.error(R.drawable.bt_download_manager_video)
					.transforms(new CenterCrop(), new VideoBitmapTransformation(context))
					.into(iconview);
		}else if (item.getType()==DMFileCategoryType.E_MUSIC_CATEGORY){
			GlideApp.with(fragment)
					.load((item.mLocation == 1) ? mac : uri)
					.centerCrop()
					.placeholder(R.drawable.bt_download_manager_music)
					.error(R.drawable.bt_download_manager_music)
					.transition(new DrawableTransitionOptions().crossFade(
							new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))
					.override(200, 200)
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.into(iconview);
		} else {
			GlideApp.with(fragment)
					.load((item.mLocation == 1) ? mac : uri)
					.centerCrop()
					.transition(new DrawableTransitionOptions().crossFade(
							new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.override(200, 200)
					.error(R.drawable.filemanager_photo_fail)
					.placeholder(R.drawable.ready_to_loading_image)
					.into(iconview);

		}
	}

	private String getFullPath(DMFile file) {
		String fullPath;
		if (file.mLocation == 1) {
			// A host on the loopback address is reached through
			// P2PInitTask.TUTK_LISTEN_LOCAL_PORT, and any other host through port 80.
			if (BaseValue.Host.startsWith("127.0.0.1")) {
				fullPath = "http://" + BaseValue.Host + ":" + P2PInitTask.TUTK_LISTEN_LOCAL_PORT + File.separator + file.mPath;
			} else {
				fullPath = "http://" + BaseValue.Host + ":" + 80 + File.separator + file.mPath;
			}

		} else {
			fullPath = "file://" + file.mPath;
		}
		return fullPath;
	}

	/**
	 * The row's views are filled only when isItem is true, through KnifeKit.bind, from the ids
	 * named in the BindView annotations.
	 */
	public final class FileViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.iv_playing)
		public ImageView mPlaying;
		@BindView(R.id.iv_icon)
		public ImageView mFileIcon;

		@BindView(R.id.tv_file_name)
		public TextView mFileName;
		@BindView(R.id.tv_file_size)
		public TextView mFileSize;
		@BindView(R.id.tv_file_date)
		public TextView mFileDate;
		@BindView(R.id.tv_upper_name)
		public TextView mUpperText;

		@BindView(R.id.cb_file)
		public ImageView mSelectedButton;
		@BindView(R.id.img_arrow)
		public ImageView mGoImage;
		@BindView(R.id.storage_progress)
		public ProgressBar storageProgress;

		public FileViewHolder(View itemView, boolean isItem) {
			super(itemView);
			if(isItem){
				KnifeKit.bind(this, itemView);
			}
		}
	}
	public final class FileViewGridHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.iv_icon)
		public ImageView    mFileIcon;
		@BindView(R.id.tv_file_name)
		public TextView     mFileName;

		public FileViewGridHolder(View itemView,boolean isItem) {
			super(itemView);
			if(isItem){
				KnifeKit.bind(this, itemView);
			}
		}
	}
}
