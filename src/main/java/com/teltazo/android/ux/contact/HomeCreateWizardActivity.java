/*
 * Shows and submits a family account that is still being set up, working on shared in-progress
 * state held in FamilyManager: the account card, its person list and the header photo entries.
 * onCreate draws the account and one row per person, and starts one thread per photo entry, which
 * decodes the file and posts to handlerP to set the picture. Editing goes through child activities
 * under request codes 2101 and 2102, and onActivityResult redraws what they changed. Submitting
 * runs CreateHomeAcctThread and posts to handlerCreate, which starts one upload per usable photo;
 * handleUploadMessage counts them and shows the result when the count reaches the list size.
 * Leaving by back saves the state locally, clears it in FamilyManager and returns result code
 * 2100.
 */
package com.teltazo.android.ux.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.android.service.photo.PhotoUploadListener;
import com.teltazo.android.service.photo.PhotoUploader;
import com.teltazo.android.service.photo.UploadSinglePhotoTask;
import com.teltazo.android.service.sync.SyncPingUtils;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.ux.widget.dialog.DialogUtil;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives upload completions through PhotoUploadListener and the add-person popup's check and add
 * calls through AddPersonCallBack.
 */
public class HomeCreateWizardActivity extends FamilyActivity implements PhotoUploadListener, HomePersonAddIndexPop.AddPersonCallBack {
	
	/**
	 * Layout constants for each person row: full width, height that wraps its content.
	 */
	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	private LinearLayout llHomePersonList;
	/**
	 * Kept in step with the rows in llHomePersonList; each view's tag is its Integer personNo,
	 * which the lookup and removal methods match on. personCancel reads its size to keep at least
	 * one person.
	 */
	private List<View> personViewList = new ArrayList<View>();
	
	/**
	 * backPage returns this value as the isUpdate extra.
	 */
	private Boolean isUpdate = false;

	private HomePicCard mCurHomePicCard;
	private String type;

