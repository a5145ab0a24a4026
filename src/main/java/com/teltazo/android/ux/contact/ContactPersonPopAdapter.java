/*
 * Feeds a popup list with the home account's members returned by getCreditableHomePersons; each
 * row shows a photo, a role name from the session, a phone number, a call button and a message
 * button. isSMS decides whether the message button opens PrivateSmsMessaging or an ImService
 * conversation. A photo tap opens PrivateSmsMessaging only when isSMS is false. Rows are recycled,
 * and their child views are kept in a ViewCache stored as the row tag.
 */
package com.teltazo.android.ux.contact;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.CloudImageView;
import com.teltazo.android.ux.im.PrivateSmsMessaging;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonPopAdapter extends BaseAdapter {
	private Context mContext;
    private HomePicCard mCurHomePicCard;
    private List<HomePerson> personList = new ArrayList<HomePerson>();
    /**
     * Scratch reference reset on every getView call; it holds no state for a particular row.
     */
    private ViewCache viewCache = null;
    private boolean isSMS=false;
	public ContactPersonPopAdapter(Context context,long curHomeAcct,boolean isSMS) {  
    	this.mContext = context; 
    	 mCurHomePicCard=AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct); 
    	// When the card or its person list is null, the list stays empty and getView is never
    	// called, so the later card access in getView cannot see a null card.
    	if(mCurHomePicCard!=null &&mCurHomePicCard.getHomePersonList()!=null)
    	{
    		personList = AppHelper.getCloudSession().getCreditableHomePersons(curHomeAcct);
    	}
    	this.isSMS=isSMS;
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
		// Positions double as ids because persons are never reordered here.
		return position;
	}

 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomePerson person = (HomePerson)getItem(position); 
		 
		if(null != convertView){
			viewCache = (ViewCache)convertView.getTag(); 
		}else{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.contact_person_item_pop, null);
			viewCache = new ViewCache();
			viewCache.photo = (CloudImageView) convertView.findViewById(R.id.home_person_photo);
			viewCache.call = convertView.findViewById(R.id.call);
			viewCache.sendMessage = convertView.findViewById(R.id.sendMessage);
			viewCache.roleName = (TextView) convertView.findViewById(R.id.roleName);
			viewCache.telNo = (TextView) convertView.findViewById(R.id.home_person_tel);
 		}
		convertView.setTag(null);
		final String  nickName=AppHelper.getCloudSession().getUserNickRoleInFamily(person.getHomeAcctNo(),person.getUserId());
		viewCache.roleName.setText(nickName);
		viewCache.telNo.setText(person.getPhoneNo());
		
		viewCache.photo.setScaleType(ScaleType.CENTER_INSIDE);
		// Clearing the URL first stops a recycled row from keeping the previous person's picture.
		// Only a headerImg above 0 loads a cloud image, so a value of 0 keeps the default,
		// centred.
		viewCache.photo.setImageUrl(null, CloudImageManager.getSmallImageLoader());
		viewCache.photo.setDefaultImageResId(R.drawable.myec);
		if(person.getHeaderImg() > 0){
			viewCache.photo.setScaleType(ScaleType.FIT_XY);
			final HomeCloudFile  cFile = PicCache.getCloudFile(person.getHomeAcctNo(), person.getHeaderImg(), 1);
	 		viewCache.photo.setImageUrl(cFile,CloudImageManager.getSmallImageLoader());
		}
  		
 		viewCache.call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
 		        //打电话
				ImService.callPhone(mContext, person.getPhoneNo());
			} 
 		});
 		
 		// Read from the card, not from the person, when the row is built.
 		final long homeAcct=mCurHomePicCard.getHomeAccount().getHomeAcctNo();
 		viewCache.sendMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
 				 if(isSMS)
 				 {
	 				gotoSMS(person,nickName);
	 			} else{
	 				ImService.sendMessage(mContext, homeAcct,person.getUserId());	
	 				}
 			} 
 		});
 		
 		
 		viewCache.photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
	            if(!isSMS)
	            {
 	              gotoSMS(person,nickName);
	            }
			} 
 		});
 		
 		// Looked up on every call because ViewCache does not hold these two views.
 		ImageView sendMessageIcon=(ImageView) convertView.findViewById(R.id.sendMessageIcon);
        TextView sendMessageDesc=(TextView) convertView.findViewById(R.id.sendMessageDesc);
 		 if(isSMS)
		 {
 			sendMessageIcon.setImageResource(R.drawable.mymessagesolid);
 	        sendMessageDesc.setText("短信");
 		 }else{
 			sendMessageIcon.setImageResource(R.drawable.dialogue);
 	        sendMessageDesc.setText("对话");
 		 }
 		  
 		 
		convertView.setTag(viewCache);
		return convertView;
	}
	
	/**
	 * Account and user numbers are passed as strings through string concatenation.
	 */
	private void gotoSMS(final HomePerson person,final String  nickName)
	{
		if(person==null) return ; 
 		Intent intentPerson = new Intent(mContext,PrivateSmsMessaging.class);
 		intentPerson.putExtra("curHomeAcct", ""+person.getHomeAcctNo());
		intentPerson.putExtra("curHomePerson",""+person.getUserId());
		intentPerson.putExtra("nickName",  nickName);
		mContext.startActivity(intentPerson);
	}
	
	class ViewCache
	{ 
		CloudImageView photo;
		TextView roleName,nickName,telNo;
		View call,sendMessage;
	} 
 
}
