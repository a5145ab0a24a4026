/*
 * Lists household members in a popup so the user can pick one to log in as. showWindow inflates
 * the layout, sets a fixed family heading, binds the member list through the inner adapter and
 * shows the window centred horizontally. Each row's select button writes the chosen person into
 * the activity's person field, enables the activity's homePerson view, sets its text to the role
 * name and dismisses the popup. The adapter reaches that popup through the outer instance, so row
 * clicks rely on popupWindow having been set by showWindow.
 */
package com.teltazo.android.ux;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.HomePerson;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择家庭成员
 *
 */
public class FPPersonSelectPop {
	
	private FPLoginActivity inActivity;

	private DisplayMetrics dm;

	private PopupWindow popupWindow;
	
	private List<HomePerson> homePersonInfo;
		
	/**
	 * The list is stored and handed to the adapter without copying, so rows reflect whatever the
	 * caller's list holds.
	 */
	public FPPersonSelectPop(FPLoginActivity inActivity, DisplayMetrics dm, List<HomePerson> homePersonInfo) {
		this.inActivity = inActivity;
		this.dm = dm;
		this.homePersonInfo = homePersonInfo;
	}
	
	public void showWindow() {
		View popupWindow_view = inActivity.getLayoutInflater().inflate(R.layout.fp_login_pop, null, false);

		TextView familyNameView = (TextView) popupWindow_view.findViewById(R.id.contact_home_name);
		String familyName = "我家";
		familyNameView.setText(familyName);
		
		ListView mListView = (ListView) popupWindow_view.findViewById(R.id.contact_person_list_pop);
		PersonPopAdapter adapter = new PersonPopAdapter(inActivity, homePersonInfo);
		mListView.setAdapter(adapter);
		
		// The window is 85% of the width and 60% of the height, truncated to int: a 1080x1920
		// screen gives 918 by 1152 pixels.
		popupWindow = new PopupWindow(inActivity.findViewById(R.id.logo), (int)(dm.widthPixels*0.85), (int)(dm.heightPixels*0.6), true);

		popupWindow.setContentView(popupWindow_view);
		popupWindow.setAnimationStyle(R.style.AnimationLeft);
		popupWindow.setFocusable(true);

		popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER_HORIZONTAL, 0, 0);

		View cancal = popupWindow_view.findViewById(R.id.contact_home_pop_cancel_icon);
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
	            if (event.getAction()==KeyEvent.ACTION_DOWN){
	                switch (keyCode) {  
	                case KeyEvent.KEYCODE_BACK:  
	                	popupWindow.dismiss();
	                break;  
	                }  
	            }
				return false;  
	        }  
	    });  
	}
	
	// 装载个人信息
	public class PersonPopAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * The empty list is replaced by the constructor argument, and getCount calls size() on it,
		 * so the list passed in must not be null.
		 */
		private List<HomePerson> personList = new ArrayList<HomePerson>();
		private ViewCache viewCache = null;

		public PersonPopAdapter(Context mContext, List<HomePerson> personList) {
			this.mContext = mContext;
			this.personList = personList;
		}

		@Override
		public int getCount() {
			return personList.size();
		}

		@Override
		public Object getItem(int position) {
			return personList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HomePerson person = personList.get(position);
			// Reused rows carry their ViewCache in the tag set at the end of getView, so the
			// findViewById lookups run only when a row is first inflated.
			if (convertView != null) {
				viewCache = (ViewCache) convertView.getTag();
			} else {
				LayoutInflater li = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.fp_login_person_item, null);

				viewCache = new ViewCache();
				viewCache.photo = (ImageView) convertView
						.findViewById(R.id.photo);
				viewCache.personSelect = (Button) convertView.findViewById(R.id.person_select);
				viewCache.roleName = (TextView) convertView
						.findViewById(R.id.roleName);
				viewCache.nickName = (TextView) convertView
						.findViewById(R.id.nickName);
				viewCache.showStar = (LinearLayout) convertView.findViewById(R.id.showStar);
			}

			viewCache.roleName.setText(person.getRoleName());
			// The shown name joins the last name and then the first name with no separator, each
			// passed through VoFormat.TrimAsEmpty.
			viewCache.nickName.setText(VoFormat.TrimAsEmpty(person.getLastName())
					+ VoFormat.TrimAsEmpty(person.getFirstName()));
            // Because score is fixed at "3", the null and empty check always passes and star
            // becomes 3, so every row gets three star images.
            String score = "3";
            int star = 0;//星星
    		if (score!=null&&!"".equals(score)) {
    			star = Integer.parseInt(score);
    		}
    		
        	// Clearing first matters for recycled rows, which would otherwise keep the stars from
        	// their previous binding and gain three more on each rebind.
        	viewCache.showStar.removeAllViews();
        	for (int i=0;i<star;i++) {
        		ImageView starImage = new ImageView(mContext);
        		starImage.setImageResource(R.drawable.pentagram);
        		viewCache.showStar.addView(starImage);
        	}
			// The listener is replaced on every bind, so a recycled button selects the person at
			// its current position, captured in the final person variable.
			viewCache.personSelect.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	inActivity.person = person;
		        	inActivity.homePerson.setEnabled(true);
		        	inActivity.homePerson.setText(person.getRoleName());
		        	popupWindow.dismiss();
		        }
		    });
			// Setting the tag every time is needed for newly inflated rows and does nothing new
			// for reused ones.
			convertView.setTag(viewCache);

			return convertView;
		}
		
		/**
		 * Holds a row's child views, which are found once per inflated row and reused on later
		 * binds.
		 */
		class ViewCache {
			ImageView photo;
			Button personSelect;
			TextView roleName;
			TextView nickName;
			LinearLayout showStar;
		}
	}
}
