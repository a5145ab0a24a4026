/*
 * Builds the contact settings screen and, once the cloud session is ready, wires its rows to open
 * the home, family list, connection, home-creation and assistance activities, with three of them
 * requiring home-admin rights. The update methods fill in the role, family-count and connection
 * labels, and they run from onCreateView, onResume and onActivityResult. Logout either ends a
 * mockup session or clears the login and restarts the process. Ending a mockup starts two
 * background requests, and their results come back through handleMessage. Each request is stored
 * in the inherited httpTask field, so a new task replaces the reference to the previous one.
 */
package com.teltazo.android.ux.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyFragment;
import com.teltazo.android.app.LoginHelper;
import com.teltazo.android.app.PreferencesData;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.teltazo.android.app.UtilLog;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.install.FcpAppActivity;
import com.teltazo.android.service.contact.ConnectionManager;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.android.service.sync.BroadcastNotifier;
import com.teltazo.android.service.sync.CloudPullHomeHttpTaskHelper;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.SplashActivity;
import com.teltazo.android.ux.photo.HomeFolderActivity;
import com.teltazo.android.ux.widget.SwitchButton;
import com.teltazo.android.ux.widget.dialog.DialogUtil;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.pic.HomePicCard;

import org.json.JSONObject;

public class ContactMockupFragment extends FamilyFragment{

	private static final String TAG = "ContactMockupFragment";

	/**
	 * Stays null until onCreateView runs, so every update method checks it first and returns early
	 * while it is null.
	 */
	View mMainView;
	/**
	 * Filled once in onCreate from the host activity's default display and later passed to the
	 * home-creation popup.
	 */
	public DisplayMetrics dm;
	
