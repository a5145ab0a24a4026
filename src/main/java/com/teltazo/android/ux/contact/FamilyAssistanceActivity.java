/*
 * Lists the homes in the cloud session's family assistance list as inflated item rows. From each
 * row the user can open a home's detail screen or cancel assistance for it, and a popup lets the
 * user pick a home to add. Cancelling and adding both build an HttpTask with event 1020 and run it
 * on a new thread. The reply arrives in handleMessage, which on success hands the result to
 * ConnectionManager, dismisses the popup and rebuilds the list through updateUX. The session field
 * cs is set in initMainView and refreshed in haveAssistance. A return from the detail screen with
 * request code 2103 either closes this screen or rebuilds the list.
 */
package com.teltazo.android.ux.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.contact.ConnectionManager;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.CloudImageView;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FamilyAssistanceActivity extends FamilyActivity{

	/**
	 * Row size values: each item row fills the container's width and wraps its own height.
	 */
	private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	private View mMainView;
	private LinearLayout llHomeList;
	private CloudSession cs;
	/**
	 * Cards currently shown in the list, reread from the session each time the list is built.
	 */
	private List<HomePicCard> homeCardsList;
	/**
	 * Popup for choosing a home to add; it is created once in onCreate and dismissed after a
	 * successful 1020 reply.
	 */
	private  FamilyAssitanceAddPop familyAssitanceAddPop;
		
	private static final String TAG = "FamilyAssistanceActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// The inflated root is kept so initMainView and updateUX can find the list container; both
		// return early while it is null.
		mMainView = getLayoutInflater().inflate(R.layout.family_assistance, null);       
        setContentView(mMainView); 
        
        ImageView back = (ImageView) findViewById(R.id.back);
    	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backPage();
			}
		});
    	TextView title = (TextView) findViewById(R.id.title);
    	title.setText("家园互助");
		TextView family_assitance_add = (TextView) findViewById(R.id.family_assitance_add);
		
		// Created here so the popup object exists before any request can complete and
		// handleMessage dismisses it.
		familyAssitanceAddPop= new FamilyAssitanceAddPop( this,dm);
		
		family_assitance_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup opens only when the session has at least one home to add; otherwise
				// haveAssistance shows a toast and nothing opens.
				if( haveAssistance() ) {
					familyAssitanceAddPop.showWindow();
				}
			}
		});
		
        initMainView();
        
       

	}
    /**
     * Builds the rows once at creation. It stops without adding rows when the session is missing
     * or the list is null or empty, which leaves the container as inflated.
     */
    private void initMainView() {
    	if( mMainView == null ) {
    		return;
    	}
    	llHomeList = (LinearLayout) mMainView.findViewById(R.id.home_list);
    	cs = AppHelper.getCloudSession();
    	if( cs == null ) {
    		return;
    	}
    	homeCardsList = cs.getFamilyAssistanceList();
    	
    	if( homeCardsList == null || homeCardsList.isEmpty() ) {
    		return;
    	}
    	
    	LayoutInflater inflater = getLayoutInflater();
    	LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(FP, WC);
    	// Each row gets a 25-pixel gap above it, and one params object is shared by every row
    	// added in the loop.
    	params.topMargin = 25;
    	
    	for( HomePicCard card : homeCardsList ) {
 
    		View homeView = inflater.inflate( R.layout.family_assistance_item, null );

    		inflateHomeAcct(homeView, card);
    			
            llHomeList.addView(homeView, params);
    			
    	}    	 
     }

    /**
     * Fills one row from a card: picture, name with location, address, phone, account number, a
     * friendship marker and three click handlers. A null card leaves the inflated row unfilled,
     * but the caller still adds it.
     */
    private void inflateHomeAcct( View homeView, HomePicCard card ) {
    	
		if( card == null ) {
			return;
		}

		HomeAccount homeAccount = card.getHomeAccount();
		
		CloudImageView headerPhoto = (CloudImageView) homeView.findViewById( R.id.home_acct_pic );		
		// The picture starts centered inside and is switched to FIT_XY only when a header image
		// number is set.
		headerPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// A header image value above zero means a cloud picture exists, which is fetched through
		// PicCache with the small image loader; zero or less falls back to the default drawable.
		if( homeAccount.getHeaderImg() > 0 ) {
			headerPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			HomeCloudFile cFile = PicCache.getCloudFile(homeAccount.getHomeAcctNo(), homeAccount.getHeaderImg(), 1);
			headerPhoto.setImageUrl(cFile, CloudImageManager.getSmallImageLoader());
		}else{
			headerPhoto.setDefaultImageResId(R.drawable.home_focus);
		}
	
		TextView tv = (TextView) homeView.findViewById( R.id.home_loc_name);
		tv.setText(cs.getFamilyName(cs.getCurrentUserInfo().getUserId(), card) + " - " + homeAccount.getLocName());

		tv = (TextView) homeView.findViewById( R.id.home_addr);
		// A null street address shows as a double dash, while phone and account number are shown
		// as returned.
		tv.setText("地  址  ："+( homeAccount.getStreetAddress() == null ? "--" : homeAccount.getStreetAddress() ));

		tv = (TextView) homeView.findViewById( R.id.home_tel);
		tv.setText("电  话  ："+homeAccount.getPhoneNo());

		tv = (TextView) homeView.findViewById( R.id.home_acct_no);
		tv.setText("帐  号  ："+homeAccount.getHomeAcctNo());
		
		TextView friend = (TextView) homeView.findViewById(R.id.is_friend_ship);
		// The marker is shown only for homes the session reports a friendship with, and is removed
		// from the layout otherwise.
		friend.setVisibility( cs.isFriendShip(homeAccount.getHomeAcctNo()) ? View.VISIBLE : View.GONE );
		

		ImageView iv = (ImageView) homeView.findViewById(R.id.home_detail_pic);
		// Captured by the click handlers below so each row opens or cancels its own home.
		long homeAcct = card.getHomeAccount().getHomeAcctNo();
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FamilyAssistanceActivity.this, ContactHomeActivity.class);
				intent.putExtra("curHomeAcct", homeAcct);
				// onActivityResult checks request code 2103 to decide whether to close this screen
				// or refresh it when the detail screen returns.
				startActivityForResult(intent,2103);
			}
			
		});
		
		View desc = homeView.findViewById(R.id.home_detail_desc);
		desc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FamilyAssistanceActivity.this, ContactHomeActivity.class);
				intent.putExtra("curHomeAcct", homeAcct);
				startActivityForResult(intent,2103);
			}
			
		});
		
		View v = homeView.findViewById(R.id.family_admin_cancel);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Asks for confirmation first; only the listener passed here calls
				// cancelFamilyAdmin.
				Utilities.dialog(FamilyAssistanceActivity.this, 
    					getResources().getString(R.string.family_admin_cancel), 
					new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelFamilyAdmin( homeAcct );
						}
							
					},
					null);
				    
			}
			
		});		

		
		
    }
    
    /**
     * Refreshes cs from AppHelper. Returns true only when the session has a non-empty list of
     * homes that can be added; a missing session returns false without a toast.
     */
    private boolean haveAssistance(){
    	
    	cs = AppHelper.getCloudSession();
    	if( cs == null ) {
    		return false;
    	}
    	List<HomePicCard> cardsList = cs.getFamilyAssistanceList4Adding();
    	if( cardsList == null || cardsList.isEmpty() ) {
    		Toast.makeText(this, "没有需帮助的家园！", Toast.LENGTH_SHORT).show();
    		return false;
    	}
    	return true;
    } 
    public void backPage(){
    	finish();
    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent e){
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
           backPage();
           return true;
        }
        return super.onKeyDown(keyCode, e);
    }
    
    
    /**
     * Rebuilds the list after a server change or on return from the detail screen. It removes
     * every row, rereads the list from cs and inflates one row per card.
     */
    private void updateUX() {
		if( mMainView == null || llHomeList == null ) {
			return;
		}
		// Old rows are cleared before the null check, so a null list also leaves the container
		// empty, unlike initMainView.
		llHomeList.removeAllViews();
		
		homeCardsList = cs.getFamilyAssistanceList();
    	
    	if( homeCardsList == null ) {
    		return;
    	}
    	LayoutInflater inflater = getLayoutInflater();    	
    	LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(FP, WC);
    	params.topMargin = 25;
    	
    	for( HomePicCard card : homeCardsList ) {
 
    		View homeView = inflater.inflate( R.layout.family_assistance_item, null );    
    		inflateHomeAcct(homeView, card);
    			
        	llHomeList.addView(homeView, params);
    			
    	}
    	
    }
    
    /**
     * Sends restricted=N for the given home and the current user; the loading dialog stays up
     * until handleMessage stops it.
     */
    private void cancelFamilyAdmin( long homeAcctNo ) {
    	showLoadingDialogView(this,"发布中... ");
		// The task is stored in the inherited field and set to event 1020, the only event
		// handleMessage acts on.
		httpTask = new HttpTask(URIs.httpsUrls + URIs.FAMILY_ADMIN_CANCEL, this);
		httpTask.setEvent(1020);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo",""+homeAcctNo));
		param.add(new BasicNameValuePair("userId",""+cs.getCurrentUserInfo().getUserId()));
		param.add(new BasicNameValuePair("restricted","N"));
		httpTask.putParamList(param);
		// Runs the request on a new background thread; the result comes back as a Message to
		// handleMessage.
		new Thread(httpTask).start();
    }
    /**
     * Called from the popup's select button with the account number already as a string. It sends
     * restricted=Y through the same URL and event as cancelFamilyAdmin, so both share one reply
     * path.
     */
    public void addFamilyAdmin(String homeAcctNo ) {

    	showLoadingDialogView(this,"发布中... ");
		httpTask = new HttpTask(URIs.httpsUrls + URIs.FAMILY_ADMIN_CANCEL, this);
		httpTask.setEvent(1020);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo","" + homeAcctNo));
		param.add(new BasicNameValuePair("userId",""+cs.getCurrentUserInfo().getUserId()));
		param.add(new BasicNameValuePair("restricted","Y"));
		httpTask.putParamList(param);
		new Thread(httpTask).start();
    }
    
    
	/**
	 * Handles a finished HttpTask. Code 50 carries a result to parse, 51 shows a connection error,
	 * and any other code only stops the loading dialog. The dialog is stopped first, even when
	 * msg.obj is null.
	 */
	@Override
	public void handleMessage(Message msg) {
		stopLoadingDialog();
		HttpTask task = (HttpTask) msg.obj;
		if( task == null ) {
			return;
		}
		switch( msg.what ) {
		case 50:
			String result = task.getResult();
			Log.i(TAG,"result = " + result);
			System.out.print(TAG+"result = " + result);
			try {
				switch( task.getEvent() ) {
				case 1020:
					// Only a reply that JSONParse.checkMessage accepts updates the session data,
					// closes the popup and rebuilds the list. An exception in these steps is
					// printed and leaves the screen as it was.
					if( JSONParse.checkMessage(this, result) ) {
						ConnectionManager.getFamilyAdminCancelInfoFromCloud(result);
						familyAssitanceAddPop.dismissPopWindow();
						updateUX();
					}
					break;
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			break;
		case 51:
			Utilities.showErr(this,"无法连接服务器, 再试一次");
			break;
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, as when the detail screen finishes without setting a result, is ignored.
		if (requestCode==2103 && data != null ) {
			// When isMockup is true this screen closes too; otherwise the list is rebuilt from the
			// session.
			boolean isMockup = data.getBooleanExtra("isMockup", false);
			if( isMockup ) {
				backPage();
			}else{
				updateUX();
			}
		}
	}
}
