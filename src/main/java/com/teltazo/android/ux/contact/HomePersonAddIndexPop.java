/*
 * A centred pop-up where the user picks a relative's role from a spinner and asks for that person
 * to be added. The caller's AddPersonCallBack first checks whether the role is already present. If
 * it is, a confirmation dialog runs before add. If not, add is called directly. Submitting does
 * not close the window; the caller can close it with hideWindow. showWindow must run before any
 * submit, because it finds the spinner container and, through buildSpinnerView, fills the role and
 * nickname arrays that submit reads.
 */
package com.teltazo.android.ux.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.Utilities;
import com.teltazo.cloud.vo.family.FamilyModel;

public class HomePersonAddIndexPop{

	private Activity inActivity;
	private DisplayMetrics dm;
	private PopupWindow popupWindow;
	private View popupWindow_view;

	/**
	 * Index into both roleArray and nickArray, so the two arrays must line up entry for entry. It
	 * is updated by the spinner listener.
	 */
	private int rolePosition = 0;

	private Spinner roleSpinner;
	private ArrayAdapter<String> roleAdapter;
	private	String[] roleArray;
	private	String[] nickArray;
	private AddPersonCallBack apcb;
	private LinearLayout spinner_container;
	
	public HomePersonAddIndexPop(Activity inActivity,DisplayMetrics dm,AddPersonCallBack apcb){
		this.inActivity = inActivity;
		this.dm = dm;	
		this.apcb = apcb;
	}
	
	public void showWindow() {
		popupWindow_view = inActivity.getLayoutInflater().inflate(
				R.layout.home_person_add_index, null, false);
		// Three quarters of the screen width, with the integer division done before the
		// multiplication.
		popupWindow = new PopupWindow(inActivity.findViewById(R.id.mainView),dm.widthPixels/4*3, LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setContentView(popupWindow_view);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setFocusable(true);		
		popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);	
						
		spinner_container = (LinearLayout)popupWindow_view.findViewById(R.id.spinner_container);
						
		LinearLayout creatingingLayout = (LinearLayout)popupWindow_view.findViewById(R.id.home_create_index);		
		creatingingLayout.setOnKeyListener(new View.OnKeyListener(){  
		    @Override  
		    public boolean onKey(View v, int keyCode, KeyEvent event) {  
		        if(event.getAction()==KeyEvent.ACTION_DOWN){  
		            switch(keyCode){  		  
		            	case KeyEvent.KEYCODE_BACK:		            		
		            		popupWindow.dismiss();			 
			                // Dismisses the pop-up but leaves the back event unconsumed.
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
				// The role and nickname are read at click time, so they follow the current spinner
				// choice. They are final so the dialog listener below can use them.
				final String role = roleArray[rolePosition];	
				final String nick = nickArray[rolePosition];	
				// When check reports the role as present, the dialog shows the role with a notice
				// and add runs only from the dialog's button listener. Otherwise add runs at once.
				if(apcb.check(role)){
					Utilities.dialog(inActivity, role + " 已存在!",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							apcb.add(role,nick);
						}
					},null);
				}else{
					apcb.add(role,nick);	
				}					
			}				
		});	
		
		// Runs last because it needs spinner_container, which is found above.
		buildSpinnerView();	
		
	}
	public void hideWindow(){
		if(popupWindow != null)
			popupWindow.dismiss();
	}
		
	private void buildSpinnerView(){

		roleArray = FamilyModel.HOME_MODEL_ROLES;
		nickArray = FamilyModel.HOME_MODEL_NICKS;
		
		// The spinner is created in dialog mode and added to the container in code, not taken from
		// the layout.
		roleSpinner = new Spinner(inActivity, Spinner.MODE_DIALOG);
		roleSpinner.setPrompt("亲  属");	
		spinner_container.addView(roleSpinner);
												
		roleAdapter = new ArrayAdapter<String>(inActivity,android.R.layout.simple_spinner_item, roleArray);
		roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		roleSpinner.setAdapter(roleAdapter);
		roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				try{
					rolePosition = position;
					if(position >= 0){
						// Colours the selected item's text blue. Any exception from the cast or
						// the colour lookup is only printed, so rolePosition is already stored
						// when one occurs.
						TextView tv = (TextView) view;
						tv.setTextColor(inActivity.getResources().getColor(R.color.blue));
					}					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}					
		});		
		// Preselects the fifth role, so HOME_MODEL_ROLES must hold at least five entries.
		// rolePosition becomes 4 once the listener fires; until then it is 0.
		roleSpinner.setSelection(4);
	}
	
	/**
	 * Supplied by the caller: check decides whether submit asks for confirmation first, and add
	 * receives the chosen role and its matching nickname.
	 */
	public interface AddPersonCallBack{
		public void add(String role,String nick);
		public boolean check(String role);
	}
	
}
