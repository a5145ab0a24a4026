/*
 * Applies server-pushed transactions on a background thread, choosing work by transType. Type 1
 * deletes a picture cart entry, 2 deletes an IM message, and 3 removes a local connection, reloads
 * home photo and IM data and broadcasts state 11. Types 10 and 11 store password-change info and
 * broadcast state 16, once per transaction id, using TransLog. One exception stops the whole batch
 * and its message becomes the task result; null means every item was processed.
 */
package com.teltazo.android.service.trans;

import android.os.AsyncTask;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.app.LoginHelper;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.service.contact.ConnectionManager;
import com.teltazo.cloud.vo.transaction.TransactionPush;
import com.teltazo.sqlite.service.PicService;
import com.teltazo.sqlite.service.TransLog;

public class ExeTransactionTask extends AsyncTask<TransactionPush, Integer, String> {

	@Override
	protected String doInBackground(TransactionPush... params) {
		try {
			for (TransactionPush t : params) {
				if(t.getTransType().intValue() == 1) {
					PicService picService = new PicService(FamilyApplication.getInstance());
					picService.deleteCart(t);
				} else if(t.getTransType().intValue() == 2) {
					// The account number is passed as a string, with transDetail used as the
					// message id.
					ImService.deleteMessageById("" + t.getHomeAcctNo(), t.getTransDetail());
				} else if(t.getTransType().intValue() == 3) {
					long acctNoFrom = t.getHomeAcctNo();
					// For type 3, transDetail carries the other account number; a non-numeric
					// value throws and ends the batch through the catch below.
					long acctNoTo = Long.parseLong(t.getTransDetail());
					ConnectionManager.deleteConnectionFromLocal(acctNoFrom, acctNoTo);
					AppHelper.loadHomePhotoIm2CloudSession();
					AppHelper.getLocalBroadcastor().broadcastIntentWithState(11);							
				} else if(t.getTransType().intValue() == 10) {
					long acctNoFrom = t.getHomeAcctNo();
					LoginHelper.LoginInfo loginInfo = LoginHelper.getLoginInfo();
					Long homeAcctNo = loginInfo.homeAcctNo;
					// Applies only when the pushed account matches the logged-in home account; a
					// null homeAcctNo throws when unboxed.
					if(acctNoFrom == homeAcctNo.longValue()) {
						TransLog transLog = new TransLog(FamilyApplication.getInstance());
						// A transaction id already in TransLog is skipped, and the insert comes
						// after the broadcast, so a repeated push of the same id has no further
						// effect.
						if(transLog.getTrans(t.getId()) == null) {
							Long userId = AppHelper.getCloudSession().getFcpUserInfo().getUserId();
							LoginHelper.setPwdChangedInfo(homeAcctNo, userId);
							AppHelper.getLocalBroadcastor().broadcastIntentWithState(16);
							transLog.insertTrans(t);
						}
					}
				} else if(t.getTransType().intValue() == 11) {
					long acctNoFrom = t.getHomeAcctNo();
					// Type 11 also requires transDetail to parse to the current session user's id
					// before anything is applied.
					long userIdFrom = Long.parseLong(t.getTransDetail());
					LoginHelper.LoginInfo loginInfo = LoginHelper.getLoginInfo();
					Long homeAcctNo = loginInfo.homeAcctNo;
					Long userId = AppHelper.getCloudSession().getFcpUserInfo().getUserId();
					
					if(acctNoFrom == homeAcctNo.longValue() && userIdFrom == userId.longValue()) {
						TransLog transLog = new TransLog(FamilyApplication.getInstance());
						if(transLog.getTrans(t.getId()) == null) {
							LoginHelper.setPwdChangedInfo(homeAcctNo, userId);
							AppHelper.getLocalBroadcastor().broadcastIntentWithState(16);
							transLog.insertTrans(t);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Items after the failing one in params are not processed.
			return ex.getMessage();
		}
		return null;
	}
}
