/*
 * Shows one family member of a home account for editing, or for creating when that member's userId
 * is 1, chosen by the "curHomeAcct" and "personNo" intent extras. The save button checks the form
 * first. A new member is then sent on AddPersonThread, whose result comes back through
 * handlerAddPerson; an existing member is sent as an HttpTask whose reply arrives in
 * handleMessage. In both paths a photo made by headerPhotoCreator is uploaded next, and
 * handleUploadMessage shows the final result. backPage returns isUpdate and personNo to the
 * caller.
 */
package com.teltazo.android.ux.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.android.service.photo.PhotoUploadListener;
import com.teltazo.android.service.photo.PhotoUploader;
import com.teltazo.android.service.photo.UploadSinglePhotoTask;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.sqlite.service.FamilyService;
import com.teltazo.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactPersonEditorActivity extends FamilyActivity implements
		 PhotoUploadListener {
	public PopupWindow popupWindow;
    private EditText lastName, firstName,telNo,personPassword;
	private TextView role;
	private TextView  editDetail;
	private ImageView personPhoto;
	private String photoFileName;
	/**
	 * Never reassigned in this class, so init always takes the enabled branch of setEditMode.
	 */
	private Boolean isEditMode = true;
	private HomeCloudFile cFile;
	public File uploadfile;
	private Boolean isUpdate = false;
	private boolean isAddPerson = false;
	private HeaderPhotoCreator headerPhotoCreator;
	/**
	 * Shown in the password field instead of a real password; isEdited, editPerson and addPerson
	 * treat this exact text as "password not changed".
	 */
	private static String unknown_pwd="Unknown";
	/**
	 * Holds the password to submit; editPerson or addPerson sets it just before each request.
	 */
	private String personPwd=unknown_pwd;
	private long curHomeAcct = 0L;
	private int personNo =0 ;
	private HomePerson homePerson = null;
	private FamilyService familyService;
	public OnClickListener editPhoto = new OnClickListener() {
		@Override
		public void onClick(View v) {
			headerPhotoCreator.showPickDialog();
 		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_person_editor);
		Intent intent = this.getIntent();
		// The intent must carry extras; curHomeAcct falls back to 0 when the key is absent.
		curHomeAcct = intent.getExtras().getLong("curHomeAcct", 0L);
		this.personNo = intent.getExtras().getInt("personNo");
		List<HomePerson> personList = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct).getHomePersonList();
 		for(HomePerson person:personList)
		{
			// If no person matches, homePerson stays null and isAddPerson stays false.
			if(person.getPersonNo().intValue()==this.personNo)
			{
				this.homePerson=person;
				// A userId of exactly 1 selects add mode, which sets the title, hides the password
				// row and picks addPerson on save.
				isAddPerson=1==homePerson.getUserId();
 				break;
 			}
  		}
		// The same path is where HeaderPhotoCreator stores the picked image and where both upload
		// tasks read it from.
		photoFileName = FamilyManager.getHeaderPhotoFileName(curHomeAcct, personNo);
		ImageView back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backPage();
			}
		});
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(isAddPerson?"新成员":"成员资料");
		editDetail = (TextView) this.findViewById(R.id.editDetail);
		editDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one name must be non-blank; for example lastName "  " with firstName
				// "Li" passes.
				if("".equals(lastName.getText().toString().trim()) 
				        && "".equals(firstName.getText().toString().trim())){
					 Utilities.showWarn(ContactPersonEditorActivity.this, "姓名不能为空");
					 return;
				}
				if(isAddPerson)
				{
					addPerson();
				}else{
					if(!isEdited()){
						Utilities.showWarn(ContactPersonEditorActivity.this, "数据没有修改！");
						return;
					}
					String newPwd=personPassword.getText().toString().trim();
					// Lengths 1 to 5 are rejected. An empty field passes, and so does the
					// untouched placeholder, which editPerson then leaves out of the request.
					if(newPwd.length()>0 && newPwd.length()<6)
					{
						Utilities.showWarn(ContactPersonEditorActivity.this, "请输入 6-12位 密码！");
						return;
					}
					editPerson();
					
				}
			}
		});
		if(isAddPerson)
		{
			// With the row hidden, the field keeps the placeholder set by init, and addPerson
			// turns it into an empty password.
			this.findViewById(R.id.person_pwd_ll).setVisibility(View.GONE);
		}
		
		// init needs curHomeAcct, personNo, photoFileName and homePerson already set, because it
		// passes them to HeaderPhotoCreator and fills the fields from them.
		this.init();
		familyService=new FamilyService(this);
	}

	/**
	 * Either greys out and disables the four text fields, or gives them the edit background,
	 * enables them and makes the photo open the picker.
	 */
	public void setEditMode(Boolean isEdit) {
		if(isEditMode == false){
	 		lastName.setBackgroundColor(this.getResources().getColor(R.color.pageBg));
	 		lastName.setEnabled(false);
	 		
	 		firstName.setBackgroundColor(this.getResources().getColor(R.color.pageBg));
	 		firstName.setEnabled(false);
	   		
	 		telNo.setBackgroundColor(this.getResources().getColor(R.color.pageBg));
	 		telNo.setEnabled(false);
	 		
	 		personPassword.setBackgroundColor(this.getResources().getColor(R.color.pageBg));
	 		personPassword.setEnabled(false);
	 		
		} else{
			personPhoto.setOnClickListener(editPhoto);
	 		lastName.setBackgroundResource(R.drawable.bg_edittext);
	 		lastName.setEnabled(true);
	 		
	 		firstName.setBackgroundResource(R.drawable.bg_edittext);
	 		firstName.setEnabled(true);
	 		
	 		telNo.setBackgroundResource(R.drawable.bg_edittext);
	 		telNo.setEnabled(true);
	 		
	 		personPassword.setBackgroundResource(R.drawable.bg_edittext);
	 		personPassword.setEnabled(true);
	 
		}
	}
	
	private void init()
	{
		role = (TextView) this.findViewById(R.id.role);
		personPhoto = (ImageView) this.findViewById(R.id.photo);
		personPhoto.setScaleType(ScaleType.CENTER_INSIDE);
		
		lastName = (EditText) this.findViewById(R.id.lastName);
		firstName = (EditText) this.findViewById(R.id.firstName);
		telNo = (EditText) this.findViewById(R.id.telNo);
		personPassword = (EditText) this.findViewById(R.id.personPassword);
		// Created once here; onActivityResult, isEdited and both save paths call it without a null
		// check.
		headerPhotoCreator= new HeaderPhotoCreator(this,dm,curHomeAcct,personNo,personPhoto,photoFileName);
		
		// The cached photo is looked up by personNo alone; FIT_XY replaces CENTER_INSIDE only when
		// a bitmap exists.
		Map<String,Object> photoMap = FamilyManager.getPhotoByNo(personNo);
		if(photoMap != null) {
 			Bitmap photo = (Bitmap) photoMap.get("photoBitmap");
 				if(photo != null){
 					personPhoto.setScaleType(ScaleType.FIT_XY);
 					personPhoto.setImageBitmap(photo);
 				}
	  	}
		
		this.setEditMode(isEditMode);
		
		if(homePerson!=null)
		{
			role.setText(homePerson.getRoleName());
			lastName.setText(homePerson.getLastName());
			firstName.setText(homePerson.getFirstName());
			telNo.setText(homePerson.getPhoneNo()==null?"":homePerson.getPhoneNo());
			personPassword.setText(unknown_pwd);
 		}
		
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result so the photo picker flow can finish and mark the photo as created.
		headerPhotoCreator.onActivityResult( requestCode,  resultCode,  data);
 	}
	
	/**
	 * Returns true at the first difference and needs homePerson to be non-null. Each field is
	 * tested twice: the first test catches an empty stored value with typed text, and the second
	 * catches a non-null stored value that differs from the trimmed input. For example, a stored
	 * phone of null with an empty field passes both tests.
	 */
	private boolean isEdited() {
		 
	    if(headerPhotoCreator.isCreated()) return true;
	    
		if (StringUtil.isEmpty(homePerson.getLastName())
				&& !lastName.getText().toString().trim().isEmpty()) {
			return true;
		}

		if ((homePerson.getLastName() != null)
				&& !homePerson.getLastName().equals(
						lastName.getText().toString().trim())) {
		    	return true;
		}
	 	
		if (StringUtil.isEmpty(homePerson.getFirstName())
				&& !firstName.getText().toString().trim().isEmpty()) {
			return true;
		}

		if ((homePerson.getFirstName() != null)
				&& !homePerson.getFirstName().equals(
						firstName.getText().toString().trim())) {
			return true;
		}
		
		if (StringUtil.isEmpty(homePerson.getPhoneNo())
				&& !telNo.getText().toString().trim().isEmpty()) {
			return true;
		}

		if ((homePerson.getPhoneNo() != null)
				&& !homePerson.getPhoneNo().equals(
						telNo.getText().toString().trim())) {
			return true;
		}
		
		// Any text other than the exact placeholder counts as a change, including a cleared field.
		if(StringUtil.compareSting(unknown_pwd, personPassword.getText().toString().trim())!=0)
		{
			return true;
		}
  
		return false;
	}

	
		private void editPerson()
		{
			showLoadingDialogView(this, "提交中... ");
			// Event 1001 is the only event that handleMessage acts on.
			httpTask = new HttpTask(URIs.httpsUrls+URIs.FAMILY_UPDATE_PERSON,this);
			httpTask.setEvent(1001);
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("lastName",lastName.getText().toString().trim()));
			param.add(new BasicNameValuePair("firstName", firstName.getText().toString().trim()));
			param.add(new BasicNameValuePair("phoneNo", ""+telNo.getText()));
			param.add(new BasicNameValuePair("homeAcctNo", homePerson==null? "1" : ""+homePerson.getHomeAcctNo()));
			param.add(new BasicNameValuePair("personNo", homePerson==null? "1" : ""+homePerson.getPersonNo()));
			param.add(new BasicNameValuePair("userId", homePerson==null? "1" : ""+homePerson.getUserId()));
			 
			
			personPwd=""+personPassword.getText().toString().trim();
			// A cleared field is not the placeholder, so an empty personPassword is sent.
			if(!personPwd.equals(unknown_pwd))
			{
				param.add(new BasicNameValuePair("personPassword", personPwd));
 			}
			 
			 
			httpTask.putParamList(param);
			// The request runs off the UI thread; the reply returns through handleMessage.
			new Thread(httpTask).start();
		}
		
  
  
		/**
		 * Runs only after the server accepts the update. It copies the form into homePerson and
		 * saves it locally through familyService.
		 */
		private void updateData4Client(){
 			homePerson.setLastName(lastName.getText().toString().trim());
			homePerson.setFirstName(firstName.getText().toString().trim());
			homePerson.setPhoneNo(""+telNo.getText());
			familyService.updateHomePerson(homePerson);
 		}
   
		/**
		 * Collects upload errors, joined with ";" when more than one arrives.
		 */
		private String uploadFileErrorMsg=null;
		@Override
		public void handleUploadMessage(Message msg) {
			UploadSinglePhotoTask task = (UploadSinglePhotoTask) msg.obj;
			if(task==null) return;
 			if (msg.what != 0) { 
			    if(uploadFileErrorMsg==null) uploadFileErrorMsg=task.getErrorMessage();
			    else uploadFileErrorMsg=uploadFileErrorMsg+";"+task.getErrorMessage();
 			} else {  
				
				//更新head photo信息
				this.homePerson.setHeaderImg(cFile.getFileNo());
				familyService.updateHeaderPhoto(cFile);   
			}  
 			this.stopLoadingDialog();
			String msgResult =this.getResources().getString(R.string.editSuccess);
			if(uploadFileErrorMsg!=null) msgResult=uploadFileErrorMsg; 
			Utilities.showSuccessWithOK(this, msgResult,   new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
	 				backPage(); 
				}           
	        });
 		}

 		/**
 		 * Result code 2112 carries isUpdate and personNo. Stopping the loading dialog first means
 		 * no leave path keeps it open.
 		 */
 		public void backPage(){
 			this.stopLoadingDialog();
			Intent intent = new Intent();
			intent.putExtra("isUpdate", isUpdate);
			intent.putExtra("personNo", personNo);
			this.setResult(2112, intent);
			this.finish();
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key goes through backPage so a result is always set.
			if (keyCode == KeyEvent.KEYCODE_BACK) { 
	 			backPage();
 				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HttpTask task = (HttpTask) msg.obj;
			if(task==null) return;
	 		
			// what 50 carries a reply and 51 gets the retry dialog. Exceptions inside the 50
			// branch are only printed.
			if (msg.what == 50) {
				String result = task.getResult();
 
				try { 
					
 					switch (task.getEvent()){
					case 1001: 
						stopLoadingDialog();
						
						// When checkMessage returns false, nothing further happens here.
						if(JSONParse.checkMessage(this, result)){
 							updateData4Client();
		                    isUpdate = true;
		                    // The loading dialog stays open until handleUploadMessage stops it.
		                    // The file number is fixed at 1, and refNo is the person number
		                    // widened to long.
		                    if(headerPhotoCreator.isCreated())
							{
			                    showLoadingDialogView(this, "提交头像... ");
								UploadSinglePhotoTask uploadTask = new UploadSinglePhotoTask(this); 
								cFile = new HomeCloudFile();  
								cFile.setHomeAcctNo(curHomeAcct);
								cFile.setFileNo(1L);
								cFile.setFileType(1);
								cFile.setRefType(0);
								cFile.setRefNo(0L+homePerson.getPersonNo());
							  	uploadTask.cFile = cFile;
								uploadTask.picFile = new File(photoFileName); 
								PhotoUploader.startUpload(uploadTask);
						   }else 
						   {  
								String msgResult =this.getResources().getString(R.string.editSuccess); 
								Utilities.showSuccessWithOK(this, msgResult ,   new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										backPage();
					        		}
								});
						} 

						}
						 break;
					}
				}catch (Exception e) {
					e.printStackTrace();
				} 
			}         
			else if(msg.what ==  51){
				this.stopLoadingDialog();
				Utilities.showSuccessWithOK(this, "无法连接服务器, 再试一次",   new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						backPage(); 
					}           
				});
			}
		}


		
		/**
		 * Copies the form into homePerson before the thread starts; an empty or placeholder
		 * password is sent as an empty string.
		 */
		private void addPerson()
		{
			homePerson.setLastName(lastName.getText().toString());
			homePerson.setFirstName(firstName.getText().toString());
			homePerson.setPhoneNo(""+telNo.getText());
			personPwd=""+personPassword.getText();
			if (personPwd.isEmpty() || personPwd.equals(unknown_pwd)) personPwd="";
			
			showLoadingDialogView(this, "提交中... ");
  			new AddPersonThread().start();
		}
		
		
		/**
		 * Built during activity construction, so its messages are handled on the main thread and
		 * can touch views.
		 */
		private Handler handlerAddPerson = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// 0 means success, 1 an Exception and 2 any other Throwable, as set by
				// AddPersonThread.
				Integer status = msg.getData().getInt("status");
				if(status == 0){	 
					isUpdate = true;
					 if(headerPhotoCreator.isCreated())
						{
						   // The file number comes from the created person that FamilyManager
						   // returns, unlike the fixed 1 in the update path.
						   HomePerson createdPerson=FamilyManager.getCreatedPersonByNo(homePerson.getPersonNo());
							UploadSinglePhotoTask uploadTask = new UploadSinglePhotoTask(ContactPersonEditorActivity.this); 
							cFile = new HomeCloudFile();  
							cFile.setHomeAcctNo(curHomeAcct);
							cFile.setFileNo(createdPerson.getHeaderImg());
							cFile.setFileType(1);
							cFile.setRefType(0);
							cFile.setRefNo(0L+createdPerson.getPersonNo());
							cFile.setComment("Creating");
						  	uploadTask.cFile = cFile;
							uploadTask.picFile = new File(photoFileName); 
							PhotoUploader.startUpload(uploadTask);
					
							
						 
						}else   {
 											String msgResult =ContactPersonEditorActivity.this.getResources().getString(R.string.editSuccess);
								            Utilities.showSuccessWithOK(ContactPersonEditorActivity.this, msgResult ,   new android.content.DialogInterface.OnClickListener() {
								            	@Override
												public void onClick(DialogInterface dialog, int which) {
								            			backPage();
								            	}           
								             });
						}		

				}else{
					 // statusDesc is the caught exception's message and may be null.
					 ContactPersonEditorActivity.this.stopLoadingDialog();
					 Utilities.showErr(ContactPersonEditorActivity.this, msg.getData().getString("statusDesc"));
				}
			}
		};
		
		
		private void handlerAddPersonMsg(Integer status,String stateDesc){
			Message msg = new Message();
			Bundle mBundle = new Bundle();
			mBundle.putInt("status", status);
			mBundle.putString("statusDesc", stateDesc); 
			msg.setData(mBundle);
			handlerAddPerson.sendMessage(msg);
		}
		/**
		 * Catches Exception and then Throwable, so every outcome posts a message and the loading
		 * dialog can be closed.
		 */
		public class AddPersonThread extends Thread{
			public void run(){
				Integer status = 0;
				String statusDesc = "";
 				try {
 					 // Passes whether a new photo exists, so the submission can account for the
 					 // upload that follows.
 					 FamilyManager.submitAddPersonToCloud(homePerson,personPwd,headerPhotoCreator.isCreated());
 				} catch (Exception e) {
					status = 1;
					statusDesc = e.getMessage();
					e.printStackTrace();
				} catch (Throwable t) {
 					status = 2;
					statusDesc = t.getMessage();
					t.printStackTrace();
				}
 				handlerAddPersonMsg(status,statusDesc);
			}
		}
  
}
