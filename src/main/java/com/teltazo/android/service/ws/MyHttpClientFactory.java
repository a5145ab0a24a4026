/*
 * Each call builds a new client with its own pooled connection manager and cookie store, so
 * connections and cookies are shared only among users of one returned instance.
 */
package com.teltazo.android.service.ws;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one HttpClient that HTTPService shares: pooled for its worker threads, keeping the session
 * cookie, and trusting what the JVM trusts.
 */
public class MyHttpClientFactory {

	public static HttpClient getHttpClient() {
		// Plain sockets serve http; https uses the system socket factory, which takes its trust
		// settings from the JVM's system properties.
		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", SSLConnectionSocketFactory.getSystemSocketFactory())
						.build());
		// Both caps are 20, so all pooled connections may go to a single host at once.
		cm.setMaxTotal(20);
		cm.setDefaultMaxPerRoute(20);
		return HttpClients.custom().setConnectionManager(cm)
				.setDefaultCookieStore(new BasicCookieStore()).build();
	}
}
