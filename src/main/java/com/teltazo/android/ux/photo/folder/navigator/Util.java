/*
 * Gathers the image groups the folder navigator shows and loads their pictures off the main
 * thread. Local groups come from the media store, filtered to DCIM and Pictures paths and grouped
 * by parent folder name. Cloud groups come from folder details or picture carts and hold entries
 * of the form account/fileNo, optionally followed by ^fileType. cvtHomeCloudFile parses those
 * entries back. The two AsyncTasks use it to find a cached copy through PicCache, decode it scaled
 * down by getPathBitmap, and hand the result to an ImgCallBack.
 */
package com.teltazo.android.ux.photo.folder.navigator;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.teltazo.android.R;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomeCloudFolderDetail;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Util {

    Context context;
    public Util(Context context) {
        this.context = context;
    }

    /**
     * Queries the DATA column of the external images content URI, taken from an ACTION_PICK intent
     * built on it. It keeps each absolute path that contains DCIM or Pictures and does not contain
     * fcp, in cursor order.
     */
    public  ArrayList<String> listAlldir() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri uri = intent.getData();
        ArrayList<String> data=new ArrayList<String>();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri,proj, null, null, null);
        while(cursor.moveToNext()){
     
               String path = cursor.getString(0);
              
              String aPath=new File(path).getAbsolutePath();
              if(!aPath.contains("fcp")&&(aPath.contains(Environment.DIRECTORY_DCIM)||aPath.contains(Environment.DIRECTORY_PICTURES))){
                  data.add(aPath);
                  
              }
          }    
        cursor.close();
        return data;
    }

    /*
     * 遍历文件夹通过扫描工具ListAlldir()获取的所有路径，返回一个数据list
     */
    public  List<FileTraversal> LocalImgFileList() {
    	// Builds one FileTraversal per distinct parent folder name, sorted by the TreeSet. Two
    	// folders with the same name in different places therefore merge into one group. Only
    	// filename and filecontent are set.
    	List<FileTraversal> data = new ArrayList<FileTraversal>();
    	//获取到所有的图片路径
        List<String> allimglist = listAlldir();
        //重新装载筛选后的图片路径
        List<String> retulist = new ArrayList<String>();
        if(allimglist!=null){        
            //筛选后的数据  放入set集合，可以区分重复
             Set<String> set = new TreeSet<String>(); //檔名集合
            for(int i = 0; i<allimglist.size();i++ )
            {
            	retulist.add(getfileinfo(allimglist.get(i)));
            }
            //装载到 set集合中可以区分重复的
            for(int i=0;i<retulist.size();i++){
                set.add(retulist.get(i));
            }
            String[] filenames = set.toArray(new String[]{}); 
            for(int i=0;i<filenames.length;i++){
                String filename = filenames[i];
                FileTraversal ftl = new FileTraversal();
                ftl.filename = filename;
                data.add(ftl);
            }
            //allimglist是从后往前遍历
            int k = allimglist.size()-1;
            for(int i=0;i<data.size();i++){
                for(int j=0;j<allimglist.size();j++){
                    //判断显示名称是一致的
                    if(data.get(i).filename.equals(getfileinfo(allimglist.get(k-j)))){
                        data.get(i).filecontent.add(allimglist.get(k-j));
                    }
                }
            }
        }
        return data;
    }

    /**
     * Converts each detail with getFileTraversal and drops those that yield null. A null list
     * gives an empty result.
     */
    public List<FileTraversal> cvtFolderList(List<HomeCloudFolderDetail> detail) {
        List<FileTraversal> data = new ArrayList<FileTraversal>();
        if (detail != null) {
            for (HomeCloudFolderDetail d : detail) {
                FileTraversal ftl = getFileTraversal(d);
                if (ftl != null) {
                    data.add(ftl);
                }
            }
        }
        return data;
    }

    public List<FileTraversal> getFolderListFromCloud(List<HomeCloudFolderDetail> detail) {
        return cvtFolderList(detail);
    }

    /*
     * 图片 Uri 转换为 bitmap对象；参数：图片 Uri，压缩后的宽度，压缩后的高度
     */
    public Bitmap getPathBitmap(Uri imageFilePath, int dw, int dh) throws Throwable {

        // Decodes in two passes: the first reads only the size, and the second decodes with a
        // sample size from ceil(width / dw) and ceil(height / dh). The larger ratio is used only
        // when both exceed 1. A 4000x3000 image at 200x200 gives 20 and 15, so 20 is used. A
        // 300x150 image gives 2 and 1, so it is decoded at full size.
        BitmapFactory.Options op = new BitmapFactory.Options();

        // inJustDecodeBounds is used to avoid java.lang.OutOfMemoryError
        op.inJustDecodeBounds = true; // decode only the meta data(like width, height, extension)

        // The stream is opened twice because the bounds pass consumes it. A missing file throws
        // FileNotFoundException from here.
        InputStream is = context.getContentResolver().openInputStream(imageFilePath);
        try {
            BitmapFactory.decodeStream(is, null, op);
        } finally {
            is.close();
        }
        int wRatio = (int) Math.ceil(op.outWidth / (float) dw);
        int hRatio = (int) Math.ceil(op.outHeight / (float) dh);

        // Set inSampleSize according to a given target width and height
        if (wRatio > 1 && hRatio > 1) {
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }
        op.inJustDecodeBounds = false;
        try {
            is = context.getContentResolver().openInputStream(imageFilePath);
            try {
                Bitmap pic = BitmapFactory.decodeStream(is, null, op);
                return pic;
            } finally {
                is.close();
            }
        } catch (Throwable e) {
            // After a failed full decode, it requests a collection and waits 250 ms, then rethrows
            // so the caller still sees the failure.
            System.gc();
            try {
                Thread.sleep(250);
            } catch (InterruptedException e1) {
            }

            throw e;
        }
    }

    /**
     * Returns null for a null detail, a missing date flag, an empty file list, or a list whose
     * numbers are all 0. Otherwise the group is named by the formatted date and holds
     * account/fileNo entries. For example, account 7 with list 12,0,34 gives 7/12 and 7/34, with
     * imagepath 7/34 (the last entry) and filecount 2.
     */
    public FileTraversal getFileTraversal(HomeCloudFolderDetail d) {

        FileTraversal ft = null;
        if (d != null) {
            if (d.getDateFlag() == null) {
                return null;
            }
            String filename = VoFormat.cvtDateStr(d.getDateFlag());
            String data = d.getFileList();
            String[] fileno = null;
            if (data != null) {
                fileno = data.split(",");
            }
            if (data != null && !data.isEmpty()) {
                ft = new FileTraversal();
                ft.filename = filename;
                for (String no : fileno) {
                	if (!"0".equals(no))
                		{ft.filecontent.add(d.getHomeAcctNo() + "/" + no);}
                }
                
                if (ft.filecontent.size() == 0) {
                	return null;
                }
                ft.imagepath = ft.filecontent.get(ft.filecontent.size() - 1);
                ft.filecount = ft.filecontent.size();
            }

        }

        return ft;
    }

    /**
     * Names the group by the cart comment and adds one account/fileNo^fileType entry per detail,
     * so cvtHomeCloudFile can read the type back. imagepath and filecount stay unset. A null
     * header or no details gives null.
     */
    public static FileTraversal cvtFileTraversal(PicCartHeader picCart) {

        FileTraversal ft = null;

        if (picCart != null) {
            String filename = picCart.getComment();
            List<PicCartDetail> data = picCart.getCartDetails();

            if (data != null && !data.isEmpty()) {
                ft = new FileTraversal();
                ft.filename = filename;
                for (PicCartDetail d : data) {
                    ft.filecontent.add(picCart.getHomeAcctNo() + "/" + d.getFileNo() + "^" + d.getFileType());
                }
            }
        }

        return ft;
    }

    /**
     * Returns the parent folder name, the second-to-last segment: /storage/DCIM/Camera/a.jpg gives
     * Camera. The path must contain at least one slash.
     */
    public String getfileinfo(String data){
        String filename[] = data.split("/");
        if(filename!=null){
        return filename[filename.length-2];
        }
        else{
            return null;
        }
    }

    //加载展示图异步线程
    public void imgExcute(ImageView imageView, ImgCallBack icb, String... params) {
        // Each call starts its own task with entry strings as params. The callback, if reached,
        // runs on the main thread.
        LoadBitAsynk loadBitAsynk = new LoadBitAsynk(imageView, icb);
        loadBitAsynk.execute(params);
    }

    //加载详情图异步线程
    public void BigImgExcute(ImageView imageView, ImgCallBack icb, String... params) {
        // Like imgExcute, but decodes for a detail view with a 768x1024 target.
        LoadBigBitAsynk loadBigBitAsynk = new LoadBigBitAsynk(imageView, icb);
        loadBigBitAsynk.execute(params);

    }
    //加载详情图片
    public class LoadBigBitAsynk extends AsyncTask<String, Integer, Bitmap> {

        ImgCallBack icb;
        ImageView imageView;
        /**
         * Set for any failure other than a missing file. onPostExecute then shows null_face and
         * skips the callback.
         */
        boolean isOutOfMemoryError = false;

        LoadBigBitAsynk(ImageView imageView, ImgCallBack icb) {
            this.imageView = imageView;
            this.icb = icb;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            File f;
            if (params != null) {
                try {
                    // Tries each param in turn, and the last decoded bitmap wins. A cloud entry is
                    // looked up in PicCache. Anything else, such as /sdcard/a.jpg, whose empty
                    // first segment fails the number parse, is read as a local path.
                    for (int i = 0; i < params.length; i++) {
                            HomeCloudFile cFile = cvtHomeCloudFile(params[i]);
                            if (cFile != null) {
                                f = PicCache.getFile(cFile);
                                if (f != null) {
                                    bitmap = getPathBitmap(Uri.fromFile(f), 768, 1024);
                                }
                            }else{
                                f=new File(params[i]);
                                if(f!=null){
                                    bitmap = getPathBitmap(Uri.fromFile(f), 768, 1024);
                                }
                            }
                    }

                } catch (FileNotFoundException e) {
                    // A missing file ends the loop but still reports whatever was decoded before
                    // it, possibly null.
                    e.printStackTrace();
                } catch (Throwable e) {
                    isOutOfMemoryError = true;
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (isOutOfMemoryError) {
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.null_face);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                }
            } else {
                icb.resultImgCall(imageView, result);
            }

        }
    }

    // 加载展示图，
    public class LoadBitAsynk extends AsyncTask<String, Integer, Object> {

        ImgCallBack icb;
        ImageView imageView;
        boolean isOutOfMemoryError = false;

        LoadBitAsynk(ImageView imageView, ImgCallBack icb) {
            this.imageView = imageView;
            this.icb = icb;
        }

        /**
         * Returns a Bitmap for a cached image entry, or the parsed HomeCloudFile as soon as an
         * entry's type is not 1, or null. Strings that do not parse as cloud entries are skipped.
         */
        @Override
        protected Object doInBackground(String... params) {

            Bitmap bitmap = null;
            File f;

            if (params != null) {

                try {
                    for (int i = 0; i < params.length; i++) {
                        HomeCloudFile cFile = cvtHomeCloudFile(params[i]);

                        if (cFile != null) {
                            // 非图片类型直接返回文件信息
                            if (cFile.getFileType().intValue() != 1) {
                                return cFile;
                            }

                            //  展示图片时，尝试从cache中读取图片，        
                            f = PicCache.getFile(cFile);

                            if (f != null) {
                            // decode at 200 * 200 pixels
                            bitmap = getPathBitmap(Uri.fromFile(f), 200, 200);
                            } else {
                            	
                            	// Turning a cache miss into FileNotFoundException ends the task
                            	// with a null result instead of the error image. ImgsAdapter's
                            	// callback then downloads the picture.
                            	throw new FileNotFoundException("file = " + params[i]);
                                
                            }
                        }

                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    isOutOfMemoryError = true;
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (isOutOfMemoryError) {
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.null_face);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

            } else {

                if (result != null) {
                    if (result instanceof Bitmap) {
                        icb.resultImgCall(imageView, (Bitmap) result);
                    } else if (result instanceof HomeCloudFile) {
                        HomeCloudFile cFile = (HomeCloudFile) result;
                        
                        // Types 2 and 3 get fixed icons, and any other type gets the generic one.
                        // No callback runs, so an adapter slot for this entry stays empty.
                        if (cFile.getFileType().intValue() == 2) {
                            //显示视频图片图片
                            imageView.setImageResource(R.drawable.video);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        } else if (cFile.getFileType().intValue() == 3) {
                            //显示音频图片图片
                            imageView.setImageResource(R.drawable.voiceiconplaymotion04);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        } else {
                            //显示其他类型的文件
                            imageView.setImageResource(R.drawable.temp_image);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                        
                    }
                } else {
                        // Null covers a cache miss, no parseable entry, or no params.
                        icb.resultImgCall(imageView, null);
                }
            }
        }
    }

    /**
     * Parses account/fileNo or account/fileNo^fileType. For example, 7/34 gives file 34 with type
     * 1, and 7/34^2 gives file 34 with type 2. Returns null for null input, or when parsing fails
     * before the type is set. This is how local paths with an empty first segment end up as null.
     */
    public static HomeCloudFile cvtHomeCloudFile(String s) {
        HomeCloudFile cFile = null;
        if (s != null) {
            
            cFile = new HomeCloudFile();
            String[] filename = s.split("/");
            if (filename != null) {
                try {
                    cFile.setHomeAcctNo(Long.parseLong(filename[0]));
                    //根据  fileNo与当前的文件类型，决定
                    if (filename[1].contains("^")){
                    	String noType = filename[1];
                    	cFile.setFileNo(Long.parseLong(noType.substring(0 , noType.indexOf("^"))));
                    	cFile.setFileType(Integer.parseInt(noType.substring(noType.indexOf("^") + 1)));
                    } else{
                    	cFile.setFileType(1);
                    	cFile.setFileNo( Long.parseLong(filename[1]));
                    }

                } catch (NumberFormatException e) {
                    // 解析失败时 FileType 保持为 null
                }
            }
            //FileType为null不成功
            if (cFile.getFileType() == null) {
                return null;
            }
        }
        return cFile;

    }
}
