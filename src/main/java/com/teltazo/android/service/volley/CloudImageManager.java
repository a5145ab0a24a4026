package com.teltazo.android.service.volley;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.ws.CloudFileDownload;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

/**
 * The app's picture loading from the CDN: one request queue over CdnHttpClientStack, and two
 * loaders with their own memory caches, one for header photos and one for gallery thumbnails.
 * Downloaded pictures are also kept where PicCache looks (PhotoRequest).
 */
public class CloudImageManager {

	/** Bounds of a thumbnail. */
	public static final int MinWidth = 200;
	public static final int MinHeight = 200;
	/** Height cap of a big picture. */
	public static final int MaxHeight = 1024;

	private static RequestQueue mQueue = null;
	private static ImageLoader smallImageLoader = null;
	private static ImageLoader cloudImageLoader = null;

	public static ImageLoader getSmallImageLoader() {
		if (smallImageLoader == null) {
			smallImageLoader = new CloudImageLoader(getRequestQueue(), new BitmapCache(16));
		}
		return smallImageLoader;
	}

	public static ImageLoader getCloudImageLoader() {
		if (cloudImageLoader == null) {
			cloudImageLoader = new CloudImageLoader(getRequestQueue(), new BitmapCache(8));
		}
		return cloudImageLoader;
	}

	/**
	 * Decodes a picture no larger than maxWidth x maxHeight, keeping its proportions. 0 leaves that
	 * side unbounded; 0, 0 decodes at full size.
	 */
	public static Bitmap doParse(byte[] data, int maxWidth, int maxHeight) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		if (maxWidth == 0 && maxHeight == 0) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, op);
		}
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, op);
		float scale = 1f;
		if (maxWidth > 0 && op.outWidth > maxWidth) {
			scale = maxWidth / (float) op.outWidth;
		}
		if (maxHeight > 0 && op.outHeight * scale > maxHeight) {
			scale = maxHeight / (float) op.outHeight;
		}
		int desiredWidth = Math.max(1, Math.round(op.outWidth * scale));
		int desiredHeight = Math.max(1, Math.round(op.outHeight * scale));

		int sampleSize = 1;
		while (op.outWidth / (sampleSize * 2) >= desiredWidth && op.outHeight / (sampleSize * 2) >= desiredHeight) {
			sampleSize *= 2;
		}
		op.inJustDecodeBounds = false;
		op.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
		if (bitmap != null && (bitmap.getWidth() > desiredWidth || bitmap.getHeight() > desiredHeight)) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	public static void cancelAll() {
		if (mQueue != null) {
			mQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}

	public static RequestQueue getRequestQueue() {
		if (mQueue == null) {
			CdnHttpClientStack stack = new CdnHttpClientStack(CloudFileDownload.getHttpClient4Volley(),
					CloudFileDownload.getHttpCdnContext());
			mQueue = Volley.newRequestQueue(FamilyApplication.getInstance(), stack);
		}
		return mQueue;
	}

	/**
	 * Loads through PhotoRequest. The cloud file is read back from the CDN address that
	 * HTTPService.getCloudFileUrl built.
	 */
	private static class CloudImageLoader extends ImageLoader {

		CloudImageLoader(RequestQueue queue, ImageCache imageCache) {
			super(queue, imageCache);
		}

		@Override
		protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
				ScaleType scaleType, final String cacheKey) {
			Uri uri = Uri.parse(requestUrl);
			HomeCloudFile cFile = PicCache.getCloudFile(Long.parseLong(uri.getQueryParameter("homeAcctNo")),
					Long.parseLong(uri.getQueryParameter("fileNo")),
					Integer.parseInt(uri.getQueryParameter("fileType")));
			return new PhotoRequest(requestUrl, cFile, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					onGetImageSuccess(cacheKey, response);
				}
			}, maxWidth, maxHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onGetImageError(cacheKey, error);
				}
			});
		}
	}

	/**
	 * Keeps decoded pictures in memory, up to 1/share of the memory the app may use.
	 */
	private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		BitmapCache(int share) {
			super((int) (Runtime.getRuntime().maxMemory() / share));
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
