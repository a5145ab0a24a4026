package com.teltazo.android.service.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Runs Volley's downloads from the CDN through the given client and context, which carry the
 * CDN's preemptive Basic authentication (CloudFileDownload.getHttpClient4Volley and
 * getHttpCdnContext). The CDN only serves downloads, so every request is a GET.
 */
public class CdnHttpClientStack implements HttpStack {

	private static final int CONNECT_TIMEOUT_MS = 5000;

	private final HttpClient mClient;
	private final HttpContext mContext;
	private final boolean mNoCache;

	public CdnHttpClientStack(HttpClient client, HttpContext context) {
		this(client, context, false);
	}

	/**
	 * With noCache the CDN is asked for a fresh copy (Cache-Control: no-cache).
	 */
	public CdnHttpClientStack(HttpClient client, HttpContext context, boolean noCache) {
		mClient = client;
		mContext = context;
		mNoCache = noCache;
	}

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		HttpGet httpRequest = new HttpGet(request.getUrl());
		addHeaders(httpRequest, additionalHeaders);
		addHeaders(httpRequest, request.getHeaders());
		if (mNoCache) {
			httpRequest.setHeader("Cache-Control", "no-cache");
		}
		httpRequest.setConfig(RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT_MS)
				.setSocketTimeout(request.getTimeoutMs())
				.build());
		// Volley's dispatcher threads run at once: each request gets its own child of the shared
		// context, which still reads the auth cache from it.
		return mClient.execute(httpRequest, new BasicHttpContext(mContext));
	}

	private static void addHeaders(HttpGet httpRequest, Map<String, String> headers) {
		for (String key : headers.keySet()) {
			httpRequest.setHeader(key, headers.get(key));
		}
	}
}
