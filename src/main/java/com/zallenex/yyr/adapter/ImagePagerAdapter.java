/*
 * Supplies the banner pager's pages. Each position gets a fresh ImageView, filled by the shared
 * ImageLoader using the app-wide options. The view is removed from the pager when it is destroyed.
 */
package com.zallenex.yyr.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallenex.yyr.BaseApplication;
import com.zallenex.yyr.entity.ADEntity;

import java.util.List;

/**
 * Banner pager adapter: one image per ad. With the infinite loop on, the pager can run on past the
 * last ad and positions wrap around the ad list.
 */
public class ImagePagerAdapter extends PagerAdapter {

	Context mContext;
	List<ADEntity> list;
	/**
	 * Off by default, so the page count is the list size.
	 */
	boolean isInfiniteLoop = false;

	public ImagePagerAdapter(Context mContext, List<ADEntity> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Returns this so the call can chain onto the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE makes the pager practically endless; instantiateItem maps each
		// position back into the list.
		return isInfiniteLoop ? Integer.MAX_VALUE : getSize(list);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// With the loop on, position 7 over 3 ads shows 7 % 3 = 1, the second ad. Without the
		// loop, positions stay below the list size, so the modulo leaves them unchanged.
		ADEntity ad = list.get(position % getSize(list));
		try {
			ImageLoader.getInstance().displayImage(ad.getImgsrc(), imageView,
					BaseApplication.options);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The view itself is the page key: isViewFromObject compares it by identity and
		// destroyItem removes it.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
