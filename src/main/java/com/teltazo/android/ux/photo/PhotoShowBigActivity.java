/*
 * Shows the photos in TempData.photoHolderList as full-screen zoomable pages in a ViewPager,
 * starting at the "photoIndex" extra, with a row of indicator dots and a back control.
 * listBigImage runs parallel to pageViews by index; its "imageView" entry stays null until a page
 * has content. Pages without a ready bitmap first show a spinner. When such a page is the start
 * page or gets selected, it is requested through util.BigImgExcute, and a null bitmap from that
 * callback falls back to a Volley request on this activity's own queue. backStep() cancels pending
 * requests, drops the shared list and returns result code 3 to the caller.
 */
package com.teltazo.android.ux.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.TempData;
import com.teltazo.android.service.photo.PhotoHolder;
import com.teltazo.android.service.volley.CdnHttpClientStack;
import com.teltazo.android.service.volley.PhotoRequest;
import com.teltazo.android.service.ws.CloudFileDownload;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.ux.photo.folder.navigator.ImgCallBack;
import com.teltazo.android.ux.photo.folder.navigator.Util;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class PhotoShowBigActivity extends FamilyActivity {
	private ViewPager viewPager; // 用来放置大图的控件
	private ArrayList<View> pageViews; // 用来存放每一个图片背景的控件类
	private List<PhotoHolder> photoHolderList; // 相册集合
	private ImageView[] imageViews; // 白色点控件集合
	private int tempBigPicIndex; // 图片数组初始角标
	private LinearLayout pointGroup;// 面板控件

	Util util;
	/**
	 * Each entry has the keys "imageView", "url" and "cFile". "imageView" holds a Bitmap, the
	 * string "noimage" after a failed download, or null while still unloaded.
	 */
	private List<Map<String, Object>> listBigImage = new ArrayList<Map<String, Object>>();
	private ViewPagerAdapter adapter;// 自定义的适配器
	/**
	 * Every request on this queue is tagged with the activity, so backStep() can cancel them all
	 * at once.
	 */
	public RequestQueue mQueue;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(R.layout.photo_show_big_a);

		// The queue sends its requests through CloudFileDownload's HTTP client and CDN context
		// instead of Volley's default stack.
		HttpStack httpStack = new CdnHttpClientStack(CloudFileDownload.getHttpClient4Volley(), CloudFileDownload.getHttpCdnContext());
		mQueue = Volley.newRequestQueue(this, httpStack);

		final Intent i = getIntent();
		Bundle extras = i.getExtras();
		
		int flag = extras.getInt("photoIndex", 0);
		photoHolderList = TempData.photoHolderList;
		
		// An absent or empty list becomes an empty one, so the builders below run with zero pages.
		if (photoHolderList == null || photoHolderList.isEmpty()) {
			photoHolderList = new ArrayList<PhotoHolder>();
			flag=0;
		} else {
			// Only indexes past the end are reset. For example, photoIndex 5 with three photos
			// starts at page 0.
			if (flag > (photoHolderList.size()-1)) { // 如果数据超出Array的size 设为0
				flag = 0;
			}
		}

		// 初始化viewPager相关组件
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pointGroup = (LinearLayout) findViewById(R.id.pointGroup);
		// The back image is added before the dots, so it always sits first in pointGroup. A tap
		// anywhere on the group exits.
		LinearLayout.LayoutParams diyWH = new LinearLayout.LayoutParams(40, 60, 1.0f);
		diyWH.setMargins(7, 0, 7, 0);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(diyWH);
		imageView.setBackgroundResource(R.drawable.wback);
		pointGroup.addView(imageView);

		pointGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backStep();
			}
		});
		
		// buildViewPager() must run first, because it creates pageViews and allocates imageViews,
		// which buildPointIcon() fills.
		buildViewPager(photoHolderList, flag);
		buildPointIcon(flag);
		LinearLayout operateLayout = (LinearLayout) findViewById(R.id.operateLayout);
		operateLayout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						backStep();
						return true;
					}
				}
				return false;
			}
		});
		ImageView praiseImage = (ImageView) findViewById(R.id.praiseImage);
		praiseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Boolean saveSuccess = true;
				if (saveSuccess) {
					Toast.makeText(PhotoShowBigActivity.this, "点赞成功!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PhotoShowBigActivity.this, "失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ImageView exitShowBigPic = (ImageView) findViewById(R.id.exitShowBigPic);
		exitShowBigPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backStep();
			}

		});

		util = new Util(this);
		tempBigPicIndex = flag;
		// With no photos, listBigImage is empty and 0 >= 0, so nothing is loaded.
		if (tempBigPicIndex >= listBigImage.size()) {
			return;
		}

		// The start page is fetched here because the page listener is attached after
		// setCurrentItem() and never fires for it.
		if (listBigImage.get(tempBigPicIndex).get("imageView") == null) {
			HomeCloudFile cFile = (HomeCloudFile) listBigImage.get(tempBigPicIndex).get("cFile");
			// The callback captures the file and page index; the request key has the form
			// "homeAcctNo/fileNo".
			util.BigImgExcute(null, new ImgClallBackLisner(cFile, tempBigPicIndex), cFile.getHomeAcctNo() + "/" + cFile.getFileNo());
		}
	}

	/**
	 * 填充ViewPage的适配器
	 * 
	 * 
	 */
	public void buildViewPager(List<PhotoHolder> listPictures, int index) {
		pageViews = new ArrayList<View>();
		// One LayoutParams sized from dm.widthPixels and dm.heightPixels is shared by every page
		// and image.
		LinearLayout.LayoutParams diyWH = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
		// Clearing keeps listBigImage index-aligned with the pageViews list built below.
		listBigImage.clear();
		for (int i = 0; i < listPictures.size(); i++) {
			LinearLayout layout = new LinearLayout(this);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(diyWH);

			Map<String, Object> map = new HashMap<String, Object>();

			Bitmap imageBit = listPictures.get(i).getBigPic();

			if (imageBit != null) {
				GestureImageView imageView = new GestureImageView(this);
				// Users can zoom out to half size and in to ten times.
				imageView.setMinScale(0.5f);
				imageView.setMaxScale(10.0f);
				imageView.setLayoutParams(diyWH);
				imageView.setImageBitmap(imageBit);

				layout.addView(imageView);

				// The map stores the Bitmap itself under "imageView"; a non-null value marks the
				// page as loaded.
				map.put("imageView", imageBit);
				map.put("url", listPictures.get(i).getUri());
				map.put("cFile", listPictures.get(i).getcFile());
				listBigImage.add(map);
			} else {
				View loadingView = getLoadingView(this, "");
				layout.addView(loadingView);
				map.put("imageView", null);
				map.put("url", listPictures.get(i).getUri());
				map.put("cFile", listPictures.get(i).getcFile());
				listBigImage.add(map);
			}

			// Tapping a page, whether loaded or still a spinner, exits the viewer.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backStep();
				}
			});
			pageViews.add(layout);

		}
		// Sized to the page count but left empty; buildPointIcon() creates the dots that fill it.
		imageViews = new ImageView[pageViews.size()];

		adapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		// The listener is attached after this call, so selecting the initial item triggers no
		// onPageSelected().
		viewPager.setCurrentItem(index);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * 创建指示器的点
	 */
	public void buildPointIcon(int index) {

		LinearLayout.LayoutParams diyWH = new LinearLayout.LayoutParams(20, 20, 1.0f);
		diyWH.setMargins(7, 20, 7, 0);
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(diyWH);
			imageViews[i] = imageView;
			// Only the dot at the start index gets the focused background.
			if (i == index) {
				imageViews[i].setBackgroundResource(R.drawable.viewpage_point_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.viewpage_point_normal);
			}
			pointGroup.addView(imageViews[i]);
		}
	}

	/**
	 * Stores the page index at request time, since tempBigPicIndex may change before the result
	 * arrives.
	 */
	public class ImgClallBackLisner implements ImgCallBack {
		HomeCloudFile cFile;
		int num;

		public ImgClallBackLisner(HomeCloudFile cFile, int num) {
			this.cFile = cFile;
			this.num = num;

		}

		@Override
		public void resultImgCall(ImageView targetImageView, Bitmap bitmap) {

			// With a bitmap, the page's map entry is marked loaded and the spinner layout at num
			// is hidden. The layout is then replaced in pageViews by a zoomable view before the
			// adapter is told the list changed.
			if (bitmap != null) {
				LinearLayout.LayoutParams diyWH = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
				LinearLayout layout = new LinearLayout(PhotoShowBigActivity.this);
				layout.setLayoutParams(diyWH);
				layout.setGravity(Gravity.CENTER);

				GestureImageView imageView = new GestureImageView(PhotoShowBigActivity.this);
				imageView.setMinScale(0.5f);
				imageView.setMaxScale(10.0f);
				imageView.setLayoutParams(diyWH);
				imageView.setImageBitmap(bitmap);

				listBigImage.get(num).put("imageView", bitmap);

				pageViews.get(num).setVisibility(View.GONE);
				pageViews.remove(num);
				pageViews.add(num, imageView);
				adapter.notifyDataSetChanged();
			} else {
				// A null bitmap sends a direct Volley download for the same page index.
				requesBigImageRequest(num, cFile);
			}

		}
	}

	/**
	 * 指引页面改变事件监听器
	 * 
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			// 根据点击下标  找到相应的图片路径
			tempBigPicIndex = arg0;

			// A null entry starts a load. A page marked "noimage" after a failed download is
			// non-null, so it is not requested again.
			if (listBigImage.get(tempBigPicIndex).get("imageView") == null) {
				HomeCloudFile cFile = (HomeCloudFile) listBigImage.get(tempBigPicIndex).get("cFile");
				util.BigImgExcute(null, new ImgClallBackLisner(cFile, tempBigPicIndex), cFile.getHomeAcctNo() + "/" + cFile.getFileNo());
			}

			// The selected dot is set focused and every other dot normal.
			for (int i = 0; i < imageViews.length; i++) {
				// 设置点击的焦点效果
				imageViews[arg0].setBackgroundResource(R.drawable.viewpage_point_focused);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.viewpage_point_normal);
				}
			}
		}
	}

	//退出后清理不必要的内存
	public void backStep() {
		// This matches the tag set on each PhotoRequest, dropping downloads still in flight.
		mQueue.cancelAll(this);
		// The shared list is released so its bitmaps are not held after the viewer closes.
		TempData.photoHolderList = null;
		
		AppHelper.cleanMemory();
		
		Intent i = new Intent();
		i.putExtra("viewDone", true);
		// The caller receives code 3 with viewDone set to true.
		setResult(3,i); // 返回code
		finish();
	}

	@Override
	protected void onDestroy() {
		// The queue is stopped when the activity is destroyed, including when it is closed without
		// backStep().
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event exits, so the matching key-up does not trigger backStep() a
		// second time.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) { // 响应back按钮
				backStep();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void requesBigImageRequest(final int index, HomeCloudFile cFile) {
		String imageUrl = HTTPService.getCloudFileUrl(cFile).toString();
		try {

			PhotoRequest imageRequest = new PhotoRequest(imageUrl, cFile, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					LinearLayout.LayoutParams diyWH = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
					LinearLayout layout = new LinearLayout(PhotoShowBigActivity.this);
					layout.setLayoutParams(diyWH);
					layout.setGravity(Gravity.CENTER);

					GestureImageView imageView = new GestureImageView(PhotoShowBigActivity.this);
					imageView.setMinScale(0.5f);
					imageView.setMaxScale(10.0f);
					imageView.setLayoutParams(diyWH);
					imageView.setImageBitmap(response);

					// On success the spinner layout at index is hidden and replaced in place by
					// the zoomable image. The index was captured when the request was made.
					pageViews.get(index).setVisibility(View.GONE);
					pageViews.remove(index);
					pageViews.add(index, imageView);

					adapter.notifyDataSetChanged();

				}
			}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LinearLayout.LayoutParams diyWH = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
					LinearLayout layout = new LinearLayout(PhotoShowBigActivity.this);
					layout.setLayoutParams(diyWH);
					layout.setGravity(Gravity.CENTER);
					ImageView imageView = new ImageView(PhotoShowBigActivity.this);
					imageView.setImageResource(R.drawable.noimage);
					imageView.setLayoutParams(diyWH);

					// The "noimage" marker keeps onPageSelected() from requesting this page again.
					listBigImage.get(index).put("imageView", "noimage");

					pageViews.get(index).setVisibility(View.GONE);
					pageViews.remove(index);
					pageViews.add(index, imageView);

					adapter.notifyDataSetChanged();
				}
			});
			imageRequest.setTag(this);
			mQueue.add(imageRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	// 加载过程中的载入页面
	private View getLoadingView(Context context, String targetTitle) {
		// The loading view is inflated with no parent; its circle starts rotating at once, and the
		// tip text is set to the given title, empty for pager pages.
		View view = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
		ImageView spaceshipImage = (ImageView) view.findViewById(R.id.loadingCircle);
		TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(targetTitle);
		return view;
	}

}
