/*
 * Grid screen for picking up to nine images from one folder's file list, returning to the caller
 * whether the selection was finished. The list arrives in the intent as a FileTraversal parcel and
 * is kept in TempData. A reversed copy is built lazily, so sorting flips order by recreating the
 * activity and reading the flag saved in onSaveInstanceState. Taps on grid cells go through
 * onItemClickClass, which edits the shared TempData.selectfilelist and refreshes the finish label.
 * Leaving by any path calls backpage, which clears the sorted lists.
 */
package com.teltazo.android.ux.photo.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.TempData;
import com.teltazo.android.ux.photo.folder.navigator.FileTraversal;

import java.util.ArrayList;
import java.util.List;

public class ImgsActivity extends FamilyActivity {

	GridView imgGridView;
	ImgsAdapter imgsAdapter;
	/**
	 * Saved across recreate; chooses which TempData list (descending or ascending) backs the grid.
	 */
	boolean sortDescend = true;// true->desc, false->asc
	List<String> filecontent;
	private TextView selectCount;
	ImageView sortIconDown;
	ImageView sortIconUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_gallery);

		// On restore, the list comes from TempData, not the bundle. When those lists are gone,
		// it is taken from the intent again.
		if (savedInstanceState != null) {
			// recover state from the sorted lists kept in TempData
			sortDescend = savedInstanceState.getBoolean("sortDescend");
			// Either list may be null here, for example after backpage cleared them, which sends
			// control into the intent branch below.
			filecontent = sortDescend ? TempData.filecontentDes : TempData.filecontentAsc;
		}
		if (filecontent == null) {
			// A fresh load always starts descending, matching the list as delivered in the intent.
			sortDescend = true;
			FileTraversal fileTraversal = (FileTraversal) this.getIntent().getExtras().getParcelable("data");
			TempData.filecontentDes = fileTraversal.filecontent;
			filecontent = TempData.filecontentDes;
			TempData.filename = fileTraversal.filename;
		}

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backpage(false);
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(ImgFileListActivity.getNickName(TempData.filename));
		TextView secondTitle = (TextView) findViewById(R.id.secondTitle);
		secondTitle.setText("图片选择");

		View sortTitleView = findViewById(R.id.sortTitleView);
		sortTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sort();
			}
		});
		ImageView sortIconDown = (ImageView) findViewById(R.id.sortIconDown);
		ImageView sortIconUp = (ImageView) findViewById(R.id.sortIconUp);
		if (sortDescend) {
			sortIconDown.setVisibility(View.VISIBLE);
			sortIconUp.setVisibility(View.GONE);
		} else {
			sortIconDown.setVisibility(View.GONE);
			sortIconUp.setVisibility(View.VISIBLE);
		}

		selectCount = (TextView) findViewById(R.id.selectCount);
		showSelectImageCout();

		imgGridView = (GridView) findViewById(R.id.gridView1);
		// The adapter holds filecontent itself, so a new sort order takes effect only through
		// recreate() rather than by swapping the list in place.
		imgsAdapter = new ImgsAdapter(this, filecontent, onItemClickClass);
		imgGridView.setAdapter(imgsAdapter);
	}

	/**
	 * The label reads the count against the nine-image cap, so three picks show "(3/9)"; the
	 * listener is set again on every refresh.
	 */
	public void showSelectImageCout() {
		// show the selected image count on the finish button
		if (TempData.selectfilelist.size() == 0)
			selectCount.setText("完成");
		else
			selectCount.setText("完成(" + TempData.selectfilelist.size() + "/9)");

		selectCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendfiles();
			}
		});
	}

	public void sendfiles() {
		backpage(true);
	}

	/**
	 * @param isEdit
	 *            true：选择完成。false：仅回到上一级
	 */
	public void backpage(Boolean isEdit) {
		// exit page refresh memory
		AppHelper.cleanMemory();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSelectFinish", isEdit);
		intent.putExtras(bundle);
		// Result code 0 is used for both outcomes; the caller tells them apart by the
		// isSelectFinish extra.
		setResult(0, intent);

		this.finish();

		// Runs after finish() because finish only schedules teardown; clearing here makes the next
		// open read the list from its intent.
		TempData.filecontentDes = null;
		TempData.filecontentAsc = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backpage(false);
			// Consumed so the system's default back handling does not finish without setting the
			// result.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
	ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView showWhere, Bitmap result) {
			showWhere.setImageBitmap(result);
		}
	};

	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, int Position, CheckBox sbv, ImageView img) {
			// Position indexes the same list the adapter was built with, so it stays valid for the
			// current sort order.
			String filapath = filecontent.get(Position);
			// if the view is checked, uncheck it!
			if (sbv.isChecked()) {
				sbv.setChecked(false);
				img.setAlpha(255);
				TempData.selectfilelist.remove(filapath);
			} else {
				// The check happens before anything changes, so at nine selections a tap only
				// shows a toast and the cell stays unchecked.
				if (TempData.selectfilelist.size() == 9) {
					Toast.makeText(ImgsActivity.this, "一次最多只能选择 9 张图片。", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					img.setAlpha(150);
					sbv.setChecked(true);
					// The cell is still dimmed and checked for an empty path, but nothing is added
					// to the selection.
					if (filapath != null && !"".equals(filapath)) {
						TempData.selectfilelist.add(filapath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			showSelectImageCout();
		}
	};

	public void sort() {
		if (TempData.filecontentDes == null || TempData.filecontentDes.isEmpty()) {
			return;
		}

		// generate asc filecontent
		if (TempData.filecontentAsc == null) {
			// Reversal by index: for descending [c, b, a] with size 3, i=0 takes index 2 (a), i=1
			// takes 1 (b) and i=2 takes 0 (c), giving [a, b, c]; it is built once and reused until
			// backpage nulls it.
			int size = TempData.filecontentDes.size();
			TempData.filecontentAsc = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				TempData.filecontentAsc.add(TempData.filecontentDes.get(size - i - 1));
			}
		}

		sortDescend = !sortDescend;// reverse
		// Recreating triggers onSaveInstanceState with the toggled flag, and onCreate then picks
		// the matching list and icon.
		this.recreate();//page reload
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// save potrait<->landscape and home keyup statue
		state.putBoolean("sortDescend", sortDescend);
	}

	/**
	 * 删除一张图片时触发 1.选中状态去掉 2.从UpLoad中移除改图片
	 * 
	 * @ClassName: ImgOnclick
	 */
	@SuppressWarnings("unused")
	class ImgOnclick implements android.view.View.OnClickListener {
		String filepath;
		CheckBox checkBox;

		public ImgOnclick(String filepath, CheckBox checkBox) {
			this.filepath = filepath;
			this.checkBox = checkBox;
		}

		public void onClick(View arg0) {
			// Unlike a grid tap, this does not refresh the selection count label.
			checkBox.setChecked(false);
			TempData.selectfilelist.remove(filepath);
		}
	}
	
}
