/*
 * Shows a focusable popup that asks for a password and passes the trimmed text to the login
 * activity for cloud or client account authentication. showWindow first closes any window this
 * object still holds, then inflates the layout, sizes and places the window, and wires the
 * back-key, cancel and submit handlers. The isCloud flag given at show time decides which activity
 * method submit calls.
 */
package com.teltazo.android.ux;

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

public class FPPersonPwdCheckPop {
	private DisplayMetrics dm;

	private PopupWindow popupWindow;

	private View popupWindow_view;

	private FPLoginActivity inActivity;
	
	public FPPersonPwdCheckPop(FPLoginActivity inActivity, DisplayMetrics dm) {
		this.inActivity = inActivity;
		this.dm = dm;
	}

	/**
	 * Does nothing when no window is held, and nulls the field after dismissing, so repeated calls
	 * are harmless.
	 */
	public void dismissPopWindow() {
		if (popupWindow == null) {
			return;
		}
		popupWindow.dismiss();
		popupWindow = null;
	}

	private EditText personPwd;

	public void showWindow(final boolean isCloud) {
		final boolean forCloud = isCloud;
		// Closing the previous window first means each showWindow call leaves only one popup from
		// this object on screen.
		dismissPopWindow();

		popupWindow_view = inActivity.getLayoutInflater().inflate(R.layout.fp_login2_pop, null, false);

		// Integer division runs before the multiply: a width of 1080 gives 1080/4 = 270, times 3 =
		// 810 pixels wide.
		popupWindow = new PopupWindow(inActivity.findViewById(R.id.logo), dm.widthPixels/4*3, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setContentView(popupWindow_view);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setFocusable(true);

		// Offsets count from the top-right corner: on a 1080x1920 screen, x = 1080/8 = 135 and y =
		// 1920/8*2 = 480.
		popupWindow.showAtLocation(popupWindow_view, Gravity.RIGHT|Gravity.TOP, dm.widthPixels/8, dm.heightPixels/8*2);

		
		LinearLayout creatingingLayout = (LinearLayout) popupWindow_view.findViewById(R.id.fp_login_2);
		creatingingLayout.setOnKeyListener(new View.OnKeyListener() {
	        @Override  
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            if (event.getAction()==KeyEvent.ACTION_DOWN){
	                switch (keyCode) {  
	                case KeyEvent.KEYCODE_BACK:  
	                	popupWindow.dismiss();
	                break;  
	                }  
	            }
				// Returning false lets the key event go on to other handlers even after the window
				// is dismissed.
				return false;  
	        }  
	    });
				
		personPwd = (EditText) popupWindow_view.findViewById(R.id.person_pwd);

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
				// Empty or whitespace-only input shows a warning and keeps the popup open; submit
				// itself never dismisses the popup.
				if ("".equals(personPwd.getText().toString().trim())) {
					Utilities.showWarn(inActivity, "请输入密码!");
					return;
				}

				if (forCloud) {
					inActivity.cloudAcctAuth2(personPwd.getText().toString().trim());
				} else {
					inActivity.clientAcctAuth2(personPwd.getText().toString().trim());
				}
			}

		});
	}
}
