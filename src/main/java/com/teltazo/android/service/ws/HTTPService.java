/*
 * Sends form and multipart POST requests over one shared HttpClient and returns the response body
 * as a string. Transport failures and non-200 replies become exceptions whose messages come from
 * MsgKey. Each public post first passes through checkTestAcct, which may return a canned error
 * JSON without touching the network. doPost adds device fields and sends the request; when the
 * JSON status is needLogin, it calls reLogin, which posts saved credentials through reloginDoPost,
 * and only if that login reports success does reDoPost resend the original request.
 * getCloudFileUrl builds a CDN address from a file's identifiers without making any request.
 */
package com.teltazo.android.service.ws;

import android.util.Log;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.DeviceInfo;
import com.teltazo.android.app.LoginHelper;
import com.teltazo.cloud.vo.account.FcpUserInfo;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class HTTPService {
	private final static String TAG = "HTTPService";

	/**
	 * Created once when the class loads and shared by every request method, so all calls go
	 * through the same client configuration from MyHttpClientFactory.
	 */
	private static HttpClient httpClient = MyHttpClientFactory.getHttpClient();

	/**
	 * Sends the optional file as a part named "file", plus each map entry as a text part, and
	 * returns the body of a 200 reply. Unlike doPost it adds no device fields and never retries
	 * after a needLogin status.
	 */
	public static String doPostWithFile (String url, Map<String,String> params,File imgFile) throws Exception{
		// A non-null result means a test account tried a blocked change; the canned JSON is
		// returned to the caller as if the server had sent it.
		String checkResult = checkTestAcct(url);
		if(checkResult != null){
			return checkResult;
		}
		HttpPost httpRequest = new HttpPost(url); 
		String strResult;
		try {
			MultipartEntity reqEntity  = new MultipartEntity(); 
			//multipart/form-data 
			//添加data
			try {
				// A failure while building the file part is only printed, so the request still
				// goes out with the text parts alone.
				if(imgFile !=null){
					FileBody file = new FileBody(imgFile);
	                reqEntity.addPart("file", file);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if(entry == null){
						continue;
					}
				    reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue()));
				}
			}
			// 设置请求信息
			httpRequest.setEntity(reqEntity);
			// 取得响应对象
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only status 200 counts as success; any other status becomes an "Error Response"
			// string that the check below turns into an exception.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				strResult = EntityUtils.toString(httpResponse.getEntity()); 
			}else{
				strResult = "Error Response: " + httpResponse.getStatusLine().toString();
			}
			// The prefix check also catches a 200 body that happens to begin with "Error
			// Response". The thrown Exception is not one of the caught types, so it leaves the
			// method as is.
			if(strResult.startsWith("Error Response")){
				Log.e(TAG, "doPostWithFile Error Response");
				throw new Exception(MsgKey.HTTP_MSG_RESPONSE_ERROR);
			}
			return strResult;
		} catch (UnsupportedEncodingException e) {
			// Each transport failure is logged and rethrown as a plain Exception carrying a
			// user-facing message: encoding and I/O problems share HTTP_Connect, while protocol
			// errors get HTTP_Network.
			Log.e(TAG, "doPostWithFile UnsupportedEncodingException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_Connect);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "doPostWithFile ClientProtocolException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_Network);
		} catch (IOException e) {
			Log.e(TAG, "doPostWithFile IOException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_Connect);
		}
	}
	
	/**
	 * Returns the response body. If that body is JSON with status needLogin and an automatic login
	 * succeeds, it returns the body of a second, identical request instead.
	 */
	public static String doPost(String url,List<NameValuePair> params) throws Exception{
		
		String checkResult = checkTestAcct(url);
		if(checkResult != null){
			return checkResult;
		}
		
		HttpPost httpRequest = new HttpPost(url); 
		String strResult;
		
		// A null list is replaced so that the device fields can still be added.
		if( params == null){
			params = new ArrayList<NameValuePair>();
		}
		// The device fields are appended to the caller's own list, so that list is changed for the
		// caller and is the same list reDoPost later resends. A list passed in twice carries the
		// fields twice.
		params.add(new BasicNameValuePair("mobile_device", DeviceInfo.deviceID));
		params.add(new BasicNameValuePair("mobile_os", DeviceInfo.mobileOS));
		
		Log.v("doPost", url);
		try {

			// The form is encoded as UTF-8, and its content type is also set as an explicit
			// request header.
			HttpEntity entityPost = new UrlEncodedFormEntity(params,HTTP.UTF_8);  
			httpRequest.addHeader(entityPost.getContentType());
			httpRequest.setEntity(entityPost);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				strResult = EntityUtils.toString(httpResponse.getEntity()); 
			}else{
				strResult = "Error Response: " + httpResponse.getStatusLine().toString();
			}
			// As in doPostWithFile, a non-200 status throws HTTP_MSG_RESPONSE_ERROR here, before
			// any relogin attempt is made.
			if(strResult.startsWith("Error Response")){
				Log.e(TAG, "Error Response");
				throw new Exception(MsgKey.HTTP_MSG_RESPONSE_ERROR);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_Connect);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_Network);
		} catch (IOException e) {
			Log.e(TAG, "IOException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_Connect);
		}
		
		// Any failure in this block is only printed, including a non-JSON body, a missing status
		// field or a failing retry, and the first response is then returned unchanged.
		try {
			// 解决session过期自动登录问题
			JSONObject jsonObject = new JSONObject(strResult);
			String status = jsonObject.getString(MsgKey.KEY_STATUS);
			// Example: a reply {"status":"needLogin"} triggers reLogin; if that login's reply has
			// status success, reDoPost sends the same URL and parameters once more and its body
			// becomes the result. There is at most one retry, because reDoPost does not look for
			// needLogin again.
			if (MsgKey.STATUS_NEED_LOGIN.equals(status)) {
				String regloginResult = reLogin();
				// An empty string from reLogin means no login was attempted or the attempt threw,
				// so no retry happens.
				if (!"".equals(regloginResult)) {
					JSONObject jsonReLoginObject = new JSONObject(regloginResult);
					String statusReLogin = jsonReLoginObject.getString(MsgKey.KEY_STATUS);
					if (MsgKey.STATUS_SUCCESS.equals(statusReLogin)) {
						strResult = reDoPost(url, params);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * 重新登录
	 * @return
	 */
	private static String reLogin() {
		// Posts the stored login data to the login URL and returns the raw reply. It returns an
		// empty string when there is no current user info or when any step throws.
		String result = "";
		
		try {
			FcpUserInfo userInfo = AppHelper.getCloudSession().getFcpUserInfo();

			if (userInfo == null) {
				// 没有用户信息时不做自动登录
				return result;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			LoginHelper.LoginInfo loginInfo = LoginHelper.getLoginInfo();
			// The values come from LoginHelper's saved info; userPwd is added as it is, while the
			// other fields are turned into text by concatenation.
			params.add(new BasicNameValuePair("loginType", "3"));
			params.add(new BasicNameValuePair("homeAcctNo", "" + loginInfo.homeAcctNo));
			params.add(new BasicNameValuePair("homePwd", "" + loginInfo.homePwd));
			params.add(new BasicNameValuePair("personNo", "" + loginInfo.personNo));
			params.add(new BasicNameValuePair("userPwd", loginInfo.personPwd));
			
			FcpUserInfo mockupUserInfo = AppHelper.getCloudSession().getMockupUserInfo();
			// The mockupUserId field is sent only when the session holds a mock-up user.
			if (mockupUserInfo != null) {
				params.add(new BasicNameValuePair("mockupUserId", "" + mockupUserInfo.getUserId()));
			}
			
			// Goes through reloginDoPost rather than doPost, so the login request itself gets no
			// test-account check, no device fields and no needLogin handling.
			result = reloginDoPost(URIs.httpsUrls+URIs.ACCT_UserLoginUrl, params);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 重新登录
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception
	 */
	private static String reloginDoPost(String url, List<NameValuePair> params) throws Exception {
		// Sends the login form and returns the body of a 200 reply, inspecting the login status on
		// the way so that a rejected password can reset the app.
		HttpPost httpRequest = new HttpPost(url); 
		String strResult;

		if( params == null){
			params = new ArrayList<NameValuePair>();
		}
		
		Log.v("doPost", url);
		try {
			// An empty list sends the POST with no body at all.
			if (params != null && params.size() > 0) {
				httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				strResult = EntityUtils.toString(httpResponse.getEntity()); 
				JSONObject jsonObject = new JSONObject(strResult);
				// When status is not success and errorMessage contains "invalid" in any letter
				// case, the saved account is marked as having a changed password and state 16 is
				// broadcast locally. A reply without errorMessage throws JSONException here, which
				// this method does not catch, so it reaches reLogin.
				if (!MsgKey.STATUS_SUCCESS.equals(jsonObject.getString(MsgKey.KEY_STATUS))) {
					String errorMsg = jsonObject.getString(MsgKey.KEY_ERROR_MESSAGE);
					if (errorMsg != null &&
						errorMsg.toLowerCase().contains("invalid")) {
						
						LoginHelper.LoginInfo loginInfo = LoginHelper.getLoginInfo();
						Long homeAcctNo = loginInfo.homeAcctNo;
						// reLogin has already checked that this user info is non-null before
						// calling.
						Long userId = AppHelper.getCloudSession().getFcpUserInfo().getUserId();
						
						// 把系统已改密码的标记位记上
						LoginHelper.setPwdChangedInfo(homeAcctNo, userId);
						
						// 发送清理本地数据广播,并且跳转到登录界面
						AppHelper.getLocalBroadcastor().broadcastIntentWithState(16);
					}
				}
			}else{
				strResult = "Error Response: " + httpResponse.getStatusLine().toString();
			}
			if(strResult.startsWith("Error Response")){
				Log.e(TAG, "Error Response");
				throw new Exception(MsgKey.HTTP_MSG_RESPONSE_ERROR);
			}
			return strResult;
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_Connect);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_Network);
		} catch (IOException e) {
			Log.e(TAG, "IOException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_Connect);
		}
	}
	
	/**
	 * 重新请求
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception
	 */
	private static String reDoPost(String url, List<NameValuePair> params) throws Exception{
		// Resends the original request once after a successful relogin. The list already holds the
		// device fields from doPost, so none are added here. The body is decoded explicitly as
		// UTF-8, and every transport failure is mapped to HTTP_ERROR.
		HttpPost httpRequest = new HttpPost(url); 
		String strResult;

		if( params == null){
			params = new ArrayList<NameValuePair>();
		}
		
		Log.v("doPost", url);
		try {
			if (params != null && params.size() > 0) {
				httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				String UTF_8 = "UTF-8";
				strResult = EntityUtils.toString(httpResponse.getEntity(), UTF_8); 
			}else{
				strResult = "Error Response: " + httpResponse.getStatusLine().toString();
			}
			if(strResult.startsWith("Error Response")){
				Log.e(TAG, "Error Response");
				throw new Exception(MsgKey.HTTP_MSG_RESPONSE_ERROR);
			}
			return strResult;
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_ERROR);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_ERROR);
		} catch (IOException e) {
			Log.e(TAG, "IOException");
			e.printStackTrace();
			throw new Exception(MsgKey.HTTP_ERROR);
		}
	}
	
	/**
	 * Returns null for a null file or when the built string is not a valid URL. Example:
	 * homeAcctNo 12, fileNo 34 and fileType 1 give cdnUrls followed by
	 * "homeAcctNo=12&fileNo=34&fileType=1", so cdnUrls must end where query parameters can follow
	 * directly.
	 */
	static public URL getCloudFileUrl(HomeCloudFile cFile){
		if(cFile == null){
			return null;
		}
		URL cUrl = null;
		long homeAcctNo, fileNo;
		int fileType;
		homeAcctNo = cFile.getHomeAcctNo();
		fileNo = cFile.getFileNo();
		fileType = cFile.getFileType();
		
		String fileUrl = URIs.cdnUrls + "homeAcctNo="+ homeAcctNo+"&fileNo="+fileNo +"&fileType="+fileType;
		try {
			cUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return cUrl;
	}
	
	/**
	 * 判断是否为禁止修改的测试账户, 如果属于测试账号并且有修改的操作，返回提示信息
	 * @param url
	 * @return
	 */
	private static String checkTestAcct(String url) {
		// Built in the same shape as a server reply, with empty data, an errorMessage and status
		// systemError, so callers parse it like a real error response.
		String strTest_NoChangeInfo = "{\"data\":[],"
				+ "\"errorMessage\":\""
				+ "测试帐号，不能更改数据！"
				+ "\","
				+ "\"status\":\"systemError\"}";
		long acctNo = -1;
		
		if (url == null) {
			// nothing to do.
			return null;
		}
		
		// Before a session exists no account number can be read, so every request is let through.
		if (!AppHelper.isSessionReady()) {
			return null;	//本地对数据修改允许。
		}
		// Relies on the ready session having a home pic card with an account. Account numbers
		// 10000 through 10050 inclusive are treated as test accounts: for them, only a URL ending
		// in one of the listed change endpoints gets the canned reply, and any other URL returns
		// null. For example, account 10050 posting to the folder-rename endpoint is refused, while
		// account 10051 is not checked.
		acctNo = AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getHomeAcctNo();
		
		// 测试账号不允许修改云端数据
		if (acctNo >=10000 &&
			acctNo <=10050) {
			// 是测试账号
			if (!url.endsWith(URIs.FOLDER_createNewPicFolder) &&
				!url.endsWith(URIs.FOLDER_changePicFolderName) &&
				!url.endsWith(URIs.REGISTER_CREATING) &&
				!url.endsWith(URIs.REGISTER_DELETE) &&
				!url.endsWith(URIs.FAMILY_UPDATE_HOME) &&
				!url.endsWith(URIs.FAMILY_UPDATE_PERSON) &&
				!url.endsWith(URIs.REGISTER_ADD_PERSON) &&
				!url.endsWith(URIs.CONNECTION_REQUEST_ADD) &&
				!url.endsWith(URIs.CONNECTION_REQUEST_APPROVE) &&
				!url.endsWith(URIs.CONNECTION_REQUEST_DENY) &&
				!url.endsWith(URIs.FAMILY_ADMIN_CANCEL) &&
				!url.endsWith(URIs.FAMILY_PRAISE_DO) &&
				!url.endsWith(URIs.FAMILY_NAME_UPDATE) &&
				!url.endsWith(URIs.FAMILY_PERSON_NICK_UPDATE) ) {
				
				// nothing to be reported for test system
				return null; 
			}
			
			// 是测试账号并且有修改的操作，返回提示信息
			return strTest_NoChangeInfo;
		}

		// Accounts outside the test range are never blocked.
		return null; 
	}
}
