/*
 * Turns a cloud file into its CDN address and hands it, with the view's bounds, to the given
 * loader whenever the address is set or the view is laid out. A request already running for the
 * same address is kept; it is cancelled when the address changes, is cleared, or the view leaves
 * the window. The listener then shows the bitmap, or falls back to the default or error image.
 */
package com.teltazo.android.service.volley;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

/**
 * An ImageView that shows a picture of the cloud, loaded through a CloudImageManager loader once
 * the view has its size. Works like Volley's NetworkImageView, but is keyed by the cloud file.
 */
public class CloudImageView extends ImageView {

	/**
	 * Null means no picture is wanted.
	 */
	private String mUrl;
	private int mDefaultImageId;
	private int mErrorImageId;
	private ImageLoader mImageLoader;
	/**
	 * The request for the last requested address, or null when none is running or kept.
	 */
	private ImageContainer mImageContainer;

	public CloudImageView(Context context) {
		super(context);
	}

	public CloudImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A null file shows the default image.
	 */
	public void setImageUrl(HomeCloudFile cFile, ImageLoader imageLoader) {
		mUrl = cFile == null ? null : HTTPService.getCloudFileUrl(cFile).toString();
		mImageLoader = imageLoader;
		loadImageIfNecessary(false);
	}

	/**
	 * Shown at once while no picture is asked for.
	 */
	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
		if (mUrl == null) {
			setImageResource(defaultImage);
		}
	}

	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}

	private void loadImageIfNecessary(final boolean isInLayoutPass) {
		// Until setImageUrl it is a plain ImageView.
		if (mImageLoader == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// A wrap_content side gets 0 as its bound below, which leaves it unbounded.
		boolean wrapWidth = false;
		boolean wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
			wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
		}
		// Without a size yet, onLayout loads it.
		if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
			return;
		}

		if (mUrl == null) {
			if (mImageContainer != null) {
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
			setDefaultImageOrNull();
			return;
		}

		// The old request is cancelled so its late answer cannot overwrite the new picture, and
		// the old picture is cleared meanwhile.
		if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
			if (mImageContainer.getRequestUrl().equals(mUrl)) {
				return;
			}
			mImageContainer.cancelRequest();
			setDefaultImageOrNull();
		}

		// For example, at 300 pixels wide with a wrap_content height, the loader is asked for
		// maxWidth 300 and maxHeight 0, so only the width limits the picture.
		int maxWidth = wrapWidth ? 0 : width;
		int maxHeight = wrapHeight ? 0 : height;
		mImageContainer = mImageLoader.get(mUrl, new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Without an error image, whatever is shown stays.
				if (mErrorImageId != 0) {
					setImageResource(mErrorImageId);
				}
			}

			@Override
			public void onResponse(final ImageContainer response, boolean isImmediate) {
				// A cached picture arrives during layout, where requestLayout is not allowed.
				if (isImmediate && isInLayoutPass) {
					post(new Runnable() {
						@Override
						public void run() {
							// Re-entered as not immediate, so the posted call draws normally.
							onResponse(response, false);
						}
					});
					return;
				}
				// With Volley's loader, an immediate answer with no bitmap is a cache miss, so the
				// default image shows while the download runs.
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				} else if (mDefaultImageId != 0) {
					setImageResource(mDefaultImageId);
				}
			}
		}, maxWidth, maxHeight, getScaleType());
	}

	private void setDefaultImageOrNull() {
		if (mDefaultImageId != 0) {
			setImageResource(mDefaultImageId);
		} else {
			setImageBitmap(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the container lets the next layout after a re-attach start the load again.
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			setImageBitmap(null);
			mImageContainer = null;
		}
		super.onDetachedFromWindow();
	}
}
