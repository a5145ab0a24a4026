package com.teltazo.android.ux.photo.cart;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltazo.android.R;

import java.util.List;
import java.util.Map;

/**
 * The context must be an UploadCartActivity, because the click handlers cast it to one.
 */
public class UploadPictureAdapter extends BaseAdapter
{
	//define context
	private Context mContext;
	//data to show in the list
	private List<Map<String,Object>> listData;
	/**
	 * Overwritten on every getView call and only meaningful within that call.
	 */
	private ViewCache viewCache = null;
	//creat adapter
	public UploadPictureAdapter(Context mContext,List<Map<String,Object>> listData){
		this.mContext = mContext;
		this.listData = listData;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//define view cache object, goal in to reuse widget improve performance
		final int index = position;
		//it is not null is reuse
		if(convertView!=null){
			// Reused rows carry their cache in the tag set at the end of this method.
			viewCache = (ViewCache) convertView.getTag();
		}else{
			//acquired widget config file
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
			//get widget view
			convertView = inflater.inflate(R.layout.photo_upload_item,null);
			//initializtion cache reusable object
			viewCache = new ViewCache();
			//init show image widget object
			viewCache.showPicture = (ImageView)convertView.findViewById(R.id.showPicture);
			//init delete icon widget object
			viewCache.deletePicture = (TextView)convertView.findViewById(R.id.deletePicture);
		}
		//get got position data show
		Map<String,Object> map = listData.get(position);
		// A null entry returns the row unchanged, with whatever it showed before.
		if(map==null){
			//nothing to show
			return convertView;
		}
		// Read through a string, so a missing key or a non-boolean value counts as not loading.
		if(Boolean.parseBoolean(""+map.get("isLoading"))){
			//deny show widget
			viewCache.deletePicture.setVisibility(View.GONE);
			//show loading effect
			viewCache.showPicture.setImageResource(R.drawable.loadingpicture);
			viewCache.showPicture.setOnClickListener(null);
			
		}else{
			//show widget
			viewCache.deletePicture.setVisibility(View.VISIBLE);
			// The value must be a Bitmap. A null entry clears the image.
			Object picture = map.get("picture");
			Bitmap pictureData = null;
			if(picture!=null){
				pictureData = (Bitmap) picture;
			}
			//show screen
			viewCache.showPicture.setImageBitmap(pictureData);
			viewCache.showPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((UploadCartActivity)mContext).showBigPictures(index);
				}
			});
		}
		//monitor click event
		viewCache.deletePicture.setOnClickListener(new View.OnClickListener() {
			// Bound on every call with the current index, so recycled rows delete the right item.
			@Override
			public void onClick(View v) {
				((UploadCartActivity)mContext).deletePicture(index);
			}
		});
		//keep view cache for reuse
		convertView.setTag(viewCache);
		
		return convertView;
	} 
	
	class ViewCache{
		TextView deletePicture;
		ImageView showPicture;
	}

}
