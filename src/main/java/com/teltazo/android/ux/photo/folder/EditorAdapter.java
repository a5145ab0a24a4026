/*
 * EditorAdapter binds each file path in the list to a grid cell with a thumbnail and a checkbox,
 * caching decoded bitmaps by position in bitmaps. A missing bitmap is requested through
 * Util.imgExcute; when that yields null, ImgCallBackLisner falls back to a PhotoRequest on the
 * shared queue. Each image view is tagged with its position, so a late result lands only on a cell
 * still showing that position. Taps are forwarded to the activity's OnItemClickClass, which owns
 * the selection in TempData.editing_file_list.
 */
package com.teltazo.android.ux.photo.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltazo.android.R;
import com.teltazo.android.app.TempData;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.PhotoRequest;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.ux.photo.folder.navigator.ImgCallBack;
import com.teltazo.android.ux.photo.folder.navigator.Util;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.util.List;

public class EditorAdapter extends BaseAdapter{

	Context context;
	List<String> data;
	public Bitmap[] bitmaps;
	Util util;
	OnItemClickClass onItemClickClass;
	
	private RequestQueue mQueue;
	
	public EditorAdapter(Context context, List<String> cartFiles, OnItemClickClass onItemClickClass){
		this.context = context;
		this.data = cartFiles;
		this.onItemClickClass = onItemClickClass;
		
		// The cache is sized once from the list, so the list must keep this length while the
		// adapter uses it.
		bitmaps = new Bitmap[data.size()];
		
		util = new Util(context);
		
		// The app's one picture queue over the CDN stack, used only by the fallback load.
		mQueue = CloudImageManager.getRequestQueue();
		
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
	public View getView(int position, View view, ViewGroup arg2) {
		Holder holder = null;
		// Inflated views keep their Holder in the tag, so recycled views skip the lookups.
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.imgsitem, null);
			holder = new Holder();
			holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			view.setTag(holder);
		}else{
			holder = (Holder)view.getTag();
		}
		// The tag is rewritten on every bind so that a recycled view reports its new position to
		// isShowing.
		holder.imageView.setTag(R.id.imageView1, position);
		
		// An uncached cell shows the loading placeholder and starts an async load, while a cached
		// bitmap is shown at once.
		if (bitmaps[position] == null) {
			holder.imageView.setImageResource(R.drawable.loadingpicture);
			util.imgExcute(holder.imageView, new ImgCallBackLisner(data.get(position), position), data.get(position));
		} else {
			holder.imageView.setImageBitmap(bitmaps[position]);
		}
		
		//manage selected photo
		holder.checkBox.setChecked(false);
		holder.imageView.setAlpha(255);
		// Recycled views keep the old cell's check and alpha, so both are reset and then set to
		// checked with alpha 150 only if this path is in the selection.
		for (int i=0; i<TempData.editing_file_list.size(); i++) {
			if (TempData.editing_file_list.get(i).equals(data.get(position))) {
				holder.imageView.setAlpha(150);
				holder.checkBox.setChecked(true);
				break;
			}
			holder.checkBox.setChecked(false);
			holder.imageView.setAlpha(255);
		}
		
		// Each bind attaches a fresh listener that captures this position and these views.
		view.setOnClickListener(new OnPhotoClick(position, holder.checkBox, holder.imageView));		
		return view;
	}
	
	/**
	 * 通过 PhotoRequest 加载图片
	 * 
	 * @param photo
	 * @param cFile
	 */
	private void requestByImageRequest(final ImageView photo, HomeCloudFile cFile, final int num) {
		// The URL comes from the cloud file, and the bitmap is decoded at
		// CloudImageManager.MinWidth by MinHeight in ARGB_8888.
		String localURL = HTTPService.getCloudFileUrl(cFile).toString();
		try {
			PhotoRequest imageRequest = new PhotoRequest(localURL, cFile, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					if (isShowing(photo, num)) photo.setImageBitmap(response);
					// The bitmap is cached even when the cell has moved on, so a later bind shows
					// it without a new request.
					bitmaps[num] = response;
				}
			}, CloudImageManager.MinWidth, CloudImageManager.MinHeight, Bitmap.Config.ARGB_8888,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On error the cache stays null, so the next bind of this position
							// retries.
							if (isShowing(photo, num)) photo.setImageResource(R.drawable.defaultimage);
						}
					});

			mQueue.add(imageRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	private boolean isShowing(ImageView imageView, int num) {
		// Integer.equals is false when the tag is missing or holds another position.
		return Integer.valueOf(num).equals(imageView.getTag(R.id.imageView1));
	}
	
	class OnPhotoClick implements View.OnClickListener{
		int position;
		CheckBox checkBox;
		ImageView imageView;
		public OnPhotoClick(int position, CheckBox checkBox, ImageView imageView) {
			this.position = position;
			this.checkBox = checkBox;
			this.imageView = imageView;
		}
		@Override
		public void onClick(View view) {
			// The tap is dropped when no data or handler is set.
			if(EditorAdapter.this.data!=null&&EditorAdapter.this.onItemClickClass!=null){
				EditorAdapter.this.onItemClickClass.OnItemClick(view, position, checkBox, imageView);
			}
		}
	}
	
	public interface OnItemClickClass{
		public void OnItemClick(View v, int Position, CheckBox checkBox, ImageView imageView);
	}
	
	class Holder{
		ImageView imageView;
		CheckBox checkBox;
	}
	
	public class ImgCallBackLisner implements ImgCallBack {
		String cFile;
		int num;
		
		public ImgCallBackLisner(String cFile, int num) {
			this.cFile = cFile;
			this.num = num;
		}

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			// The fallback runs asynchronously, so the slot stays empty and the placeholder stays
			// shown until it succeeds. getView retries on the next bind.
			if (bitmap == null) {
				// 图片加载失败时, 尝试使用独立队列的新方式加载
				HomeCloudFile cf = Util.cvtHomeCloudFile(cFile);
				requestByImageRequest(imageView, cf, num);
				return;
			}
			
			// The cache is filled first, and the view is updated only if it still shows this
			// position.
			bitmaps[num] = bitmap;
			if (isShowing(imageView, num)) imageView.setImageBitmap(bitmap);
		}
	};
}
