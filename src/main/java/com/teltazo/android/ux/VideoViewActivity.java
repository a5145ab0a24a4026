/*
 * Plays a video either streamed from the "webUrl" intent extra or from a cloud file named by
 * "acctNo" and "fileNo". For a cloud file it checks the local cache, then the cart cache, and
 * downloads through a Volley queue on a CDN HTTP stack only when neither holds a usable copy; the
 * download callback then gives the local path to the VideoView. A non-empty URL wins when both
 * sources are given. The queue exists only on the download path, and its requests are tagged with
 * this activity so back and onDestroy can cancel them.
 */
package com.teltazo.android.ux;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.teltazo.android.R;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.volley.CdnHttpClientStack;
import com.teltazo.android.service.volley.FileRequest;
import com.teltazo.android.service.ws.CloudFileDownload;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.io.File;

public class VideoViewActivity extends FamilyActivity {
    private VideoView mVideoView; 
	/**
	 * Stays null unless a download is needed; the null checks in cancelAllRequest and onDestroy
	 * rely on that.
	 */
	private RequestQueue mQueue;
    private TextView header;

    @Override 
    public void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState); 
        setContentView(R.layout.video_view); 
        
        ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelAllRequest();
				VideoViewActivity.this.finish();
			}
		});
		
        header = (TextView) findViewById(R.id.title);
        final String title = "视频播放";
        header.setText(title);

        String url = this.getIntent().getStringExtra("webUrl");
		HomeCloudFile cFile = null;
		// getLongExtra returns 0 when an extra is missing, so both ids must be present and
		// non-zero to build a cloud file.
		Long acctNo = this.getIntent().getLongExtra("acctNo", 0);
		Long fileNo = this.getIntent().getLongExtra("fileNo", 0);
		if(acctNo!=0 && fileNo!=0) {
			cFile = new HomeCloudFile();
			cFile.setHomeAcctNo(acctNo); 
			cFile.setFileNo(fileNo);
			// The same type value 2 is passed to the cache file name lookup below.
			cFile.setFileType(2);
			cFile.setFileName("tempVideo.mp4");
		}

        mVideoView = (VideoView) findViewById(R.id.video_view); 
        // With neither source given, a toast is shown and no playback is set up.
        if((url==null || url.isEmpty()) && cFile ==null) {
            Toast.makeText(VideoViewActivity.this, "Please edit VideoViewActivity Activity, and set path" + " variable to your media file URL/path", Toast.LENGTH_LONG).show(); 
            return;
        }
        
        if(url==null || url.isEmpty()) {
	        mVideoView.setMediaController(new MediaController(this)); 
	        mVideoView.requestFocus(); 
	        // Returning false leaves the error to VideoView's default handling.
	        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
	                return false;
	            }
	        });
	        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	            public void onPrepared(MediaPlayer mediaPlayer) {
	            	stopProgress();
	            }
	        });
	        
			File fVideo = null;
			String path = PicCache.cvt2PathName(""+cFile.getHomeAcctNo());
			String name = PicCache.cvt2FileNameByNoType(cFile.getFileNo(), 2);
			try {
				// An exception from either cache lookup is logged and treated as a miss.
				if(PicCache.fileExists(path, name)) {
					fVideo = PicCache.createImageFile(path, name);
				} else if(PicCache.fileExistsInCart(path, name)) {
					fVideo = PicCache.createImageFileInCart(path, name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A cached file under 10 bytes is deleted and treated as missing, so it is downloaded
			// again.
			if(fVideo!=null &&fVideo.length()<10) {
				fVideo.delete();
				fVideo = null;
			}

			if(fVideo==null) {
				startProgress();
				// The queue is built only here, just before the request that needs it.
				HttpStack stack = new CdnHttpClientStack(CloudFileDownload.getHttpClient4Volley(),CloudFileDownload.getHttpCdnContext()); 
				mQueue = Volley.newRequestQueue(VideoViewActivity.this,stack);
				requestByFileRequest(cFile);	
			} else {
				stopProgress();
		        mVideoView.setVideoPath(fVideo.getPath());
		        mVideoView.start(); 
			}       
		} else {
			// The progress indicator stays up until the stream reports it is prepared.
			startProgress();
	        mVideoView.setVideoURI(Uri.parse(url)); 
	        mVideoView.setMediaController(new MediaController(this)); 
	        mVideoView.requestFocus(); 
	        mVideoView.start(); 
	        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
	                return false;
	            }
	        });
	        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	            public void onPrepared(MediaPlayer mediaPlayer) {
	            	stopProgress();
	            }
	        });
		}
    }
	
	@Override
	protected void onDestroy() {
		cancelAllRequest();
		if (null != mQueue) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Cancels only the requests tagged with this activity, as set in requestByFileRequest.
	 */
	private void cancelAllRequest() {
		if (null != mQueue) {
			mQueue.cancelAll(this);
		}
	}

	private void requestByFileRequest(HomeCloudFile cFile) {
		String localURL = HTTPService.getCloudFileUrl(cFile).toString();
		try {

			// The success listener receives a String that is played as a local file path; the
			// error listener clears progress and shows the error message.
			FileRequest fileRequest = new FileRequest(localURL, cFile,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							stopProgress();
					        mVideoView.setVideoPath(response);
					        mVideoView.start(); 							
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							stopProgress();				
							Utilities.showErr(VideoViewActivity.this,error.getMessage());
						}
					}); 
			fileRequest.setTag(this);
			mQueue.add(fileRequest);
		} catch (Exception ex) {
			// Failures while building or queuing the request are logged only.
			ex.printStackTrace();
		}
	}

}
