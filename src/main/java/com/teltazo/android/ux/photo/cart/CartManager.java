/*
 * Holds process-wide state for uploading a photo cart: a status whose value is also stored per
 * user in SharedPreferences, file and byte counters, and the list of failed tasks. Upload results
 * arrive through photoUploadListener into handleAllUploadMessage, which updates the counters,
 * decides when the cart is done and forwards each message to the one registered UI listener. init
 * loads the stored status once. retry resubmits failed tasks, and CANCEL asks the server to drop
 * the pending cart and stops uploads.
 */
package com.teltazo.android.ux.photo.cart;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.app.UtilLog;
import com.teltazo.android.service.photo.PhotoUploadListener;
import com.teltazo.android.service.photo.PhotoUploader;
import com.teltazo.android.service.photo.UploadPhotoTask;
import com.teltazo.android.service.photo.VideoHolder;
import com.teltazo.android.service.sync.SyncPingUtils;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.pic.PicCartHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Cart supply capabilities: create upload clean data
 *
 */
public class CartManager {

	// status constants
	public static final int STATUS_BLANK = 0;

	public static final int STATUS_EDIT = 1;
	public static final int STATUS_UPLOADING = 2;
	public static final int STATUS_DONE = 3;

	/**
	 * -1 means not yet loaded from preferences; otherwise it holds one of the STATUS_ constants.
	 */
	public static int status = -1;

	// shared data
	private static PhotoUploadListener uxListener = null;
	/**
	 * Set by CANCEL and reset only by init, so messages arriving after a cancel are dropped.
	 */
	private static boolean _CANCEL = false;
	public static PhotoUploadListener photoUploadListener = new PhotoUploadListener() {
		@Override
		public void handleUploadMessage(Message msg) {
			CartManager.handleAllUploadMessage(msg);
		}
	};

	public static PicCartHeader cloudCart = null;//may from cloud or create manual
	public static int totalFileCnt = 0;
	public static int uploadedFileCnt = 0;

	public static String uploadStatusDesc = null;

	public static int uploadedBytes = 0;
	public static int totalBytes = 0;

	public static List<UploadPhotoTask> failedTasks = new ArrayList<UploadPhotoTask>();

	public static void init() {
		_CANCEL = false;
		// Status is read from preferences only on the first call; later calls keep the in-memory
		// value.
		if (status > -1) {
			// status already install. do nothing.
			return;
		}
		status = getPicCartLocalPreStatus();
	}

	public static void clean() {
		// clean cache data
		status = STATUS_BLANK;
		// Only memory is reset; the stored status and count in preferences are left as they were.
		cloudCart = null;
		uploadedFileCnt = 0;
		uxListener = null;

		uploadStatusDesc = null;
		uploadedBytes = 0;
		totalBytes = 0;
		totalFileCnt = 0;
		failedTasks.clear();
	}

	public static void clearPendingCart() {
		if (CartManager.cloudCart != null) {
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("cartId", "" + CartManager.cloudCart.getCartId()));
			param.add(new BasicNameValuePair("homeAcctNo", "" + CartManager.cloudCart.getHomeAcctNo()));
			HttpTask httpTask = new HttpTask(URIs.baseUrls + URIs.CART_cleanPendingCartUrl, null);
			httpTask.putParamList(param);
			// Fire-and-forget request on a new thread; its outcome is not checked before local
			// state is cleared.
			new Thread(httpTask).start();
		}

