/*
 * Supplies pager pages as ImageViews, one per drawable id plus a trailing blank page, and forwards
 * taps on any page to an optional SplashPageClick with that page's index. Pages are created and
 * removed as the ViewPager asks, and each page object is the view itself.
 */
package com.teltazo.android.ux;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltazo.android.app.Utilities;

import java.util.List;

/**
 * SplashPagerAdapter 页面数据适配器类
 */
public class SplashPagerAdapter extends PagerAdapter {

	/**
	 * 图片资源ID集合
	 */
	public List<Integer> mImaEntities;
	/**
	 * 上下文
	 */
	private Context mContext;
	
	/**
	 * Null until setMclickListener is called; taps are ignored while it is null.
	 */
	private SplashPageClick mclickListener;

	public SplashPagerAdapter(Context mContext, List<Integer> mImaEntities) {
		this.mImaEntities = mImaEntities;
		this.mContext = mContext;
	}

	/**
	 * 设置图片的宽高，根据手机屏幕分辨率的大小，大图，将高缩小。小图，将宽，高同时放大
	 */
	public LinearLayout.LayoutParams setImageWH(int imageH, int imageW,
			int screenW) {
		double temporary = 0;
		int showImageH = 0;
		// Scales the height to keep the aspect ratio at screen width, with the int cast
		// truncating: imageW 1440, screenW 1080, imageH 960 gives a ratio of 1.333 and height 720;
		// imageW 540, screenW 1080, imageH 400 gives a ratio of 2 and height 800.
		if (imageW > screenW) {
			temporary = (imageW+0.0) / screenW;
			showImageH = (int) (imageH / temporary);
		} else {
			temporary = (screenW+0.0) / imageW;
			showImageH = (int) (imageH * temporary);
		}
		
		LinearLayout.LayoutParams diyWH = new  LinearLayout.LayoutParams(screenW, showImageH);
		return diyWH;
	}

	@Override
	public void destroyItem(View container, int arg1, Object arg2) {
		((ViewPager) container).removeView((View) arg2);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// Adds one page beyond the images; selecting it sends the splash to login.
		return mImaEntities.size() +1;
	}

	@Override
	public Object instantiateItem(View viewpage, int arg1) {

		ImageView mImageView = new ImageView(mContext);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Square page, screen width on both sides, with FIT_XY stretching the drawable to fill it.
		LinearLayout.LayoutParams diyWH = new  LinearLayout.LayoutParams(Utilities.getScreenwidth(mContext),Utilities.getScreenwidth(mContext));
		mImageView.setLayoutParams(diyWH);
		// The extra last page (index equal to the list size) gets no image, so get never reads
		// past the end.
		if(arg1!=mImaEntities.size()) {
			mImageView.setImageResource(mImaEntities.get(arg1));
		}
		// Captured so each page's listener reports its own position.
		final int index = arg1;
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mclickListener!=null){
					mclickListener.clickPage(index);
				}
			}
		});
        ((ViewPager) viewpage).addView(mImageView);
		return mImageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the added view itself.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}
	
	public void setMclickListener(SplashPageClick mclickListener) {
		this.mclickListener = mclickListener;
	}
}
