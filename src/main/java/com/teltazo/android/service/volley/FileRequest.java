/*
 * A Volley GET whose body is written, on the network thread, into the file CloudFileDownload picks
 * for the cloud file; the listener then receives that file's path. A missing target file or a
 * failed write becomes a VolleyError for the error listener instead.
 */
package com.teltazo.android.service.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.ws.CloudFileDownload;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Downloads a voice or video file of the cloud into its cache file (where PicCache looks for
 * cFile) and delivers the file's absolute path.
 */
public class FileRequest extends Request<String> {

	private final HomeCloudFile mCloudFile;
	private final Response.Listener<String> mListener;

	public FileRequest(String url, HomeCloudFile cFile, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mCloudFile = cFile;
		mListener = listener;
		// The saved file is the cache.
		setShouldCache(false);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// A null file means no place to save it, and the request fails.
		File file = CloudFileDownload.createCloudFileInCache(mCloudFile);
		if (file == null) {
			return Response.error(new VolleyError("无法保存文件"));
		}
		try {
			PicCache.writeToFile(new ByteArrayInputStream(response.data), file);
		} catch (IOException e) {
			return Response.error(new VolleyError(e));
		}
		// The cache entry only matters to Volley's cache, which this request has turned off.
		return Response.success(file.getAbsolutePath(), HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// Volley's default delivery runs this on the main thread.
		mListener.onResponse(response);
	}
}
