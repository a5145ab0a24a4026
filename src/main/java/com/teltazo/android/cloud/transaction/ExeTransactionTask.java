/*
 * Applies server-pushed removals to local data on a background thread, choosing the action by each
 * TransactionPush's type. Type 1 deletes a cart entry and type 2 deletes a message by the detail
 * id. Type 3 removes a family connection, reloads session data and sends a local broadcast. Other
 * types are skipped.
 */
package com.teltazo.android.cloud.transaction;

import android.os.AsyncTask;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.cloud.pic.PicService;
import com.teltazo.android.service.contact.ConnectionManager;
import com.teltazo.cloud.vo.transaction.TransactionPush;

public class ExeTransactionTask extends AsyncTask<TransactionPush, Integer, String> {
	
	@Override
	protected String doInBackground(TransactionPush... params) {
		try {
			int count = params.length;
			for (int i = 0; i < count; i++) {
				TransactionPush tran = params[i];
				if (tran.getTransType() == 1) {// shopping cart
					PicService icService = new PicService(FamilyApplication.getInstance());
					icService.deleteCart(tran);
				} else if (tran.getTransType() == 2) {// IM content
					ImService.deleteMessageById(tran.getTransDetail());
				} else if (tran.getTransType() == 3) {// family connection
					int acctNoFrom = tran.getHomeAcctNo();
					// The detail holds the other account number as text; a non-numeric value
					// throws and ends the loop.
					int acctNoTo = Integer.parseInt(tran.getTransDetail());
					
					ConnectionManager.deleteConnectionFromLocal(acctNoFrom, acctNoTo);
					AppHelper.loadHomePhotoIm2CloudSession();
				    AppHelper.getLocalBroadcastor().broadcastIntentWithState(11);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The first failure skips all remaining pushes and returns its message; a full run
			// returns null.
			return e.getMessage();
		}
		return null;
	}
}
