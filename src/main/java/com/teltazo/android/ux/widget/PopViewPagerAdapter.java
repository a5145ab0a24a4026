/*
 * Supplies the popup's pager pages, each a DragImageView that shows one PhotoHolder's full-size
 * bitmap. instantiateItem shows the bitmap cached in the holder when there is one. Otherwise it
 * shows a loading image and asks Util to load the bitmap, keyed by account and file number for
 * cloud files or by file path for local photos. ImgClallBackLisner receives the result and caches
 * it in the holder; for cloud files that fail there, it falls back to requesBigImageRequest, which
 * fetches the image through the Volley queue. Every write into the list is bounds-checked, because
 * the popup can clear the list while a load is still pending.
 */
package com.teltazo.android.ux.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltazo.android.R;
import com.teltazo.android.app.UtilLog;
import com.teltazo.android.service.photo.PhotoHolder;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.PhotoRequest;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.ux.photo.folder.navigator.ImgCallBack;
import com.teltazo.android.ux.photo.folder.navigator.Util;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.util.List;

public class PopViewPagerAdapter extends PagerAdapter {

    private List<PhotoHolder> photoHolderList;
    private Context mContext;
    private RequestQueue mQueue;
    Util util;
    /**
     * Bounds from the popup, used as the image's maximum size and as the DragImageView's screen
     * size.
     */
    private int imageW, imageH;

    public PopViewPagerAdapter(List<PhotoHolder> photoHolderList,
                               Context mContext, int w, int h) {
        this.photoHolderList = photoHolderList;
        this.mContext = mContext;
        this.imageH = h;
        this.imageW = w;

        // All adapters share the app's one picture queue over the CDN stack.
        mQueue = CloudImageManager.getRequestQueue();
        util = new Util(mContext);
        UtilLog.d("photoHolderList size=" + photoHolderList.size());
    }

    /**
     * Carries one page's index and cloud file into the asynchronous load result.
     */
    public class ImgClallBackLisner implements ImgCallBack {
        HomeCloudFile cFile;
        int num;

        public ImgClallBackLisner(HomeCloudFile cFile, int num) {
            this.cFile = cFile;
            this.num = num;
        }

        @Override
        public void resultImgCall(ImageView imageView, Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                // The size check skips caching when the list was cleared or has shrunk during the
                // load.
                if (photoHolderList != null && photoHolderList.size() > num) {
                    photoHolderList.get(num).setBigPic(bitmap);
                }
            } else {
                // Local photos (null cFile) have no fallback, so a failed local load leaves the
                // loading image in place.
                if (cFile != null) {
                    requesBigImageRequest(imageView, num, cFile);
                }
            }

        }
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) arg2);

    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {

        // A null list gives zero pages.
        if (photoHolderList != null) {
            return photoHolderList.size();
        }
        return 0;

    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_view_page_item, null);
        final DragImageView item_image = (DragImageView) view
                .findViewById(R.id.item_image);
        ViewTreeObserver vto = item_image.getViewTreeObserver();
        // The listener is never removed, so the screen size is applied again after each layout
        // pass of the image.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                item_image.setScreen_H(imageH);
                item_image.setScreen_W(imageW);
            }
        });
        item_image.setAdjustViewBounds(true);
        item_image.setMaxHeight(imageH);
        item_image.setMaxWidth(imageW);
        item_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A cached bitmap is shown directly, so only the first visit to a page starts a load.
        if (photoHolderList.get(arg1).getBigPic() == null) {
            item_image.setImageResource(R.drawable.imageloading);
            HomeCloudFile cFile = photoHolderList.get(arg1).getcFile();
            if (cFile != null) {
                // Cloud pages use acctNo/fileNo as the key; for example, account 12 and file 34
                // give "12/34". Local pages pass the file path.
                util.BigImgExcute(item_image, new ImgClallBackLisner(cFile,
                                arg1), cFile.getHomeAcctNo() + "/" + cFile.getFileNo());
            } else {
                // 本地拍照
                util.BigImgExcute(item_image, new ImgClallBackLisner(null, arg1),
                        photoHolderList.get(arg1).getFilePath());
            }
        } else {
            item_image.setImageBitmap(photoHolderList.get(arg1).getBigPic());
        }

        ((ViewPager) arg0).addView(view);
        return view;

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so a page matches only its own view.
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so restoreState has nothing to restore.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    /**
     * 异步请求图片链接，并显示到ImageView上
     *
     * @param imageView
     * @param index
     * @param cFile
     */
    protected void requesBigImageRequest(final ImageView imageView,
                                         final int index, HomeCloudFile cFile) {
        // Fetches the full image from the cloud URL through the shared queue.
        String imageUrl = HTTPService.getCloudFileUrl(cFile).toString();
        try {
            // On success the bitmap is shown and cached in the holder, subject to the same bounds
            // check used for Util loads.
            PhotoRequest imageRequest = new PhotoRequest(imageUrl, cFile,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            imageView.setImageBitmap(response);
                            if (photoHolderList != null
                                    && photoHolderList.size() > index) {
                                photoHolderList.get(index).setBigPic(response);
                            }
                        }
                    }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the holder's bitmap is reset to null, so the next instantiateItem
                    // for this page tries again.
                    if (photoHolderList != null
                            && photoHolderList.size() > index) {
                        photoHolderList.get(index).setBigPic(null);
                    }

                }
            });
            mQueue.add(imageRequest);
        } catch (Exception e) {
            // Exceptions while building or queuing the request are printed, and no request is
            // queued.
            e.printStackTrace();
        }
    }

}
