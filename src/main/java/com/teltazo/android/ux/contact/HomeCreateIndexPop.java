/*
 * A centred pop-up that starts creating a new home: the user picks a household size and then moves
 * on to the creation wizard. Building the pop-up clears any creation state left in FamilyManager.
 * A radio choice sets personCnt and refreshes the role description. Submit asks FamilyManager for
 * a blank home account of that size, then starts HomeCreateWizardActivity with request code 2100.
 * It starts it through the fragment when one was given, and through the activity otherwise.
 */
package com.teltazo.android.ux.contact;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.cloud.vo.family.FamilyModel;

public class HomeCreateIndexPop{
	
	private Activity inActivity;
	private DisplayMetrics dm;
	private PopupWindow popupWindow;
	private View popupWindow_view;
	
	/**
	 * homeType and userId keep these initial values; nothing in this class changes them, so
	 * createBlankHomeAcct always receives 0 and 1.
	 */
	private int homeType = 0;
	/**
	 * 3 doubles as "nothing chosen": every radio choice sets a value above 3, and submit refuses 3
	 * or less.
	 */
	private int personCnt = 3;
	private int userId = 1;
	private TextView personRoleDesc;	
	private ContactMockupFragment contactMockupFragment;
	
	public HomeCreateIndexPop(ContactMockupFragment contactMockupFragment,Activity inActivity,DisplayMetrics dm){
		this.contactMockupFragment = contactMockupFragment;
		this.inActivity = inActivity;
		this.dm = dm;	
		
		// Clearing happens at construction, so each new pop-up starts from empty creation info.
		FamilyManager.cleanCreatingHomeInfo();
	}
	
	
	public void showWindow() {
		popupWindow_view = inActivity.getLayoutInflater().inflate(
				R.layout.home_create_index, null, false);
		// Width is three quarters of the screen, using integer division first. For example, 1080 /
		// 4 = 270, and 270 * 3 = 810.
		popupWindow = new PopupWindow(inActivity.findViewById(R.id.mainView),dm.widthPixels/4*3, LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setContentView(popupWindow_view);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setFocusable(true);
		
		popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
		
		
		LinearLayout creatingingLayout = (LinearLayout)popupWindow_view.findViewById(R.id.home_create_index);		
		creatingingLayout.setOnKeyListener(new View.OnKeyListener(){  
		    @Override  
		    public boolean onKey(View v, int keyCode, KeyEvent event) {  
		        if(event.getAction()==KeyEvent.ACTION_DOWN){  
		            switch(keyCode){  		  
		            	case KeyEvent.KEYCODE_BACK:
		            		
		            		popupWindow.dismiss();	            		            		
			            	
			                // Returning false after dismissing leaves the back event unconsumed.
			                return false;		                
		                default:  
		            } 
		        }  
		        return false;  
		    }  
		});   
				
		TextView cancel = (TextView) popupWindow_view.findViewById(R.id.cancel);				
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				popupWindow.dismiss();
			}
		});
		TextView submit = (TextView) popupWindow_view.findViewById(R.id.submit);				
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				
				// Until a radio button is chosen, personCnt stays 3, so a toast is shown and
				// nothing is created.
				if(personCnt <= 3){
					Toast.makeText(inActivity, "请选择 成员数 ！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				FamilyManager.createBlankHomeAcct(homeType, personCnt, userId);		
				
				// Starting through the fragment sends the 2100 result to the fragment's
				// onActivityResult rather than the activity's.
				if(contactMockupFragment != null){
					Intent intent = new Intent(inActivity, HomeCreateWizardActivity.class);		
					contactMockupFragment.startActivityForResult(intent, 2100);
				}else{
					Intent intent = new Intent(inActivity, HomeCreateWizardActivity.class);		
					inActivity.startActivityForResult(intent, 2100);
				}
				popupWindow.dismiss();				
			}
		});
		
		personRoleDesc = (TextView) popupWindow_view.findViewById(R.id.person_role_desc);	
				
		RadioGroup setPersonRadiogroup = (RadioGroup) popupWindow_view.findViewById(R.id.setPersonRadiogroup);		
		setPersonRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				// Each option stores one more than the number in its id: person_3 gives 4,
				// person_5 gives 6 and person_7 gives 8.
				case R.id.person_3:
					personCnt = 4;
					break;
				case R.id.person_5:
					personCnt = 6;
					break;
				case R.id.person_7:
					personCnt = 8;
					break;
				}	
				updatePersonRoleDesc();
			}
		});		
	}
	
	private void updatePersonRoleDesc(){
		if(personRoleDesc ==null) return;
		String desc = "";
		// Joins the first personCnt - 1 descriptions, each with a leading space. For example,
		// personCnt 4 joins entries 0 to 2. HOME_MODEL_DESCS must therefore hold at least 7
		// entries for the largest choice, 8.
		for(int i=0;i < personCnt-1;i++){
			desc += " " + FamilyModel.HOME_MODEL_DESCS[i];
		}
		personRoleDesc.setText(desc);
	}
}
