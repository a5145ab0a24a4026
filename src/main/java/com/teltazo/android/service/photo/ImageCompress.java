/*
 * Decodes a picture from a content Uri in two passes, first only its size and then with a
 * power-of-two sample size. It then scales the result down to the cap with filtering, writes it as
 * JPEG at QUALITY to destFile and hands the bitmap back to the caller. Each pass opens its own
 * stream through decode.
 */
package com.teltazo.android.service.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scales a picture down to at most MAX_SIZE pixels on its longer side and writes it as a JPEG into
 * the cart.
 */
public class ImageCompress {

	private static final int MAX_SIZE = 1024;
	private static final int QUALITY = 80;

	public static class CompressOptions {
		public Uri uri;
		public File destFile;
	}

	/**
	 * Returns the scaled bitmap, or null when the picture cannot be decoded.
	 */
	public Bitmap compressFromUri(Context context, CompressOptions options) throws IOException {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		decode(context, options.uri, op);
		// A bounds-only pass returns no pixels. A side not above zero means the decoder could not
		// read the data as a picture.
		if (op.outWidth <= 0 || op.outHeight <= 0) {
			return null;
		}

		int longer = Math.max(op.outWidth, op.outHeight);
		int sampleSize = 1;
		// Keeps the sampled longer side at or above MAX_SIZE. For example, 4000x3000 gives
		// 4000/2=2000≥1024, so the size becomes 2, then 4000/4=1000<1024 stops the loop; the
		// decoded 2000x1500 is then scaled to 1024x768.
		while (longer / (sampleSize * 2) >= MAX_SIZE) {
			sampleSize *= 2;
		}
		// op is reused, so the bounds flag must be cleared or this pass would return no bitmap
		// either.
		op.inJustDecodeBounds = false;
		op.inSampleSize = sampleSize;
		Bitmap bitmap = decode(context, options.uri, op);
		if (bitmap == null) {
			return null;
		}

		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > MAX_SIZE) {
			float scale = MAX_SIZE / (float) longer;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// createScaledBitmap may return the same instance, and recycling it would destroy the
			// result.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}

		FileOutputStream out = new FileOutputStream(options.destFile);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.flush();
		} finally {
			out.close();
		}
		return bitmap;
	}

	private Bitmap decode(Context context, Uri uri, BitmapFactory.Options op) throws IOException {
		// A fresh stream per pass is needed because the first decode consumes the stream it reads.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, op);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
}
