/*
 * The first step of picking local pictures, listing the device's picture folders with a cover and
 * a count each. Folders come from Util.LocalImgFileList; count and cover are filled in here before
 * the list is shown. Tapping a folder opens ImgsActivity under request 0 with the folder as the
 * "data" parcelable. When that activity reports the selection finished, this one finishes too with
 * isSelectFinish true; the back key finishes it with false.
 */
package com.teltazo.android.ux.photo.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.ux.photo.folder.navigator.FileTraversal;
import com.teltazo.android.ux.photo.folder.navigator.Util;

import java.util.List;

/**
 * Local album picker, step 1: the device's picture folders. A folder opens ImgsActivity; when the
 * selection there is finished, "isSelectFinish" true goes back to the caller. The selection itself
 * is in TempData.selectfilelist.
 */
public class ImgFileListActivity extends Activity implements AdapterView.OnItemClickListener {

	ListView listView;
	List<FileTraversal> locallist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择相册");

		locallist = new Util(this).LocalImgFileList();
		// The count is the folder's file total, and the cover is its first file. An empty folder
		// gets a null cover and keeps the placeholder image.
		for (FileTraversal ft : locallist) {
			ft.filecount = ft.filecontent.size();
			ft.imagepath = ft.filecontent.isEmpty() ? null : ft.filecontent.get(0);
		}

		FrameLayout root = new FrameLayout(this);
		listView = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText("没有本地图片");
		empty.setGravity(Gravity.CENTER);
		root.addView(listView);
		root.addView(empty);
		// Both views share the FrameLayout, so the ListView shows the text in its place while the
		// adapter has no rows.
		listView.setEmptyView(empty);
		setContentView(root);

		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return locallist.size();
			}

			@Override
			public Object getItem(int position) {
				return locallist.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// 8dp in pixels, so the cover is 64dp square.
				int pad = (int) (8 * getResources().getDisplayMetrics().density);
				// Rows are built once; bind finds the cover as child 0 and the name as child 1, so
				// the addView order must stay.
				if (convertView == null) {
					LinearLayout row = new LinearLayout(ImgFileListActivity.this);
					row.setOrientation(LinearLayout.HORIZONTAL);
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.setPadding(pad, pad, pad, pad);
					ImageView cover = new ImageView(ImgFileListActivity.this);
					cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
					row.addView(cover, new LinearLayout.LayoutParams(pad * 8, pad * 8));
					TextView name = new TextView(ImgFileListActivity.this);
					name.setPadding(pad, 0, pad, 0);
					row.addView(name);
					convertView = row;
				}
				FileTraversal ft = locallist.get(position);
				ImageView cover = (ImageView) ((LinearLayout) convertView).getChildAt(0);
				TextView name = (TextView) ((LinearLayout) convertView).getChildAt(1);
				// For example, a folder "DCIM" with 12 files reads "相机" over "12张".
				name.setText(getNickName(ft.filename) + "\n" + ft.filecount + "张");
				// The placeholder is reset before each bind, so a reused row does not show the
				// cover of the folder it held before.
				cover.setImageResource(R.drawable.loadingpicture);
				if (ft.imagepath != null) {
					new ImgsAdapter.LocalThumbTask(ImgFileListActivity.this, cover, ft.imagepath).execute();
				}
				return convertView;
			}
		});
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ImgsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", locallist.get(position));
		intent.putExtras(bundle);
		// Request 0 is the code onActivityResult checks.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择完成: 一并返回; 否则留在相册列表
		if (requestCode == 0 && data != null && data.getBooleanExtra("isSelectFinish", false)) {
			// data is null when ImgsActivity ends without setting a result, and then this list
			// stays open.
			backpage(true);
		}
	}

	/**
	 * @param isSelectFinish
	 *            true：选择完成。false：仅回到上一级
	 */
	public void backpage(boolean isSelectFinish) {
		Intent intent = new Intent();
		intent.putExtra("isSelectFinish", isSelectFinish);
		// The result code is 0 (RESULT_CANCELED's value) in both cases, so the caller must read
		// the extra, not the code.
		setResult(0, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backpage(false);
			// Consuming the key skips the default finish, so the caller always gets an explicit
			// false.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 本地文件夹的显示名称.
	 */
	public static String getNickName(String folderName) {
		// Matching ignores case, so "screenshots" becomes "截屏". Any other name, null included,
		// comes back unchanged.
		if ("Camera".equalsIgnoreCase(folderName) || "DCIM".equalsIgnoreCase(folderName)) {
			return "相机";
		} else if ("Screenshots".equalsIgnoreCase(folderName)) {
			return "截屏";
		} else if ("Pictures".equalsIgnoreCase(folderName)) {
			return "图片";
		}
		return folderName;
	}
}
