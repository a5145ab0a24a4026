/*
 * Stores, deletes and reads TransactionPush rows through an FcpDatabase helper created for each
 * instance. Each public method opens a database, runs SQL built by TransUtil or written inline,
 * and closes it through helper.close in a finally block. Any SQLException is printed and
 * swallowed, so callers get no error signal.
 */
package com.teltazo.sqlite.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltazo.cloud.vo.transaction.TransactionPush;
import com.teltazo.sqlite.FcpDatabase;
import com.teltazo.sqlite.table.TransUtil;

import java.util.ArrayList;
import java.util.List;

public class TransLog {

	private FcpDatabase helper; 
	
	public TransLog(Context context){
		this.helper = new FcpDatabase(context);
	}
	
	/**
	 * Executes one statement per item and opens no transaction here. An exception stops the loop
	 * at the failing item and passes up to the public caller.
	 */
	private void insertTransactionPush( List<TransactionPush> transList, SQLiteDatabase db ){
		String sql = null;
		for( TransactionPush trans : transList ){
			sql = TransUtil.toInsertSql(trans);
			db.execSQL( sql );
		}
	}

	public void insertTransactionPush( List<TransactionPush> transList ){
		
		// Returns early so no database is opened for a null or empty list.
		if( null == transList || transList.isEmpty() ){
			return;
		}
		
		SQLiteDatabase db = null;
		try{
			db = this.helper.getWritableDatabase();
			this.insertTransactionPush(transList, db);
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			helper.close(db);
		}
	}
	
	public void insertTrans( TransactionPush trans ){
		List<TransactionPush> transList = new ArrayList<TransactionPush>();
		transList.add(trans);
		this.insertTransactionPush(transList);
	}
	
	public void deleteTrans( long id ){
		// A bare record carrying only the id is what gets passed to TransUtil.toDeleteSql.
		TransactionPush trans = new TransactionPush();
		trans.setId(id);
		SQLiteDatabase db = null;
		try{
			db = this.helper.getWritableDatabase();
			db.execSQL( TransUtil.toDeleteSql(trans) );
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			helper.close(db);
		}
	}
	
	public TransactionPush getTrans( long id ){
		
		TransactionPush tans = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try{
			
			db = this.helper.getReadableDatabase();
			
			String sql = "SELECT a.* "
					+ "FROM TransactionPush a "
					+ "where a.id = " + id
					;
			
			cursor = db.rawQuery(sql, new String[]{});
			// Only the first row is mapped, and the method returns null when no row matches or
			// when a query error is caught.
			if( null != cursor && cursor.getCount() > 0 ){
				cursor.moveToFirst();
				tans = new TransactionPush();
				TransUtil.rs2Trans(cursor, tans);
			}
			
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if( null != cursor ){
				cursor.close();
			}
			helper.close(db);
		}
		
		return tans;
	}
}
