/*
 * Callback through which a loaded Bitmap is delivered to its ImageView.
 */
package com.teltazo.android.ux.photo.folder.navigator;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	void resultImgCall(ImageView iv, Bitmap bitmap);
}
