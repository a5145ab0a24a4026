/*
 * Shows a message in a centred, focusable popup sized to 80% of screen width and 30% of height,
 * closed by a cancel icon or the back key. The constructor only stores its inputs; each showWindow
 * call inflates and shows a new popup and replaces the field the close handlers dismiss.
 */
package com.teltazo.android.ux;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltazo.android.R;

public class MsgDisplayPop {

    private PopupWindow popupWindow;
    private Activity inActivity;
    private DisplayMetrics dm;
    private String msg = "";
    
    public MsgDisplayPop(Activity activity, DisplayMetrics dm, String msg) {
        inActivity = activity;
        this.dm = dm;
        this.msg = msg;
    }

    public void showWindow() {
        View popupWindow_view = inActivity.getLayoutInflater().inflate(R.layout.msg_pop_display, null, false);
        // Example: a 1080x1920 screen gives an 864x576 pixel popup; the int casts drop any
        // fraction.
        popupWindow = new PopupWindow(inActivity.findViewById(R.id.mainView), (int) (dm.widthPixels*0.8),(int) (dm.heightPixels * 0.3), true);
        popupWindow.setContentView(popupWindow_view);
        popupWindow.setAnimationStyle(R.style.AnimationTop);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
        // 设置关闭Popup的事件
        View cancal = popupWindow_view.findViewById(R.id.pop_cancel_icon);
        cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        LinearLayout operateLayout = (LinearLayout) popupWindow_view.findViewById(R.id.operateLayout);
        operateLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false, so after dismissing, the key event still passes on to other
                // handlers.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        TextView pop_msg = (TextView) popupWindow_view.findViewById(R.id.pop_msg);
        pop_msg.setText(msg);
        
    }

}
