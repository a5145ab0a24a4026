/*
 * Maps a HomeCloudFile to its CDN URL and its local cache file, both built from the same PicCache
 * path and file name. These come from the home account number and the file number and type.
 * getHttpClient4Volley lazily builds one shared pooled client and, in the same step, a context
 * holding a Basic auth cache. getHttpCdnContext returns null until that method has run once.
 * getHttpHeaderAuthentication builds an Authorization header value from the same user and password
 * pair.
 */
package com.teltazo.android.service.ws;

import com.teltazo.android.service.cache.PicCache;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class CloudFileDownload {

	/**
	 * Both fields are assigned together on the first getHttpClient4Volley call and reused
	 * afterward.
	 */
	static CloseableHttpClient httpClient = null;
    static HttpClientContext cdnContext = null;
	
	/**
	 * Returns null for null input or any file type other than 1, 2 or 3; for example, type 2 gives
	 * cdnUrls + "/video/" + pathname + "/" + filename.
	 */
	public static String getCloudFileUrl(HomeCloudFile cFile) {
		if(cFile == null) {
			return null;
		}
		
		String fileUrl = null; 
		long homeAcctNo = cFile.getHomeAcctNo();
		long fileNo = cFile.getFileNo();
		int fileType = cFile.getFileType();
		String pathname = PicCache.cvt2PathName(""+homeAcctNo);
		String filename = PicCache.cvt2FileNameByNoType(fileNo, fileType);
		
		// types 1 and 3 are pictures, type 2 is video
		if(fileType == 1
				|| fileType == 3) {
			
			fileUrl = URIs.cdnUrls + "/pic/" +pathname+"/"+filename;
			
		} else if(fileType == 2) {
			
			fileUrl = URIs.cdnUrls + "/video/"+pathname+"/"+filename;
			
		}
		
		return fileUrl;
	}
	
	/**
	 * Returns null for null input; otherwise an existing or newly created empty file. It is still
	 * null if createImageFile throws, but it is returned uncreated if createNewFile throws.
	 */
	public static File createCloudFileInCache(HomeCloudFile cFile) {
		if(cFile == null) {
			return null;
		}
		
		File file = null;
		long homeAcctNo = cFile.getHomeAcctNo();
		long fileNo = cFile.getFileNo();
		int fileType = cFile.getFileType();
		String pathname = PicCache.cvt2PathName(""+homeAcctNo);
		String filename = PicCache.cvt2FileNameByNoType(fileNo, fileType);
		
		try {
			file = PicCache.createImageFile(pathname, filename);
			if(!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return file;
	}
	
	public static CloseableHttpClient getHttpClient4Volley() {
		// Built only on the first call; later calls return the same client regardless of any
		// change to URIs.
		if(httpClient == null) {
			HttpHost target = new HttpHost(URIs.CDN_SERVER_HOST, URIs.CDN_SERVER_PORT, "http");
	    	
	    	CredentialsProvider credsProvider = new BasicCredentialsProvider();
	    	credsProvider.setCredentials(
	    		new AuthScope(target.getHostName(), target.getPort()),
	            new UsernamePasswordCredentials("CDN_USER", "CDN_PASSWORD"));
	    	PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
	        
	        // Up to 100 pooled connections in total; the per-route limit stays at the library
	        // default.
	        cm.setMaxTotal(100);
	    	
	    	httpClient = HttpClients.custom()
	    			.setDefaultCredentialsProvider(credsProvider)
	    			.setConnectionManager(cm)
	    			.build();
	    	
	    	// Create AuthCache instance
	    	AuthCache authCache = new BasicAuthCache();
	    	// Generate BASIC scheme object and add it to the local
	    	// auth cache
	    	BasicScheme basicAuth = new BasicScheme();
	    	// Registering a BasicScheme for the CDN host lets requests run with cdnContext send
	    	// credentials up front instead of waiting for a 401 challenge.
	    	authCache.put(target, basicAuth);
	    	// Add AuthCache to the execution context
	    	cdnContext = HttpClientContext.create();
	    	cdnContext.setAuthCache(authCache);
		}
		
		return httpClient;
	}
	
	public static HttpClientContext getHttpCdnContext() {
		return cdnContext;
	}
	
	public static String getHttpHeaderAuthentication() {
		final String userpass = "CDN_USER:CDN_PASSWORD"; 
		String authentication = null;
		try {
			// If UTF-8 encoding fails, authentication stays null and the method returns null.
			authentication = new String(Base64.encodeToString(userpass.getBytes("UTF-8"), 0));
		} catch (UnsupportedEncodingException e) {
			
		}
		
		if(authentication == null) {
			return null;
		}
		
		// The result has the form "Basic <base64 of user:password>", ready for an Authorization
		// header.
		return "Basic " + authentication;
	}
	
}
