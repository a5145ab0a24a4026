/*
 * Pop-up editor for one person's nickname, shown over ContactFamilyActivity. showWindow builds and
 * shows a new focused PopupWindow on each call and prefills it with the nickname that the activity
 * returns for the given person number. Submit trims the input, warns and keeps the window open
 * when nothing is left, and otherwise hands the person number and trimmed nickname to
 * editPersonNick and closes. dismissPopWindow closes the most recently built window and does
 * nothing before the first showWindow.
 */
package com.teltazo.android.ux.contact;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.Utilities;

public class FamilyPersonNickEditorPop {

	private ContactFamilyActivity inActivity;
	private DisplayMetrics dm;
	    
	private PopupWindow popupWindow;
	private View popupWindow_view;
	private EditText personNick;
	
	public FamilyPersonNickEditorPop(ContactFamilyActivity inActivity,DisplayMetrics dm){
		this.inActivity = inActivity;
		this.dm = dm;
	}
	
	/**
	 * Does nothing until showWindow has built a window.
	 */
	public void dismissPopWindow(){
	    if (popupWindow == null) {
            return;
        }
	    popupWindow.dismiss();
	}
	
	/**
	 * personNo is final so the submit listener sends the edit for the same person whose nickname
	 * was loaded.
	 */
	public void showWindow(final int personNo){
		
        //set layout
        popupWindow_view = inActivity.getLayoutInflater().inflate(R.layout.family_person_nick_pop, null, false);  
        //create popupwindow
        popupWindow = new PopupWindow(inActivity.findViewById(R.id.main), dm.widthPixels/4*3, LayoutParams.WRAP_CONTENT, true);
        // The window is three quarters of the screen width, divided before multiplying: 1080 gives
        // 810, and 1079 gives 807.
        popupWindow.setContentView(popupWindow_view);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.setFocusable(true);
        // Centred at the top and pushed down a quarter of the screen height, 480 pixels on a
        // 1920-pixel screen.
        popupWindow.showAtLocation(popupWindow_view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dm.heightPixels/4);
        
        LinearLayout creatingingLayout = (LinearLayout)popupWindow_view.findViewById(R.id.family_person_nick_pop);
        // A back key press on the layout closes the window; returning false leaves the key
        // unconsumed.
        creatingingLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });
         
        personNick = (EditText)popupWindow_view.findViewById(R.id.person_nick);
        
        String nick = inActivity.getNickNameByPersonNo(personNo); 
	    // With no nickname for this person the field starts empty.
	    if (nick != null) personNick.setText(nick);
        
        TextView cancel = (TextView)popupWindow_view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView submit = (TextView)popupWindow_view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

	            // Whitespace-only input counts as empty, since "  " trims to "".
	            if ("".equals(personNick.getText().toString().trim())) {
	            	Utilities.showWarn(inActivity, "请输入昵称");
	            	return;
	            } 
	            
	            // The trimmed nickname goes to the activity together with the person number
	            // captured when the window opened.
	            inActivity.editPersonNick(personNo, personNick.getText().toString().trim());
	            popupWindow.dismiss();
            }
        });
	}
}
