/*
 * Builds one list row per album header, showing who updated it, the folder name, the comment, rows
 * of picture thumbnails, voice and video buttons, an edit button, and an update date highlighted
 * when it is newer than the last stored visit time. Thumbnails come from an in-memory LruCache
 * keyed by file number. On a cache miss the row shows a loading drawable and calls Util.imgExcute,
 * whose callback either caches the returned bitmap or falls back to a Volley PhotoRequest tagged
 * with the context so that cancelRequestQueue can drop it. Clicks are handed back to the fragment
 * by row position and picture index.
 */
package com.teltazo.android.ux.photo.folder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.PreferencesData;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.PhotoRequest;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.ux.MsgDisplayPop;
import com.teltazo.android.ux.VoicePlayPop;
import com.teltazo.android.ux.photo.folder.navigator.ImgCallBack;
import com.teltazo.android.ux.photo.folder.navigator.Util;
import com.teltazo.android.ux.video.VideoDownloaderMo;
import com.teltazo.cloud.security.AuthorizationChecker;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private FolderListFragment folderListFragment;//相册列表Fragment
    private List<PicCartHeader> picCarts;//相册集合
    private Context mContext;
    private Long curHomeAcct;
    private HomePicCard card;
    private Util util;
    private LinearLayout.LayoutParams diyWH;
    /**
     * With the default entry size of 1, maxSize 100 means at most 100 bitmaps. It is filled by
     * both ImgCallBackListener and the Volley success listener.
     */
    private LruCache<Long, Bitmap> bitmaps = new LruCache<Long, Bitmap>(100);
    /**
     * Epoch milliseconds read from preferences. A value of 0 disables highlighting, because the
     * date check requires it to be greater than 0.
     */
    private long lastNavigateTime = 0;

    private RequestQueue mQueue;

    public FolderAdapter(Long homeAcctNo, FolderListFragment folderListFragment, List<PicCartHeader> listFolder) {
        this.curHomeAcct = homeAcctNo;
        this.folderListFragment = folderListFragment;
        this.picCarts = listFolder;
        // Resolved once, at construction. It supplies folder names and the account number passed
        // to PicCache for every row.
        this.card = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);
        this.mContext = folderListFragment.getActivity();
        this.util=new Util(mContext);
        // Thumbnails are 90x100 dip, and this single LayoutParams instance is shared by every
        // thumbnail ImageView; setMargins takes raw pixels, not dip.
        this.diyWH = new LinearLayout.LayoutParams(Utilities.dip2px(mContext, 90), Utilities.dip2px(mContext, 100));
        this.diyWH.setMargins(0, 5, 5, 5);
        mQueue = CloudImageManager.getRequestQueue();
        //获取最新一次的查看相册时间
        lastNavigateTime = PreferencesData.getHomeCardNavigateLastly(curHomeAcct, 0L);
    }

    /**
     * Empties the thumbnail cache, so later binds reload every picture through Util.imgExcute.
     */
    public void clearDataCache() {
        bitmaps.evictAll();
        AppHelper.cleanMemory();
    }

    /**
     * Cancels queued Volley requests whose tag equals mContext, which is the tag
     * requestByImageRequest puts on each request.
     */
    public void cancelRequestQueue() {
        if(mQueue != null) {
            mQueue.cancelAll(mContext);
        }
    }

    @Override
    public int getCount() {
        return picCarts.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewCache viewCache;

        if (convertView != null) {
            // Recycled rows carry the ViewCache stored by setTag at the end of getView.
            viewCache = (ViewCache) convertView.getTag();
        } else {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.folder_item, null);//添加一个行

            viewCache = new ViewCache();
            //相册类型 E
            viewCache.subCateIcon = (ImageView) convertView.findViewById(R.id.subCateIcon);
            //昵称
            viewCache.nickname = (TextView) convertView.findViewById(R.id.nickname);
            //相册角色
            viewCache.userType = (TextView) convertView.findViewById(R.id.userType);
            //相册创建人 & 相册类型名称
            viewCache.typeName = (TextView) convertView.findViewById(R.id.typeName);
            viewCache.topicName = (TextView) convertView.findViewById(R.id.topicName);
            //显示图片list
            viewCache.showPicture = (LinearLayout) convertView.findViewById(R.id.showPicture);
            viewCache.showPictureMore = (LinearLayout) convertView.findViewById(R.id.showPictureMore);
            viewCache.showPictureMore2 = (LinearLayout) convertView.findViewById(R.id.showPictureMore2);
            viewCache.editCart = (LinearLayout) convertView.findViewById(R.id.cart_edit);
            //更新时间
            viewCache.entryDatetime = (TextView) convertView.findViewById(R.id.entryDatetime);
            // The original date colors are captured once per inflated row so that a recycled row
            // showing an older album can drop the highlight.
            viewCache.defaultDateColors = viewCache.entryDatetime.getTextColors();
            //播放语音按钮
            viewCache.voicePlay = (ImageView) convertView.findViewById(R.id.voice_play);
            viewCache.videoPlay = (ImageView) convertView.findViewById(R.id.video_play);
        }
        //获取相册PicCartHeader
        final PicCartHeader picCart = picCarts.get(position);

        //昵称
        String nick = AppHelper.getCloudSession().getUserNickRoleInFamily(picCart.getHomeAcctNo(), picCart.getEntryId(), true);
        viewCache.nickname.setText(nick+" 更新");
        viewCache.userType.setText("[ 相册 ]");
        viewCache.typeName.setTextColor(Color.parseColor("#B3B4B6"));//青灰色调

        // The folder is found by the header's level-0 value; when no folder matches, a placeholder
        // name is shown.
        HomeCloudFolder folder = card.getCloudFolderByLevel0(picCart.getFolderLevel0());
        //相册名称
        String folderName = folder == null ? "测试" : folder.getFolderName();
        viewCache.typeName.setText(folderName);

        //相册描述
        viewCache.topicName.setText(picCart.getComment());
        // Built once per bind and captured by both click listeners below, so the popup shows the
        // date and comment of this row's album.
        final String desc=" [ "+ VoFormat.cvtDateStrAuto(picCart.getUpdateDate())+" ]   "+picCart.getComment();
        //显示整个相册描述（点击相册详情显示）
        viewCache.topicName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MsgDisplayPop(folderListFragment.getActivity(),folderListFragment.dm, desc).showWindow();
            }
        });

        //select folder_desc item 显示整个相册描述
        LinearLayout folderDesc=(LinearLayout) convertView.findViewById(R.id.folderDesc);
        folderDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MsgDisplayPop(folderListFragment.getActivity(),folderListFragment.dm, desc).showWindow();
            }
        });


        //显示图片
        List<PicCartDetail> photoGallery = picCart.getCartDetails();
        List<HomeCloudFile> listPics = new ArrayList<HomeCloudFile>();
        HomeCloudFile voice = null;
        HomeCloudFile video = null;

        HomeCloudFile cFile;
        PicCartDetail detail;
        // Details are sorted by file type: 1 goes to the picture list, 3 is voice, 2 is video, and
        // other types are ignored. With several voice or video files, the last one wins.
        for (int i = 0; i < photoGallery.size(); i++) {
            detail = photoGallery.get(i);
            // The lookup uses the card's account number rather than picCart.getHomeAcctNo().
            cFile = PicCache.getCloudFile(card.getHomeAccount().getHomeAcctNo(), photoGallery.get(i).getFileNo(), photoGallery.get(i).getFileType());

            if (detail.getFileType() == 1) {
                listPics.add(cFile);
            } else if (detail.getFileType() == 3 ) {
                voice = cFile;
            } else if (detail.getFileType() == 2) {
                video = cFile;
            }
        }
        //首先要清除所有显示的图片
        viewCache.showPicture.removeAllViews();
        viewCache.showPictureMore.removeAllViews();
        viewCache.showPictureMore2.removeAllViews();

        final long acct = picCart.getHomeAcctNo();

        //显示相册中的所有图片
        for (int i = 0; i < listPics.size(); i++) {

            //获取相册list对应的值，待优化
            ImageView mImage = new ImageView(mContext);
            mImage.setLayoutParams(diyWH);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);//裁剪居中

            //刷新图片
            cFile = listPics.get(i);
            //显示网络图片
            if (cFile.getFileType() == 1) {
                Bitmap bitmap = bitmaps.get(cFile.getFileNo());
                if (bitmap == null) {//缓冲区中没有bitmap
                    mImage.setImageResource(R.drawable.imageloading);
                    util.imgExcute(mImage,new ImgCallBackListener(cFile,cFile.getFileNo()),cFile.getHomeAcctNo()+"/"+cFile.getFileNo());
                } else {
                    mImage.setImageBitmap(bitmap);
                }
            } else {
                mImage.setImageResource(R.drawable.temp_image);
                mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            // The index counts only pictures, so showBigPicture receives the position within
            // listPics, not within the cart details.
            final int index = i;
            //set on click listener
            mImage.setOnClickListener(new View.OnClickListener() {
                //函数里面定义函数
                public void onClick(View v) {
                    folderListFragment.showBigPicture(position, index);
                }
            });
            //每行最多只能显示3张图片
            if(i<=2){
                viewCache.showPicture.addView(mImage);
            }else if(i<=5){
                viewCache.showPictureMore.addView(mImage);
            }else{
                viewCache.showPictureMore2.addView(mImage);
            }
        }
        //显示照片墙的两行
        if(listPics.size()<=3){
            viewCache.showPictureMore.setVisibility(View.GONE);
            viewCache.showPictureMore2.setVisibility(View.GONE);
        }else if(listPics.size()<=6){
            viewCache.showPictureMore.setVisibility(View.VISIBLE);
            viewCache.showPictureMore2.setVisibility(View.GONE);
        }else{
            viewCache.showPictureMore.setVisibility(View.VISIBLE);
            viewCache.showPictureMore2.setVisibility(View.VISIBLE);
        }

        //编辑相册
        viewCache.editCart.setOnClickListener(new View.OnClickListener() {
            //函数里面定义函数
            public void onClick(View v) {
                folderListFragment.eidtPhotoCart(position);
            }
        });
        // The click listener is attached on every bind, but the button is visible only when
        // AuthorizationChecker allows editing for this album's account.
        if (AuthorizationChecker.isFolderEditable(acct)) {
            viewCache.editCart.setVisibility(View.VISIBLE);
        } else {
            viewCache.editCart.setVisibility(View.GONE);
        }

        //相册更新时间
        viewCache.entryDatetime.setText(VoFormat.cvtDateStrAuto(picCart.getUpdateDate()));
        // The highlight colour is set here, otherwise the default colour is restored.
        if (lastNavigateTime > 0   && picCart.getUpdateDate() != null &&
                picCart.getUpdateDate().getTime() > lastNavigateTime) {
            viewCache.entryDatetime.setTextColor(mContext.getResources().getColor(R.color.marketcomments));
        } else {
            viewCache.entryDatetime.setTextColor(viewCache.defaultDateColors);
        }

        //语音
        if (voice == null) {
            // A recycled row may keep the previous album's listener, but the button is hidden, so
            // it cannot be tapped.
            viewCache.voicePlay.setVisibility(View.GONE);
        } else {
            viewCache.voicePlay.setVisibility(View.VISIBLE);

            final long fileNo = voice.getFileNo();
            viewCache.voicePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //播放语音
                    new VoicePlayPop(folderListFragment.getActivity(),folderListFragment.dm, acct,fileNo).showWindow();
                }
            });
        }

        //视频
        if (video == null) {
            viewCache.videoPlay.setVisibility(View.GONE);
        } else {
            viewCache.videoPlay.setVisibility(View.VISIBLE);

            final long fileNo = video.getFileNo();
            viewCache.videoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //播放新的界面
                    new VideoDownloaderMo(folderListFragment.getActivity()).playVideo(acct, fileNo);
                }
            });
        }
        // Also runs for freshly inflated rows, which is how the ViewCache reaches the recycled
        // branch later.
        convertView.setTag(viewCache);
        return convertView;
    }

    /**
     * Fallback loader used when Util.imgExcute returns no bitmap. Success shows and caches the
     * bitmap under fileNo; a Volley error shows defaultimage. Any exception while building the
     * request is printed and swallowed, leaving the loading image in place.
     */
    private void requestByImageRequest(final ImageView photo, final HomeCloudFile cFile) {

        String localURL = HTTPService.getCloudFileUrl(cFile).toString();
        final long fileNo = cFile.getFileNo();
        try {
            PhotoRequest imageRequest = new PhotoRequest(localURL, cFile,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (photo != null) {
                                photo.setImageBitmap(response);
                            }
                            FolderAdapter.this.bitmaps.put(fileNo, response);
                        }
                    }, CloudImageManager.MinWidth, CloudImageManager.MinHeight, Bitmap.Config.ARGB_8888,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (photo != null) {
                                photo.setImageResource(R.drawable.defaultimage);
                            }
                        }
                    });
            imageRequest.setTag(mContext);
            mQueue.add(imageRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用异步任务完成文件下载的回调处理功能
     */
    public class ImgCallBackListener implements ImgCallBack {
        HomeCloudFile cFile;
        long fileNo;
        public ImgCallBackListener(HomeCloudFile cFile,long fileNo){
            this.cFile=cFile;
            this.fileNo=fileNo;
        }
        /**
         * A non-null bitmap is cached and shown directly; a null one hands the same ImageView and
         * file to the Volley path.
         */
        @Override
        public void resultImgCall(ImageView image, Bitmap bp) {
            if(bp != null){//有图标
                bitmaps.put(fileNo, bp);//加载到缓冲区
                if(image!=null){
                    image.setImageBitmap(bp);
                }
            }else{//没图标,使用volley加载
                requestByImageRequest(image,cFile);
            }


        }
    }
    /**
     * Holds the views looked up once per inflated row, so rebinding avoids repeated findViewById
     * calls.
     */
    class ViewCache {
        //相册类型
        ImageView subCateIcon;
        //昵称
        TextView nickname;
        //相册创建者类型 个人/企业
        TextView userType;
        //相册名称
        TextView typeName;
        //主题名称
        TextView topicName;
        //显示图片
        LinearLayout showPicture;
        //显示图片
        LinearLayout showPictureMore;
        //显示图片
        LinearLayout showPictureMore2;
        //编辑照片
        LinearLayout editCart;

        //更新时间
        TextView entryDatetime;
        ColorStateList defaultDateColors;

        //语音
        ImageView voicePlay;

        //视频
        ImageView videoPlay;
    }
}
