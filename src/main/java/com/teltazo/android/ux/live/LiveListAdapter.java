/*
 * Binds a list of maps to grid cells that are built in code once and reused through a Holder kept
 * in the view's tag. Each bind reads the family name, nickname and avatar Uri from the map by key,
 * and falls back to a default avatar when no picture results.
 */
package com.teltazo.android.ux.live;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltazo.android.R;

import java.util.HashMap;
import java.util.List;

/**
 * Grid cells of the live sessions: the host's avatar ("imgpath", a local Uri, optional), the
 * family name ("filecount") and the nickname ("filename").
 */
public class LiveListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Held by reference, so the caller's changes show after notifyDataSetChanged.
	 */
	List<HashMap<String, Object>> listdata;

	public LiveListAdapter(Context context, List<HashMap<String, Object>> listdata) {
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
			// 4dp in pixels. For example, at density 2 pad is 8 pixels and the avatar is 160x160
			// pixels, that is 80dp square.
			int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(pad, pad, pad, pad);
			holder = new Holder();
			holder.avatar = new ImageView(context);
			holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(holder.avatar, new LinearLayout.LayoutParams(pad * 20, pad * 20));
			holder.family = new TextView(context);
			cell.addView(holder.family);
			holder.nickName = new TextView(context);
			cell.addView(holder.nickName);
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (Holder) convertView.getTag();
		}
		HashMap<String, Object> map = listdata.get(position);
		// Values must be Strings or absent, because any other type fails the cast.
		holder.family.setText((String) map.get("filecount"));
		holder.nickName.setText((String) map.get("filename"));
		// Clearing first stops a reused cell from keeping the previous row's avatar, and it lets
		// the check below tell whether this row's Uri produced anything.
		holder.avatar.setImageDrawable(null);
		Uri uri = (Uri) map.get("imgpath");
		if (uri != null) {
			holder.avatar.setImageURI(uri);
		}
		// 没有头像时显示默认头像
		if (holder.avatar.getDrawable() == null) {
			// setImageURI leaves no drawable when the Uri cannot be read, so an unreadable avatar
			// falls back here as a missing one does.
			holder.avatar.setImageResource(R.drawable.myec);
		}
		return convertView;
	}

	/**
	 * Looked up through the cell's tag instead of searching its children on each bind.
	 */
	class Holder {
		ImageView avatar;
		TextView family;
		TextView nickName;
	}
}
