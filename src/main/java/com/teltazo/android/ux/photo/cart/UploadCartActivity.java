/*
 * Builds a cart of pictures, one voice clip and one video, shows it in a grid with a running byte
 * total, and publishes it to the cloud. Picked or captured images are compressed on worker threads
 * into a per-account cart folder; handlers on the main thread then refresh the grid and the total.
 * Publishing first posts a cart header and gets back one detail per cart line, then starts one
 * upload task per file through PhotoUploader, while CartManager tracks status and failures and
 * calls back into this screen. The unpublished cart is saved to shared preferences when leaving
 * and restored when the screen is next created.
 */
package com.teltazo.android.ux.photo.cart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.NetworkChangeReceiver;
import com.teltazo.android.app.TempData;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.photo.ImageCompress;
import com.teltazo.android.service.photo.PhotoHolder;
import com.teltazo.android.service.photo.PhotoUploadListener;
import com.teltazo.android.service.photo.PhotoUploader;
import com.teltazo.android.service.photo.UploadCartPhotoTask;
import com.teltazo.android.service.photo.UploadCartVideoTask;
import com.teltazo.android.service.photo.UploadPhotoTask;
import com.teltazo.android.service.photo.VideoHolder;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.photo.browser.ImgFileListActivity;
import com.teltazo.android.ux.photo.folder.FolderManagerActivity;
import com.teltazo.android.ux.VideoViewActivity;
import com.teltazo.android.ux.video.VideoActivity;
import com.teltazo.android.ux.widget.BigPicturePopWindow;
import com.teltazo.android.ux.widget.dialog.DialogUtil;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;
import com.teltazo.util.FileUtil;
import com.teltazo.util.SizeUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is also the PhotoUploadListener that CartManager reports to between
 * registerUxListener in onCreate and unregisterUxListener in onDestroy.
 */
public class UploadCartActivity  extends FamilyActivity implements  OnClickListener, OnLongClickListener ,PhotoUploadListener{

	/**
	 * One map per grid row, keyed imagePath (source file), cartIndex (counter value used for the
	 * compressed file name), cartPath (compressed copy in the cart folder), picture (decoded
	 * bitmap), createDate (source last-modified millis) and isLoading; cartPath and picture appear
	 * only once loading has finished.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private UploadPictureAdapter uploadPictureAdapter;
	private GridView uploadPicture;
	private TextView submit;
	private TextView totalSize;
	private LinearLayout addPicture;
	private LinearLayout addVideo;
	private LinearLayout addVoice;
	private LinearLayout playVoice;
	private LinearLayout playVideo;
	private String filePath;
	private EditText message;
	private String typeName;
	/**
	 * Rebuilt by calcFileListInCart: pictures in grid order, then voice, then video; a file at
	 * list index i becomes cart line i+1 when publishing.
	 */
	private List<HomeCloudFile> cFileList = new ArrayList<HomeCloudFile>();

	/**
	 * Incremented before each new picture, so starting from 10 the first added picture gets
	 * cartIndex 11; it is saved and restored with the cart so restored and new pictures keep
	 * distinct names.
	 */
	private int  cartFileCnt = 10;
	
	/**
	 * An empty string means no voice clip; calcFileListInCart also resets it to empty when the
	 * file is missing or has zero length.
	 */
	private String voicePath = "";
	/**
	 * An empty string means no video; when it is set, videoHolder describes the same file.
	 */
	private String videoPath = "";
	private MediaRecorder mediaRecorder;
	private boolean isRecording;
	private MediaPlayer tempMediaPlayer = null;
	private ImageView voiceIcon;
	private Spinner homeCloudFolder;
	private String[] folderArray;;
	private String folderLevel0;
	private List<HomeCloudFolder> folderList;
	private HomeAccount homeAccount;
	private ArrayAdapter<String> folderAdapter;
	/**
	 * Snapshot of the grid's source paths taken just before opening the image browser, compared
	 * with TempData.selectfilelist on return to work out what was added and removed.
	 */
	private ArrayList<String> tempSelectfilelist = new ArrayList<String>();
	public PopupWindow popupWindow;
	private VideoHolder videoHolder;
	
	private UploadManager uploadManager;
	
	/**
	 * Folder data must be built before the spinner view, since buildSpinnerView uses folderArray;
	 * getPicCartLocal then selects a saved folder in that spinner and fills the grid, so it needs
	 * the adapter and views set up above it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photo_cart_upload);
		
		CloudSession cs = AppHelper.getCloudSession();
		if(cs != null) {
			HomePicCard myCard = cs.getMyHomePicCard();
			if(myCard != null && myCard.getHomeAccount() != null)
				homeAccount = myCard.getHomeAccount();
		}
		typeName = "相片夹";

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backStep();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(typeName);
		
		uploadPicture = (GridView) findViewById(R.id.uploadPicture);
		uploadPictureAdapter = new UploadPictureAdapter(this, listData);
		uploadPicture.setAdapter(uploadPictureAdapter);
		
		homeCloudFolder =  (Spinner)findViewById(R.id.home_cloud_folder);
		buildSpinnerData();
		buildSpinnerView();

				
		// 合计大小
		totalSize = (TextView) findViewById(R.id.total_size);

		message = (EditText) findViewById(R.id.message);

		submit = (TextView) findViewById(R.id.submit);
		// Before a publish starts, the button checks network, title, content and mobile data, in
		// that order; once CartManager is busy or done, the same button only reports progress or
		// shows the result.
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(CartManager.status == 3) {
					handleUploadDone();
					return;
				} else if(CartManager.status == 2) {
					handleUploading();
					return;
				}

				// Refreshes the connectivity flags in AppHelper before they are read below.
				NetworkChangeReceiver.refreshNetworkStatus(UploadCartActivity.this);
				if (!AppHelper.isConnected && !AppHelper.isConnected) {
					Utilities.showWarn(UploadCartActivity.this, getResources().getString(R.string.havenoInternet));
					return;
				}
				
				// A blank title is accepted only when a voice clip exists: after the user
				// confirms, a placeholder title is filled in and the upload proceeds. Without a
				// voice clip, or with a title but an empty grid, the user is warned and nothing is
				// sent.
				if (message.getText().toString().trim().equals("")) {
					if (!voicePath.equals("")) {
						String tips = String.format("%s 作为标题 ？", "语音");
						Utilities.dialog(UploadCartActivity.this, tips, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								message.setText("语音...");
								dialog.dismiss();
								uploadCart();
							}
						}, null);
						return;
					}
					Utilities.showWarn(UploadCartActivity.this, getResources().getString(R.string.titleIsRequire));
					return;
				} else if (listData.isEmpty()) {
					Utilities.showWarn(UploadCartActivity.this, "没有图片!");
					return;
				}
				
				// On a mobile connection that is not Wi-Fi, the user must confirm in a dialog
				// naming the network before uploadCart runs.
				if(AppHelper.isConnected  && ! AppHelper.isWifi) {			
					String tips = String.format("移动网络 [ %s ]  发布 ？", AppHelper.mobileNetworkName );
					Utilities.dialog(UploadCartActivity.this, tips, new DialogInterface.OnClickListener() {		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							uploadCart();
						}
					}, null);
					return;					
				}
				
				uploadCart();
			}
		});

		addPicture = (LinearLayout) findViewById(R.id.addPicture);
		addPicture.setOnClickListener(this);

		addVoice = (LinearLayout) findViewById(R.id.addVoice);
		addVoice.setOnClickListener(this);
		
		addVideo = (LinearLayout) findViewById(R.id.addVideo);
		addVideo.setOnClickListener(this);

		playVoice = (LinearLayout) findViewById(R.id.playVoice);
		playVoice.setOnClickListener(this);
		playVoice.setOnLongClickListener(this);

		playVideo = (LinearLayout) findViewById(R.id.playVideo);
		playVideo.setOnClickListener(this);
		playVideo.setOnLongClickListener(this);

		voiceIcon = (ImageView) findViewById(R.id.voiceIcon);
		
		// Clears the shared selection left over from an earlier visit, so the image browser does
		// not start with stale entries.
		TempData.selectfilelist.clear();
	
		// After a recreate with saved state the saved cart is not reloaded, so pictures are not
		// added twice.
		if(savedInstanceState == null) {
			getPicCartLocal();
		}

		CartManager.init();
		CartManager.registerUxListener(this);
		// Sets the button text from the current CartManager status, so reopening the screen during
		// or after a publish shows the right label.
		updateSubmitDesc();

		uploadManager = new UploadManager(this, findViewById(R.id.main));
		uploadManager.createView();
	}
	
	/**
	 * Status 3 labels the button as finished, status 2 as publishing in progress, any other value
	 * as the plain publish action; handleUploadMessage calls this again on each upload event.
	 */
	private void updateSubmitDesc() {
		if(submit == null) return;
		
		String desc = "发布";
		if(CartManager.status == 3) {
			desc = "结束";
		} else if(CartManager.status == 2) {
			desc = "发布...";
		}
		submit.setText(desc);
	}

