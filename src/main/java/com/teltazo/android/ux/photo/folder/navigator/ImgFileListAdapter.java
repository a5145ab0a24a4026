/*
 * Builds each grid cell in code on first use: a vertical LinearLayout holding a CloudImageView
 * cover and two TextViews, kept in a Holder through the view tag. Each bind refills the cell from
 * that position's map. The cover key is converted by Util.cvtHomeCloudFile and loaded through
 * CloudImageManager's shared cloud loader. context is protected so that subclasses such as
 * FolderManagerAdapter can reach their activity.
 */
package com.teltazo.android.ux.photo.folder.navigator;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.CloudImageView;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.util.HashMap;
import java.util.List;

/**
 * Grid cells of cloud folders: the cover ("imgpath", an "acct/fileNo" key or null), the name
 * ("filename") and the count ("filecount").
 */
public class ImgFileListAdapter extends BaseAdapter {
	protected Context context;
	List<HashMap<String, String>> listdata;

	public ImgFileListAdapter(Context context, List<HashMap<String, String>> listdata) {
		this.context = context;
		this.listdata = listdata;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// pad is 4 dp in pixels. With density 2, pad is 8 px and the cover is 200 px high (pad
			// * 25, so 100 dp).
			int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(pad, pad, pad, pad);
			holder = new Holder();
			holder.image = new CloudImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(holder.image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 25));
			holder.name = new TextView(context);
			cell.addView(holder.name);
			holder.count = new TextView(context);
			cell.addView(holder.count);
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (Holder) convertView.getTag();
		}
		HashMap<String, String> map = listdata.get(position);
		holder.name.setText(map.get("filename"));
		// Map values are Strings, so the count is set as text and not read as a resource id.
		holder.count.setText(map.get("filecount"));
		// 没有封面时显示默认图
		HomeCloudFile cFile = Util.cvtHomeCloudFile(map.get("imgpath"));
		// With a cover, imageloading shows while it loads. defaultimage is used both for a missing
		// cover and for a failed load.
		holder.image.setDefaultImageResId(cFile == null ? R.drawable.defaultimage : R.drawable.imageloading);
		holder.image.setErrorImageResId(R.drawable.defaultimage);
		holder.image.setImageUrl(cFile, CloudImageManager.getCloudImageLoader());
		return convertView;
	}

	class Holder {
		CloudImageView image;
		TextView name;
		TextView count;
	}
}
