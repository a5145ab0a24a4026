/*
 * Shows a popup listing the homes from the session's list for adding. Each row has a select button
 * that passes the home's account number to the owning activity's addFamilyAdmin. Every call to
 * showWindow inflates a fresh content view and PopupWindow, shows it near the top of the screen,
 * wires back-key and header dismissal, and then fills the rows through initMainView and
 * inflateHomeAcct. dismissPopWindow closes the most recently created window and does nothing
 * before the first showWindow.
 */
package com.teltazo.android.ux.contact;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.CloudImageView;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;

import java.util.List;

public class FamilyAssitanceAddPop {
	
	/**
	 * Replaced by each showWindow call; dismissPopWindow and the listeners act on the latest one.
	 */
	private PopupWindow popupWindow;
	/**
	 * Screen metrics used to size and place the popup.
	 */
	private DisplayMetrics dm;
	private FamilyAssistanceActivity inActivity;
	private LinearLayout llHomeList;
	private CloudSession cs;
	private List<HomePicCard> homeCardsList;
	private View mMainView;
	private View popupWindow_view;
	
	/**
	 * Only stores its arguments; no view is built until showWindow.
	 */
	public FamilyAssitanceAddPop( FamilyAssistanceActivity inActivity, DisplayMetrics dm ) {
		
		this.inActivity = inActivity;
		this.dm = dm;
		
	}
	
	public void dismissPopWindow() {
		if( popupWindow == null ) {
			return;
		}
		popupWindow.dismiss();
	}
	
	public void showWindow() {
		
		popupWindow_view = inActivity.getLayoutInflater().inflate(R.layout.family_assistance_add_pop, null, false);
	    
	    // The width is the screen width less 10 pixels and the height is 60 percent of the screen
	    // height, so a 1080 by 1920 screen gives 1070 by 1152. The last argument makes the window
	    // focusable.
	    popupWindow = new PopupWindow(inActivity.findViewById(R.id.main),
	    			dm.widthPixels - 10,
	    			(int) (dm.heightPixels * 0.6), 
	    			true);
        popupWindow.setContentView(popupWindow_view);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.setFocusable(true);
        // Placed at the top and centered horizontally, with a vertical offset of an eighth of the
        // screen height plus 20; a 1920-pixel screen gives 260.
        popupWindow.showAtLocation(popupWindow_view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dm.heightPixels/8+20);
        
        LinearLayout creatingingLayout = (LinearLayout)popupWindow_view.findViewById(R.id.family_assistance_add_pop);
        // Closes the popup when the back key is pressed; returning false passes the event on to
        // other handlers as well.
        creatingingLayout.setOnKeyListener(new View.OnKeyListener() {
    		@Override
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			  if (event.getAction() == KeyEvent.ACTION_DOWN) {      
    			      if (keyCode == KeyEvent.KEYCODE_BACK ) {
    			    	  popupWindow.dismiss();
    			      }     
    			}
    			return false;
    		}
    	});
	    // Tapping the header view also closes the popup.
	    View headView = popupWindow_view.findViewById(R.id.headView);
        headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
        
        // Stored so initMainView can find the list container inside the newly inflated content.
        mMainView = popupWindow_view;
        
        initMainView();
        
	}
	
	private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	    /**
	     * Fills the popup's list with one row per card from getFamilyAssistanceList4Adding, the
	     * same list haveAssistance checks before opening. A missing session or an empty list
	     * leaves the list with no rows.
	     */
	    private void initMainView() {
	    	if( mMainView == null ) {
	    		return;
	    	}
	    	llHomeList = (LinearLayout) mMainView.findViewById(R.id.family_list_pop);
	    	cs = AppHelper.getCloudSession();
	    	if( cs == null ) {
	    		return;
	    	}
	    	homeCardsList = cs.getFamilyAssistanceList4Adding();
	    	
	    	if( homeCardsList == null || homeCardsList.isEmpty() ) {
	    		return;
	    	}
	    	
	    	LayoutInflater inflater = inActivity.getLayoutInflater();
	    	LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(FP, WC);
	    	// Each row gets a 25-pixel gap above it, and one params object is shared by all rows.
	    	params.topMargin = 25;
	    	
	    	for( HomePicCard card : homeCardsList ) {
	 
	    		View homeView = inflater.inflate( R.layout.family_assistance_item_add, null );   
	    		inflateHomeAcct(homeView, card);
	    			
	            llHomeList.addView(homeView, params);
	    			
	    	}    	 
	     }    
	 
	    /**
	     * Fills a row the same way as the activity's list rows, but with a different default
	     * picture and a select button in place of the detail and cancel handlers. A null card
	     * leaves the row unfilled.
	     */
	    private void inflateHomeAcct( View homeView, HomePicCard card ) {
	    	
			if( card == null ) {
				return;
			}

			HomeAccount homeAccount = card.getHomeAccount();
			
			CloudImageView headerPhoto = (CloudImageView) homeView.findViewById( R.id.home_acct_pic );		
			headerPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// A positive header image value loads the cloud picture; otherwise the home icon
			// drawable is used.
			if( homeAccount.getHeaderImg() > 0 ) {
				headerPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
				HomeCloudFile cFile = PicCache.getCloudFile(homeAccount.getHomeAcctNo(), homeAccount.getHeaderImg(), 1);
				headerPhoto.setImageUrl(cFile, CloudImageManager.getSmallImageLoader());
			}else{
				headerPhoto.setDefaultImageResId(R.drawable.ic_my_home);
			}
		
			TextView tv = (TextView) homeView.findViewById( R.id.home_loc_name);
			tv.setText(cs.getFamilyName(cs.getCurrentUserInfo().getUserId(), card) + " - " + homeAccount.getLocName());

			tv = (TextView) homeView.findViewById( R.id.home_addr);
			tv.setText("地  址  ："+( homeAccount.getStreetAddress() == null ? "--" : homeAccount.getStreetAddress() ));

			tv = (TextView) homeView.findViewById( R.id.home_tel);
			tv.setText("电  话  ："+homeAccount.getPhoneNo());

			tv = (TextView) homeView.findViewById( R.id.home_acct_no);
			tv.setText("帐  号  ："+homeAccount.getHomeAcctNo());
			
			TextView friend = (TextView) homeView.findViewById(R.id.is_friend_ship);
			friend.setVisibility( cs.isFriendShip(homeAccount.getHomeAcctNo()) ? View.VISIBLE : View.GONE );
	    	
			Button iv = (Button) homeView.findViewById(R.id.family_select);
			// Declared final so the click handler can capture this row's account number.
			final long homeAcct = card.getHomeAccount().getHomeAcctNo();
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The number is passed as a string; the activity closes the popup only after a
					// successful reply.
					inActivity.addFamilyAdmin(""+homeAcct);
				}
				
			});
			

		}
	
	

}
