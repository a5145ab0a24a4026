/*
 * An AsyncTask that saves each given photo-info map through CloudPullPhoto.savePhotoInfo, in
 * argument order, on a background thread. It returns null on success; otherwise it returns the
 * message of the first exception, which stops the remaining maps.
 */
package com.teltazo.android.service.sync;

import android.os.AsyncTask;

import java.util.Map;

/**
 * 解構Cloud相片到SQlite
 * 
 *
 */
public class SaveCloudPhotoTask extends AsyncTask<Map<String, Object>, Integer, String>  {
	

	@Override
	protected String doInBackground(Map<String, Object>... params) {
	
		try{
							
			int count = params.length;
		          
		     for (int i = 0; i < count; i++) {
		    	 
		    	Map<String, Object> info = params[i];
		    	 
				CloudPullPhoto.savePhotoInfo(info);
		         
		    }	
		     
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		}		
		
		return null;
	}  
}
