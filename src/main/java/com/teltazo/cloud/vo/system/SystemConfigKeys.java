/*
 * Holds string names of configuration settings so callers share one spelling for each key. It has
 * no state and no logic.
 */
package com.teltazo.cloud.vo.system;

public class SystemConfigKeys {
	
	/**
	 * These are compile-time constants that Java inlines into the classes that use them, so a
	 * changed value only takes effect once those classes are recompiled.
	 */
	public static final String PWD_EXPIRED_PERIOD = "pwd.expired.period";
	
    public static final String LANGUAGE = "languages";
    
	public static final String CURRENCY = "currency";
	
	public static final String COUNTRIES = "countries";
	
	public static final String SESSION_MAX_TIMEOUT = "session.max-timeout";
	
    public static final String MAIL_HOST = "mail.host";
    
    public static final String LOG_ENABLED = "log.enabled";
    
    public static final String LOG_CACHE_SIZE = "log.cache.size";
    
    public static final String IMAGE_URL_SMALL_KEY ="image.url.small";
    
    public static final String WS_URL_KEY = "ws.url";
    
    public static final String SERVER_HTTP_PORTS = "server.http.ports";
    
    public static final String PARAMETRIC_SEARCH_URL = "parametric.search.url";
    
    public static final String VENDOR_VIRTUAL_WAREHOUSES = "vendor.virtual.warehouses";
    
    public static final String LOGIN_ATTEMPT_TIMES = "login.attempt.times";
    
	/**
	 * A private constructor stops the class from being created, since it only holds static
	 * constants.
	 */
	private SystemConfigKeys() {
	}

}
