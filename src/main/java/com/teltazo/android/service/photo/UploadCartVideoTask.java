/*
 * Uploads a video in numbered blocks read from the holder's content URI, and continues where it
 * stopped if uploadFile runs again. blockPtr, the open input stream and the last block file
 * persist between runs. Each block is saved to a cache file, posted, then deleted, followed by
 * state 2 and a handler message. After the last block the source file is renamed into the cart
 * cache folder and state becomes 0.
 */
package com.teltazo.android.service.photo;

import android.net.Uri;

import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.PicCartDetail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCartVideoTask extends UploadPhotoTask{

	public UploadCartVideoTask(PhotoUploadListener photoUploadListener) {
		super(photoUploadListener);

        state=1;
	}
	
	public HomeAccount homeAccount;
	public PicCartDetail detail;
    public VideoHolder videoHolder;
    
    private File blockFile;
    /**
     * Zero-based index of the next block to send. It advances only after a block posts
     * successfully.
     */
    private int blockPtr = 0;

    InputStream videoInputStream = null;
	
	@Override
	protected void uploadFile(){

		Map<String, String> params = new HashMap<>();
		params.put("cartId", detail.getCartId() + "");
		params.put("cartLineNo", detail.getCartLineNo() + "");
		params.put("fileType", detail.getFileType() + "");
		params.put("location", "0,0");
		params.put("size", detail.getFileSize().intValue() + "");
		Date createDate = detail.getCreateDate();
		if (createDate == null) {
			createDate = new Date();
		}
		params.put("createDateLong", createDate.getTime() + "");
		params.put("homeAcctNo", homeAccount == null ? "1" : homeAccount.getHomeAcctNo() + "");
		params.put("fileNo", detail.getFileNo() + "");
		// refType carries the total block count. refNo and blockSize are added for each block
		// inside the loop.
		params.put("refType", videoHolder.getTotalBlocks() + "");
		String path = PicCache.cvt2PathName(homeAccount == null ? "1" : homeAccount.getHomeAcctNo() + "");
		String uploadVideoUrl = URIs.baseUrls + URIs.CART_uploadVideoFileUrl;

        String blockName = "tempV.block";

        // File types 1 and 3 go to the big-file URL, with a block name that includes the cart line
        // number.
        if(detail.getFileType() == 1 || detail.getFileType() == 3) {
			uploadVideoUrl = URIs.baseUrls + URIs.CART_uploadBigFileUrl;
            blockName = "temp.block" + detail.getCartLineNo();
        }

		// The stream is opened once and reused on later runs, because its position marks how much
		// of the video has been read.
		if (videoInputStream == null) {
			try {
				videoInputStream = FamilyApplication.getInstance().getContentResolver().openInputStream(Uri.parse(videoHolder.getUri().toString()));
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
		        state=-1;
				setErrorMessage(e2.getMessage());
				return;
			}
		}
		for(int i = blockPtr; i < videoHolder.getTotalBlocks(); i++){
			// Cancelling closes the stream and returns, leaving state and blockPtr as they were.
			if (cancel) {
				try {
					if (videoInputStream != null) videoInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
                return;
			}
			int refNo = i + 1;
			videoHolder.setCurBlock(refNo);
			String name = PicCache.cvt2FileName(refNo + "", blockName);
			// After a failed post the stream has already moved past this block, so a retry resends
			// the saved file instead of reading again. For example, if refNo 3 fails, blockPtr
			// stays 2, and the next run resends refNo 3 from the same file.
			if(state != -1 || blockFile == null || !blockFile.exists()){  /* 否则文件已本地化, 不需要重新读取保存 */
				try{
					PicCache.deleteFileOnCache(path, name);
					byte[] b = readVideoBlock(videoInputStream);
					blockFile = PicCache.putFileToCache(path, name, b);
		        }catch(Exception e){
					e.printStackTrace();
		        	state=-1;
					setErrorMessage(e.getMessage());
					return;
		        }
			}
			params.put("refNo", refNo + "");
			params.put("blockSize", blockFile.length() + "");
			try {
				String resultData = HTTPService.doPostWithFile(uploadVideoUrl, params, blockFile);
				boolean success = JSONParse.checkMessage(resultData);
				if(!success){
					try {
						errorMessage = new JSONObject(resultData).getString("errorMessage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    	state=-1;
			    	setErrorMessage(errorMessage);
					return;
				}
			}catch(Exception e){
				errorMessage = e.getMessage();
				state=-1;
				setErrorMessage(errorMessage);
				return;
		    }
			blockPtr++;
			result = blockFile.length()+"";
			state = 2;
			// result holds the block's byte count when the state-2 message reaches the listener.
			PhotoUploader.getInstance().handleState(this, 2);  /* 刷新视频分块成功标记 */
			blockFile.delete();   /* 删除临时块文件（已上传到服务器） */
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		try {
			videoInputStream.close();
			String filename_to = PicCache.
                    cvt2FileNameByNoType(detail.getFileNo(),detail.getFileType());
			// The source file is found from the URI's path. An IOException here is only printed,
			// and state still ends at 0.
			PicCache.renameFileInCart(new File(videoHolder.getUri().getPath()),path,filename_to);
		} catch (IOException e) {
			e.printStackTrace();
		}
		state = 0;
		result = null;
	}

    /**
     * Stops early at end of stream. A 150,000-byte stream read in full 1024-byte chunks gives
     * blocks of 65536, 65536 and 18928 bytes. A read may return fewer bytes than asked, so a block
     * can also be shorter before the end.
     */
    public static byte[] readVideoBlock(InputStream inStream)throws Exception{
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        int len = 0;
        for(int i=0;i<64;i++){  /* 1024 * 64 = 65536 (64KB) */
            len = inStream.read(buffer);
            if(len == -1){
                break;
            }
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        return data;
    }

}
