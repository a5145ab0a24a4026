/*
 * Shows the files of one folder group, passed in as a FileTraversal parcel, in a grid with
 * selection checkboxes. onCreate converts each entry to a HomeCloudFile and keeps only those with
 * a fileNo of at least 1. It then rewrites filecontent so that grid positions, fileList and the
 * selection paths share one index. Photos also get a PhotoHolder whose refNo is that grid
 * position. Tapping an unchecked cell selects it and opens it by file type; tapping a checked cell
 * only deselects it.
 */
package com.teltazo.android.ux.photo.folder.navigator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.TempData;
import com.teltazo.android.service.photo.PhotoHolder;
import com.teltazo.android.ux.VoicePlayPop;
import com.teltazo.android.ux.photo.PhotoShowBigActivity;
import com.teltazo.android.ux.video.VideoDownloaderMo;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.util.ArrayList;
import java.util.List;

public class ImgsActivity extends FamilyActivity {
	FileTraversal fileTraversal;
	GridView imgGridView;
	Bundle bundle;
	ImgsAdapter imgsAdapter;
	private TextView selectCount;
	/**
	 * Paths of selected cells; deselecting removes one matching path.
	 */
	ArrayList<String> selectfilelist = new ArrayList<String>();
	ArrayList<HomeCloudFile> fileList = new ArrayList<HomeCloudFile>();

	Util util;
	List<PhotoHolder> photoHolderList = new ArrayList<PhotoHolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_img_gallery);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backpage(false);
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("图片");
		this.selectCount = (TextView) findViewById(R.id.selectCount);

		bundle = this.getIntent().getExtras();
		fileTraversal = bundle.getParcelable("data");

		if (fileTraversal != null && fileTraversal.filecontent != null) {
			List<String> filecontent = new ArrayList<String>();
			for (int i = 0; i < fileTraversal.filecontent.size(); i++) {
				String s = fileTraversal.filecontent.get(i);

				// Entries that fail to convert or have a fileNo below 1 are dropped here.
				HomeCloudFile cf = Util.cvtHomeCloudFile(s);
				if (cf != null && cf.getFileNo() >= 1L) {
					filecontent.add(s);
					fileList.add(cf);

					if (cf.getFileType() == 1) {
						PhotoHolder p = new PhotoHolder();
						p.setcFile(cf);
						// refNo is the index just added. For example, if the first entry is
						// dropped and the second is a photo, its refNo is 0.
						p.setRefNo(filecontent.size() - 1);
						photoHolderList.add(p);
					}
				}
			}

			// Replacing filecontent keeps the adapter positions aligned with fileList.
			fileTraversal.filecontent = filecontent;

			title.setText(fileTraversal.filename);
		}

		String foldName = this.getIntent().getExtras().getString("foldName");

		TextView secondTitle = (TextView) findViewById(R.id.secondTitle);
		secondTitle.setText("【" + foldName + "】");

		this.imgGridView = (GridView) this.findViewById(R.id.gridView1);
		imgsAdapter = new ImgsAdapter(this, fileTraversal.filecontent,
				onItemClickClass, selectCount);
		imgGridView.setAdapter(imgsAdapter);
		
		

		util = new Util(this);
	}

	ImgCallBack imgCallBack = new ImgCallBack() {

		public void resultImgCall(ImageView iv, Bitmap bitmap) {
			iv.setImageBitmap(bitmap);
		}
	};

	public void showSelectImageCout() {
	}

	public void sendfiles() {
		backpage(true);
	}

	public void backpage(Boolean isEdit) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.backpage(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {
		public void OnItemClick(View v, int Position, CheckBox checkBox,
				ImageView imageView) {

			String filapath = fileTraversal.filecontent.get(Position);

			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				// Alpha 255 is fully opaque; a selected cell is dimmed to 150.
				imageView.setAlpha(255);
				selectfilelist.remove(filapath);
			} else {
				selectfilelist.size();

				try {
					imageView.setAlpha(150);
					checkBox.setChecked(true);

					if (filapath != null && !"".equals(filapath)) {
						selectfilelist.add(filapath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A file opens only when its cell is being selected: type 1 as a photo, 2 as a
				// video, 3 as a voice popup. Other types just stay selected.
				HomeCloudFile cf = fileList.get(Position);
				if (cf.getFileType() == 1)
					showBigPictures(Position);
				else if (cf.getFileType() == 2)
					playVideo(cf.getHomeAcctNo(), cf.getFileNo());
				else if (cf.getFileType() == 3)
					new VoicePlayPop(ImgsActivity.this, dm, cf.getHomeAcctNo(),
							cf.getFileNo()).showWindow();
			}
		}
	};

	class ImgOnclick implements View.OnClickListener {
		String filepath;
		CheckBox checkBox;

		public ImgOnclick(String filepath, CheckBox checkBox) {
			this.filepath = filepath;
			this.checkBox = checkBox;
		}

		public void onClick(View v) {
			checkBox.setChecked(false);
			selectfilelist.remove(this.filepath);

		}
	}

	private void showBigPictures(int index) {
		// Find the holder whose refNo equals the grid position; defaultIndex stays 0 if none
		// matches.
		int defaultIndex = 0;
		for (int i = 0; i < photoHolderList.size(); i++) {
			PhotoHolder p = photoHolderList.get(i);
			if (p.getRefNo() == index) {
				defaultIndex = i;
			}
		}

		List<PhotoHolder> photoList = new ArrayList<PhotoHolder>();
		for (int i = defaultIndex; i < photoHolderList.size(); i++) {
			PhotoHolder p = photoHolderList.get(i);
			photoList.add(p);
			imgsAdapter.tagBigImage(p.getRefNo());

			// The loop stops after the tenth holder, so at most ten holders from defaultIndex are
			// tagged.
			if (photoList.size() > 9) {
				break;
			}
		}
		// The whole holder list goes through static TempData, and photoIndex carries the grid
		// position, not the holder index.
		TempData.photoHolderList = photoHolderList;
		Intent intent = new Intent(this, PhotoShowBigActivity.class);
		intent.putExtra("photoIndex", index);
		startActivity(intent);
	}

	private void playVideo(long homeAcctNo, long fileNo) {
		new VideoDownloaderMo(this).playVideo(homeAcctNo, fileNo);
	}

}
