package com.teltazo.android.service.volley;

import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

/**
 * Downloads a picture of the cloud and decodes it like ImageRequest. The downloaded bytes are also
 * kept where PicCache looks for cFile, so the next look-up finds the picture on the device.
 */
public class PhotoRequest extends ImageRequest {

	private final HomeCloudFile mCloudFile;

	public PhotoRequest(String url, HomeCloudFile cFile, Response.Listener<Bitmap> listener, int maxWidth,
			int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
		mCloudFile = cFile;
	}

	/**
	 * Runs on a network thread. Only bytes that decode are kept.
	 */
	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		Response<Bitmap> parsed = super.parseNetworkResponse(response);
		if (parsed.isSuccess()) {
			PicCache.saveFileToCache(response.data, mCloudFile);
		}
		return parsed;
	}
}
