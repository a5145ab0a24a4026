/*
 * Stores and reads TestVo rows in the test table through a helper created once per instance. Each
 * call opens the database and closes it before returning. Every call overwrites the db field, so
 * overlapping calls on one instance share it.
 */
package com.teltazo.android.cloud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TestDao {
	private FcpDatabase helper;
	private SQLiteDatabase db;

	public TestDao(Context context) {
		helper = new FcpDatabase(context);
	}

	public void insert(TestVo test) {
		db = helper.getWritableDatabase();

		db.execSQL("insert into test(id, comment) values(?,?)", new Object[] {
				test.getId(), test.getComment() });
		db.close();
	}

	public void insert(List<TestVo> testList) {
		if (testList == null || testList.isEmpty())
			return;

		db = helper.getWritableDatabase();
		for (TestVo test : testList) {
			// Deleting the same id and comment first keeps each pair to one row, even when the
			// list repeats a pair.
			db.execSQL("delete from test where id = ? and comment = ?",
					new Object[] { test.getId(), test.getComment() });
			db.execSQL("insert into test(id, comment) values(?,?)",
					new Object[] { test.getId(), test.getComment() });
		}
		
		db.close();
	}

	public void clear() {
		db = helper.getWritableDatabase();
		// Removes rows with id 1 or above; rows with a smaller or null id remain.
		db.execSQL("delete from test where id >= ?", new Object[] { 1 });
		db.close();
	}

	public List<TestVo> getAll() {
		List<TestVo> testList = new ArrayList<TestVo>();

		db = helper.getReadableDatabase();
		// The '1' = '1' condition matches every row, so all rows are read.
		Cursor c = db.rawQuery("select id, comment from test where '1'= ?",
				new String[] { "1" });
		if (c != null && c.getCount() > 0) {

			c.moveToFirst();
			// Once moveToNext passes the last row, the position equals the count and the loop
			// ends; three rows give positions 0, 1, 2, then 3.
			while (c.getCount() != c.getPosition()) {
				TestVo test = new TestVo();
				test.setId(c.getInt(c.getColumnIndex("id")));
				test.setComment(c.getString(c.getColumnIndex("comment")));
				testList.add(test);

				c.moveToNext();
			}
		}
		c.close();
		db.close();
		return testList;
	}
}
