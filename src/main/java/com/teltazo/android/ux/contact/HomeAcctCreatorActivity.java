/*
 * An activity for viewing and editing the details of the home account being created, which
 * FamilyManager holds while creation is in progress. onCreate loads the layout and takes that
 * account. init then binds the views, creates the header photo helper, applies the edit mode and
 * copies the account's fields into the inputs. On save, the inputs are validated and written back
 * into the same account object. Every exit, whether by save, the back arrow or the hardware back
 * key, goes through backPage. backPage returns result code 2101 with an isUpdate flag telling the
 * caller whether anything was saved.
 */
package com.teltazo.android.ux.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.cloud.vo.family.HomeAccount;

import java.util.Map;

public class HomeAcctCreatorActivity extends FamilyActivity{

	private ImageView homePhoto;
	private HeaderPhotoCreator headerPhotoCreator;
	private EditText locName; 
	private TextView homeAcctNo;
	private EditText telNo; 
	private EditText homeAddr;  
	
	private EditText homePassword;
	
	private TextView editDetail;
	
	public PopupWindow popupWindow;
	
	/**
	 * This is the same HomeAccount object FamilyManager holds, so editHomeAcct's setters change it
	 * in place rather than changing a copy.
	 */
	private HomeAccount creatingHomeAcct;
	
	private String photoFileName;
	
	private Boolean isEditMode = true;
	/**
	 * Becomes true only after a successful save, and is sent back to the caller by backPage.
	 */
	private Boolean isUpdate = false;
	
