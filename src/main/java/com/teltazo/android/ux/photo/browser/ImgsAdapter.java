/*
 * Shows a grid of local image paths with a check box on each. Each cell is inflated once and then
 * reused through its Holder tag. On every bind its check state and dimming are set from
 * TempData.selectfilelist, a placeholder is shown, and a LocalThumbTask decodes the thumbnail off
 * the UI thread. The task tags the image view with its path, so a late result for a recycled cell
 * is dropped.
 */
package com.teltazo.android.ux.photo.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltazo.android.R;
import com.teltazo.android.app.TempData;
import com.teltazo.android.ux.photo.folder.navigator.Util;

import java.io.File;
import java.util.List;

/**
 * Grid of local images with a check box each. Images already in TempData.selectfilelist show as
 * selected. A click is handed to OnItemClickClass.
 */
public class ImgsAdapter extends BaseAdapter {
	Context context;
	List<String> data;
	OnItemClickClass onItemClickClass;

	public ImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imgsitem, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String path = data.get(position);
		// 已选的图片: 勾选并变暗
		boolean selected = TempData.selectfilelist.contains(path);
		holder.checkBox.setChecked(selected);
		holder.imageView.setAlpha(selected ? 150 : 255);
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A reused cell still shows the previous path's bitmap until the new task finishes, so the
		// placeholder is reset first.
		holder.imageView.setImageResource(R.drawable.loadingpicture);
		// A new task starts on every bind, even for the same position; older tasks for this view
		// still run, but onPostExecute drops their results.
		new LocalThumbTask(context, holder.imageView, path).execute();

		// The listener is replaced on each bind so that it captures the current position and
		// holder rather than those of the cell's earlier use.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickClass != null) {
					onItemClickClass.OnItemClick(v, position, holder.checkBox, holder.imageView);
				}
			}
		});
		return convertView;
	}

	public interface OnItemClickClass {
		void OnItemClick(View v, int Position, CheckBox checkBox, ImageView imageView);
	}

	class Holder {
		CheckBox checkBox;
		ImageView imageView;
	}

	/**
	 * Decodes a local image at thumbnail size off the UI thread and shows it, unless the view has
	 * been reused for another path meanwhile.
	 */
	static class LocalThumbTask extends AsyncTask<String, Integer, Bitmap> {
		private Util util;
		private ImageView imageView;
		private String path;

		LocalThumbTask(Context context, ImageView imageView, String path) {
			this.util = new Util(context);
			this.imageView = imageView;
			this.path = path;
			// The tag is set here, on the UI thread before execute, so it always names the path
			// most recently bound to this view.
			imageView.setTag(path);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Throwable also catches OutOfMemoryError from a large image; the cell then falls back
			// to the default image.
			try {
				return util.getPathBitmap(Uri.fromFile(new File(path)), 200, 200);
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// If the tag differs, the view was rebound to another path meanwhile, and this bitmap
			// would show the wrong image.
			if (!path.equals(imageView.getTag())) {
				return;
			}
			if (result != null) {
				imageView.setImageBitmap(result);
			} else {
				imageView.setImageResource(R.drawable.defaultimage);
			}
		}
	}
}
