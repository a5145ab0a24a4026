/*
 * Pulls pending transactions from the server and dispatches them. syncTransOnTime builds the time
 * parameter, and syncTransInfo posts it with HTTPService and checks the reply with
 * JSONParse.checkMessage. parseTransInfo turns the "syncTransInfo" array into TransactionPush
 * objects with Gson. Type 20 entries are gathered as live session details for one
 * LivePlusService.loadSessions call, and every other entry goes to its own ExeTransactionTask.
 */
package com.teltazo.android.service.trans;

import com.teltazo.android.service.live.LivePlusService;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.transaction.TransactionPush;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class TransService {

	/**
	 * Created eagerly in the static block; with the private constructor, getInstance always
	 * returns this object.
	 */
	private static TransService sInstance = null;
	
	static {
		sInstance = new TransService();
	}
	
	private TransService(){
		
	}
	
	public static TransService getInstance(){
		return sInstance;
	}
	
	
	
	/**
	 * Returns how many transactions arrived, type 20 included, or 0 when the reply failed or was
	 * empty; errors from the HTTP post propagate to the caller.
	 */
	public static int syncTransOnTime(long storedModifiedDate) throws Exception{
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		if(storedModifiedDate == 0) {
			// With no stored time it asks for the last 30 minutes: 1000*60*30 = 1,800,000 ms
			// before now.
			param.add(new BasicNameValuePair("PING_TIME_ODOMETER", ""+(new Date().getTime()-1000*60*30)));
		} else {
			param.add(new BasicNameValuePair("PING_TIME_ODOMETER", ""+storedModifiedDate));
		}
		

		List<TransactionPush> transList =  syncTransInfo(URIs.TRANS_syncTransInfoUrl, param);
		
		if(transList == null || transList.isEmpty())
			return 0;
		
		List<String> liveSessionListNew = new ArrayList<String>();
		for(TransactionPush t : transList) {
			if(t.getTransType().intValue() == 20) {
				liveSessionListNew.add(t.getTransDetail());
			} else {
				// Each transaction is handed to its own task, and this method returns without
				// waiting for any of them.
				new ExeTransactionTask(){
				}.execute(t);
			}
		}
		
		// loadSessions runs only when at least one type 20 entry arrived.
		if(liveSessionListNew != null && liveSessionListNew.size() > 0)
			LivePlusService.loadSessions(liveSessionListNew);
 		
		return transList.size();
	}
	
	
	/**
	 * Syncs transactions from the server.
	 * 
	 * @param url
	 * @param paramList
	 * @return
	 * @throws Exception
	 */
	public static List<TransactionPush> syncTransInfo(String url, ArrayList<NameValuePair> paramList)
			throws Exception {

		List<TransactionPush> transList = null;
		// A null url or parameter list returns null without any request.
		if (url == null || paramList == null)
			return transList;
		String jsonString = HTTPService.doPost(url, paramList);
		// The reply is parsed only when checkMessage accepts it; otherwise null, which
		// syncTransOnTime treats as nothing received.
		if(JSONParse.checkMessage(jsonString)){
			transList = TransService.parseTransInfo(jsonString);
		}
		return transList;
	}
	
	public static List<TransactionPush> parseTransInfo(String jsonResult) throws Exception {		
		
		// Returns null for null input or on an early exception. If an element fails mid-loop, the
		// list built so far is returned.
		if (jsonResult == null)
			return null;
		
		List<TransactionPush> temTransList = null;
		try {
			String data = JSONParse.getDataString(jsonResult);
			String result_jasonString = JSONParse.getStringByKey("syncTransInfo", data );
			if(!result_jasonString.isEmpty())
			{
				temTransList = new ArrayList<TransactionPush>();				
				JSONArray array = new JSONArray(result_jasonString);
				for(int i=0; i<array.length(); i++ ){
					// Date fields in each element must use the "yyyy-MM-dd HH:mm:ss" pattern to
					// parse.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					TransactionPush vo = gson.fromJson(array.getString(i), TransactionPush.class);
					temTransList.add(vo);
				}								
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return temTransList;
	}
}
