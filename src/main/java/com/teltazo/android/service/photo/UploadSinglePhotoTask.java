/*
 * Uploads one picture file and its cloud-file metadata as a POST through HTTPService. On an
 * accepted reply it stores the server-assigned file number on cFile and renames the local file in
 * the cart cache to a name built from that number and the file type. cFile and picFile are read
 * directly, so both must be set before the task runs. The outcome goes into the inherited state,
 * result and errorMessage fields, which the base run() reports.
 */
package com.teltazo.android.service.photo;

import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSinglePhotoTask extends UploadPhotoTask {
	public HomeCloudFile cFile;
	public File picFile;

	public UploadSinglePhotoTask(PhotoUploadListener listener) {
		super(listener);
	}

	@Override
	protected void uploadFile() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("homeAcctNo", cFile == null ? "1" : cFile.getHomeAcctNo() + "");
		params.put("fileNo", cFile.getFileNo() + "");
		params.put("fileType", cFile.getFileType() + "");
		params.put("refType", cFile.getRefType() + "");
		params.put("refNo", cFile.getRefNo() + "");
		params.put("size", picFile.length() + "");
		if (cFile.getComment() != null) {
			params.put("comment", cFile.getComment() + "");
		}

		String path = PicCache.cvt2PathName(cFile == null ? "1" : cFile.getHomeAcctNo() + "");
		// Any exception from the request gives FAILED with a retry message. ERROR is kept for
		// cases where the server did reply.
		try {
			result = HTTPService.doPostWithFile(URIs.baseUrls + URIs.CART_uploadCloudFileUrl, params, picFile);
		} catch (Exception e) {
			state = HTTP_STATE_FAILED;
			setErrorMessage("无法连接服务器, 再试一次");
			return;
		}

		// checkMessage decides acceptance. The data part is then parsed as JSON whose "uploadInfo"
		// key holds the new file number.
		if (JSONParse.checkMessage(result)) {
			try {
				JSONObject jsonObject = new JSONObject(JSONParse.getDataString(result));

				long fileNo = jsonObject.getLong("uploadInfo");
				cFile.setFileNo(fileNo);

				// This runs after setFileNo, so the new name uses the server's number. The folder
				// comes from path, built earlier from the home account number.
				String filename_to = PicCache.cvt2FileNameByNoType(cFile.getFileNo(), cFile.getFileType());
				PicCache.renameFileInCart(picFile, path, filename_to);

				state = HTTP_STATE_SUCCESS;
			} catch (JSONException e) {
				state = HTTP_STATE_ERROR;
				setErrorMessage(e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				state = HTTP_STATE_ERROR;
				setErrorMessage(e.getMessage());
				e.printStackTrace();
			}
		} else {
			// For a rejection, the message is read from the reply's top-level "errorMessage" key.
			// If the reply cannot be read that way, the JSON exception's message is used instead.
			state = HTTP_STATE_ERROR;
			try {
				setErrorMessage(new JSONObject(result).getString("errorMessage"));
			} catch (JSONException e) {
				e.printStackTrace();
				setErrorMessage(e.getMessage());
			}
		}
	}
}