	/**
	 * Item 0 opens the in-app image browser (request 0), item 1 the camera (request 1) and item 2
	 * the system video picker (request 2); onActivityResult branches on those codes.
	 */
	private void ShowPickDialog() {
		CharSequence[] items = { "相册", "拍照", "选视频"};

		AlertDialog dlg = DialogUtil.getThemeDialogBuilder(this)
				.setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 2) {
							Intent getVideo = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(getVideo, 2);     
						} else if (item == 1) {
							// The camera needs mounted external storage; otherwise the tap does
							// nothing. filePath is kept in a field so the result handler for
							// request 1 knows which file the camera wrote.
							if (Environment.getExternalStorageState()
									.equals(Environment.MEDIA_MOUNTED)) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								filePath = getFileName();
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(filePath)));
								startActivityForResult(intent, 1);

							}
						} else {
							// Seeds the shared selection with the pictures already in the grid, so
							// the browser opens with them selected and the diff on return only
							// sees real changes.
							fillTempSelectfilelist();
							TempData.selectfilelist.clear();
							TempData.selectfilelist.addAll(tempSelectfilelist);
							Intent intent = new Intent();
							intent.setClass(UploadCartActivity.this, ImgFileListActivity.class);
							startActivityForResult(intent, 0);
						}
					}
				}).create();
		dlg.show();
	}

	/**
	 * Builds a camera output path in the account's cart folder, named from the current time to the
	 * second with a .PNG suffix; the suffix is how later code tells camera captures from gallery
	 * picks.
	 */
	private String getFileName() {
		String path = PicCache.cvt2PathName(homeAccount == null ? "1" :  "" + homeAccount.getHomeAcctNo());
		File cartDir = PicCache.getCartPath(path);;
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		String fileName = cartDir + "/"+ formatter.format(date) + ".PNG";
		return fileName;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the image browser. Example: grid sources {a, b}, browser returns {b, c}; a
		// is deleted from the grid, b stays, and c gets a loading row and a compression thread.
		if (requestCode == 0) {
			Boolean isSelectFinish = data.getExtras().getBoolean("isSelectFinish");
			if (isSelectFinish) {
				try {
					// 删除取消选择图片
					for (String key : tempSelectfilelist) {
						Boolean isDelete = true;
						for (int i = 0; i < TempData.selectfilelist.size(); i++) {
							if (key.equals(TempData.selectfilelist.get(i))) {
								isDelete = false;
								break;
							}
						}
						
						// Camera captures end in PNG and are never part of the browser's list, so
						// they are kept even though the returned selection lacks them.
						if (key.endsWith("PNG"))
							isDelete = false;
						
						if (isDelete) {
							for (int i = 0; i < listData.size(); i++) {
								String imagePath = (String) listData.get(i).get("imagePath");
								if (imagePath != null) {
									if (key.equals(imagePath)) {
										deletePicture(i);
										break;
									}
								}
							}
						}
					}
					// Refreshes the grid once after all removals, before new rows are appended.
					uploadPictureAdapter.notifyDataSetChanged();
					// 加入新加的图片
					for (int i = 0; i < TempData.selectfilelist.size(); i++) {
						Boolean isAdd = true;
						for (String key : tempSelectfilelist) {
							if (key.equals(TempData.selectfilelist.get(i))) {
								isAdd = false;
								break;
							}
						}
						if (isAdd) {
							cartFileCnt ++;
							addLoadingView(TempData.selectfilelist.get(i), cartFileCnt);
							new GetPictureFromPHandle(TempData.selectfilelist.get(i)).start();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 1) {
			// Request 1 is the camera: the captured file at filePath becomes a new loading row,
			// and handlerP deletes that PNG once compression is done.
			try {
				cartFileCnt ++;
				addLoadingView(filePath, cartFileCnt);
				new GetPictureFromPHandle(filePath).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1000) {
			videoPath = data.getExtras().getString("videoPath");
			if (!"".equals(videoPath)) {
				playVideo.setVisibility(View.VISIBLE);
				File file = new File(videoPath);
				int fileLen = (int) file.length();
				videoHolder = new VideoHolder();	
				Uri originalUri = Uri.fromFile(file);
				videoHolder.setUri(originalUri);
				videoHolder.setFileLength(fileLen );
				// The holder records length, block count and current block 0, ready for a
				// block-wise upload from the start.
				videoHolder.setTotalBlocks(VideoHolder.calcBlock(fileLen));
				videoHolder.setCurBlock(0);
			} else{
				playVideo.setVisibility(View.GONE);
				videoHolder = null;
			}
			calcTotalSize();
		}
		else if (requestCode == 2) {
			if (data == null || data.getData() == null ) {
				Toast.makeText(this, "no video", Toast.LENGTH_SHORT).show();;
				return;
			}
			Uri originalUri = data.getData();
			final long MAX_FILESIZE_BYTES = 21 * 1024 * 1024;
			VideoHolder vh = CartManager.getVideoHolder( originalUri);
			if(vh == null) {
				Toast.makeText(this, "no video", Toast.LENGTH_SHORT).show();;
				return;
			}
			if(vh.getFileLength()  > MAX_FILESIZE_BYTES) {
				String tips = "该视频: " + SizeUtil.getSize(vh.getFileLength())	+ " 大于  20M, 不能上传！  ";
				Toast.makeText(this, tips, Toast.LENGTH_LONG).show();;
				return;
			}
			if(vh.getFilePath().contains("/fcp/")) {
				Toast.makeText(this, "该视频已上传!", Toast.LENGTH_SHORT).show();;
				return;				
			}
			
			Toast.makeText(this, "读取视频...", Toast.LENGTH_LONG).show();;				
			new PickVideoFromPHandle(data, vh.getFilePath()).start();	
		}
	}
	
	/**
	 * Posts the source path to handlerP so the grid update runs on the handler's thread rather
	 * than the worker that called this.
	 */
	private void handlerPmsg(String path) {
		Message msg = new Message();
		Bundle mBundle = new Bundle();
		mBundle.putString("imagePath", path);
		msg.setData(mBundle);
		handlerP.sendMessage(msg);
	}

	/**
	 * Runs after each picture finishes loading or fails: refreshes the grid, deletes a camera
	 * capture (its compressed copy is already in the cart folder) and recomputes the total.
	 */
	private Handler handlerP = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			uploadPictureAdapter.notifyDataSetChanged();
			
			String imagePath = msg.getData().getString("imagePath");
			if(imagePath.endsWith("PNG")) {
				File f= new File(imagePath);
				if(f.exists())
					f.delete();	
			}				
						
			calcTotalSize();
		}
	};
	
	/**
	 * Runs after PickVideoFromPHandle: on success builds the VideoHolder for the copied file and
	 * shows the video tile; on failure videoPath is already empty, so the tile is hidden and the
	 * worker's error message is shown.
	 */
	private Handler handlerV = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (!"".equals(videoPath)) {
				playVideo.setVisibility(View.VISIBLE);				
				File file = new File(videoPath);
				int fileLen = (int) file.length();
				videoHolder = new VideoHolder();	
				Uri originalUri = Uri.fromFile(file);
				videoHolder.setUri(originalUri);
				videoHolder.setFileLength(fileLen );
				videoHolder.setTotalBlocks(VideoHolder.calcBlock(fileLen));
				videoHolder.setCurBlock(0);
			} else {
				playVideo.setVisibility(View.GONE);
				videoHolder = null;
				Toast.makeText(UploadCartActivity.this, msg.getData().getString("errorMessage"), Toast.LENGTH_LONG).show();;
			}
			calcTotalSize();
		}
	};
	
	/**
	 * Copies the picked video's content stream into the cart folder as tempVideo.mp4, replacing
	 * any previous copy, then gives the copy the original file's last-modified time.
	 */
	public class PickVideoFromPHandle extends Thread {
		private Intent  data;
		private String originalPath;
		private String errorMessage;
		
		public PickVideoFromPHandle(Intent data, String originalPath){
			this.data = data;
			this.originalPath = originalPath;
		}
		
		@Override
		public void run() {
			try {
				Uri originalUri = data.getData();
				InputStream inputStream;
				inputStream = getContentResolver().openInputStream(originalUri);
				
				String path = PicCache.cvt2PathName(homeAccount == null ? "1" :  "" + homeAccount.getHomeAcctNo());
				File cartDir = PicCache.getCartPath(path);
				
				videoPath = cartDir.getPath() + "/tempVideo.mp4";
				File file = new File(videoPath);
				if (file.exists()) {
					file.delete();
				}

				if (!file.exists()) {
					file.createNewFile();
				}
				FileUtil.writeFile(file, inputStream);
				inputStream.close();
				
				// The error message is cleared only after a complete copy; any exception instead
				// empties videoPath, which handlerV reads as failure.
				errorMessage = "";
				FileUtil.copyFileLastModified(originalPath, file.getAbsolutePath());
			} catch (Exception e) {
				videoPath = "";
				errorMessage = e.getMessage();
				e.printStackTrace();
			}
			
			Message msg = new Message();
			Bundle mBundle = new Bundle();
			mBundle.putString("errorMessage", errorMessage);
			msg.setData(mBundle);
			handlerV.sendMessage(msg);	
		}
	}

	/**
	 * Decodes the whole byte array, with the given options when they are not null; null bytes give
	 * null.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Reads the stream in 1024-byte chunks until read returns -1, then closes both streams and
	 * returns everything read; a failing read throws before the input stream is closed.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Compresses one source image into the cart folder on a worker thread. It looks up the grid
	 * row by source path; if the row is already gone it returns without posting anything.
	 */
	public class GetPictureFromPHandle extends Thread {
		private String path;

		public GetPictureFromPHandle(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			try {
				String pathCache = PicCache.cvt2PathName(homeAccount == null ? "1" :  "" + homeAccount.getHomeAcctNo());
				File cartDir = PicCache.getCartPath(pathCache);
				
				int cnt = 0;
				int idx = 0;
				Map<String, Object> picMap = null;
				for(int i=0; i < listData.size(); i++) {
					Map<String, Object> map = listData.get(i);
					String imagePath =  (String)map.get("imagePath");
					if(imagePath == null) continue;
					if( path.equals(imagePath)) {
						cnt = (Integer) map.get("cartIndex");
						picMap = map;
						idx = i;
						break;
					}					
				}
				if(picMap == null) return;				
				
				// The file name is built from the row's cartIndex, so each picture in the cart
				// gets its own compressed copy.
				String imageName = cartDir.getPath() + "/"+ PicCache.cvt2FileName("" + cnt, "tempImage.jpg");
				
				ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
				options.destFile = new File(imageName);
				options.uri = Uri.parse("file://" + path);
				Bitmap saveBitmap = null;
				// Up to NUMBER_OF_DECODE_TRIES attempts; when an attempt throws, for example on
				// low memory, it requests a collection and waits SLEEP_TIME_MILLISECONDS before
				// the next one. A null result with no exception also leads to another attempt.
				for(int i = 0; i < NUMBER_OF_DECODE_TRIES; i++) {
					try {
						saveBitmap = new ImageCompress().compressFromUri(UploadCartActivity.this, options);
						if(saveBitmap != null) break;
					} catch( Throwable e) {
						System.gc();
						try {
							Thread.sleep(SLEEP_TIME_MILLISECONDS);
						} catch (InterruptedException e2) {
						}
					}
				}				
				// If every attempt fails, the row is removed so the grid holds no row without a
				// compressed copy.
				if (saveBitmap == null) {
					listData.remove(idx);
					handlerPmsg(path);
					return;
				}

				// Filling cartPath here is what lets uploadCart proceed; until then it refuses to
				// publish.
				picMap.put("isLoading", false);
				picMap.put("picture", saveBitmap);
				picMap.put("cartPath", imageName);
				picMap.put("createDate", new File(path).lastModified());
				
				handlerPmsg(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private static final long SLEEP_TIME_MILLISECONDS = 250;
	private static final int NUMBER_OF_DECODE_TRIES = 2;
	
	/**
	 * Reloads a restored picture: the compressed copy already exists at picFile, so only a
	 * thumbnail is decoded for the grid. On failure the row is removed, guarded by the size check
	 * in case the list has shrunk meanwhile.
	 */
	public class GetPictureFromCartHandle extends Thread {
		private String path;
		private String picFile;

		public GetPictureFromCartHandle(String path, String picFile) {
			this.path = path;
			this.picFile = picFile;
		}

		@Override
		public void run() {
			int idx = 0;
			Map<String, Object> picMap = null;			
			try {
				for(int i=0; i < listData.size(); i++) {
					Map<String, Object> map = listData.get(i);
					String imagePath =  (String)map.get("imagePath");
					if(imagePath == null) continue;
					if( path.equals(imagePath)) {
						picMap = map;
						idx = i;
						break;
					}					
				}

				if(picMap == null) return;
				
				Bitmap tempBitMap = PicCache.getThumbnailBitmap( UploadCartActivity.this, picFile);
				if (tempBitMap == null) {
					if(listData.size() > idx)
						listData.remove(idx);
				} else {
					picMap.put("isLoading", false);
					picMap.put("picture",  tempBitMap);
				}
				// Posting is needed on both outcomes so handlerP refreshes the grid and the total.
				handlerPmsg(path);
			} catch (Exception e) {
				e.printStackTrace();
				if(listData.size() > idx)
					listData.remove(idx);
				handlerPmsg(path);
			} catch (Throwable e) {

			}
		}
	}

	/**
	 * Only rows with a source path are included; each row that addLoadingView creates has one.
	 */
	private void fillTempSelectfilelist() {
		tempSelectfilelist.clear();
		for (int i = 0; i < listData.size(); i++) {
			String imagePath =  (String)listData.get(i).get("imagePath");
			if(imagePath != null) 
				tempSelectfilelist.add(imagePath);
		}
	}

	/**
	 * Appends a loading row for a newly added picture; its cartPath is filled in later by
	 * GetPictureFromPHandle.
	 */
	public void addLoadingView(String imagePath, int cartIndex){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isLoading", true);
			map.put("imagePath", imagePath);
			map.put("cartIndex", cartIndex);
			listData.add(listData.size(),map);
			uploadPictureAdapter.notifyDataSetChanged();
	}

	/**
	 * Variant used when restoring a saved cart: the compressed copy already exists, so cartPath is
	 * set at once and no cartIndex is stored.
	 */
	public void addLoadingView(String imagePath, String cartPath){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isLoading", true);
			map.put("imagePath", imagePath);
			map.put("cartPath", cartPath);
			listData.add(listData.size(),map);
			uploadPictureAdapter.notifyDataSetChanged();
	}
	public void deletePicture(int index) {
		if(index >= listData.size()) return;
		Map<String, Object> map = listData.get(index);
		if(map == null) return;		
		// Deletes the compressed copy before removing the row, then refreshes the grid and the
		// total.
		// A picture still compressing has no cartPath yet, so there is no copy to delete.
		File cartFile = map.get("cartPath") == null ? null : new File( (String)map.get("cartPath"));
		if(cartFile != null && cartFile.exists())
			cartFile.delete();
		listData.remove(index);
		uploadPictureAdapter.notifyDataSetChanged();
		calcTotalSize();
	}

	/**
	 * Sums the on-disk sizes of every file that would be published; entries with no file name
	 * (pictures still loading) or a missing file add nothing, so the total can grow as loading
	 * finishes.
	 */
	private void calcTotalSize() {
		calcFileListInCart();
		
		long totalBytes = 0;
		if (cFileList == null || cFileList.isEmpty()) {			
		} else {
			for (HomeCloudFile c : cFileList) {
				if(c.getFileName() == null) continue;
				File picFile = new File(c.getFileName());
				if(picFile == null || !picFile.exists()) 
					continue;
				totalBytes += picFile.length();
			}
		}
		
		totalSize.setText(SizeUtil.getSize(totalBytes));
	}

	private void calcFileListInCart() {
		cFileList.clear();
		for (int i = 0; i < listData.size(); i++) {
			HomeCloudFile c = new HomeCloudFile();
			c.setFileType(1);
			c.setFileName((String)listData.get(i).get("cartPath"));
			Long ct = (Long)listData.get(i).get("createDate");
			if(ct != null)
				c.setCreateDate(new Date(ct.longValue()));
			cFileList.add(c);
		}
		
		// A voice or video file that is missing or empty is dropped here and its path reset; an
		// empty file that still exists is deleted.
		if (! "".equals(voicePath)) {
			File file = new File(voicePath);
			if (file != null && file.exists() && file.length() > 0) {
				HomeCloudFile c = new HomeCloudFile();
				c.setFileType(3);
				c.setFileName(voicePath);
				cFileList.add(c);
			} else {
				voicePath = "";
				if (file.exists())
					file.delete();
				
			}
		}
		if (! "".equals(videoPath)) {
			File file = new File(videoPath);
			
			if (file != null && file.exists() && file.length() > 0) {
				HomeCloudFile c = new HomeCloudFile();
				c.setFileType(2);
				c.setFileName(videoPath);
				cFileList.add(c);
			} else {
				videoPath = "";
				videoHolder = null;
				if (file.exists())
					file.delete();
			}
		}
	}

	private void uploadCart() {
		// A picture still compressing has no cartPath yet: its cart line would have no file.
		for (Map<String, Object> map : listData) {
			if (map.get("cartPath") == null) {
				Utilities.showWarn(UploadCartActivity.this, getResources().getString(R.string.wait));
				return;
			}
		}
		// The loading dialog stays up until the server reply or a connection failure reaches
		// handleMessage.
		showLoadingDialogView(UploadCartActivity.this, "发布中...");

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("cartId", "1"));
		param.add(new BasicNameValuePair("cartNo", "1"));
		param.add(new BasicNameValuePair("homeAcctNo", homeAccount == null ? "1" :  "" + homeAccount.getHomeAcctNo()));
		param.add(new BasicNameValuePair("comment", message.getText().toString()));
		param.add(new BasicNameValuePair("folderLevel0", folderLevel0));
		param.add(new BasicNameValuePair("folderLevel1", "0"));
		param.add(new BasicNameValuePair("folderLevel2", "0"));
		param.add(new BasicNameValuePair("entryId", "" +  AppHelper.getCloudSession().getCurrentUserInfo().getUserId()));		
		
		// Rebuilds the file list right before numbering, so line numbers match what handleMessage
		// later looks up. Example: three files give lineNos "1,2,3,0" and cartTotalFile "3".
		calcFileListInCart();
		String lineNos = "";
		for(int i = 0; i < cFileList.size(); i++) {
			lineNos += (i+1) + ",";
		}
		lineNos += "0";
		
		param.add(new BasicNameValuePair("lineNos", lineNos));
		param.add(new BasicNameValuePair("cartTotalFile", "" + cFileList.size()));
		
		// Event 3100 tags this request so handleMessage can recognise its reply; the request runs
		// on its own thread.
		httpTask = new HttpTask(URIs.baseUrls + URIs.CART_uploadPicCartUrl, this);
		httpTask.setEvent(3100);
		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		HttpTask task = (HttpTask) msg.obj;
		if(task == null) {
			return;
		}
		
		String errorMessage = null;
		if (msg.what == 50) {			
			if (task.getEvent() == 3100) {
				String result = task.getResult();
				// On success the reply holds a JSON header and a JSON array of details, each
				// parsed with the date pattern the server uses.
				if (JSONParse.checkMessage(result)) {					
					String data = JSONParse.getDataString(result);
					PicCartHeader cloudCart = null;
					String uploadCartHeaderInfo = JSONParse.getStringByKey("uploadCartHeaderInfo", data);
					if (!uploadCartHeaderInfo.isEmpty()) {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						cloudCart = gson.fromJson(uploadCartHeaderInfo, PicCartHeader.class);
					}
					
					String uploadCartDetailInfo = JSONParse.getStringByKey("uploadCartDetailInfo", data);
					
					if (!uploadCartDetailInfo.isEmpty()) {
						List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>();
						try {
							JSONArray array = new JSONArray(uploadCartDetailInfo);
							
							for (int i = 0; i < array.length(); i ++) {
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
								PicCartDetail vo = gson.fromJson(array.getString(i), PicCartDetail.class);
								cartDetailsList.add(vo);
							}
							
							cloudCart.setCartDetails(cartDetailsList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The cart is saved as pending publish (status 2) before uploads start, so it
					// is still on record if the screen is left while uploads run.
					CartManager.savePicCartLocalPreStatus(2);
					saveCartDetailToLocal();
					CartManager.cloudCart = cloudCart;
					
					CartManager.totalFileCnt = cloudCart.getCartDetails().size();					
					CartManager.totalBytes = 0;
					CartManager.uploadedBytes = 0;
										
					List<PicCartDetail> cartDetailsList = cloudCart.getCartDetails();
					for(PicCartDetail detail : cartDetailsList) {
						File picFile = null;
						// Each detail's cart line number maps back to index line−1 of cFileList,
						// which is where its type, date and local file come from.
						HomeCloudFile cFile = cFileList.get(detail.getCartLineNo() - 1);
						if(cFile != null) {
							detail.setFileType(cFile.getFileType());
							detail.setCreateDate(cFile.getCreateDate());
							picFile = new File(cFile.getFileName());
						}						
						if(picFile == null ) {
							new StringBuilder().append("pic is null for Cart Line : ").append(detail.getCartLineNo())
								.append(" fileArray =").append(cFileList.size()).append(" cFile =").append((cFile == null)) .append(" type = ").append(detail.getFileType()).toString();							
						}
						// Counts toward CartManager.totalBytes, against which upload progress is
						// measured.
						detail.setFileSize(picFile.length() * 1.0d);
						CartManager.totalBytes += (int) picFile.length();
						
						// 小图片和语音直接上传, 视频和大文件分块上传
						if ( (detail.getFileType() == 1 || detail.getFileType() == 3 ) && detail.getFileSize()  <= 64 * 1024) {
							UploadCartPhotoTask uploadTask = new UploadCartPhotoTask(CartManager.photoUploadListener);
							uploadTask.homeAccount = homeAccount;
							uploadTask.detail = detail;
							uploadTask.picFile = picFile;
							PhotoUploader.startUpload(uploadTask);
						} else if(detail.getFileType() == 2) {

							UploadCartVideoTask uploadTask = new UploadCartVideoTask(CartManager.photoUploadListener);
							uploadTask.homeAccount = homeAccount;
							uploadTask.detail = detail;
							uploadTask.videoHolder = videoHolder;
							PhotoUploader.startUpload(uploadTask);
							
						} else if ((detail.getFileType() == 1 || detail.getFileType() == 3 ) && detail.getFileSize()  > 64 * 1024) {
							VideoHolder bigFileHolder = new VideoHolder();	
							Uri bigFileUri = Uri.fromFile(picFile);
							bigFileHolder.setUri(bigFileUri);
							int fileLen = (int)picFile.length();
							bigFileHolder.setFileLength(fileLen );
							bigFileHolder.setLastModified(picFile.lastModified());
							bigFileHolder.setTotalBlocks(VideoHolder.calcBlock(fileLen));
							bigFileHolder.setCurBlock(0);
							
							UploadCartVideoTask uploadTask = new UploadCartVideoTask(CartManager.photoUploadListener);
							uploadTask.homeAccount = homeAccount;
							uploadTask.detail = detail;
							uploadTask.videoHolder = bigFileHolder;
							PhotoUploader.startUpload(uploadTask);
						} else {
							new StringBuilder().append("File Type is error for Cart Line : ").append(detail.getCartLineNo())
						.append(" fileArray =").append(cFileList.size()).append(" cFile =").append((cFile == null)) .append(" type = ").append(detail.getFileType()).toString();							
						}
					}
					// Upload tasks run in the background; progress and completion come through
					// handleUploadMessage.
					stopLoadingDialog();
					uploadManager.updateView();
					Toast.makeText(this, "自动上传  可离开相片夹 ", Toast.LENGTH_SHORT).show();
				} else {
					try {
						errorMessage = (new JSONObject(task.getResult())).getString("errorMessage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					stopLoadingDialog();
					Utilities.showErr(UploadCartActivity.this, errorMessage);
				}
			}
		} else if (msg.what == 51) {
			stopLoadingDialog();
			Utilities.showErr(UploadCartActivity.this, "无法连接服务器, 再试一次");
		}
	}

	@Override
	public void handleUploadMessage(Message msg) {
		UploadPhotoTask task = (UploadPhotoTask) msg.obj;		
		if(task == null) {
			return;
		}		
	
		updateSubmitDesc();		
		uploadManager.updateView();
		
		if(CartManager.status == 3) {
			stopLoadingDialog();
			if(CartManager.failedTasks.isEmpty()) {
				String msgResult = getResources().getString(R.string.createSuccess);
				Utilities.showSuccessWithOK(UploadCartActivity.this, msgResult, new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						backStep();
					}
				});
			} else
				handleUploadFailed();
		}
	}
	
	public void handleUploading() {
		if(CartManager.status == 2) {
			Toast.makeText(this, " 发布 ...", Toast.LENGTH_SHORT).show();;			
		}
	}
	
	/**
	 * Same end-of-upload handling as in handleUploadMessage, reached from the button when status
	 * is 3.
	 */
	public void handleUploadDone() {
		if(CartManager.status == 3) {
			if(CartManager.failedTasks.isEmpty()) {
				String msgResult = getResources().getString(R.string.createSuccess);
				Utilities.showSuccessWithOK(UploadCartActivity.this, msgResult, new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						backStep();
					}
				});
			} else
				handleUploadFailed();
		}
	}
	
	/**
	 * After confirmation, cancels the cart's uploads through CartManager and leaves the screen.
	 */
	public void handleUploadCancel() {
		Utilities.dialog(this, "取消发布?", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				CartManager.CANCEL();
				dialog.dismiss();
				backStep();
			}
		}, null);			
	}
	
	/**
	 * Prunes the grid to the failed files first, then offers to retry them or to drop the pending
	 * cart and leave.
	 */
	public void handleUploadFailed() {
		updatePicCart();
		
		String msg = "有  " + CartManager.failedTasks.size() + " 个文件发布失败！\n\n继续上传 失败的图片、视频？";		
		Utilities.dialogX(this, msg, new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {						
				CartManager.retry();				
				uploadManager.updateView();						
				dialog.dismiss();				
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CartManager.clearPendingCart();
				backStep();
				dialog.dismiss();
			}
		}, "继续", "结束");	
	}
	
	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before any button action.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		switch (v.getId()) {
		case R.id.cloud_folder_title:
			editFolder();
			break;
		case R.id.addPicture:
			ShowPickDialog();
			break;
		case R.id.addVoice:
			voicePopWindown();
			break;
		case R.id.addVideo: {
			Intent intent = new Intent(); 
			intent.setClass(UploadCartActivity.this, VideoActivity.class);
			startActivityForResult(intent,1000);
			break;
		}
		case R.id.playVoice:
			voiceIcon.setImageResource(R.drawable.play_voice);
			playVoice.setBackgroundResource(R.drawable.table_green_bg);
			playVoice();
			break;
			
		case R.id.playVideo: {
			Intent playVideoIntent = new Intent();
			playVideoIntent.setClass(UploadCartActivity.this, VideoViewActivity.class);
			playVideoIntent.putExtra("webUrl", videoPath);
			startActivity(playVideoIntent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Full-screen popup for recording: pressing on the record area starts recording, releasing
	 * stops it; the voice tile becomes visible and the popup closes only if recording had actually
	 * started.
	 */
	public void voicePopWindown() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.voice_pop, null, false);
		popupWindow = new PopupWindow(findViewById(R.id.main), dm.widthPixels, dm.heightPixels, true);
		popupWindow.setContentView(popupWindow_view);
		popupWindow.setAnimationStyle(R.style.AnimationTop);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(popupWindow_view, Gravity.TOP, 0, 0);

		LinearLayout operateLayout = (LinearLayout) popupWindow_view.findViewById(R.id.operateLayout);
		operateLayout.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		final TextView alert = (TextView) popupWindow_view.findViewById(R.id.alert);
		final ImageView microphone = (ImageView) popupWindow_view.findViewById(R.id.microphone);
		final ImageView loadingVoice = (ImageView) popupWindow_view.findViewById(R.id.loadingVoice);
		alert.setVisibility(View.VISIBLE);

		FrameLayout addVoiceView = (FrameLayout) popupWindow_view.findViewById(R.id.addVoiceView);
		addVoiceView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 按下
					microphone.setVisibility(View.VISIBLE);
					alert.setVisibility(View.GONE);
					loadingVoice.setImageResource(R.drawable.voicepress);

					int diyWHValue = Utilities.dip2px(UploadCartActivity.this, 200);
					FrameLayout.LayoutParams diyWH = new FrameLayout.LayoutParams(diyWHValue, diyWHValue);
					Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UploadCartActivity.this, R.anim.rotate);
					loadingVoice.startAnimation(hyperspaceJumpAnimation);
					loadingVoice.setLayoutParams(diyWH);
					startVoice();
					break;
				case MotionEvent.ACTION_UP:
					// 放开
					microphone.setVisibility(View.GONE);
					alert.setVisibility(View.VISIBLE);
					loadingVoice.setImageResource(R.drawable.voiceup);

					int diyValue = Utilities.dip2px(UploadCartActivity.this, 200);
					FrameLayout.LayoutParams diyVoideWH = new FrameLayout.LayoutParams(diyValue, diyValue);
					loadingVoice.setAnimation(null);
					loadingVoice.setLayoutParams(diyVoideWH);

					if (isRecording) {
						playVoice.setVisibility(View.VISIBLE);
						popupWindow.dismiss();
					}
					stopVoice();
					break;
				default:
					break;
				}
				return true;
			}
		});	
	}

	/**
	 * Each recording overwrites tempVoice.amr in the cart folder. MediaRecorder must be set up in
	 * this order: source, format, encoder, output file, then prepare and start.
	 */
	public void startVoice()  {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			String path = PicCache.cvt2PathName(homeAccount == null ? "1" :  "" + homeAccount.getHomeAcctNo());
			File cartDir = PicCache.getCartPath(path);
			voicePath = cartDir.getPath() + "/tempVoice.amr";
			
			File file = new File(voicePath);
			if (file.exists()) {
				file.delete();
			}
			try {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(file.getAbsolutePath());

				// On a recorder error the recorder is stopped, released and cleared, so a later
				// stopVoice does nothing.
				mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

					public void onError(MediaRecorder mr, int what, int extra) {
						mediaRecorder.stop();
						mediaRecorder.release();
						mediaRecorder = null;
						isRecording = false;
						Toast.makeText(UploadCartActivity.this, "录音发生错误", Toast.LENGTH_SHORT).show();;
					}
				});

				mediaRecorder.prepare();
				mediaRecorder.start();
				// The flag is set only after start succeeds; stopVoice, backStep and onDestroy use
				// it to decide whether the recorder needs stopping.
				isRecording = true;
			} catch (Exception e) {
				Toast.makeText(this, "录音发生错误", Toast.LENGTH_SHORT).show();;
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.sureSDCard, Toast.LENGTH_SHORT).show();;
		}
	}

	protected void stopVoice() {
		if (isRecording) {
			/* ①Stop recording; a recording too short to hold any sound makes stop() throw */
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			/* ②Release the Recorder object */
			mediaRecorder.release();
			mediaRecorder = null;
			isRecording  = false;
			
			Toast.makeText(this, "录音结束", Toast.LENGTH_SHORT).show();;
			
			// Recomputing the total also drops the clip if the recorder wrote an empty file.
			calcTotalSize();
		}
	}

	/**
	 * Acts as a toggle: a tap while playing stops playback and restores the idle icons; otherwise
	 * a new player plays voicePath and restores them on completion.
	 */
	public void playVoice() {
		 playVoice.setBackgroundResource(R.drawable.table_green_bg);
		voiceIcon.setImageResource(R.drawable.play_voice);
		if (tempMediaPlayer != null && tempMediaPlayer.isPlaying()) {
			tempMediaPlayer.stop();
			voiceIcon.setImageResource(R.drawable.voiceicon);
			playVoice.setBackgroundResource(R.drawable.table_bg);
			tempMediaPlayer = null;
			return;
		}
		final MediaPlayer mediaPlayer = new MediaPlayer();
		tempMediaPlayer = mediaPlayer;
		try {
			mediaPlayer.setDataSource(voicePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					voiceIcon.setImageResource(R.drawable.voiceicon);
					playVoice.setBackgroundResource(R.drawable.table_bg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();;
			tempMediaPlayer.stop();
			voiceIcon.setImageResource(R.drawable.voiceicon);
			playVoice.setBackgroundResource(R.drawable.table_bg);
			tempMediaPlayer = null;
		}
	}

	/**
	 * A long press on the voice or video tile asks for confirmation, then deletes that file,
	 * clears its path and recomputes the total; returning true consumes the press.
	 */
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.playVoice:
			Utilities.dialog(UploadCartActivity.this, getResources().getString(R.string.deleteVoice), new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					playVoice.setVisibility(View.GONE);
					File file = new File(voicePath);
					if (file.exists())
						file.delete();
					voicePath = "";
					calcTotalSize();
				}
			}, null);			
			break;
		case R.id.playVideo:
			Utilities.dialog(UploadCartActivity.this, getResources().getString(R.string.deleteVideo), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					playVideo.setVisibility(View.GONE);
					File file = new File(videoPath);
					if (file.exists())
						file.delete();
					videoPath = "";
					calcTotalSize();
				}
			}, null);			
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (isRecording) {
			if (mediaRecorder != null) {
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		
		CartManager.unregisterUxListener();
		super.onDestroy();
	}

	/**
	 * Every exit goes through here: it stops any recording, clears the shared selection, saves or
	 * clears the local cart according to CartManager status, and returns result 2000 to the
	 * caller.
	 */
	public void backStep() {
		if (isRecording) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
			isRecording = false;
		}
		TempData.selectfilelist.clear();
		
		savePicCartLocal();
		
		Intent intent = new Intent();
		this.setResult(2000, intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation and then leaves through backStep, so the cart is saved;
		// returning true keeps the default finish from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utilities.dialog(this, "离开相片夹 ?", new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					backStep();
					dialog.dismiss();
				}
			}, null);			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The spinner rows line up with folderList by position, so the selected position picks the
	 * folderLevel0 sent with the cart; with no folders the single placeholder row maps to "0".
	 */
	public void buildSpinnerView() {

		folderAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, folderArray);
		folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
		homeCloudFolder.setAdapter(folderAdapter);


		homeCloudFolder.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					if(folderList == null || folderList.isEmpty() ) {
						folderLevel0 = "0";
					} else {
						folderLevel0 = folderList.get(position).getFolderLevel0();
					}
				} catch( Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		TextView cloud_folder_cnt = (TextView)findViewById(R.id.cloud_folder_cnt);		
		// Shows the number of spinner rows, which is 1 when only the placeholder exists.
		cloud_folder_cnt.setText("[ " + folderArray.length + " ]");
	}
	
	/**
	 * Folder names come from the home card's cloud folders; a folder whose level-1 value is set
	 * and not "0" gets a marker suffix in the list.
	 */
	public void buildSpinnerData() {
		// 文件夹
		folderLevel0 = "0";
		
		// Without my home card (see onCreate) there are no folders either.
		folderList = homeAccount == null ? null : AppHelper.getCloudSession().getMyHomePicCard().getCloudFolder();	
		if(folderList == null || folderList.isEmpty() ) {
			folderArray = new String[]{ "测试"};
		} else {
			folderArray = new String[folderList.size()];
			int i = 0;
			for(HomeCloudFolder folder: folderList) {
				String desc = folder.getFolderName();
				if(folder.getFolderLevel1() != null &&  !folder.getFolderLevel1().equals("0")) {
					desc += "  [ 不分享 ]";
				}
				folderArray[i] = desc;
				i++;
			}	
		}
	}

	
	/**
	 * After a failed publish, the grid keeps only rows whose compressed copy still exists; if none
	 * remain, the list is left as it was. Voice and video tiles are shown or hidden by whether
	 * their files exist.
	 */
	public void updatePicCart() {
		if (!voicePath.equals("")) {
			File file = new File(voicePath);			
			if (file != null && file.exists()) {
				playVoice.setVisibility(View.VISIBLE);
			} else {
				playVoice.setVisibility(View.GONE);
			}
		}

		if (!"".equals(videoPath)) {
			File file = new File(videoPath);			
			if (file != null && file.exists()) {
				playVideo.setVisibility(View.VISIBLE);				
			} else {
				playVideo.setVisibility(View.GONE);
			}
		}
		
		// 清除已上传成功的；保留文件仍在的 (失败的)
		List<Map<String, Object>> failedData = new ArrayList<Map<String, Object>>();
		for(int i = 0; i < listData.size(); i++) {
			Map<String, Object> map = listData.get(i);
			
			String cartPath =  (String)map.get("cartPath");			
			if(cartPath == null) {
				continue;
			}
			
			File file = new File(cartPath);
			if (file != null && file.exists()) {
				failedData.add(map);
			}
		}
		if ( ! failedData.isEmpty() ) {
			listData.clear();
			listData.addAll(failedData);
			uploadPictureAdapter.notifyDataSetChanged();
		}
		
		calcTotalSize();
	}
		
	/**
	 * 获取 保存在本地 尚未上传到服务器的 图片	 
	 */
	public void getPicCartLocal() {
		// A stored status of 0 means no saved cart.
		if(CartManager.getPicCartLocalPreStatus() == 0)
			return;
		
		SharedPreferences p = CartManager.getPicCartLocalPre();
		// Restores the counter so new pictures do not reuse a restored picture's file name;
		// without a saved value it falls back to 10.
		cartFileCnt = (int)p.getLong("picCartLocal_cartFileCnt", 10);

		folderLevel0= p.getString("picCartLocal_FolderLevel0", "");
		int position = 0;		
		// Selects the spinner row whose folderLevel0 matches the saved value, or the first row
		// when none matches.
		if(folderList != null && !folderList.isEmpty() ) {
			for(int i = 0; i < folderList.size(); i++) {
				if( folderLevel0.equals(folderList.get(i).getFolderLevel0())) {
					position = i;
					break;
				}
			}
		}
		homeCloudFolder.setSelection(position);
		
		String msg = p.getString("picCartLocal_Message", "");
		message.setText(msg);

		voicePath = p.getString("picCartLocal_VoicePath","");
		if (! voicePath.equals("")) {
			File file = new File(voicePath);			
			if (file != null && file.exists()) {
				playVoice.setVisibility(View.VISIBLE);
			} else {
				playVoice.setVisibility(View.GONE);
			}
		}			
		
		videoPath = p.getString("picCartLocal_VideoPath","");
		if (! "".equals(videoPath)) {
			File file = new File(videoPath);			
			if (file != null && file.exists()) {
				playVideo.setVisibility(View.VISIBLE);				
				int fileLen = (int) file.length();
				videoHolder = new VideoHolder();	
				Uri originalUri = Uri.fromFile(file);
				videoHolder.setUri(originalUri);
				videoHolder.setFileLength(fileLen );
				videoHolder.setTotalBlocks(VideoHolder.calcBlock(fileLen));
				videoHolder.setCurBlock(0);
			} else {
				playVideo.setVisibility(View.GONE);
			}
		}
		// The total here covers only voice and video, since picture rows are added below; each
		// picture's thread later recomputes it through handlerP.
		calcTotalSize();
		
		// Nine preference slots are read; a slot is restored only when its compressed copy still
		// exists.
		for(int i=0; i < 9; i++) {
			String ip = p.getString("picCartLocal_imagePath_" + i, "");
			String cp = p.getString("picCartLocal_cartPath_" + i, "");
			if (!cp.equals("")) {
				File file = new File(cp);			
				if (file != null && file.exists()) {
					addLoadingView(ip, cp);
					new GetPictureFromCartHandle(ip, cp).start();
				}
			}
		}
	}
	
	/**
	 * 保存 尚未上传到服务器的 图片 到本地	 
	 */
	private void savePicCartLocal() {
		// While a publish is pending (status 2) the stored cart is left as handleMessage wrote it;
		// after completion (status 3) or with nothing in the cart, the stored cart is reset to
		// status 0 and count 0.
		if(CartManager.status == 2) return;
		if(CartManager.status == 3) {
			CartManager.savePicCartLocalPreStatus(0);
			CartManager.savePicCartLocalPreCount(0);
			CartManager.clean();
			return;			
		}
		
		if(listData.size() == 0 && voicePath.equals("") && videoPath.equals("") ) {
			CartManager.savePicCartLocalPreStatus(0);
			CartManager.savePicCartLocalPreCount(0);
			CartManager.clean();
			return;
		}
		
		CartManager.savePicCartLocalPreStatus(1);
		saveCartDetailToLocal();
	}
	
	private void saveCartDetailToLocal() {

		// Count of stored items. Example: four pictures, a voice clip and no video store 5.
		CartManager.savePicCartLocalPreCount(listData.size() + (voicePath.equals("") ? 0 : 1) + (videoPath.equals("") ? 0 : 1) );
		SharedPreferences p = CartManager.getPicCartLocalPre();
		
		Editor editor = p.edit();
		
		editor.putLong("picCartLocal_cartFileCnt", cartFileCnt);		

		editor.putString("picCartLocal_FolderLevel0", folderLevel0);
		editor.putString("picCartLocal_Message", message.getText().toString().trim());
		
		editor.putString("picCartLocal_VoicePath", voicePath);
		editor.putString("picCartLocal_VideoPath", videoPath);		
		// Writes nine slots; slots past the grid's size are blanked so an earlier, longer cart
		// does not come back on restore. Rows past the ninth are not stored.
		for(int i=0; i < 9; i++) {
			if(i >= listData.size()) {
				editor.putString("picCartLocal_imagePath_" + i, "");
				editor.putString("picCartLocal_cartPath_" + i, "");
				continue;
			}
			
			Map<String, Object> map = listData.get(i);
			
			String ip = (String)map.get("imagePath");
			if(ip == null) ip = "";
			editor.putString("picCartLocal_imagePath_" + i, ip);
			
			String picFile = (String)map.get("cartPath");
			if(picFile != null) 
				editor.putString("picCartLocal_cartPath_" + i, picFile);
			else
				editor.putString("picCartLocal_cartPath_" + i, "");
		}
		editor.commit();
	}

	/**
	 * Only rows whose bitmap has loaded are shown, each by its compressed copy's path.
	 */
	public void showBigPictures(int defaultIndex) {
		List<PhotoHolder> photoHolderList = new ArrayList<PhotoHolder>();
		for (Map<String, Object> map : listData) {
			Object picture =  map.get("picture");
			if(picture == null) continue;
			
			PhotoHolder p = new PhotoHolder();
			p.setFilePath( (String)map.get("cartPath")  );
			photoHolderList.add(p);
		}
		
		if (photoHolderList.isEmpty()) {
			Toast.makeText(this, "没有图片", Toast.LENGTH_SHORT).show();;
			return;
		}

		int hScreen  = CloudImageManager.MaxHeight;
		if (hScreen > dm.heightPixels) {
			hScreen = dm.heightPixels;
		}
		
		BigPicturePopWindow popupWindowNew = new BigPicturePopWindow(this, dm.widthPixels, dm.heightPixels, defaultIndex, photoHolderList);
		popupWindowNew.showPop(uploadPicture);
	}
	
	/**
	 * Opens folder management; the spinner here is built only in onCreate, so it picks up folder
	 * changes the next time the screen is created.
	 */
	public void editFolder() {
		Intent intent = new Intent(this, FolderManagerActivity.class);
		startActivity(intent);
	}
}
