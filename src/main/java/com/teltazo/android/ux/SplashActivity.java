/*
 * Splash screen that waits 1.5 seconds on a background thread, then either shows a one-time intro
 * pager or tries to sign in with saved credentials. The worker thread posts one message to a
 * Handler, and handleMessage picks the branch on the UI thread from the flag read in onCreate.
 * isSleeping ignores logo taps and the back key until that message arrives, and destroyed stops a
 * late message from acting on a torn-down activity. Each exit path (auto sign-in, login page, last
 * intro page) finishes this activity.
 */
package com.teltazo.android.ux;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.LoginHelper;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.sync.SyncPingUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends FamilyActivity {
	
	/**
	 * Read once in onCreate, before the thread starts; true selects the intro pager instead of
	 * auto sign-in.
	 */
	private boolean isLoginFirst=false;

	/**
	 * Stays true until handleMessage runs; while true, logo taps and back presses do nothing.
	 */
	private boolean isSleeping = true;
	private boolean destroyed = false;
	/**
	 * Delay in milliseconds that myThread sleeps before messaging the handler.
	 */
	private long sleepLong = 1500l;
	private ImageView logo;
	private LinearLayout mainUiLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An already running task was brought to front; don't show the splash again
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.fp_splash);

		logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isSleeping) {
					endLanding();
				}
			}
		});
		
		mainUiLayout = (LinearLayout) this.findViewById(R.id.spash_main);
		// The pager and dot row start hidden; landing() swaps them in for mainUiLayout.
		introlViewPager = (ViewPager) this.findViewById(R.id.splash_introl);
		pointGroup = (LinearLayout) this.findViewById(R.id.pointGroup);
		mainUiLayout.setVisibility(View.VISIBLE);
		introlViewPager.setVisibility(View.GONE);
		pointGroup.setVisibility(View.GONE);
		// Must be read before myThread starts, because the handler branches on it.
		isLoginFirst = LoginHelper.getIsLoginFirst();
		myThread.start();
	}

	@Override
	protected void onDestroy() {
		// Set before the queue is cleared, so a message that still gets through returns early in
		// handleMessage.
		destroyed = true;
		myThread.interrupt();
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Sleeps sleepLong, then sends an empty message; an interrupt from onDestroy ends the sleep
	 * early and no message is sent.
	 */
	private Thread myThread = new Thread(new Runnable() {
		public void run() {
			try {
				Thread.sleep(sleepLong);
				Message myMessage = new Message();
				myHandler.sendMessage(myMessage);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		};
	});

	/**
	 * Built with the no-argument constructor as a field initializer, so it binds to the looper of
	 * the thread that constructs the activity (the main thread), and handleMessage runs there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			isSleeping = false;
			if (isLoginFirst) {
				landing();
			} else {
				login();
			}
		}
	};

	/**
	 * Auto sign-in: reads the saved login and the password-changed record, and calls
	 * clientAutoAuth only when a saved home account exists and differs from the one in that
	 * record.
	 */
	private void login() {
		LoginHelper.PwdChangedInfo ch = LoginHelper.getPwdChangedInfo();
		LoginHelper.LoginInfo li = LoginHelper.getLoginInfo();
		// homeAcctNo 0 means no saved account; for example, saved 0, or saved 42 with a record of
		// 42, both go straight to the login page.
		if (li.homeAcctNo == 0 || li.homeAcctNo == ch.homeAcctNo) {
			goToLoginPage();
			return;
		}
		String succMsgString = "";
		try {
			// An exception from the auth call or the loading after it skips the activity switch
			// and shows its message; pressing OK then opens the login page.
			LoginHelper.clientAutoAuth(li.homeAcctNo, li.homePwd, li.personNo,
					li.personPwd);
			AppHelper.loadHomePhotoIm2CloudSession();
			SyncPingUtils.TriggerRefreshPhotoIm(true,true,false);
			Intent intent = new Intent(this, FamilyPlusActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
			succMsgString = ex.getMessage();
			Utilities.showSuccessWithOK(this, succMsgString,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goToLoginPage();
						}
					});
		}
	}
	
	/**
	 * Opens the login screen and finishes the splash so back does not return here.
	 */
	private void goToLoginPage() {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, FPLoginActivity.class);
		startActivity(intent);
		SplashActivity.this.finish(); 
	}
	
	private ViewPager introlViewPager;
	private LinearLayout pointGroup;
	private SplashPagerAdapter mAdapter; 
	/**
	 * 加载图片资源
	 */
	private List<Integer> temLit; 
	private ImageView[] imageViews; 
	/**
	 * Swaps the logo layout for the pager, builds one dot per image, and wires clicks so tapping
	 * the fourth (last) image opens the login page.
	 */
	private void landing() {
		mainUiLayout.setVisibility(View.GONE);
		introlViewPager.setVisibility(View.VISIBLE);
		pointGroup.setVisibility(View.VISIBLE);
		temLit = new ArrayList<Integer>(); 
		temLit.add(R.drawable.landing_1);
		temLit.add(R.drawable.landing_2); 
		temLit.add(R.drawable.landing_3); 
		temLit.add(R.drawable.landing_4); 
		// Sized from temLit so buildPointIcon can fill one slot per image.
		imageViews = new ImageView[temLit.size()]; 
		buildPointIcon(0);
		mAdapter = new SplashPagerAdapter(this,temLit);
		mAdapter.setMclickListener(new SplashPageClick() {
			@Override
			public void clickPage(int i) {
				if(i == temLit.size()-1){
					goToLoginPage();
				}
			}
		});
		introlViewPager.setOnPageChangeListener(new GuidePageChangeListener()); 
		introlViewPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Cleared at once, so the intro shows only on a launch where the stored flag was still
		// true.
		LoginHelper.setIsLoginFirst(false);
	}
	
	/**
	 * Confirmation dialog: the positive button runs login(), which may auto sign in rather than
	 * show the login page; the negative button only closes the dialog.
	 */
	private void endLanding() {
		String tips = "立即体验 ?";
		Utilities.dialog(SplashActivity.this, tips,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				login();
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super.onKeyDown, so it does not close the splash; after the wait it
		// asks for confirmation instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isSleeping) {
				endLanding();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Selected indices run from 0 to temLit.size(), because the adapter adds one blank page after
	 * the images.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The trailing blank page (index 4 with four images) leads to login; returning here
			// also avoids indexing past the end of imageViews.
			if(arg0==temLit.size()){
				goToLoginPage();
				return;
			}
			// Marks dot arg0 focused and every other dot normal; selecting page 2 focuses dot 2
			// and resets dots 0, 1 and 3.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.viewpage_point_focused);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.viewpage_point_normal);
				}
			}
		}

	}
	
	/**
	 * Creates one 20x20-pixel dot per image and focuses the one whose index equals the argument;
	 * landing passes 0.
	 */
	private void buildPointIcon(int length) {   
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(20, 20,1);   
        mParams.setMargins(7, 10, 7, 0);  
        for (int i = 0; i < temLit.size(); i++) {   
            ImageView mImageView = new ImageView(this);   
            mImageView.setLayoutParams(mParams);   
            imageViews[i] = mImageView;   

            if (i == length) {   
            	imageViews[i].setBackgroundResource(R.drawable.viewpage_point_focused);   
            } else {   
            	imageViews[i].setBackgroundResource(R.drawable.viewpage_point_normal);   
            }   
            // Appends to pointGroup without clearing it first, so each call adds a full new set of
            // dots.
            pointGroup.addView(imageViews[i]);   
        }   
	} 
}
