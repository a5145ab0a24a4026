/*
 * Fills a horizontal LinearLayout with thumbnails for one home's photo card, taken from the cloud
 * session by account number. inflate() drives the work: getCount() refreshes card, photoGallery
 * and isEmptyGallery, and getView() relies on those fields, so it must only run after getCount().
 * A non-empty gallery gives cloud-loaded images whose taps mark the gallery as seen and ask the
 * PhotoIndexFragment to show large pictures. An empty gallery gives fixed drawables instead: help
 * images for the user's own home and placeholders otherwise.
 */
package com.teltazo.android.ux.photo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.PreferencesData;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.CloudImageView;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.pic.PicCartDetail;

import java.util.Date;
import java.util.List;

public class PhotoHScrollView {

	public static final Integer[] LandingImageIds = { R.drawable.landing_1, R.drawable.landing_2, R.drawable.landing_3, R.drawable.landing_4 };
	public static final Integer[] HelpImageIds = { R.drawable.help_photo, R.drawable.help_folder, R.drawable.help_upload, R.drawable.help_mobile };
	/**
	 * Holds the four help images followed by the four landing images, eight entries in all.
	 */
	public static final Integer[] GuideImageIds = { R.drawable.help_photo, R.drawable.help_folder, R.drawable.help_upload, R.drawable.help_mobile, // guide
			R.drawable.landing_1, R.drawable.landing_2, R.drawable.landing_3, R.drawable.landing_4 // landing
	};
	private HomePicCard card;
	private List<PicCartDetail> photoGallery;
	/**
	 * Placeholders shown when another home's gallery is empty; getCount() then returns 3.
	 */
	private final Integer[] mImageIds = { R.drawable.gallery_photo_4, R.drawable.gallery_photo_5, R.drawable.gallery_photo_6 };
	/**
	 * Written by getCount() and read by getView() to pick between cloud images and fixed
	 * drawables.
	 */
	private boolean isEmptyGallery = false;
	private final PhotoIndexFragment pif;
	private final long curHomeAcct;

	/**
	 * Gates logLastDate(): only values of 2 or less record the view date.
	 */
	private int flag;
	private TextView title;
	private LinearLayout showPicture;
	private final Context mContext;
	private LinearLayout.LayoutParams diyWH;

	public PhotoHScrollView(PhotoIndexFragment pif, LinearLayout showPicture, long curHomeAcct, int width, int height, int flag, TextView title) {
		this.pif = pif;
		this.curHomeAcct = curHomeAcct;
		this.flag = flag;
		this.title = title;

		this.showPicture = showPicture;
		this.mContext = pif.getActivity();

		// Width and height arrive in dp and are converted to pixels. This one LayoutParams
		// instance is shared by every child view.
		diyWH = new LinearLayout.LayoutParams(Utilities.dip2px(mContext, width), Utilities.dip2px(mContext, height));
		// These margins are raw pixels, not dp, unlike the size above.
		diyWH.setMargins(0, 5, 10, 5);
	}


	public void inflate() {
		// Clearing first keeps a repeated inflate() from appending a second set of thumbnails.
		showPicture.removeAllViews();
		// The loop condition calls getCount() on every pass, so the card and gallery are re-read
		// from the session each time and getView() sees the latest values.
		for (int i = 0; i < getCount(); i++) {
			showPicture.addView(getView(i));
		}
	}

	private int getCount() {

		final CloudSession cs = AppHelper.getCloudSession();
		card = cs.getHomePicCardByAcct(curHomeAcct);
		photoGallery = card.getPhotoGallery();
		isEmptyGallery = photoGallery == null || photoGallery.isEmpty();

		// For example, an empty gallery on the user's own home gives 4 help slots, another home's
		// empty gallery gives 3, and a gallery of 7 photos gives 7.
		if (isEmptyGallery) {
			if (AppHelper.getCloudSession().isMyHome(curHomeAcct)) {
				return HelpImageIds.length;
			}
			return mImageIds.length;
		} else {
			return photoGallery.size();
		}

	}

	private View getView(final int position) {
		View convertView = null;

		if (!isEmptyGallery) {

			CloudImageView photoView = new CloudImageView(mContext);
			convertView = photoView;
			convertView.setLayoutParams(diyWH);
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The file is looked up by home account number plus the gallery entry's file number
			// and type at this position.
			HomeCloudFile cFile = PicCache.getCloudFile(card.getHomeAccount().getHomeAcctNo(), photoGallery.get(position).getFileNo(), photoGallery
					.get(position).getFileType());
			photoView.setImageUrl(cFile, CloudImageManager.getCloudImageLoader());
			photoView.setDefaultImageResId(R.drawable.imageloading);
			photoView.setErrorImageResId(R.drawable.defaultimage);
			photoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Logging runs before the large view opens, so the title is greyed even if the
					// user never returns to this strip.
					logLastDate();
					pif.showBigPics(curHomeAcct, position);
				}
			});
		} else {
			ImageView iView = new ImageView(mContext);
			convertView = iView;

			convertView.setLayoutParams(diyWH);
			iView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (AppHelper.getCloudSession().isMyHome(curHomeAcct)) {
				iView.setImageResource(HelpImageIds[position]);
			} else {
				// Only the first placeholder is centred without stretching; the others fill the
				// slot with FIT_XY.
				if (position == 0) {
					iView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				iView.setImageResource(mImageIds[position]);
			}
			iView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// On the user's own home, tapping a help image opens it large; on another
					// home, a short "no photos" toast appears instead.
					if (AppHelper.getCloudSession().isMyHome(curHomeAcct)) {
						pif.showBigPics(curHomeAcct, position);
					} else {
						Toast.makeText(mContext, "没有相片!", Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

		return convertView;
	}
	
	
	// Records the gallery update date as seen and greys the title; only done when flag is at most 2
	private void logLastDate() {
		if (flag > 2) {
			return;
		}
		// With no photos there is no gallery date to record, and the title keeps its colour.
		if (photoGallery == null || photoGallery.isEmpty()) {
			return;
		}

		Date lastDate = card.getPhotoGalleryUpdateDate();
		if (lastDate != null) {
			long lastNavigate = PreferencesData.getHomeCardNavigateLastly(curHomeAcct, 0L);
			// The stored time only ever moves forward. If the stored value is 1000 and the gallery
			// date is 1500, it becomes 1500; a gallery date of 800 leaves it at 1000. The 0L
			// default makes any real date count as newer.
			if (lastDate.getTime() > lastNavigate) {
				PreferencesData.setHomeCardNavigateLastly(curHomeAcct, lastDate.getTime());
			}
		}

		// The title turns grey whether or not a newer date was written.
		if (title != null) {
			title.setTextColor(mContext.getResources().getColor(R.color.gray));
		}
	}


}