	/**
	 * Used only by the event 73 branch of handleMessage.
	 */
	private BroadcastNotifier mBroadcaster = null;
	Button logoutButton = null;
	/**
	 * Stays null if onCreateView returned early because the session was not ready, and
	 * updateMainView checks for that before syncing it.
	 */
	SwitchButton enableMobielDownload = null;
	
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        dm = new DisplayMetrics();        
        // Needs the host activity to be attached, which holds during onCreate.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        mBroadcaster = new BroadcastNotifier(getActivity());
        
    }
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		mMainView = inflater.inflate(R.layout.contact_mockup, container, false);		
		
		// With no ready session the bare layout is returned, with no listeners, no version text
		// and no badge; the later update calls still fill in whatever labels they can.
		if(!AppHelper.getCloudSession().isSessionReady()){
            return mMainView;
        }
	    
      	// Runs before logoutButton is assigned below, which is why updateMainView looks the button
      	// up itself.
      	updateMainView();
	    
	    // Captured once, so the admin checks in the click listeners use the session that existed
	    // when the view was built.
	    final CloudSession cs = AppHelper.getCloudSession();
	    
		View v1 = mMainView.findViewById(R.id.my_home);
		v1.setOnClickListener(new View.OnClickListener() {         
	        public void onClick(View v) {
	        	Intent intent = new Intent(getActivity(), com.teltazo.android.ux.contact.ContactHomeActivity.class); 
				startActivity(intent);
	        }
		});
		
		View v3 = mMainView.findViewById(R.id.family_list);
		v3.setOnClickListener(new View.OnClickListener() {         
	        public void onClick(View v) {
	        	Intent intent = new Intent(getActivity(), com.teltazo.android.ux.contact.FamilyListActivity.class); 
				startActivity(intent);				
	        }
		});
		
		View v2 = mMainView.findViewById(R.id.family_connection);
		v2.setOnClickListener(new View.OnClickListener() {         
	        public void onClick(View v) {
	        	
	        	//showtoast -- no permission
		    	if(!cs.isHomeAdmin()){
		    		Toast.makeText(getActivity(), "没有权限！" , Toast.LENGTH_SHORT).show();
		    		return;
		    	} 	        	
	        	
	        	Intent intent = new Intent(getActivity(), com.teltazo.android.ux.contact.FamilyConnectionActivity.class); 
				// Request code 2104 makes onActivityResult refresh the connection description when
				// this activity returns.
				startActivityForResult(intent, 2104);
				
	        }
		});
		
		View v4 = mMainView.findViewById(R.id.contact_create_home);
		v4.setOnClickListener(new View.OnClickListener() { 	        
	        public void onClick(View v) {
	        	
	        	if(!cs.isHomeAdmin()){
					//showtoast -- no permission
		    		Toast.makeText(getActivity(), "没有权限！" , Toast.LENGTH_SHORT).show();
		    		return;
		    	} 
	        	
	        	// A stored creator status of 0 opens the creation popup. Any other value first
	        	// loads the locally stored creation JSON and then starts the wizard, whose request
	        	// code 2100 refreshes the badge on return.
	        	if (FamilyManager.getHomeCreatorLocalPreStatus()==0){
	        		new FamilyCreateIndexPop(ContactMockupFragment.this, getActivity(), dm).showWindow();
	        	}else {
	        		FamilyManager.getCreatingHomeFromLocalJSON();
					Intent intent = new Intent(getActivity(), com.teltazo.android.ux.contact.HomeCreateWizardActivity.class); 
					startActivityForResult(intent, 2100);
	        	}
	        	
	        }
		});
		
		
		View v5 = mMainView.findViewById(R.id.family_assistance);
		v5.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) {
	        	
	        	if(!cs.isHomeAdmin()){
					//showtoast -- no permission
		    		Toast.makeText(getActivity(), "没有权限！" , Toast.LENGTH_SHORT).show();
		    		return;
		    	}
	        	
	        	Intent intent = new Intent(getActivity(), com.teltazo.android.ux.contact.FamilyAssistanceActivity.class); 
				startActivity(intent);				
	        }
		});
		
		
		// allow image download over mobile data
		
		enableMobielDownload = (SwitchButton)mMainView.findViewById(R.id.enableMobileDownloadImage);
		// Reads the app-wide static flag, and the listener writes each change straight back to it.
		// updateMainView re-syncs the switch from the same flag.
		enableMobielDownload.setChecked(AppHelper.enableMobile);
		enableMobielDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		     //更改相应数据
		    	AppHelper.enableMobile=isChecked;
		    	  UtilLog.d("enableMobile  isChecked="+AppHelper.enableMobile);
		    }
	   });	
		
		logoutButton = (Button)mMainView.findViewById(R.id.fcp_logout);

		logoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logout();
			}
	    });
		
		Button buttonClose = (Button)mMainView.findViewById(R.id.fcp_close);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
	    });
		
		 TextView versionCode = (TextView)mMainView.findViewById(R.id.versionCode);	        
		 // Returning false leaves the long press unconsumed.
		 versionCode.setOnLongClickListener(new View.OnLongClickListener() {		
		 @Override
		 public boolean onLongClick(View v) {
    		checkUpdateVersion();
			 return false;
		 }
		});		
	        
	    try {
	    	PackageManager pm = getActivity().getPackageManager();
	        // versionName comes from the package info. If the lookup throws, the label keeps the
	        // text from the layout.
	        PackageInfo pinfo = pm.getPackageInfo(getActivity().getPackageName(),PackageManager.GET_CONFIGURATIONS);
	        versionCode.setText("版本 [ V" + pinfo.versionName+" ] ");
	    } catch (PackageManager.NameNotFoundException e) {
	       e.printStackTrace();
	    }	
      	
        updateCreatingHomeNumber();
        
		return mMainView;		
	}
	
	
	public void updateMainView(){
		if(mMainView==null){
    	    return;
    	}
		
		CloudSession cs = AppHelper.getCloudSession();			
		// Returns before any view is touched when there is no session or no current user info.
		if (cs == null || cs.getCurrentUserInfo() == null) {
			return;
		}
		
		//
		// update current user role
		//
		TextView view1 = (TextView)mMainView.findViewById(R.id.current_user_desc);
		
		// The role string sits in brackets. While mockuping, a marker is appended and the
		// highlight colour is used; otherwise the text is gray.
		String userDesc = "当前角色" + "  [ " +cs.getCurrentUserRole() + " ]  ";
 
		if(cs.isMockuping()){
			userDesc += "@模拟中 ";
			view1.setTextColor(getResources().getColor(R.color.marketcomments)); 
		}else {
			view1.setTextColor(getResources().getColor(R.color.gray)); 
		}
		view1.setText(userDesc);
		logoutButton = (Button)mMainView.findViewById(R.id.fcp_logout);

		if(logoutButton!=null){
			// The button text follows the same isMockuping test that logout() uses to choose its
			// branch.
			if(cs.isMockuping()){
				logoutButton.setText("取消模拟 ");
			}else{
				logoutButton.setText("退出 ");
			}
			
		}
	
		updateFamilyListDesc();
		  
		if(enableMobielDownload!=null){
			enableMobielDownload.setChecked(AppHelper.enableMobile);
		} 
		
		updateConnectionDesc();
		
	}
	
	
	private void logout(){
		// A mockup session is ended at once, with no confirmation dialog.
		if(AppHelper.getCloudSession().isMockuping()){
			mockupBack();
		}else {
			// Because the dialog is not cancelable, only its two buttons can dismiss it.
			DialogUtil.getThemeDialogBuilder(getActivity())
				.setCancelable(false)
		        .setMessage("退出 - 当前帐号 ?")
		        .setPositiveButton("是", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialoginterface, int i){
		                fcpUserLogout(); 
		            }
		        })
		        .setNegativeButton("否", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
		        }).show();
		}
	}
	
	private void close(){
		if(AppHelper.getCloudSession().isMockuping()){

			// While mockuping, close only shows a toast and leaves the app running.
			Toast.makeText(getActivity(), "取消模拟 ！" , Toast.LENGTH_SHORT).show();
		}else {
			DialogUtil.getThemeDialogBuilder(getActivity())
			.setCancelable(false)
	        .setMessage("关闭 - 百家云 ?")
	        .setPositiveButton("是", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialoginterface, int i){
	             	dialoginterface.cancel();
	            	// Ends the whole process straight away, after the dialog has been cancelled.
	            	System.exit(0);
	            	
	            }
	        })
	        .setNegativeButton("否", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	            }
	        }).show();
		}
	}
	
	private void fcpUserLogout(){
		// The order matters: stored login info is cleared first, and then ProcessPhoenix kills the
		// process and relaunches it into SplashActivity.
		LoginHelper.cleanLoginInfo();
		
		Intent nextIntent = new Intent(getActivity(), SplashActivity.class);
		ProcessPhoenix.triggerRebirth(getActivity(), nextIntent);//触发应用重启 
	}
	
	
	/**
	 * A true argument builds the default pull task with event 72; false uses the three-argument
	 * constructor with event 73. The task runs on a new thread and reaches handleMessage as
	 * msg.obj. Of these two events, only 73 has a case there.
	 */
	private void loadContact(boolean homePull) throws Exception {		
		
		if(homePull){
			
			httpTask = new CloudPullHomeHttpTaskHelper(this);
			httpTask.setEvent(72);					

		} else {
			httpTask = new CloudPullHomeHttpTaskHelper(this, false, true);
			httpTask.setEvent(73);	
		}
		
		Thread td = new Thread(httpTask);
		td.start();		
	}
	
	
	/**
	 * Starts the progress indicator and resets the local mockup state through AppHelper. It then
	 * runs the mockup-back request (event 67) and a home pull (event 73) on two concurrent
	 * threads. httpTask ends up pointing at the pull task.
	 */
	private void mockupBack(){
		startProgress();		
		
		AppHelper.mockupBack();
		
		httpTask = new HttpTask(URIs.httpsUrls + URIs.ACCT_UserMockupBackUrl, this); 
		httpTask.setEvent(67);  
		Thread td = new Thread(httpTask);
		td.start();
		
		try {
			loadContact(false);
			
		} catch (Exception e) {
			// This catch covers only failures from loadContact. The mockup-back request has
			// already started and keeps running.
			stopProgress();
			Utilities.showErr(getActivity(), e.getMessage());
			e.printStackTrace();
		}	
	
	}
	
	@Override
	public void handleMessage(Message msg) {
		
	    // Called on every message, so whichever of the two mockup-back requests answers first
	    // hides the progress indicator.
	    stopProgress();
	    
	    HttpTask task = (HttpTask)msg.obj;
	    if(task==null){
	    	return;
	    }
	    // A what of 50 carries a finished result, which is dispatched by the task's event number.
	    // A what of 51 shows an error instead.
	    if(msg.what == 50){
	    	
	    	String result = task.getResult();
	    	Log.i(TAG, result); 
	    	
	    	try {		
	    		int event = task.getEvent();
	    		
	    		switch(event){
	      		case 73:
	      				    			
	      			stopProgress();

	      			// The pull result is not parsed here; the notifier only broadcasts state 101.
	      			mBroadcaster.broadcastIntentWithState(101); 
	      			break; 
	          		
	      			case 67: {

	          			// The mockup-back data is only logged, and only when checkMessage accepts
	          			// the response.
	          			if(JSONParse.checkMessage(getActivity(), result)){
	          				String data = JSONParse.getDataString(result);
	          				Log.i(TAG, "MOCKUP_BACK " + data); 
	          			}
	          			
	          			break;
	          		}
	    				
	    			 case 52: {
	          			if(JSONParse.checkMessage(getActivity(), result)){
	          				
	          				String data = JSONParse.getData(result);
	          				Log.i(TAG, "CHECK_VERSION " + data); 
	          				JSONObject jsonHome = new JSONObject(data);
	          				// getString throws if "status" is missing, and the catch below logs
	          				// it. The string "0" gives the no-update toast; any other value gives
	          				// the update-available toast.
	          				String updateFlag=jsonHome.getString("status");
	          					          				
	          				if("0".equals(updateFlag)){
	          					Toast.makeText(getActivity(), "没有新版本" , Toast.LENGTH_SHORT).show();
	          				}else {
	          					Toast.makeText(getActivity(), "有新版本 可更新  2 MB ！" , Toast.LENGTH_SHORT).show();
								
	          				}
				      	}
	          			break;
					}
	    			
	    		}
	    		
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		Log.i(TAG, e.getMessage());
	   	}
	        
	    } else if(msg.what == 51){
	        
	        // Pull tasks carry their own exception. If it is null, a fixed placeholder text is
	        // shown.
	        if(task instanceof CloudPullHomeHttpTaskHelper){
	        	Exception er = ((CloudPullHomeHttpTaskHelper) task).errorException;
	        	String err;
	        	if(er == null){
	        		err = "Unkown!";
	        	}else {
	        		err = er.getMessage();
	        	}
	        	Utilities.showErr(getActivity(), err);
	    	}else {
	    		// All other task types show a fixed could-not-connect message.
	    		Utilities.showErr(getActivity(), "无法连接服务器, 再试一次");
			}
	        
	    }		
	}
	
	
	  public void updateCreatingHomeNumber() {
		if(mMainView==null){
    	    return;
    	}
		 
		TextView numberView = (TextView)mMainView.findViewById(R.id.creating_home_num);
	    if(numberView==null){
	    	return;
	    }
	          
	    // Status 0 hides the badge. Any other status shows it with the fixed text "1".
	    if(FamilyManager.getHomeCreatorLocalPreStatus()==0){
	    	numberView.setVisibility(View.GONE);
	    }else {
	    	numberView.setVisibility(View.VISIBLE);
	    	numberView.setText("1");
		}
	  }
	  
	  public void updateConnectionDesc(){
	    
		  if(mMainView==null){
	    	return;
	      }
		  
		// Unlike numberView, this view is not null-checked before setText.
		TextView tv1 = (TextView)mMainView.findViewById(R.id.family_connection_desc);
		
		// Both the text and the highlight state come from the ConnectionManager singleton.
		String desc = ConnectionManager.getInstance().getConnectionDesc();		
		tv1.setText(desc);	
	      
	      if(ConnectionManager.getInstance().isConnectionHighlight()){
		    	tv1.setTextColor(getResources().getColor(R.color.marketcomments)); 
		      } else {
		    	tv1.setTextColor(getResources().getColor(R.color.gray)); 
		      }	

	  }
	
	  public void updateFamilyListDesc(){
		  CloudSession cs = AppHelper.getCloudSession();
		  
		  if(mMainView==null || cs ==null){
	    	  return;
		  }
		  
		  TextView contactFamilyDesc = (TextView)mMainView.findViewById(R.id.contact_home_list_desc);
			int familySize = 0;
	    	if(cs.getFamilyHomePicCards()!=null){
	    		familySize = cs.getFamilyHomePicCards().size();
	    	}
	    	// The count adds one to the number of family cards. For example, 2 cards give "共 3 家",
	    	// and a null list counts as 0 cards, giving 1.
	    	String desc = "共 "+(familySize+1)+" 家 ";
	    	contactFamilyDesc.setText(desc); 
	    	
	  // highlight when any family home has a recorded connection time
              boolean highlighted=false;
              // Skips the loop when there are no cards, which also covers a null list because
              // familySize then stays 0.
              if(familySize>0)
		   for(HomePicCard c : cs.getFamilyHomePicCards()){

					// The stored connection time is keyed by the home account number as a string
					// and defaults to 0. The first positive value sets the highlight and stops the
					// loop.
					long connectionTime = PreferencesData.getConnectionAdded("" + c.getHomeAccount().getHomeAcctNo(), 0L);

					if(connectionTime>0){
						highlighted=true;
						break;
					}
				}
                  if(highlighted)
        	  contactFamilyDesc.setTextColor(getResources().getColor(R.color.marketcomments)); 
                  else
        		  contactFamilyDesc.setTextColor(getResources().getColor(R.color.gray));
                  

	  }
	  
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
			super.onActivityResult(requestCode, resultCode, data);
			
		  	// Only the request code is checked; resultCode and data are ignored.
		  	if (requestCode == 2100 ) {
		  		updateCreatingHomeNumber();
	        }
			
		  	
		  	if(requestCode == 2104){
		  		updateConnectionDesc();
		  	}
		  	
	  }
	 
	  // triggered by long-pressing the version label
	  public void checkUpdateVersion(){
		 
			// Only opens FcpAppActivity; this method sends no version request.
			Intent intent = new Intent(getActivity(), FcpAppActivity.class); 
			startActivity(intent);	
	  }
	
	@Override
	public void onResume() { 
        super.onResume();

      	// On resume only the family-count label is refreshed, not the role or connection text.
      	updateFamilyListDesc();
	}  
	
	@Override
    public void onPause() {    	
        super.onPause();
    }
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			return;
		}else{
			// Requires the host activity to be a FamilyPlusActivity, otherwise the cast throws.
			// Each time the fragment becomes visible again, it asks the host to refresh its
			// contact index fragment.
			FamilyPlusActivity fp = (FamilyPlusActivity)getActivity();
			 if (fp != null) {
				 fp.refreshContactIndexFragment();
			 }
		 }
	}

	public void showPhotoFolder(Integer acctNo){

		Intent intent = new Intent(getActivity(), HomeFolderActivity.class); 
		// The account number is passed as an Integer extra under "curHomeAcct".
		intent.putExtra("curHomeAcct", acctNo);
		startActivity(intent);	
	}
}
