/*
 * Uploads one cart photo with its metadata and, on success, renames the file into the home's cart
 * cache folder. detail and picFile must be set before uploadFile runs. A null homeAccount falls
 * back to the literal "1". The outcome is left in state (0 for success, -1 for failure), in
 * result, and in the error message.
 */
package com.teltazo.android.service.photo;

import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.PicCartDetail;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCartPhotoTask extends UploadPhotoTask{

	public UploadCartPhotoTask(PhotoUploadListener photoUploadListener) {
		super(photoUploadListener);
	}

	public HomeAccount homeAccount;
	public PicCartDetail detail;
	public File picFile;
	
	@Override
	protected void uploadFile(){
		
		Map<String, String> params = new HashMap<>();
		params.put("cartId", detail.getCartId() + "");
		params.put("cartLineNo", detail.getCartLineNo() + "");
		params.put("fileType", detail.getFileType() + "");
		params.put("location", "0,0");
		params.put("size", detail.getFileSize().intValue() + "");
		Date createDate = detail.getCreateDate();
		// A missing create date is sent as the current time in milliseconds.
		if (createDate == null) {
			createDate = new Date();
		}
		params.put("createDateLong", createDate.getTime() + "");
		params.put("homeAcctNo", homeAccount == null ? "1" : homeAccount.getHomeAcctNo() + "");
		params.put("fileNo", detail.getFileNo() + "");
		String path = PicCache.cvt2PathName(homeAccount == null ? "1" : homeAccount.getHomeAcctNo() + "");
		try {
			// result first holds the server response. A connection exception leaves state at -1
			// with a retry message.
			result = HTTPService.doPostWithFile(URIs.baseUrls + URIs.CART_uploadPicFileUrl, params, picFile);
        } catch (Exception e) {
        	state = -1;
        	setErrorMessage("无法连接服务器, 再试一次");
        	return;
        }
		boolean success = JSONParse.checkMessage(result);
		if(success){
			try{
				// On success, result is overwritten with the file's length as a decimal string.
				result = picFile.length() + "";
				String filename_to = PicCache.cvt2FileNameByNoType(detail.getFileNo(),detail.getFileType());
				PicCache.renameFileInCart(picFile,path,filename_to);
				state = 0;
			}catch(Exception e){
	        	state = -1;
				setErrorMessage(e.getMessage());
				e.printStackTrace();
			}
		}else{
			state = -1;
			try {
				// Uses the server's errorMessage field when the response parses as JSON, and the
				// parse error's message otherwise.
				setErrorMessage(new JSONObject(result).getString("errorMessage"));
			} catch (JSONException e) {
				e.printStackTrace();
				setErrorMessage(e.getMessage());
			}
		}

	}
}
