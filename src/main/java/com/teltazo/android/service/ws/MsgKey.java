/*
 * Shared constants for the reply protocol: JSON field names, the status values the server sends,
 * and user-facing texts that HTTPService throws as exception messages.
 */
package com.teltazo.android.service.ws;

public interface MsgKey {

	
	public static final String KEY_ERROR_MESSAGE = "errorMessage"; //error message in json
	public static final String KEY_STATUS = "status"; // success error in json
	public static final String STATUS_SUCCESS = "success";
	public static final String STATUS_SYSTEM_ERROR = "systemError";
	public static final String STATUS_BUSINESS_ERROR = "businessError";
	public static final String STATUS_NEED_LOGIN = "needLogin";
	
	/**
	 * In HTTPService, HTTP_ERROR is thrown only by reDoPost, while HTTP_Connect and HTTP_Network
	 * come from the first-request and login paths.
	 */
	public static final String HTTP_ERROR = "无法连接服务器, 再试一次";
	public static final String HTTP_Connect = "连接服务器出错, 再试一次";
	public static final String HTTP_Network = "连接超时!";
	public static final String HTTP_MSG_RESPONSE_ERROR = "服务出错.";
	
	public static final String MSG_SERVER_ERROR = "连接服务器错误.";
	
}