		CartManager.clean();
		// Overrides the BLANK set by clean(), leaving DONE both in memory and in preferences.
		CartManager.savePicCartLocalPreStatus(CartManager.STATUS_DONE);// clean all pending cart
	}

	public static void retry() {
		CartManager.savePicCartLocalPreStatus(STATUS_UPLOADING);

		uploadedFileCnt = 0;
		uploadStatusDesc = null;
		totalFileCnt = failedTasks.size();

		// Leaves only the bytes still to send: a total of 10,000 with 6,000 uploaded becomes a
		// total of 4,000, with the counter restarting at zero.
		totalBytes -= uploadedBytes;
		uploadedBytes = 0;

		// A copy is iterated so failedTasks can be cleared and refilled by new failure messages
		// without touching the loop.
		List<UploadPhotoTask> retryTasks = new ArrayList<UploadPhotoTask>();
		retryTasks.addAll(failedTasks);
		failedTasks.clear();
		for (UploadPhotoTask uploadTask : retryTasks) {
			PhotoUploader.startUpload(uploadTask);
		}
	}

	public static void CANCEL() {
		// Raised before the server call and cancelAll so that messages from tasks still finishing
		// are ignored.
		_CANCEL = true;
		// call clean pendingCart
		CartManager.clearPendingCart();
		PhotoUploader.cancelAll();
	}

	/**
	 * 1.Cart Status Management. 2.UI Update Data. 3.collect failed tasks for retry.
	 * 
	 * @param msg
	 */
	public static void handleAllUploadMessage(Message msg) {

		UploadPhotoTask task = (UploadPhotoTask) msg.obj;

		if (task == null) {
			return;
		}
		//enabled upload cancel
		if (_CANCEL || task.isCancel()) {
			// Cancelled messages are not forwarded to the UI listener either.
			return;
		}
		// state 2: still waiting, -1: failed
		if (msg.what != 2) {
			if (msg.what == -1) {
				failedTasks.add(task);
			} else {
				// Any code other than 2 and -1 counts as one finished file.
				uploadedFileCnt++;
			}
		}

		int ub = 0;
		// The result of a non-failed message is read as a byte count and added even for
		// in-progress messages; a result that is not an integer adds nothing.
		if (msg.what != -1 && task.getResult() != null) {
			try {
				ub = Integer.parseInt(task.getResult());
			} catch (NumberFormatException e) {
			}
		}
		uploadedBytes += ub;

		// 等待 totalCnt==successCnt+failedCnt
		uploadStatusDesc = "上传... " + uploadedFileCnt + "/" + totalFileCnt;
		if (failedTasks.size() > 0) {
			uploadStatusDesc += " , 失败  " + failedTasks.size();
		}
		// With totalFileCnt 3, three successes land here; two successes and one failure reach the
		// else-if branch instead.
		if (uploadedFileCnt == totalFileCnt) {
			CartManager.savePicCartLocalPreStatus(STATUS_DONE);
			uploadStatusDesc = "上传  " + uploadedFileCnt + "/" + totalFileCnt;
			// Forces the progress display to 100%.
			uploadedBytes = totalBytes;//used calculate percent
			if(uxListener==null){
				//UI not shown, show tip toast.
				Toast.makeText(FamilyApplication.getInstance(), "相片夹  发布成功!", Toast.LENGTH_SHORT).show();
			}
			// refresh data
			SyncPingUtils.TriggerRefreshPhotoIm(true, false, true);//full data
		}else if(uploadedFileCnt+failedTasks.size()==totalFileCnt){
			// Every file has reported but some failed; failedTasks stays filled so retry can
			// resubmit them.
			CartManager.savePicCartLocalPreStatus(STATUS_DONE);
			
			//save failed log
			saveFailedLog();
			
			if(uxListener==null){
				//UI not shown, show tip toast.
				Toast.makeText(FamilyApplication.getInstance(), "相片夹"+"发布 "+" 失败  "+failedTasks.size(), Toast.LENGTH_SHORT).show();
			}
		}

		// send msg to ux
		if (uxListener != null) {
			uxListener.handleUploadMessage(msg);
		}

	}

	public static void registerUxListener(PhotoUploadListener uxListener) {
		CartManager.uxListener = uxListener;
	}

	public static void unregisterUxListener() {
		CartManager.uxListener = null;
	}

	public static SharedPreferences getPicCartLocalPre() {
		long userId = AppHelper.getCloudSession().getCurrentUserInfo().getUserId();
		// One preferences file per signed-in user, so carts of different accounts do not mix.
		SharedPreferences pre = FamilyApplication.getInstance().getSharedPreferences("picCartLocal_" + userId, Context.MODE_PRIVATE);
		return pre;
	}

	public static int getPicCartLocalPreStatus() {
		SharedPreferences pre = getPicCartLocalPre();
		// Defaults to 0, which is STATUS_BLANK, when nothing has been stored.
		return pre.getInt("picCartLocalStatus", 0);
	}

	public static void savePicCartLocalPreStatus(int status) {
		// Keeps the in-memory status in step with the stored one; commit writes synchronously.
		CartManager.status = status;
		SharedPreferences pre = getPicCartLocalPre();
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt("picCartLocalStatus", status);
		editor.commit();
	}

	public static int getPicCartLocalPreCount() {
		// A blank cart reports zero whatever count is stored.
		if (getPicCartLocalPreStatus() == STATUS_BLANK) {
			return 0;
		} else {
			SharedPreferences pre = CartManager.getPicCartLocalPre();
			return pre.getInt("picCartLocalCount", 0);
		}
	}

	public static void savePicCartLocalPreCount(int count) {
		SharedPreferences pre = getPicCartLocalPre();
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt("picCartLocalCount", count);
		editor.commit();
	}

	public static VideoHolder getVideoHolder(Uri uri) {
		if (uri == null) {
			return null;
		}
		VideoHolder vh = new VideoHolder(uri);
		String[] videoProjection = { MediaStore.Video.Media.SIZE, MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE, MediaStore.Video.Media.DATA };
		ContentResolver contentResolver = FamilyApplication.getInstance().getContentResolver();
		Cursor cursor = contentResolver.query(uri, videoProjection, null, null, null);
		// A null cursor gives null, but a query that finds no row returns a holder carrying only
		// the uri.
		if (cursor == null) {
			return null;
		}

		try {
			if (cursor.moveToNext()) {
				int fileLength = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
				double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE));
				double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE));
				String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

				File file = new File(filePath);
				// Converts the MediaStore path to absolute form before storing it.
				filePath = file.getAbsolutePath();
				vh.setFileLength(fileLength);
				vh.setLatitude(latitude);
				vh.setLongitude(longitude);
				vh.setFilePath(filePath);
			}
		} finally {
			// Closed in finally so the cursor is released even if a column read throws.
			cursor.close();
		}

		return vh;
	}

	// Save failed log
	public static Boolean saveFailedLog() {
		try {
			StringBuffer logStringBuffer = new StringBuffer();
			for (UploadPhotoTask t : failedTasks) {
				// One error message per line, in the order the failures arrived.
				logStringBuffer.append(t.getErrorMessage()+ "\n");
			}
			return UtilLog.saveCrashLog(logStringBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when building or saving the log throws.
		return false;
	}
}
