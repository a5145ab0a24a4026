/*
 * Callback contract that hands a decoded bitmap to its target ImageView.
 */
package com.teltazo.android.ux.photo.browser;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {

	public void resultImgCall(ImageView showWhere, Bitmap result);
	
}
