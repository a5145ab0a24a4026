/*
 * Popup that plays a voice clip, either from a URL given at construction or from a cloud file
 * named by home account and file number. showWindow builds the window and, for a cloud file, takes
 * the cached copy or downloads it through a Volley queue, then sets voicePath and starts playback.
 * playVoice works as a toggle: a tap during playback stops and releases the player, and otherwise
 * a new MediaPlayer is prepared asynchronously. tempMediaPlayer holds the one live player, and
 * both the cancel icon and the back key stop it, cancel pending downloads and dismiss the popup.
 */
package com.teltazo.android.ux;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.teltazo.android.R;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.volley.CdnHttpClientStack;
import com.teltazo.android.service.volley.FileRequest;
import com.teltazo.android.service.ws.CloudFileDownload;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.io.File;

public class VoicePlayPop {
	private PopupWindow popupWindow;
	private Activity inActivity;
	private DisplayMetrics dm;
	/**
	 * Left at 0 by the URL constructor; showWindow treats 0 here or in fileNo as meaning no cloud
	 * file.
	 */
	private long homeAcct = 0;
	private long fileNo = 0;
	/**
	 * Holds the URL from the second constructor, or a local file path once the clip is cached or
	 * downloaded.
	 */
	private String voicePath = "";
	private LinearLayout playVoice;
	private ImageView voiceIcon;
	private MediaPlayer tempMediaPlayer = null;
	private ProgressBar loadingBar;
	private TextView loadingHint;
	
	/**
	 * Created only when a download is needed and null otherwise.
	 */
	private RequestQueue mQueue;

	public VoicePlayPop(Activity inActivity, DisplayMetrics dm, long homeAcct,
			long fileNo) {
		this.inActivity = inActivity;
		this.dm = dm;
		this.homeAcct = homeAcct;
		this.fileNo = fileNo;
	}
	
	public VoicePlayPop(Activity inActivity, DisplayMetrics dm,
			String voiceUrl) {
		this.inActivity = inActivity;
		this.dm = dm;
		this.voicePath = voiceUrl;
	}

