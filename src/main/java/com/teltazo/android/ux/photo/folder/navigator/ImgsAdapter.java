/*
 * Backs a grid of thumbnails whose entries are string references to cloud files, with one decoded
 * bitmap slot per entry in bitmaps. getView binds a new or recycled cell, shows a loading image,
 * then either draws the stored bitmap or starts Util.imgExcute. Its ImgCallBackLisner stores a
 * local result, or falls back to a Volley PhotoRequest when none came back. Every finished load
 * refreshes the count in selectCount, and the position tag on each ImageView keeps late results
 * off cells that have since been rebound.
 */
package com.teltazo.android.ux.photo.folder.navigator;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltazo.android.R;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.PhotoRequest;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.util.ArrayList;
import java.util.List;

public class ImgsAdapter extends BaseAdapter {
    Context context;
    List<String> data;
    OnItemClickClass onItemClickClass;
    /**
     * Indexed like data, with its length fixed from data.size() in the constructor. A null slot
     * means the thumbnail is not loaded yet, so getView starts a new load each time it binds that
     * position.
     */
    public Bitmap[] bitmaps;
    Util util;
    /** the Volley request queue **/
    private RequestQueue mQueue;
    private TextView selectCount;
    
    public ImgsAdapter(Context context ,List<String> data , OnItemClickClass onItemClickClass , TextView selectCount) {
        this.context = context;
        this.data = data;
        this.onItemClickClass = onItemClickClass;
        bitmaps = new Bitmap[data.size()];
        util = new Util(context);
        holderlist = new ArrayList<View>();
        this.selectCount = selectCount;

        // the app's one picture queue over the CDN stack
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
    /**
     * Holds every cell this adapter inflated, so tagBigImage can find the cell now bound to a
     * position. Recycled cells are not added again.
     */
    List<View> holderlist;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.folder_img_item, null);
            holder = new Holder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
            convertView.setTag(holder);
            holderlist.add(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.position = position;
        // isShowing compares against this tag. If the cell is rebound, say from position 3 to 15,
        // a result for 3 that arrives later is still stored in bitmaps[3] but is not drawn here.
        holder.imageView.setTag(R.id.imageView1, position);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Reset first so a recycled cell never keeps the previous position's picture while the new
        // one loads.
        holder.imageView.setImageResource(R.drawable.imageloading);
        if (bitmaps[position] == null) {
        	//图片未缓存时异步加载
            util.imgExcute(holder.imageView,new ImgCallBackLisner(data.get(position), position), data.get(position));
        } else {
            holder.imageView.setImageBitmap(bitmaps[position]);
        }
        //处理图片点击效果
        convertView.setOnClickListener(new OnPhotoClick(position, holder.checkBox, holder.imageView));
        return convertView;
    }

    //get the photo request of volley image download
    private void requestByImageRequest(ImageView photo, HomeCloudFile cFile, final int num){
    	String localURL = HTTPService.getCloudFileUrl(cFile).toString();

        try {
            PhotoRequest imageRequest = new PhotoRequest(
            								localURL,
            								cFile,
            								new Response.Listener<Bitmap>() {
            									@Override
            									public void onResponse(Bitmap response) {
                                                 if (isShowing(photo, num)) {
                                                     photo.setImageBitmap(response);
                                                 }
                                                    bitmaps[num] = response;
                                                
                                                ImgsAdapter.this.showLoadingImageCout();

            									}
            								}, 
            								CloudImageManager.MinWidth, 
            								CloudImageManager.MinHeight, 
            								Bitmap.Config.ARGB_8888,
            								new Response.ErrorListener() {
            									@Override
            									public void onErrorResponse(VolleyError error) {
            										if (isShowing(photo, num)) {
            											photo.setImageResource(R.drawable.defaultimage);
            										}
            										ImgsAdapter.this.showLoadingImageCout();
            									}
            								});
            mQueue.add(imageRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Counts the non-null slots. With 10 entries and 4 loaded it shows the partial form with 4 /
     * 10; with all 10 loaded it shows the short form with 10. An empty list counts as fully loaded
     * with 0.
     */
    public void showLoadingImageCout() {
        int loadedImgCnt = 0;
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) {
                loadedImgCnt++;
            }
        }
        if (bitmaps.length <= loadedImgCnt) {
            selectCount.setText("加载  (" + loadedImgCnt+ ")");
        } else {
            selectCount.setText("加载.." + "(" + loadedImgCnt + " / " + bitmaps.length + ")");
        }
    }
    /**
     * Dims the cell bound to position to alpha 150 and ticks its checkbox. If no inflated cell
     * currently shows that position, nothing changes.
     */
    public void tagBigImage(int position) {
        if(holderlist!=null) {
        for (View v : holderlist) {
        Holder holder = (Holder) v.getTag();
        if(holder!=null&&holder.position==position&&holder.imageView!=null) {
            holder.imageView.setAlpha(150);
            holder.checkBox.setChecked(true);
        }
        }
        }
    }

    /**
     * Integer.equals also returns false when no position tag has been set.
     */
    private boolean isShowing(ImageView imageView, int num) {
        return Integer.valueOf(num).equals(imageView.getTag(R.id.imageView1));
    }

    public interface OnItemClickClass {
        void OnItemClick(View v, int Position, CheckBox checkBox, ImageView imageView);
    }

    class Holder {
        int position;
        CheckBox checkBox;
        ImageView imageView;
    }

    /**
     * onClick forwards the cell's position, checkbox and image to onItemClickClass. It does
     * nothing if data or that listener is null.
     */
    class OnPhotoClick implements View.OnClickListener {

        int position;
        CheckBox checkBox;
        ImageView imageView;

        public OnPhotoClick(int position, CheckBox checkBox, ImageView imageView) {
            this.position = position;
            this.checkBox = checkBox;
            this.imageView = imageView;
        }

        @Override
        public void onClick(View v) {
            if (data != null) {
                if (onItemClickClass != null) {
                    onItemClickClass.OnItemClick(v, position, checkBox, imageView);
                }

            }
        }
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
            // Null means the local task found nothing, such as a cache miss, so the raw entry is
            // parsed and fetched over the network instead.
            if (bitmap == null) {
                HomeCloudFile cf = Util.cvtHomeCloudFile(cFile);
                requestByImageRequest(imageView,cf,num);
                return;
            } 
            // Stored even if the cell has moved on, so a later bind draws it straight from
            // bitmaps.
            bitmaps[num] = bitmap;
            if (isShowing(imageView, num)) {
                imageView.setImageBitmap(bitmap);
            }
            ImgsAdapter.this.showLoadingImageCout();
            
        }

    }

}
