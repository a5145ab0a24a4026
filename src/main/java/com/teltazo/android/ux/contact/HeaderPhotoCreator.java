package com.teltazo.android.ux.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.teltazo.android.app.IntentNo;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.contact.FamilyManager;

import java.io.File;

/**
 * Picks a header photo from the gallery or takes one with the camera, has it cropped to a square,
 * and saves the crop as JPEG to photoFileName. The host activity forwards every onActivityResult
 * here. Once a photo is saved, isCreated() is true, the photo is shown in the ImageView and it is
 * registered for personNo in FamilyManager.listHeaderPhotos, so the hosts upload
 * new File(photoFileName) and the create wizard finds it under "cartPath".
 * Request codes: IntentNo.CATEGORY_APP_GALLERY (pick), IntentNo.IMAGECAPTURE (camera) and
 * IntentNo.PHOTO_BIG (crop). None of the four hosts starts other activities for a result.
 */
public class HeaderPhotoCreator {

	private Activity activity;
	private DisplayMetrics dm;
	private int personNo;
	private ImageView photoView;
	private String photoFileName;
	private boolean created = false;

	/**
	 * homeAcctNo is accepted as the callers pass it; photoFileName already names the account's
	 * folder, so it is not needed further.
	 */
	public HeaderPhotoCreator(Activity activity, DisplayMetrics dm, long homeAcctNo, int personNo,
			ImageView photoView, String photoFileName) {
		this.activity = activity;
		this.dm = dm;
		this.personNo = personNo;
		this.photoView = photoView;
		this.photoFileName = photoFileName;
	}

	public boolean isCreated() {
		return created;
	}

	public void showPickDialog() {
		CharSequence[] items = { "相册", "拍照" };
		new AlertDialog.Builder(activity)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 1) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
							activity.startActivityForResult(intent, IntentNo.IMAGECAPTURE);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(intent, IntentNo.CATEGORY_APP_GALLERY);
						}
					}
				}).create().show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case IntentNo.CATEGORY_APP_GALLERY:
			if (data != null && data.getData() != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case IntentNo.IMAGECAPTURE:
			startPhotoZoom(Uri.fromFile(getCameraFile()));
			break;
		case IntentNo.PHOTO_BIG:
			if (data != null && data.getExtras() != null) {
				Bitmap photo = data.getExtras().getParcelable("data");
				if (photo != null && PicCache.saveBitmapToLocalFile(photo, photoFileName) != null) {
					created = true;
					photoView.setScaleType(ImageView.ScaleType.FIT_XY);
					photoView.setImageBitmap(photo);
					if (FamilyManager.listHeaderPhotos != null) {
						FamilyManager.addToListHeaderPhotos(personNo, photoFileName, photo);
					}
				}
			}
			break;
		}
	}

	/**
	 * The camera writes beside the header photo, so a cancelled crop leaves the saved photo as it was.
	 */
	private File getCameraFile() {
		return new File(photoFileName + ".camera.jpg");
	}

	/**
	 * Square crop, half the shorter screen side, returned as a Bitmap in the "data" extra.
	 */
	private void startPhotoZoom(Uri uri) {
		int size = Math.min(dm.widthPixels, dm.heightPixels) / 2;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, IntentNo.PHOTO_BIG);
	}
}
