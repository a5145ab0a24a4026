/*
 * Builds and shows a popup for one home, listing its members with ContactPersonPopAdapter and a
 * footer that closes the popup. It also shows the family name and home phone taken from the cloud
 * session. The constructor only stores its inputs, and each showWindow call builds and returns a
 * new window. The detail and title views open ContactFamilyActivity for the same home and then
 * close the popup. The call view dials the home's phone and leaves the popup open.
 */
package com.teltazo.android.ux.contact;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.pic.HomePicCard;

//首页群列表中, 家庭对象的菜单选项
public class ContactHomePop {

    private Activity inActivity;

    private View tipsView;

    private PopupWindow popupWindow;

    private DisplayMetrics dm;
    private long curHomeAcct = 0;
    /**
     * Passed unchanged to the member list adapter.
     */
    private boolean isSMS=false;
    public ContactHomePop(Activity inActivity, DisplayMetrics dm, long curHomeAcct,boolean isSMS) {
        this.inActivity = inActivity;
        this.dm = dm;
        this.curHomeAcct = curHomeAcct;
        this.isSMS=isSMS;
    }

    public PopupWindow showWindow() {

        View popupWindowView = inActivity.getLayoutInflater().inflate(R.layout.contact_home_pop, null, false);
        ListView mListView = (ListView) popupWindowView.findViewById(R.id.contact_person_list_pop);

        tipsView = inActivity.getLayoutInflater().inflate(R.layout.tips_contact_pop_back, null);
        // The footer is added as not selectable, so it only reacts through its own click listener.
        mListView.addFooterView(tipsView, null, false);
        ContactPersonPopAdapter adapter = new ContactPersonPopAdapter(inActivity, this.curHomeAcct,isSMS);
        mListView.setAdapter(adapter);

        TextView familyName = (TextView) popupWindowView.findViewById(R.id.contact_home_name);
        // Used without a null check, so the home must exist in the session.
        final HomePicCard mCurHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(this.curHomeAcct);
        CloudSession cs = AppHelper.getCloudSession();
        // The displayed name depends on the current user's id as well as the card.
        String name = cs.getFamilyName(cs.getCurrentUserInfo().getUserId(), mCurHomePicCard);
        familyName.setText(name);

        TextView familyTel = (TextView) popupWindowView.findViewById(R.id.contact_home_tel);
        familyTel.setText(mCurHomePicCard.getHomeAccount().getPhoneNo());

        // The first argument is replaced by setContentView below. The size comes from the display
        // metrics: a 1080 by 1920 screen gives 918 by 1152 pixels.
        popupWindow = new PopupWindow(inActivity.findViewById(R.id.mainView),
                (int) (dm.widthPixels * 0.85), (int) (dm.heightPixels * 0.6), true);

        popupWindow.setContentView(popupWindowView);
        popupWindow.setAnimationStyle(R.style.AnimationLeft);
        popupWindow.setFocusable(true);

        // 水平居中显示
        popupWindow.showAtLocation(popupWindowView, Gravity.CENTER_HORIZONTAL, 0, 0);

        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // A final copy so the anonymous listeners can capture the account number.
        final long homeAcct = this.curHomeAcct;
        View detail = popupWindowView.findViewById(R.id.contact_home_detail);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(inActivity, ContactFamilyActivity.class);
                intent.putExtra("curHomeAcct", homeAcct);
                inActivity.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        // The title repeats the detail action.
        detail = popupWindowView.findViewById(R.id.contact_home_title);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(inActivity, ContactFamilyActivity.class);
                intent.putExtra("curHomeAcct", homeAcct);
                inActivity.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        detail = popupWindowView.findViewById(R.id.contact_home_call);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImService.callPhone(inActivity, mCurHomePicCard.getHomeAccount().getPhoneNo());
            }
        });

        LinearLayout operateLayout = (LinearLayout) popupWindowView.findViewById(R.id.operateLayout);
        operateLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            //关闭弹窗
                            popupWindow.dismiss();
                            break;

                        default:
                            break;
                    }
                }

                // Returning false lets the key event continue to other handlers after the dismiss.
                return false;
            }
        });

        return popupWindow;
    }
}