	/**
	 * Opens the photo picker. It is attached to the photo view only in the editable branch of
	 * setEditMode.
	 */
	public View.OnClickListener editPhoto = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			headerPhotoCreator.showPickDialog();
	    }
	};
	  
    @Override	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.home_info_creator);
			
        creatingHomeAcct = FamilyManager.createingHomeAcct.getHomeAccount();	
        
        // The photo file name is fixed by the arguments 1L and 0 rather than by the account, and
        // is handed to HeaderPhotoCreator in init.
        photoFileName = FamilyManager.getHeaderPhotoFileName(1L,0);
        
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backPage();
			}
        });
        TextView title = (TextView) findViewById(R.id.title);
		title.setText("家庭资料");		
		
		editDetail = (TextView) findViewById(R.id.editDetail);
		editDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				

				// Validation order matters: an empty location stops the save before the password
				// is checked. Each failure shows a warning and returns without saving or leaving
				// the page.
				if("".equals(locName.getText().toString().trim())){
					Utilities.showWarn(HomeAcctCreatorActivity.this, "地区不能为空");
					return;
				}
				// Only a lower bound is enforced here: the trimmed password must be at least 6
				// characters.
				if("".equals(homePassword.getText().toString().trim()) || homePassword.getText().toString().trim().length() < 6){
					Utilities.showWarn(HomeAcctCreatorActivity.this, "请输入 6-12位 验证码");
					return;
				}
							
				// Saving first means isUpdate is already true when backPage builds the result.
				editHomeAcct();				
				backPage();
			}
		});
		
		init();
    }
    
    public void setEditMode(Boolean isEdit){
    	// Branches on the isEditMode field, which starts true, so init takes the editable path.
    	// The other branch greys out and disables the four text inputs, but does not remove a
    	// photo click listener that was set earlier.
    	if(!isEditMode){
    		
    		locName.setBackgroundColor(getResources().getColor(R.color.pageBg));
    		locName.setEnabled(false);
    		
    		telNo.setBackgroundColor(getResources().getColor(R.color.pageBg));
    		telNo.setEnabled(false);

    		homeAddr.setBackgroundColor(getResources().getColor(R.color.pageBg));
    		homeAddr.setEnabled(false);

    		homePassword.setBackgroundColor(getResources().getColor(R.color.pageBg));
    		homePassword.setEnabled(false);
    		
    	}else{
            homePhoto.setOnClickListener(editPhoto);
    	
    		locName.setBackgroundResource(R.drawable.bg_edittext);
    		locName.setEnabled(true);
    		
    		telNo.setBackgroundResource(R.drawable.bg_edittext);
    		telNo.setEnabled(true);

    		homeAddr.setBackgroundResource(R.drawable.bg_edittext);
    		homeAddr.setEnabled(true);

    		homePassword.setBackgroundResource(R.drawable.bg_edittext);
    		homePassword.setEnabled(true);
    	}    	
    }
    
    private void init(){   
    		
    	TextView homeType = (TextView) findViewById(R.id.home_type); 
    	homeType.setText(FamilyManager.getCreatingHomeTitle());
    	
    	homePhoto = (ImageView) findViewById(R.id.photo);
    	homePhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);    		
    	
		locName = (EditText) findViewById(R.id.locName);
		homeAcctNo = (TextView) findViewById(R.id.homeAcctNo);
		
		telNo = (EditText) findViewById(R.id.telNo);
		homeAddr = (EditText) findViewById(R.id.homeAddr);
    				
		homePassword = (EditText) findViewById(R.id.homePassword);		
		
    	// The family assistance section is hidden unconditionally on this page.
    	findViewById(R.id.family_assistance_ll).setVisibility(View.GONE);
    	
    	// Must run after homePhoto is found, because the creator gets that view. Must also run
    	// before onActivityResult can be delivered, because results are forwarded to it.
    	headerPhotoCreator = new HeaderPhotoCreator(this,dm,creatingHomeAcct.getHomeAcctNo(),0,homePhoto,photoFileName);   
        
    	// Person number 0 is looked up for an existing photo. If a bitmap is present, the scale
    	// switches to FIT_XY; otherwise the CENTER_INSIDE placeholder scaling set above remains.
    	Map<String, Object> photoMap = FamilyManager.getPhotoByNo(0);
    	if(photoMap!=null){
	    	Bitmap photo = (Bitmap)photoMap.get("photoBitmap");
	    	if(photo!=null){
	    		homePhoto.setScaleType(ImageView.ScaleType.FIT_XY);
	    	    homePhoto.setImageBitmap(photo);
	    	}    
    	}
    	
    	// Called after all the views are found, because both branches touch them.
    	setEditMode(isEditMode);
    	
    	if(creatingHomeAcct != null){  			
			// Null fields are skipped so the layout's defaults stay in the inputs. The account
			// number is always shown.
			if(creatingHomeAcct.getLocName()!=null){
				locName.setText(creatingHomeAcct.getLocName());
			}   			
			homeAcctNo.setText(""+creatingHomeAcct.getHomeAcctNo());				
			
    		if(creatingHomeAcct.getPhoneNo()!=null){
    			telNo.setText(creatingHomeAcct.getPhoneNo());    			
    		}
    		if(creatingHomeAcct.getStreetAddress()!=null){    		
    			homeAddr.setText(creatingHomeAcct.getStreetAddress());
    		}
    		
    		if(creatingHomeAcct.getPassword() != null){
    			homePassword.setText(creatingHomeAcct.getPassword());
    		}
    		
    	}    	  	
    }
    
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwards every result to the photo helper, so picker results reach it whatever the
	    // request code.
	    headerPhotoCreator.onActivityResult(requestCode,resultCode,data);
	}
	
    private void editHomeAcct() {    		    	
    	// Text fields are stored trimmed, but the password is stored as typed, without trimming.
    	creatingHomeAcct.setLocName(locName.getText().toString().trim());    	
    	creatingHomeAcct.setPhoneNo(telNo.getText().toString().trim());
    	creatingHomeAcct.setStreetAddress(homeAddr.getText().toString().trim());
    	creatingHomeAcct.setPassword(homePassword.getText() + "");
    	isUpdate = true;
    }
    
	
	public void backPage(){
		Intent intent = new Intent();
	    intent.putExtra("isUpdate", isUpdate);
	    // Result code 2101 is sent on every exit from this page, saved or not. Only the isUpdate
	    // extra tells them apart.
	    this.setResult(2101, intent);
	    this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is consumed so the result is still set before finishing; other keys take
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();				
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
}
