/*
 * Supplies a ViewPager with one page per image path and wraps positions so the pager can scroll
 * without end. instantiateItem inflates a page, sets its scale type from LanternSlideActivity's
 * static setting, and starts displayImage. displayImage registers a progress listener keyed by the
 * path and loads the image through Glide, showing a thumbnail taken only from cache first. The
 * load callbacks switch between the spinner and the reload button, record the outcome in the
 * static loaded map, and stop or restart the slideshow timer that LanternSlideActivity keeps in
 * static fields. destroyItem removes the page, drops its progress listener and clears its Glide
 * request.
 */
package com.zenribex.airdiskhdd.ui.imagereader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.utils.GlideUrlCacheKeyByMac;
import com.zenribex.airdiskhdd.utils.ProgressManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LSImagePagerAdapter extends PagerAdapter {
	/**
	 * getCount reads this list's size, so after setImages call notifyDataSetChanged to refresh the
	 * pages.
	 */
	private List<String> images;
	private LayoutInflater inflater;
	public int isFrom = 0;
	private Context mContext;
	/**
	 * Maps each path to the raw pager position of the last page built for it. A duplicate path
	 * overwrites the earlier position.
	 */
	private Map<String, Integer> mPosition = new HashMap<String, Integer>();
	private int temPosition;

	/**
	 * Static and shared by every adapter instance: true after a successful load, false after a
	 * failure, keyed by path.
	 */
	public static Map<String, Boolean> loaded = new HashMap<String, Boolean>();

	LSImagePagerAdapter(Context context, List<String> images) {
		this.mContext = context;
		this.images = images;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	/**
	 * The item count saved at the last notifyDataSetChanged; getItemPosition reads it.
	 */
	private int mChildCount = 0;

	@Override
	public void notifyDataSetChanged() {
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild every existing page after a notify.
		// The default answer is used only when the list was empty at the last notify.
		if (mChildCount > 0) {
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// A cleared load runs neither listener callback, so the page's progress listener, keyed by
		// the path its reload button keeps, is dropped here.
		ProgressManager.getInstance().removeProgressListener(String.valueOf(((View) object).findViewById(R.id.btn_image_reloading).getTag()));

		ZoomView imageview = (ZoomView) ((View) object).findViewById(com.bumptech.glide.R.id.image);
		if (imageview != null) {
			GlideApp.with(mContext).clear(imageview);
		}
	}

	@Override
	public int getCount() {
		// Effectively endless paging; positions wrap around the image list
		return images.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {

		temPosition = position;

		// Example: with five images, position 12 gives 12 % 5 = 2, the third image. With an empty
		// list getCount is 0, so the pager requests no pages.
		int pagerPosition = position % images.size();


		View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.image_item_pager_image, view, false);

		final ZoomView imageView = (ZoomView) imageLayout.findViewById(com.bumptech.glide.R.id.image);
		// The setting names do not match the scale types: "CENTER_CROP" applies FIT_XY and
		// "CENTER" applies CENTER_CROP. Any other value keeps the scale type from the layout.
		if (LanternSlideActivity.scaleType.equals("FIT_CENTER")) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else if (LanternSlideActivity.scaleType.equals("CENTER_CROP")) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (LanternSlideActivity.scaleType.equals("CENTER")) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//裁剪填充控件居中显示
		}
		final CircleProgressView loading = (CircleProgressView) imageLayout.findViewById(R.id.circleView);
		final Button reloading = (Button) imageLayout.findViewById(R.id.btn_image_reloading);

		String imagePath = images.get(pagerPosition);
		// Stores the raw position, not the wrapped one, because onResourceReady compares it with
		// LanternSlideActivity.pagerPosition.
		mPosition.put(imagePath, temPosition);


		imageView.setOnSingleTapConfirmedListener(new ZoomView.SingleTapConfirmedListener() {
			@Override
			public void onSingleTapConfirmed() {
			}
		});


		// The tag carries the path to the click handler below and to destroyItem, which removes
		// the progress listener.
		reloading.setTag(imagePath);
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

		displayImage(imagePath, imageView, loading, reloading);

		// The tag uses the wrapped index; for example, position 12 of five images gets
		// "ImageView2".
		imageLayout.setTag("ImageView" + pagerPosition);
		// Each new page is inserted at child index 0 of the pager.
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * No pager state is saved or restored, so pages are rebuilt from the list.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	public void displayImage(String url, final ZoomView imageView, final CircleProgressView Loading, final Button reloading) {

		GlideUrlCacheKeyByMac glideUrl = new GlideUrlCacheKeyByMac(url);
		final String path = url;

		// Paths that begin with "http" load through the GlideUrlCacheKeyByMac wrapper; all other
		// paths pass to Glide as plain strings.
		final boolean isHTTP = path.startsWith("http");
		// The listener is added before the load starts and is removed in either load callback or
		// in destroyItem.
		ProgressManager.getInstance().addProgressListener(url, new ProgressManager.OnProgressListener() {
			private long oldProgress;

			@Override
			public void onProgress(long progress, long total, boolean done) {
				// Example: 300 of 1200 bytes gives 25. The spinner animates only when the whole
				// percent changes.
				int percent = (int) (100 * progress / total);
				if (oldProgress != percent) {
					Loading.setValueAnimated(percent, 50);
					oldProgress = percent;
				}
			}
		});

		// The thumbnail request may only read the cache, at 200x200, so it shows something only
		// for an image cached before. The full image loads at IMMEDIATE priority and is cached on
		// disk as the decoded resource.
		GlideApp.with(mContext)
				.load(isHTTP ? glideUrl : path)
				.thumbnail(GlideApp.with(mContext)
						.load(isHTTP ? glideUrl : path)
						.override(200, 200)
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.onlyRetrieveFromCache(true)
						.transform(new FitCenter())
						.set(Downsampler.DOWNSAMPLE_STRATEGY, DownsampleStrategy.CENTER_OUTSIDE)
				)
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.priority(Priority.IMMEDIATE)
				.fitCenter()
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {


						// On failure the reload button replaces the spinner, and any pending
						// slideshow step is removed, so the slideshow does not advance on its own.
						Loading.setVisibility(View.GONE);
						reloading.setVisibility(View.VISIBLE);
						if (imageView != null && imageView instanceof ZoomView) {
							imageView.setIsZoomEnabled(true);
							imageView.setCanDoubleTap(true);
							imageView.setCanSingleTap(true);
							imageView.setCanScale(true);
						}
						LanternSlideActivity.autoHandler.removeCallbacks(LanternSlideActivity.runnable);
						loaded.put(path, false);
						ProgressManager.getInstance().removeProgressListener(path);
						// Returning false lets Glide continue its normal failure handling on the
						// target.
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
						loaded.put(path, true);
						// Restart the slideshow timer only when no menu is shown and this is the current page
						if (LanternSlideActivity.circulationModel.getVisibility() == View.GONE
								&& LanternSlideActivity.durationModel.getVisibility() == View.GONE
								&& LanternSlideActivity.frameModel.getVisibility() == View.GONE
								&& LanternSlideActivity.animationModel.getVisibility() == View.GONE
								&& LanternSlideActivity.lanternSlideMenu.getVisibility() == View.GONE) {
							// Removing the callback before posting keeps at most one slideshow
							// step pending, which runs after durationTime.
							if (LanternSlideActivity.pagerPosition == mPosition.get(path)) {
								LanternSlideActivity.autoHandler.removeCallbacks(LanternSlideActivity.runnable);
								LanternSlideActivity.autoHandler.postDelayed(LanternSlideActivity.runnable, LanternSlideActivity.durationTime);
							}
						}


						ProgressManager.getInstance().removeProgressListener(path);
						return false;
					}


				})
				.into(imageView);
	}
}