	public void showWindow() {
		View popupWindow_view = inActivity.getLayoutInflater().inflate(
				R.layout.voice_pop_play, null, false);
		// Sized from the display; 1080x1920 pixels gives an 864x384 popup.
		popupWindow = new PopupWindow(
				inActivity.findViewById(R.id.mainView),
				(int) (dm.widthPixels * .8), (int) (dm.heightPixels * .2),
				true);
		popupWindow.setContentView(popupWindow_view);
		popupWindow.setAnimationStyle(R.style.AnimationTop);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER_VERTICAL, 0, 0);
		// 关闭按钮
		View cancal = popupWindow_view.findViewById(R.id.pop_cancel_icon);
		cancal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopVoice();
				cancelAllRequest();
				popupWindow.dismiss();
			}
		});
		LinearLayout operateLayout = (LinearLayout) popupWindow_view
				.findViewById(R.id.operateLayout);
		// Returns false even for back, after stopping playback and dismissing the popup.
		operateLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {						
						stopVoice();
						cancelAllRequest();
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
		playVoice = (LinearLayout) popupWindow_view
				.findViewById(R.id.playVoice);
		playVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				playVoice();
			}
		});
		voiceIcon = (ImageView) popupWindow_view.findViewById(R.id.voiceIcon);
		loadingBar = (ProgressBar) popupWindow_view.findViewById(R.id.loading_bar);
		loadingHint= (TextView) popupWindow_view.findViewById(R.id.loading_hint); 
		// URL mode ends here, and the clip plays only when the user taps, using the URL from the
		// constructor.
		if(homeAcct==0 || fileNo==0) return;
		// 下载原始语音文件
		voicePath = "";
		// voicePath was just cleared and is set again only once a cached or downloaded path is
		// known.
		File fVoice = null;	
		HomeCloudFile cFile = new HomeCloudFile();
		cFile.setHomeAcctNo(homeAcct);
		cFile.setFileNo(fileNo);
		// The same type value 3 is passed to the cache file name lookup below.
		cFile.setFileType(3);
		cFile.setFileName("tempVoice.amr");
		
		String path = PicCache.cvt2PathName(""+cFile.getHomeAcctNo());
		String name = PicCache.cvt2FileNameByNoType(cFile.getFileNo(), 3);
		try {
			if(PicCache.fileExists(path, name)) {
				fVoice = PicCache.createImageFile(path, name);
			} else if(PicCache.fileExistsInCart(path, name)) {
				fVoice = PicCache.createImageFileInCart(path, name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(fVoice ==null) {
		     // The queue is created only when neither cache holds the clip.
		     HttpStack stack = new CdnHttpClientStack(CloudFileDownload.getHttpClient4Volley(),CloudFileDownload.getHttpCdnContext(),true);
		     mQueue = Volley.newRequestQueue(VoicePlayPop.this.inActivity,stack);
			 requestByFileRequest(cFile);	
		} else {
			loadingBar.setVisibility(View.GONE);
			voicePath = fVoice.getPath();
			loadingHint.setText("点击播放");
			// A cached clip starts playing at once without a tap.
			playVoice();
		}		
	}
	
	private void playVoice() {
		playVoice.setBackgroundResource(R.drawable.table_green_bg);
		voiceIcon.setImageResource(R.drawable.play_voice);
		// A tap during playback acts as stop: the player is released and the idle icon and
		// background are restored.
		if(tempMediaPlayer!=null&&tempMediaPlayer.isPlaying()){
			tempMediaPlayer.stop();
			tempMediaPlayer.release();
			voiceIcon.setImageResource(R.drawable.voiceicon);
			playVoice.setBackgroundResource(R.drawable.table_bg);
			tempMediaPlayer = null;
			return;
		}
		// A player that finished, or failed to prepare, is released before the next one.
		stopVoice();
		
		MediaPlayer mediaPlayer = new MediaPlayer();
		// Stored before preparing, so stopVoice and the next tap can reach the player while it is
		// still preparing.
		tempMediaPlayer = mediaPlayer;
		try {
			mediaPlayer.setDataSource(voicePath);
			// Prepared off the calling thread; playback starts once the source is ready.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();


            // On completion only the icon and background reset; the finished player is released by
            // the next playVoice or stopVoice.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					voiceIcon.setImageResource(R.drawable.voiceicon);
					playVoice.setBackgroundResource(R.drawable.table_bg);
				}
			});

		} catch (Exception e) {
			// A data source that cannot be set shows a toast and releases the half-built player.
			e.printStackTrace();
			Toast.makeText(inActivity, "播放失败", Toast.LENGTH_SHORT).show();	
			stopVoice();
		}
	}
	
	/**
	 * Stops the player and resets the icon only if it is playing, but releases any player, so a
	 * preparing or finished one is cleaned up too.
	 */
	private void stopVoice() {
		if(tempMediaPlayer!=null&&tempMediaPlayer.isPlaying()){
			tempMediaPlayer.stop();
			voiceIcon.setImageResource(R.drawable.voiceicon);
			playVoice.setBackgroundResource(R.drawable.table_bg);
		}
		if(tempMediaPlayer!=null){
			tempMediaPlayer.release();
			tempMediaPlayer = null;
		}		
	}
	
	/**
	 * Does nothing when no download was started; otherwise it cancels requests tagged with
	 * inActivity, stops the queue and clears inActivity.
	 */
	private void cancelAllRequest() {
		if (null != mQueue) {
			mQueue.cancelAll(inActivity);
			mQueue.stop();
			inActivity = null;
		}		
	}

	private void requestByFileRequest(HomeCloudFile cFile) {
		String localURL = HTTPService.getCloudFileUrl(cFile).toString();
		try {

			FileRequest fileRequest = new FileRequest(localURL, cFile,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The response string is taken as the downloaded file's local path and
							// played at once; on error, the message replaces the hint text.
							loadingBar.setVisibility(View.GONE);
							voicePath = response;
							loadingHint.setText("点击播放");
							playVoice();						
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							loadingBar.setVisibility(View.GONE);
							loadingHint.setText(error.getLocalizedMessage());		
						}
					}); 
			// This tag matches the one cancelAllRequest cancels by.
			fileRequest.setTag(inActivity);
			mQueue.add(fileRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

}
