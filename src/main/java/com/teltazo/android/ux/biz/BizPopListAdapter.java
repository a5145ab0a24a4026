/*
 * Feeds a list view from a list of string maps, each row showing its "title" and "content" values
 * and, when an "icon" URL is present, an image. Images come from the shared TempData.tempImages
 * map keyed by URL; a missing one is fetched through this adapter's own Volley queue, stored in
 * that map and then shown. Row views are recycled through a holder kept in each view's tag.
 */
package com.teltazo.android.ux.biz;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.teltazo.android.R;
import com.teltazo.android.app.TempData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BizPopListAdapter extends BaseAdapter {

	/**
	 * Replaced by the list handed to the constructor; the adapter holds the caller's list itself
	 * rather than a copy.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private Context mContext;
	private RequestQueue mQueue;

	public BizPopListAdapter(Context context, List<HashMap<String, String>> list) {
		this.mContext = context;
		this.list = list;
		mQueue = Volley.newRequestQueue(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated and its child views cached only when there is no recycled
		// view to reuse; a recycled one already carries its holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.biz_funtion_pop_list_item, null);
			ItemViewCache viewCache = new ItemViewCache();
			viewCache.title = (TextView) convertView
					.findViewById(R.id.biz_pop_list_item_title);
			viewCache.content = (TextView) convertView
					.findViewById(R.id.biz_pop_list_item_content);
			viewCache.icon = (ImageView) convertView
					.findViewById(R.id.biz_pop_list_item_icon);

			convertView.setTag(viewCache);
		}
		ItemViewCache cache = (ItemViewCache) convertView.getTag();
		cache.title.setText(list.get(position).get("title"));
		cache.content.setText(list.get(position).get("content"));
		if (list.get(position).get("icon") != null) {
			cache.icon.setVisibility(View.VISIBLE);
			// A cached bitmap avoids a second download for the same URL across rows.
			if (TempData.tempImages.get(list.get(position).get("icon")) != null) {
				cache.icon.setImageBitmap(TempData.tempImages.get(list.get(position).get("icon")));
			} else {
				requestByImageRequest(cache.icon, list.get(position).get("icon"));
			}
		}

		return convertView;
	}

	/* 内部类 */
	private static class ItemViewCache {

		public TextView title;
		public TextView content;
		public ImageView icon;
	}

	private void requestByImageRequest(final ImageView photo,
			final String imageUrl) {
		try {
			// Zero maximum width and height ask Volley not to scale the decoded bitmap.
			ImageRequest imageRequest = new ImageRequest(imageUrl,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							// The bitmap is cached before display so later rows with this URL skip
							// the request.
							TempData.tempImages.put(imageUrl, response);
							photo.setImageBitmap(response);
						}
					}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			imageRequest.shouldCache();
			mQueue.add(imageRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
