/*
 * Shows the visible provider rows as a two-line list, with the title on one line and the
 * description plus progress on the other. The list is rebuilt from a fresh query whenever the
 * provider announces a change while the activity is resumed. Each entry map also keeps the raw
 * status and file path, which the click handler uses to open finished downloads only.
 */
package com.teltazo.android.providers.downloads.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.providers.downloads.Downloads;
import com.teltazo.android.ux.VideoViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the downloads that are visible in the downloads UI, newest first, with their status. A
 * finished video opens in VideoViewActivity.
 */
public class DownloadList extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter listAdapter;
	private ContentObserver downloadObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("下载列表");
		listView = new ListView(this);
		setContentView(listView);
		listAdapter = new SimpleAdapter(this, listdata, android.R.layout.simple_list_item_2,
				new String[] { "title", "status" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		// The observer posts to a Handler created on the UI thread, so refresh and its adapter
		// update run there.
		downloadObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				refresh();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Observing only between onResume and onPause means no requeries happen in the background;
		// the refresh here picks up any changes missed while paused.
		getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, downloadObserver);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(downloadObserver);
	}

	private void refresh() {
		// The list is cleared and rebuilt in place because the adapter holds this same list
		// object.
		listdata.clear();
		Cursor c = getContentResolver().query(Downloads.CONTENT_URI, null, Downloads.COLUMN_VISIBLE + " = ?",
				new String[] { "1" }, Downloads._ID + " DESC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					int status = c.getInt(c.getColumnIndex(Downloads.COLUMN_STATUS));
					String description = c.getString(c.getColumnIndex(Downloads.COLUMN_DESCRIPTION));
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("title", AppHelper.cvtDownloadTitle(c.getString(c.getColumnIndex(Downloads.COLUMN_TITLE))));
					// When there is no description the separator is dropped as well, leaving just
					// the status text.
					map.put("status", (description == null ? "" : description + "  ")
							+ statusText(status, c.getLong(c.getColumnIndex(Downloads.COLUMN_CURRENT_BYTES)),
									c.getLong(c.getColumnIndex(Downloads.COLUMN_TOTAL_BYTES))));
					map.put("statusCode", status);
					map.put("path", c.getString(c.getColumnIndex(Downloads.COLUMN_DATA)));
					listdata.add(map);
				}
			} finally {
				c.close();
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	private static String statusText(int status, long current, long total) {
		switch (status) {
		case Downloads.STATUS_PENDING:
			return "等待下载";
		case Downloads.STATUS_RUNNING:
			// The percentage scales before dividing with integers: 512 of 2048 bytes gives 51200 /
			// 2048 = 25%. An unknown total of -1 shows no percentage.
			return total > 0 ? "下载中 " + (current * 100 / total) + "%" : "下载中";
		case Downloads.STATUS_PAUSED:
			return "已暂停";
		case Downloads.STATUS_SUCCESSFUL:
			return "下载完成";
		// Failed and any unrecognised status both show as failed.
		default:
			return "下载失败";
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> map = listdata.get(position);
		// Click positions index listdata directly, because the adapter was built on that list.
		if (((Integer) map.get("statusCode")) != Downloads.STATUS_SUCCESSFUL) {
			Toast.makeText(this, "下载未完成", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, VideoViewActivity.class);
		// The local file path is passed under the webUrl extra.
		intent.putExtra("webUrl", (String) map.get("path"));
		startActivity(intent);
	}
}