	/**
	 * Set from FamilyManager.listHeaderPhotos. Each map carries cartPath and personNo, and after
	 * loading also photoBitmap and isLoading. Its size is the total that the upload counter must
	 * reach.
	 */
	private List<Map<String, Object>> listHeaderPhotos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_create_wizard);
		
		//load current HomePicCard
		mCurHomePicCard = FamilyManager.createingHomeAcct;
		// The card is the shared FamilyManager object itself, so add() appends to the person list
		// that card returns.
		type = FamilyManager.getCreatingHomeTitle();
		
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backPage();
				
			}
		});

		((TextView)findViewById(R.id.title)).setText("百家云帐号");

		createHomeAcct = (TextView)findViewById(R.id.createHomeAcct);
		createHomeAcct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkCreatingAcct returns null when the data is complete; any other value is
				// shown as a warning and nothing is submitted.
				String check = FamilyManager.checkCreatingAcct();
				if(check != null){
					Utilities.showWarn(HomeCreateWizardActivity.this, check);
					return;
				}
				createHomeAcct();
			}
		});
		
		// gradeText must be bound before initMainView, because updateCreatingTips returns at once
		// while it is null.
		gradeText = (TextView)findViewById(R.id.gradeText);
		
		initMainView();
		
		listHeaderPhotos = FamilyManager.listHeaderPhotos;
		if(listHeaderPhotos == null || listHeaderPhotos.isEmpty()){
			
		}else{
			// Each loader takes its entry by index in its constructor, on this thread, before it
			// starts running.
			for(int i=0;i<listHeaderPhotos.size();i++){
				GetPictureFromCartHandle handleThread= new GetPictureFromCartHandle(i);
				handleThread.start();
			}
		}
	}
	
	private void initMainView(){
		// Without a card no header, add button or person rows are wired, so the screen stays
		// inert.
		if(mCurHomePicCard == null) return;
		
		updateCreatingTips();
		

		inflateHomeAcct(mCurHomePicCard);

		Button addNewPersonBtn = (Button)findViewById(R.id.add_new_person);
		addNewPersonBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
		        // The popup calls back into check() and add() on this activity.
		        homePersonAddIndexPop = new  HomePersonAddIndexPop(HomeCreateWizardActivity.this,dm,HomeCreateWizardActivity.this);
		        homePersonAddIndexPop.showWindow();
			}
		});
		
		llHomePersonList = (LinearLayout)findViewById(R.id.home_person_list);
		
		LayoutInflater inflater = getLayoutInflater();
		// Every row gets a 25-pixel top margin; add() uses the same parameters for rows it
		// creates.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WC);
		params.topMargin = 25;
		List<HomePerson> personList = mCurHomePicCard.getHomePersonList();
		// A card with no person list shows only the account header.
		if(personList == null) return;
		for(HomePerson person : personList){
			View personView = inflater.inflate(R.layout.home_person_item, null);
			inflatePerson(personView, person);
			llHomePersonList.addView(personView, params);
			personViewList.add(personView);
		}
		
	}
	
	/**
	 * Also called again after the account editor returns; setOnClickListener replaces the earlier
	 * listeners, so repeated calls do not stack handlers.
	 */
	private void inflateHomeAcct(HomePicCard card){
		if(card == null) return;
		
		HomeAccount homeAccount = card.getHomeAccount();
		
		ImageView headerPhoto = (ImageView)findViewById(R.id.home_acct_pic);
		headerPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		TextView tv = (TextView)findViewById(R.id.home_loc_name);
		tv.setText(type + " - " + VoFormat.TrimAsEmpty(homeAccount.getLocName()));
		
		tv = (TextView)findViewById(R.id.home_addr);
		tv.setText("地  址 ："+ VoFormat.TrimAsEmpty(homeAccount.getStreetAddress()));
		
		tv = (TextView)findViewById(R.id.home_tel);
		tv.setText("电  话 ："+ VoFormat.TrimAsEmpty(homeAccount.getPhoneNo()));
		
		tv = (TextView)findViewById(R.id.home_acct_no);
		tv.setText("帐  号 ："+ homeAccount.getHomeAcctNo());
		
		tv = (TextView)findViewById(R.id.home_password);
		tv.setText("验证码 【"+ VoFormat.TrimAsEmpty(homeAccount.getPassword()) + "】");
		
		View detailDesc = findViewById(R.id.home_detail_desc);
		detailDesc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentHome = new Intent(HomeCreateWizardActivity.this, HomeAcctCreatorActivity.class);
				// Request code 2101 makes onActivityResult redraw this header and its picture.
				startActivityForResult(intentHome, 2101);
				
			}
		});
		ImageView iv = (ImageView)findViewById(R.id.home_detail_pic);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentHome = new Intent(HomeCreateWizardActivity.this, HomeAcctCreatorActivity.class);
				startActivityForResult(intentHome, 2101);
				
			}
		});
		View v = findViewById(R.id.home_acct_cancel);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				creatingCancel();
				
			}
		});
		
		//folder
		inflateCloudFolder(card);
		
	}
	
	/**
	 * Adds only an info popup on the folder area; nothing is created here.
	 */
	private void inflateCloudFolder(HomePicCard card){
		if(card == null) return;
		
		View detailFolder = findViewById(R.id.folder_detail_Layout);
		detailFolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.showInfo(HomeCreateWizardActivity.this, "系统自动建立： \n【生活】 【 节日】 【 旅游】\n三个相册！");	
			}
		});
		
	}
	
	/**
	 * Fills one person row. The listeners capture this HomePerson object, so calling it again with
	 * a fresh object from FamilyManager rebinds the row to that object.
	 */
	private void inflatePerson(View personView, final HomePerson person){
		if(personView == null || person == null) return;
		
		ImageView headerPhoto = (ImageView)personView.findViewById(R.id.home_person_pic);
		headerPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		TextView tvRole = (TextView)personView.findViewById(R.id.home_person_role);
		tvRole.setText("角  色 ："+person.getRoleName());
		
		TextView tvName = (TextView)personView.findViewById(R.id.home_person_name);
		tvName.setText("姓  名 ："+ VoFormat.TrimAsEmpty(person.getLastName()) + VoFormat.TrimAsEmpty(person.getFirstName()));
		
		TextView tvTel = (TextView)personView.findViewById(R.id.home_person_tel);
		tvTel.setText("电  话 ："+ VoFormat.TrimAsEmpty(person.getPhoneNo()));
		
		
		View detailDesc = personView.findViewById(R.id.person_detail_desc);
		detailDesc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentPerson = new Intent(HomeCreateWizardActivity.this, HomePersonCreatorActivity.class);
				// The editor gets the personNo here and sends it back under the same key, so the
				// returned result finds the right row.
				intentPerson.putExtra("personNo", person.getPersonNo());
				startActivityForResult(intentPerson, 2102);	
			}
		});
		ImageView iv = (ImageView)personView.findViewById(R.id.person_detail_pic);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentPerson = new Intent(HomeCreateWizardActivity.this, HomePersonCreatorActivity.class);
				intentPerson.putExtra("personNo", person.getPersonNo());
				startActivityForResult(intentPerson, 2102);	
			}
		});
		Button cancelButton = (Button)personView.findViewById(R.id.home_person_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				personCancel(person.getPersonNo());	
			}
		});
		
		// Stored as an autoboxed Integer; getPersonViewByNo and removePersonViewByNo cast the tag
		// back to Integer.
		personView.setTag(person.getPersonNo());

	}

	private TextView gradeText;
	/**
	 * Shows the validation message from checkCreatingAcct, or a completion text when it returns
	 * null. It runs at start and after every child activity returns.
	 */
	private void updateCreatingTips(){
		if(gradeText == null) return;
		String check = FamilyManager.checkCreatingAcct();
		if(check != null){
			gradeText.setText(check);
		}else{
			gradeText.setText("资料，已完成！");
		}
		
	}

	/**
	 * Saves status 1 and the JSON while a card exists, or status 0 after a cancel, then clears
	 * FamilyManager's creating info and finishes with result code 2100.
	 */
	public void backPage() {
		stopLoadingDialog();

		if(mCurHomePicCard != null){
			FamilyManager.saveHomeCreatorLocalPreStatus(1);
			FamilyManager.saveCreatingHomeLocalAsJSON();
		}else{
			FamilyManager.saveHomeCreatorLocalPreStatus(0);
		}
		FamilyManager.cleanCreatingHomeInfo();
		
		Intent intent = new Intent();  
        intent.putExtra("isUpdate", isUpdate);  
        setResult(2100, intent);  
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through backPage so the state is saved and a result is set before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	backPage();
            return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
    }
	
	private void creatingCancel(){
		// Not cancelable, so only the two buttons close the dialog.
		DialogUtil.getThemeDialogBuilder(HomeCreateWizardActivity.this)
		.setCancelable(false)
		.setMessage(
				"取消注册 ?")
		.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialoginterface,
							int i) {	
						cancelCreating();
						}
		}).setNegativeButton("否",
				new DialogInterface.OnClickListener() {
				public void onClick(
				DialogInterface dialog,
				int id) {
				dialog.cancel();
	}
	}).show();
		
	}
	
	/**
	 * Clears both the local and the shared card before backPage, so backPage takes the status-0
	 * branch and writes no JSON.
	 */
	private void cancelCreating(){
		 mCurHomePicCard = null;
		 FamilyManager.createingHomeAcct = null;
		 FamilyManager.cleanCreatingHomeLocalPreStatus();
		 backPage();
	}
	
	private void personCancel(final int personNo){
		// With one row left the removal is refused. For example, with two rows one can be removed,
		// and the next tap shows the toast.
		if(personViewList != null && personViewList.size() <= 1){
			 Toast.makeText(HomeCreateWizardActivity.this, "至少需有一名成员！", Toast.LENGTH_SHORT).show();
			 return;
		}
		DialogUtil.getThemeDialogBuilder(HomeCreateWizardActivity.this)
		.setCancelable(false)
		.setMessage(
				"暂不, 建立当前角色 ?")
		.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialoginterface,
							int i) {	
						cancelPerson(personNo);
						}
		}).setNegativeButton("否",
				new DialogInterface.OnClickListener() {
				public void onClick(
				DialogInterface dialog,
				int id) {
				dialog.cancel();
	}
	}).show();
		
	}
	/**
	 * Removes the row first, then the person from FamilyManager's data.
	 */
	private void cancelPerson(int personNo){
		removePersonViewByNo(personNo);
		FamilyManager.removePersonByNo(personNo);
	}
	
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		
		// Tips refresh for any request or result code, because a child editor may have changed
		// FamilyManager's data.
		updateCreatingTips();
		
		switch (requestCode) {
		case 2101:
			if(data != null){
				boolean update = data.getBooleanExtra("isUpdate", false);
				if(update){
					
					inflateHomeAcct(mCurHomePicCard);
					
					// Person number 0 stands for the account's own picture here, as it does in
					// handlerP.
					Map<String, Object> photoMap = FamilyManager.getPhotoByNo(0);
					if(photoMap != null){
						Bitmap photo = (Bitmap) photoMap.get("photoBitmap");
						if(photo != null){
							ImageView iv = (ImageView)findViewById(R.id.home_acct_pic);
							iv.setImageBitmap(photo);
						}
					}
				}
			}
			break;
		case 2102:
			if(data != null){
				boolean update = data.getBooleanExtra("isUpdate", false);
				if(update){
					// If the extra is missing, person 1 is used.
					int personNo = data.getIntExtra("personNo", 1);
					View personView = getPersonViewByNo(personNo);
					HomePerson homePerson = FamilyManager.getPersonByNo(personNo);
					inflatePerson(personView, homePerson);
					Map<String, Object> photoMap = FamilyManager.getPhotoByNo(personNo);
					if(photoMap != null){
						Bitmap photo = (Bitmap) photoMap.get("photoBitmap");
						if(photo != null){
							ImageView iv = (ImageView)personView.findViewById(R.id.home_person_pic);
							iv.setImageBitmap(photo);
						}
					}
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Linear scan by tag; returns the first match, or null when there is none.
	 */
	private View getPersonViewByNo(int personNo){
		if(personViewList == null || personViewList.isEmpty()) return null;
		View personView = null;
		for(View v:personViewList){
			if(((Integer)v.getTag()).intValue() == personNo){
				personView = v;
				break;
			}
		}
		return personView;
	}
	
	/**
	 * Removes the view from both the container and personViewList so the two stay in step.
	 */
	private void removePersonViewByNo(int personNo){
		if(personViewList == null || personViewList.isEmpty()) return;
		View personView = null;
		for(View v:personViewList){
			if(((Integer)v.getTag()).intValue() == personNo){
				personView = v;
				break;
			}
		}
		if(personView != null){
			llHomePersonList.removeView(personView);
			personViewList.remove(personView);
		}
	}
	
	
	/**
	 * 从文件管理器获取照片.
	 */
	private Handler handlerP = new Handler() {
        // The handler is created while the activity is constructed on the main thread, so this
        // runs there and may touch views. Number 0 updates the account picture; any other number
        // updates that person's row, and a removed row is skipped.
        public void handleMessage(Message msg) {
             super.handleMessage(msg);
             Integer personNo = msg.getData().getInt("personNo");
             
             if(personNo == 0){
            	 Map<String, Object> photoMap = FamilyManager.getPhotoByNo(0);
     			if(photoMap != null){
     				Bitmap photo = (Bitmap) photoMap.get("photoBitmap");
     				if(photo != null){
     					ImageView iv = (ImageView)findViewById(R.id.home_acct_pic);
     					iv.setImageBitmap(photo);
     				}
     			}
             }else{
            	 Map<String, Object> photoMap = FamilyManager.getPhotoByNo(personNo);
     			if(photoMap != null){
     				Bitmap photo = (Bitmap) photoMap.get("photoBitmap");
     				if(photo != null){
     					View personView = getPersonViewByNo(personNo);
     					if(personView == null) return;
     					ImageView iv = (ImageView)personView.findViewById(R.id.home_person_pic);
     					iv.setImageBitmap(photo);
     				}
     			}
             }
        }
			
	};
	/**
	 * Called from loader threads; only the personNo crosses over, and the bitmap is looked up
	 * again on the main thread.
	 */
	private void handlerPmsg( Integer personNo){
		 Message msg = new Message();  
         Bundle mBundle = new Bundle();  
         mBundle.putInt("personNo", personNo);    //往Bundle中存放数据  
         msg.setData(mBundle);  //mBundle数据传Message  
         handlerP.sendMessage(msg); 
	}
	
	/**
	 * Reads its map on the constructing thread, then decodes the file off the main thread.
	 */
	public class GetPictureFromCartHandle extends Thread {
		private Map<String, Object> picMap;

		public GetPictureFromCartHandle(int index) {
			this.picMap = listHeaderPhotos.get(index);
		}

		public void run() {
			try {
				
				if(picMap == null) return;
				
				//load Header
				String picFile = (String)picMap.get("cartPath");
				Integer personNo = (Integer)picMap.get("personNo");
				byte[] src = PicCache.getImageByteFromLocalFile(picFile);
				// A file that yields no bytes has its entry dropped, so it no longer counts toward
				// the upload total.
				if(src == null){
					// Each loader took its entry when started, and the entry is removed on the
					// UI thread, which alone walks listHeaderPhotos by index.
					runOnUiThread(new Runnable() {
						public void run() {
							listHeaderPhotos.remove(picMap);
						}
					});
					return;
				}
				
				Bitmap tempBitMap = CloudImageManager.doParse(
						src, 0, 0);
				// The bitmap is stored in the shared map before the message is posted, so it is in
				// place when handlerP runs.
				picMap.put("isLoading", false);
				picMap.put("photoBitmap", tempBitMap);
				handlerPmsg(personNo);
				
			} catch (Exception e) {
				// On a failure the entry is left without a bitmap and no message is posted; other
				// Throwables are ignored silently.
				e.printStackTrace();
			} catch (Throwable t) {
				
			}
		}
	};
	
	/**
	 * Written by CreateHomeAcctThread, and read on the main thread only after that thread has
	 * posted its message.
	 */
	Long createdHomeAcct = null;
	public class CreateHomeAcctThread extends Thread {
		
		/**
		 * Status 0 means success, 1 an Exception, 2 any other Throwable. Each run posts exactly
		 * one message, carrying the error text when it failed.
		 */
		public void run() {
			Integer status = 0;
			String statusDesc = "";
			try {
				createdHomeAcct = FamilyManager.submitCreatingHomeToCloud();
				
			} catch (final Exception e) {
				status = 1;
				statusDesc = e.getMessage();
				e.printStackTrace();
			} catch (final Throwable t) {
				status = 2;
				statusDesc = t.getMessage();
				t.printStackTrace();
			}
			handlerCreateMsg(status, statusDesc);
		}
	}
	
	
	
	
	
	/**
	 * 上传户主， 户主成员头像完成后
	 */

	private int uploadedFileCnt = 0;
	private TextView createHomeAcct;
	@Override
	public void handleUploadMessage(Message msg) {
		UploadSinglePhotoTask task = (UploadSinglePhotoTask)msg.obj;
		if(task == null){
			return;
		}
		
		uploadedFileCnt ++;
		// The progress text shows the count out of the list size, so it also includes entries
		// handlerCreate skipped.
		updateLoadingDialogMsg("上传头像 ... " +uploadedFileCnt+ "/"+listHeaderPhotos.size());
		
		if(msg.what != 0){
			if(uploadFileErrorMsg != null){
				uploadFileErrorMsg += ";" + task.getErrorMessage();
			}else{
				uploadFileErrorMsg = task.getErrorMessage();
			}
		}
		if(uploadedFileCnt >= listHeaderPhotos.size()){
			showCreatedResult();
		}
		
	}

	/**
	 * Stays null while no upload has failed.
	 */
	private String uploadFileErrorMsg = null;
	
	private void startCreateAction(){
		SyncPingUtils.TriggerRefreshConnection();
	}

	/**
	 * Reads the password from the current card, so the card must still be set. OK clears the saved
	 * local status and returns 2100 with isUpdate true and the new account number.
	 */
	private void showCreatedResult(){
		stopLoadingDialog();
		
		String msgResult = "注册成功！\n新帐号【"+createdHomeAcct+"】 验证码【"+mCurHomePicCard.getHomeAccount().getPassword()+"】";
		if(uploadFileErrorMsg != null){
			msgResult += "\n头像上传失败：" + uploadFileErrorMsg;
		}
		Utilities.showSuccessWithOK(HomeCreateWizardActivity.this, msgResult, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				FamilyManager.cleanCreatingHomeLocalPreStatus();
				
				//return result
				Intent intent = new Intent();  
			    intent.putExtra("isUpdate", true);  
			    intent.putExtra("newHomeAcct", createdHomeAcct);
			    setResult(2100, intent);
				finish();
			}
		});
		// The refresh is triggered as soon as the dialog appears, not when OK is pressed.
		if(AppHelper.isUserLogin()){
			startCreateAction();
		}
	}
	
	/**
	 * Saves the state locally before submitting, so the data stays saved if the submission fails.
	 * The loading dialog is closed in showCreatedResult or on the error path.
	 */
	private void createHomeAcct(){
		if(mCurHomePicCard != null){
			FamilyManager.saveHomeCreatorLocalPreStatus(1);
			FamilyManager.saveCreatingHomeLocalAsJSON();
		}else{
			
			FamilyManager.saveHomeCreatorLocalPreStatus(0);
		}
		showLoadingDialogView(this, "注册中... ");
		CreateHomeAcctThread requestThread = new CreateHomeAcctThread();
		requestThread.start();
	}
	
	/**
	 * Runs on the worker thread and hands the status and text to handlerCreate on the main thread.
	 */
	private void handlerCreateMsg(Integer status, String statusDesc){
		 Message msg = new Message();  
         Bundle mBundle = new Bundle();  
         mBundle.putInt("status", status);    //往Bundle中存放数据  
         mBundle.putString("statusDesc", statusDesc);
         msg.setData(mBundle);  //mBundle数据传Message  
         handlerCreate.sendMessage(msg); 
	}
	
	
	//Listener process
	private Handler handlerCreate = new Handler() {
        // Main-thread handler for the submit result; on success it starts the header photo
        // uploads.
        public void handleMessage(Message msg) {
             super.handleMessage(msg);
             Integer status = msg.getData().getInt("status");
             // With no photos to upload, or none that starts an upload, the wizard finishes at
             // once. Otherwise it finishes from handleUploadMessage after the last upload is counted.
             if(status == 0){
            	 if(listHeaderPhotos == null || listHeaderPhotos.size() <= 0){
            		 showCreatedResult();
            	 }else{
            		for(int index=0; index<listHeaderPhotos.size();index++){
        				long headerImg = 0;
        				// Entries that are null, lack a path or personNo, or have no header image
        				// number are counted as done without uploading.
        				Map<String, Object> picMap = listHeaderPhotos.get(index);
        				if(picMap == null) {
        					uploadedFileCnt ++;
        					continue;
        				}
        				//load Header
        				String picFile = (String)picMap.get("cartPath");
        				Integer personNo = (Integer)picMap.get("personNo");
        				if(picFile == null || personNo == null){
        					uploadedFileCnt ++;
        					continue;
        				}
        				// Number 0 takes the header image number from the created account; any
        				// other number takes it from the created person with that number.
        				if(personNo == 0){
        					headerImg = FamilyManager.createdHomeAcct.getHeaderImg();
        				}else{
        					HomePerson person = FamilyManager.getCreatedPersonByNo(personNo);
        					if(person != null){
        						headerImg = person.getHeaderImg();
        					}
        				}
        				if(headerImg == 0){
        					uploadedFileCnt ++;
        					continue;
        				}
        				
        				//start upload
        				UploadSinglePhotoTask uploadTask = new UploadSinglePhotoTask(HomeCreateWizardActivity.this);
        				HomeCloudFile cFile = new HomeCloudFile();
        				cFile.setHomeAcctNo(createdHomeAcct);
        				cFile.setFileNo(headerImg);
        				cFile.setFileType(1);
        				cFile.setRefType(0);
        				// Adding 0L widens personNo to long for setRefNo.
        				cFile.setRefNo(personNo+0L);
        				cFile.setComment("Creating");
        				
        				uploadTask.cFile = cFile;
        				uploadTask.picFile = new File(picFile);
        				PhotoUploader.startUpload(uploadTask);
        						
        			}
            		// Covers the case where every entry was skipped. Example: two entries, one
            		// without a header image number, leave the count at 1 of 2, so the last call
            		// to handleUploadMessage finishes the flow.
            		if(uploadedFileCnt >= listHeaderPhotos.size()){
            			showCreatedResult();
            		}
            	 }
             }else{
            	 // On failure the counters are untouched; the dialog closes and the error text is
            	 // shown.
            	 stopLoadingDialog(); 
            	 Utilities.showErr(HomeCreateWizardActivity.this, msg.getData().getString("statusDesc"));
             }
        }
			
	};
	@Override
	public boolean check(String role) {
		List<HomePerson> personList = mCurHomePicCard.getHomePersonList();
		if(personList == null || personList.isEmpty()){
			return false;
		}
		for(HomePerson homePerson:personList){
			if(homePerson.getRoleName().equals(role)){
				return true;
			}
		}
		return false;
	}
	private   HomePersonAddIndexPop homePersonAddIndexPop;
	@Override
	public void add(String role, String nick) {
		// A new person needs an existing last person, since its number is that person's number
		// plus one: last 3 gives 4. An empty list adds nothing.
		homePersonAddIndexPop.hideWindow();
		List<HomePerson> personList = mCurHomePicCard.getHomePersonList();
		if(personList == null || personList.isEmpty()){
			return ;
		}
		HomePerson lastP = personList.get(personList.size()-1);
		HomePerson homePerson = new HomePerson(); 
		personList.add(homePerson);
		homePerson.setHomeAcctNo(1L);
		// set personNo
		homePerson.setPersonNo(lastP.getPersonNo()+1);
		// set role
		homePerson.setRoleName(role);
		// nick is "lastName,firstName"
		String nicks[] = nick.split(",");
		homePerson.setLastName(nicks[0]);
		homePerson.setFirstName(nicks[1]);
		// Account number, user id and location number are set to the fixed value 1.
		homePerson.setUserId(1l);
		homePerson.setLocNo(1);
		
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WC);
		params.topMargin = 25;
		
		// The new row is built the same way as in initMainView and joins personViewList, so it can
		// be looked up and removed like the others.
		View personView = inflater.inflate(R.layout.home_person_item, null);
		inflatePerson(personView, homePerson);
		llHomePersonList.addView(personView, params);
		personViewList.add(personView);
		
		Toast.makeText(HomeCreateWizardActivity.this, "请继续填写详细资料！", Toast.LENGTH_SHORT).show();
		
	
	}
	
}
