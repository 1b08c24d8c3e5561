/*
 * Backs a ViewPager with one centre-cropped ImageView per drawable id. instantiateItem builds each
 * page on demand, adds it to the container and returns the view itself as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes it.
 */
package com.ixlatra.jseriesflowerwallpaper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pager adapter that shows each wallpaper drawable resource full size, one page each.
 */
public class WallpaperSlideAdapter extends PagerAdapter {
	protected Context mContext;
	/**
	 * Drawable ids in page order; getCount is its length, so an empty array gives no pages.
	 */
	int[] mWallpaperList;

	public WallpaperSlideAdapter(Context context, int[] wallpaperList) {
		mContext = context;
		mWallpaperList = wallpaperList;
	}

	@Override
	public int getCount() {
		return mWallpaperList.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imgWallpaper = new ImageView(mContext);
		imgWallpaper.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgWallpaper.setImageResource(mWallpaperList[position]);
		container.addView(imgWallpaper);
		return imgWallpaper;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
