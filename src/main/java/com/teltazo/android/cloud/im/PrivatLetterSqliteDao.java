/*
 * Stores and queries private messages in the message table of im_hb.db through one shared instance
 * built on PrivateLetterDatabaseHelper. Each public method assigns the shared db field, does its
 * work and closes that handle in finally. The private saveMessageDB uses the field as it finds it,
 * so it works only after insertMessage has opened a writable handle. Rows become
 * PrivateLetterEntity objects through cursor2Letter; entities become ContentValues through
 * letter2CVs for single inserts or letter2TempCVs for batches. SQLExceptions are printed and
 * swallowed, so callers see empty lists, null or 0.
 */
package com.teltazo.android.cloud.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltazo.cloud.vo.im.PrivateLetterEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivatLetterSqliteDao {
	/**
	 * Created on the first getInstance call and reused afterward; context arguments passed to
	 * later calls are ignored.
	 */
	private static PrivatLetterSqliteDao mInstanceDao;
	private PrivateLetterDatabaseHelper helper;
	/**
	 * Handle shared by all methods: each public method overwrites it on entry and closes it on
	 * exit.
	 */
	private SQLiteDatabase db;

	private PrivatLetterSqliteDao(Context context) {
		helper = new PrivateLetterDatabaseHelper(context.getApplicationContext());
	}

	public static PrivatLetterSqliteDao getInstance(Context context) {
		if (mInstanceDao == null) {
			mInstanceDao = new PrivatLetterSqliteDao(context);
		}
		return mInstanceDao;
	}

	public void close(SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		try {
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves only messages whose (home_acct_from, id) pair is not yet in the message table and
	 * returns how many were staged. A null or empty list returns 0 without opening the database.
	 */
	public int saveLetters(List<PrivateLetterEntity> temPrivateLetterEntities) {
		if (temPrivateLetterEntities != null
				&& !temPrivateLetterEntities.isEmpty()) {
			Cursor cursor;
			int cnt = 0;
			try {
				db = helper.getWritableDatabase();
				// Dropping and then creating temp_message gives an empty staging table for this
				// batch. A TEMPORARY table belongs to this connection and disappears when it
				// closes.
				db.execSQL(PrivateLetterDatabaseHelper.temp_MESSAGETAB_drop);
				db.execSQL(PrivateLetterDatabaseHelper.temp_MESSAGETAB_create);
				for (PrivateLetterEntity message : temPrivateLetterEntities) {
					cursor = db.rawQuery("select * from " + PrivateLetters.MESSAGETAB
									+ " where  home_acct_from=? and id = ? ",
							new String[] { message.getHomeAcctFrom(), message.getId() });
					try {
						if (cursor != null && cursor.getCount() > 0) {
						} else {
							// A failing row throws to the outer catch, which skips the copy below,
							// so no row of the batch reaches the message table. The returned cnt
							// still counts the rows staged before the failure.
							db.insertOrThrow("temp_message", null, letter2TempCVs(message));
							cnt++;
						}
					} finally {
						cursor.close();
					}
				}
				if (cnt > 0) {
					// One INSERT ... SELECT moves every staged row into message. Copied rows get a
					// new _cid and leave send_status, send_from and plot empty; cursor2Letter
					// later reports the empty send_status as sent.
					db.execSQL(PrivateLetterDatabaseHelper.insert_new_msg);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				close(db);
			}
			return cnt;
		} else {
			return 0;
		}

	}

	public void updateMessageStatus(long messgeid, String status) {
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(PrivateLetters.Messages.FIELD_SEND_STATUS, status);
			// Matches on the local _cid, not the server id, so messgeid is the value insertMessage
			// returned.
			db.update(PrivateLetters.MESSAGETAB, values,
					PrivateLetters.Messages.FIELD_MESSAGE_C_ID + "=?",
					new String[] { Long.toString(messgeid) });

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(db);
		}

	}

	public void deleteMessage(String messageid) {
		try {
			db = helper.getWritableDatabase();
			// Deletes by local _cid, whereas deleteMessageById deletes by sender home account and
			// server id.
			db.delete(PrivateLetters.MESSAGETAB,
					PrivateLetters.Messages.FIELD_MESSAGE_C_ID + "=?",
					new String[] { messageid });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(db);
		}
	}

	public void deleteMessageById(String homeAcctFrom, String server_id) {
		try {
			db = helper.getWritableDatabase();
			db.delete(PrivateLetters.MESSAGETAB, 
					PrivateLetters.Messages.FIELD_FROM_HOME + "=?" 
					+ " and " +
					PrivateLetters.Messages.FIELD_MESSAGE_ID + "=?", 
					new String[] {homeAcctFrom, server_id} );
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(db);
		}
	}
	
	
	//获取：消息ID
	public PrivateLetterEntity getMessageById(String homeAcctFrom, String server_id) {
		PrivateLetterEntity temEntity = null;
		Cursor cursor;
		try {
			db = helper.getReadableDatabase();
			// 查询获得游标.account 发送其 id ， msgId 查
			cursor = db.rawQuery("select * from " + PrivateLetters.MESSAGETAB
							+ " where  home_acct_from=? and id = ? ",
					new String[] { homeAcctFrom, server_id });
			if (cursor != null && cursor.getCount() > 0) {
				// The loop breaks after the first row, so only one entity is returned even if
				// several rows share the pair; the result is null when none match.
				while (cursor.moveToNext()) {
					temEntity = cursor2Letter(cursor);
					break;
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(db);
		}
		return temEntity;
	}

	public long insertMessage(PrivateLetterEntity mEntity) {
		long _cid = 0;
		try {
			db = helper.getWritableDatabase();
			// saveMessageDB reads the db field set just above, so that assignment must come first.
			// The result is the new row id, which equals _cid because _cid is INTEGER PRIMARY KEY.
			// It is -1 if SQLite rejects the row, and 0 if opening the database threw.
			_cid = saveMessageDB(mEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(db);
		}
		return _cid;
	}

	private long saveMessageDB(PrivateLetterEntity message) {

		ContentValues values = letter2CVs(message);

		// Assumes db is already an open, writable handle; this method neither opens nor closes
		// one.
		return db.insert(PrivateLetters.MESSAGETAB, null, values);
	}

	private ContentValues letter2TempCVs(PrivateLetterEntity message) {
		ContentValues values = new ContentValues();
		values.put(PrivateLetters.Messages.FIELD_MESSAGE_ID, message.getId());
		values.put(PrivateLetters.Messages.FIELD_FROM_HOME, message.getHomeAcctFrom());
		values.put(PrivateLetters.Messages.FIELD_FROM_USER, message.getFrom());
		values.put(PrivateLetters.Messages.FIELD_TO_HOME, message.getHomeAcctTo());
		values.put(PrivateLetters.Messages.FIELD_TO_USER, message.getTo());
		values.put(PrivateLetters.Messages.FIELD_CONTENT, message.getMessage());
		values.put(PrivateLetters.Messages.FIELD_MESSAGE_TYPE, message.getMsgType());
		values.put(PrivateLetters.Messages.FIELD_TIME, message.getEntryDatetime());
		return values;
	}

	private ContentValues letter2CVs(PrivateLetterEntity message) {
		ContentValues values = new ContentValues();
		values.put(PrivateLetters.Messages.FIELD_MESSAGE_ID, message.getId());
		values.put(PrivateLetters.Messages.FIELD_TIME,
				message.getEntryDatetime());
		values.put(PrivateLetters.Messages.FIELD_FROM_HOME,
				message.getHomeAcctFrom());
		values.put(PrivateLetters.Messages.FIELD_FROM_USER, message.getFrom());
		String msgType = message.getMsgType();
		// An empty message type is stored as null. cursor2Letter applies the same rule on read, so
		// both forms come back as null.
		if (msgType != null && msgType.isEmpty()) {
			msgType = null;
		}
		values.put(PrivateLetters.Messages.FIELD_MESSAGE_TYPE, msgType);
		values.put(PrivateLetters.Messages.FIELD_CONTENT, message.getMessage());
		values.put(PrivateLetters.Messages.FIELD_TO_HOME, message.getHomeAcctTo());
		values.put(PrivateLetters.Messages.FIELD_TO_USER, message.getTo());
		values.put(PrivateLetters.Messages.FIELD_SEND_FORM, message.getSend_from());
		values.put(PrivateLetters.Messages.FIELD_SEND_STATUS, message.getSendstatus());
		// New rows start with plot 0, while the send status comes from the entity.
		values.put(PrivateLetters.Messages.FIELD_VIEW_PLOT, 0);
		return values;
	}

	// 将游标当前行转换为私信实体
	private PrivateLetterEntity cursor2Letter(Cursor cursor) {
		// Returns null for a null cursor. Otherwise it reads the cursor's current row, so the
		// caller must already have moved onto a row.
		if (cursor == null) {
			return null;
		}
		PrivateLetterEntity temEntity = new PrivateLetterEntity();
		// _cid is read as an int and turned into a string for the entity's client message id.
		String _cid = Integer.toString(cursor.getInt(cursor
				.getColumnIndex(PrivateLetters.Messages.FIELD_MESSAGE_C_ID)));
		temEntity.setClientMsgId(_cid);

		String id = cursor.getString(cursor
				.getColumnIndex(PrivateLetters.Messages.FIELD_MESSAGE_ID));
		temEntity.setId(id);

		String homeFrom = cursor.getString(cursor
				.getColumnIndex(PrivateLetters.Messages.FIELD_FROM_HOME));
		temEntity.setHomeAcctFrom(homeFrom);

		String userString = cursor.getString(cursor
				.getColumnIndex(PrivateLetters.Messages.FIELD_FROM_USER));
		temEntity.setFrom(userString);

		String content = cursor.getString(cursor
				.getColumnIndex(PrivateLetters.Messages.FIELD_CONTENT));
		temEntity.setMessage(content);

		String msgType = cursor.getString(cursor
				.getColumnIndex(PrivateLetters.Messages.FIELD_MESSAGE_TYPE));
		if (msgType != null && msgType.isEmpty()) {
			msgType = null;
		}
		temEntity.setMsgType(msgType);

		String entrydate = cursor.getString(cursor
				.getColumnIndex(PrivateLetters.Messages.FIELD_TIME));
		temEntity.setEntryDatetime(entrydate);

		String sendstatus = cursor.getString(cursor
				.getColumnIndex(PrivateLetters.Messages.FIELD_SEND_STATUS));
		// A null send_status, as left on batch-copied rows, is reported as PrivateLetters.SENT.
		if (sendstatus == null) {
			sendstatus = PrivateLetters.SENT;
		}
		temEntity.setSendstatus(sendstatus);

		String homeTo = cursor.getString(cursor
				.getColumnIndex(PrivateLetters.Messages.FIELD_TO_HOME));
		temEntity.setHomeAcctTo(homeTo);

		String touser = cursor.getString(cursor
				.getColumnIndex(PrivateLetters.Messages.FIELD_TO_USER));
		temEntity.setTo(touser);

		return temEntity;
	}

	// 获取 "from and to " 之间 latestTime （包含）之后的最新 50 条 通信记录,按降序查询后反转
	public List<PrivateLetterEntity> queryLettersBySession(String homeAcctFrom,
			String homeAcctTo, String latestTime) {
		// latestTime is bound as text and SQLite compares it with createtime, so it should use the
		// same form as the stored times for the >= filter to hold.
		List<PrivateLetterEntity> temList = new ArrayList<PrivateLetterEntity>();
		Cursor cursor;
		try {
			// The query's two OR branches match messages in either direction between the two
			// accounts.
			db = helper.getReadableDatabase();
			// 查询获得游标
			cursor = db.rawQuery("select * from " + PrivateLetters.MESSAGETAB
									+ " where ("
									+ "("
									+ PrivateLetters.Messages.FIELD_FROM_HOME
									+ " =? and "
									+ PrivateLetters.Messages.FIELD_TO_HOME
									+ " =?)"
									+ " OR ("
									+ PrivateLetters.Messages.FIELD_TO_HOME
									+ " =? and "
									+ PrivateLetters.Messages.FIELD_FROM_HOME
									+ " =?)"
									+ ")"
									+ " and "
									+ PrivateLetters.Messages.FIELD_TIME
									+ " >= ? "
									+ " order by "
									+ PrivateLetters.Messages.FIELD_TIME
									+ " DESC LIMIT 50", 
									new String[] { homeAcctFrom, homeAcctTo, homeAcctFrom, homeAcctTo, latestTime });
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PrivateLetterEntity temEntity = cursor2Letter(cursor);
					temList.add(temEntity);
				}
			}
			cursor.close();
			// Rows arrive newest first, and reversing them gives ascending order. For example,
			// with 120 matching rows the LIMIT keeps the 50 newest, and the result lists the
			// earliest of those first.
			Collections.reverse(temList);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(db);
		}
		return temList;
	}

	// 获取 "from and to " 之间 latestTime （包含）之后的最新一条通信记录
	public List<PrivateLetterEntity> queryNewestLetter4Session(String homeAcctFrom,
			String homeAcctTo, String latestTime) {
		List<PrivateLetterEntity> temList = new ArrayList<PrivateLetterEntity>();
		Cursor cursor;
		try {
			db = helper.getReadableDatabase();
			// 查询获得游标
			cursor = db.rawQuery("select * from " + PrivateLetters.MESSAGETAB
									+ " where ("
									+ "("
									+ PrivateLetters.Messages.FIELD_FROM_HOME
									+ " =? and "
									+ PrivateLetters.Messages.FIELD_TO_HOME
									+ " =?)"
									+ " OR ("
									+ PrivateLetters.Messages.FIELD_TO_HOME
									+ " =? and "
									+ PrivateLetters.Messages.FIELD_FROM_HOME
									+ " =?)"
									+ ")" 
									+ " and "
									+ PrivateLetters.Messages.FIELD_TIME
									+ " >= ? " 
									+ " order by "
									+ PrivateLetters.Messages.FIELD_TIME
									+ " DESC LIMIT 1", 
									new String[] { homeAcctFrom, homeAcctTo, homeAcctFrom, homeAcctTo, latestTime });
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PrivateLetterEntity temEntity = cursor2Letter(cursor);
					temList.add(temEntity);
				}
			}
			cursor.close();
			// LIMIT 1 leaves at most one entity, the newest at or after latestTime, so this
			// reverse changes nothing.
			Collections.reverse(temList);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(db);
		}
		return temList;
	}
	
	// 获取 "from and to " 之间 begDate ~ endDate 所有记录,升序
	public List<PrivateLetterEntity> queryMoreLettersBySession(String homeAcctFrom, String homeAcctTo, 
			String begDate, String endDate) {
		List<PrivateLetterEntity> temList = new ArrayList<PrivateLetterEntity>();
		Cursor cursor;
		try {
			// The time range is half-open, with begDate included and endDate excluded, so adjacent
			// ranges sharing a bound never return a row twice. Rows come back in ascending
			// createtime order, so no reverse is needed.
			db = helper.getReadableDatabase();
			// 查询获得游标
			cursor = db.rawQuery("select * from " + PrivateLetters.MESSAGETAB
									+ " where ("
									+ "("
									+ PrivateLetters.Messages.FIELD_FROM_HOME
									+ " =? and "
									+ PrivateLetters.Messages.FIELD_TO_HOME
									+ " =?)"
									+ " OR ("
									+ PrivateLetters.Messages.FIELD_TO_HOME
									+ " =? and "
									+ PrivateLetters.Messages.FIELD_FROM_HOME
									+ " =?)"
									+ ")" 
									+ " and "
									+ PrivateLetters.Messages.FIELD_TIME
									+ " >= ? " 
									+ " and "
									+ PrivateLetters.Messages.FIELD_TIME
									+ " < ? " 
									+ " order by "
									+ PrivateLetters.Messages.FIELD_TIME
									+ " ",   
									new String[] { homeAcctFrom, homeAcctTo, homeAcctFrom, homeAcctTo, begDate, endDate });
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PrivateLetterEntity temEntity = cursor2Letter(cursor);
					temList.add(temEntity);
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(db);
		}
		return temList;
	}


	// 获取 dateFlag 之后的所有通信记录
	public List<PrivateLetterEntity> queryLettersByAcct(String homeAcctNo, String dateFlag) {
		List<PrivateLetterEntity> temList = new ArrayList<PrivateLetterEntity>();
		Cursor cursor;
		try {
			// Matches messages in which homeAcctNo is sender or receiver, with any counterpart, in
			// ascending createtime order.
			db = helper.getReadableDatabase();
			// 查询获得游标
			cursor = db.rawQuery("select * from " + PrivateLetters.MESSAGETAB
									+ " where ("
									+ PrivateLetters.Messages.FIELD_FROM_HOME
									+ " =? OR " 
									+ PrivateLetters.Messages.FIELD_TO_HOME
									+ " =?) " 
									+ " and "
									+ PrivateLetters.Messages.FIELD_TIME
									+ " >= ? "
									+ " order by "
									+ PrivateLetters.Messages.FIELD_TIME, new String[] 
									{ homeAcctNo, homeAcctNo, dateFlag });
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PrivateLetterEntity temEntity = cursor2Letter(cursor);
					temList.add(temEntity);
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(db);
		}
		return temList;
	}

	// 获取 latestTime （包含）之后向 helpdesk 发送过消息的所有家庭账号
	public List<String> queryNewestFamily4Helpdesk(String homeAcctHelpdesk,
			String latestTime) {
		List<String> temList = new ArrayList<String>();
		Cursor cursor;
		try {
			// distinct returns each sending account once, and the != condition drops messages the
			// helpdesk account sent to itself.
			db = helper.getReadableDatabase();
			// 查询获得游标
			cursor = db.rawQuery(
					"select distinct "+ PrivateLetters.Messages.FIELD_FROM_HOME +" from " + PrivateLetters.MESSAGETAB
							+ " where ("
							+ "("
							+ PrivateLetters.Messages.FIELD_TO_HOME
							+ " =? and "
							+ PrivateLetters.Messages.FIELD_FROM_HOME
							+ " !=?)"
							+ ")"
							+ " and "
							+ PrivateLetters.Messages.FIELD_TIME
							+ " >= ? ",
					new String[] { homeAcctHelpdesk, homeAcctHelpdesk,
							latestTime });
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String homeFrom = cursor
							.getString(cursor
									.getColumnIndex(PrivateLetters.Messages.FIELD_FROM_HOME));
					temList.add(homeFrom);
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(db);
		}
		return temList;
	}


}
