/*
 * Binds each PrivateLetterEntity of one conversation to a list row, shown as either a received
 * bubble or a sent bubble within one inflated layout. The constructor fixes two things once: the
 * row layout (own home, friend or plain contact) and the last-read time that decides which
 * timestamps are highlighted. getView reuses rows through ViewHolder and switches the two bubble
 * halves and text versus voice content. It also wires taps: the avatar goes to gotoSMS and the
 * voice icon to gotoPlayVoice. Both helpers cast the context to PrivateLettersDetailActivity, so
 * the adapter must be built with that activity.
 */
package com.teltazo.android.ux.im;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.PreferencesData;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.CloudImageView;
import com.teltazo.android.ux.VoicePlayPop;
import com.teltazo.cloud.vo.im.PrivateLetterEntity;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.util.List;

public class PrivateLetterDetailAdapter extends BaseAdapter {

	private Context context;
	private List<PrivateLetterEntity> listdata;
	/**
	 * Millisecond time read from preferences; 0 means nothing was stored, and then no row is
	 * highlighted.
	 */
	private long lastReadTime = 0;
	/**
	 * Plain-contact layout by default; the constructor may replace it, and every later inflate
	 * uses whatever value it ends with.
	 */
	private int layoutItem = R.layout.private_letter_detail_list_item;

	public PrivateLetterDetailAdapter(Context mContext, String homeAcctFrom, List<PrivateLetterEntity> listContact) {
		this.context = mContext;
		this.listdata = listContact;
		// Keyed by the raw account string and defaulting to 0, so an unread session starts with
		// highlighting off.
		lastReadTime = PreferencesData.getImSessionReadLastly(homeAcctFrom, 0L);
		// homeAcctFrom must be a decimal number; any other text throws NumberFormatException and
		// no adapter is created.
		long acct = Long.parseLong(homeAcctFrom);
		// 判断是本家，还是朋友，或者仅是联系人， 分别显示不同的框体
		if (AppHelper.getCloudSession().isMyHome(acct)) {
			// Own home is tested before friendship, so an account that is both gets the myhome
			// layout.
			layoutItem =  R.layout.private_letter_detail_myhome_item;
		} else if (AppHelper.getCloudSession().isFriendShip(acct)) {
			layoutItem =  R.layout.private_letter_detail_friend_item;
		}
	}

	public int getCount() {
		// Counts the caller's list directly, so letters added to it appear once the list is told
		// its data changed.
		return listdata.size();
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the entity; the letter itself is only reached through
		// listdata.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final PrivateLetterEntity temp = listdata.get(position);
		final ViewHolder viewHolder;
		boolean isHighlight = false;
		// Example: lastReadTime 1000 and a letter created at 1500 gives a highlight; created at
		// 1000 or earlier, or lastReadTime 0, gives none.
		if (lastReadTime > 0 && temp != null && temp.getCreateDateTime() != null) {
			isHighlight = temp.getCreateDateTime().getTime() > lastReadTime;
		}
		
		// A fresh row gets its holder built once and stored as the view tag; a recycled row reuses
		// that holder, skipping every findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(this.layoutItem, null);
			viewHolder = new ViewHolder();

			viewHolder.receive_letter = convertView.findViewById(R.id.receive_letter);
			viewHolder.receive_list_letter_icon = (CloudImageView) convertView.findViewById(R.id.receive_list_letter_icon);
			viewHolder.receive_list_letter_tag = (TextView) convertView.findViewById(R.id.receive_list_letter_tag);
			viewHolder.receive_list_letter_username = (TextView) convertView.findViewById(R.id.receive_list_letter_username);
			viewHolder.receive_list_letter_user_to = (TextView) convertView.findViewById(R.id.receive_list_letter_user_to);
			viewHolder.receive_list_letter_time = (TextView) convertView.findViewById(R.id.receive_list_letter_time);
			viewHolder.receive_list_letter_message = (TextView) convertView.findViewById(R.id.receive_list_letter_message);
			viewHolder.receiveImageMessage = (ImageView) convertView.findViewById(R.id.receiveImageMessage);

			viewHolder.send_letter = convertView.findViewById(R.id.send_letter);
			viewHolder.send_list_letter_icon = (CloudImageView) convertView.findViewById(R.id.send_list_letter_icon);
			viewHolder.send_list_letter_tag = (TextView) convertView.findViewById(R.id.send_list_letter_tag);
			viewHolder.send_list_letter_username = (TextView) convertView.findViewById(R.id.send_list_letter_username);
			viewHolder.send_list_letter_user_to = (TextView) convertView.findViewById(R.id.send_list_letter_user_to);
			viewHolder.send_list_letter_time = (TextView) convertView.findViewById(R.id.send_list_letter_time);
			viewHolder.send_list_letter_message = (TextView) convertView.findViewById(R.id.send_list_letter_message);
			viewHolder.send_list_letter_sendstaus = (ProgressBar) convertView.findViewById(R.id.send_list_letter_sendstaus);
			viewHolder.send_list_text_sendstaus = (TextView) convertView.findViewById(R.id.send_list_text_sendstaus);
			viewHolder.sendImageMessage = (ImageView) convertView.findViewById(R.id.sendImageMessage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only a send_from of "1" after trimming, such as " 1 ", counts as received; null or any
		// other value takes the sent branch.
		if (temp.getSend_from() != null && "1".equals(temp.getSend_from().trim())) {
			// 消息来自他人
			viewHolder.receive_letter.setVisibility(View.VISIBLE);
			// Every row holds both halves, so each bind shows one and hides the other; a recycled
			// row would otherwise keep the previous letter's half visible.
			viewHolder.send_letter.setVisibility(View.GONE);
			// The sender's photo is looked up on each bind from the letter's home account and
			// sender.
			HomeCloudFile cFile = ImService.getPersonHeaderPhoto(temp.getHomeAcctFrom(), temp.getFrom());
			if (cFile != null) {
				viewHolder.receive_list_letter_icon.setImageUrl(cFile, CloudImageManager.getSmallImageLoader());
				viewHolder.receive_list_letter_icon.setScaleType(ScaleType.FIT_XY);
			} else {
				// With no photo the default drawable is shown centred rather than stretched to the
				// icon's bounds.
				viewHolder.receive_list_letter_icon.setImageUrl(null, CloudImageManager.getSmallImageLoader());
				viewHolder.receive_list_letter_icon.setScaleType(ScaleType.CENTER_INSIDE);
				viewHolder.receive_list_letter_icon.setDefaultImageResId(R.drawable.home_send);
			}
			viewHolder.receive_list_letter_username.setText(temp.getNickname());
			viewHolder.receive_list_letter_tag.setText(temp.getDirTag());
			viewHolder.receive_list_letter_user_to.setText(temp.getNickNameTo());
			viewHolder.receive_list_letter_time.setText(temp.getEntryDatetime());
			// A null msgType means plain text; any non-null type is treated as voice and shown as
			// a tappable icon.
			if(temp.getMsgType()==null){
				viewHolder.receive_list_letter_message.setVisibility(View.VISIBLE);
				viewHolder.receiveImageMessage.setVisibility(View.GONE);
				viewHolder.receive_list_letter_message.setText(temp.getMessage());
			}else{
				viewHolder.receive_list_letter_message.setVisibility(View.GONE);
				viewHolder.receiveImageMessage.setVisibility(View.VISIBLE);
				// The listener is replaced on every bind and captures this row's letter, so a
				// recycled icon plays the right message.
				viewHolder.receiveImageMessage.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if(temp.getMessage()!=null){
							gotoPlayVoice(temp.getMessage());
						}
					}

				});
			}

			if (isHighlight) {
				// Highlight colour marks letters newer than the last read time; the else branch
				// restores gray, which a recycled row needs.
				viewHolder.receive_list_letter_time.setTextColor(context.getResources().getColor(R.color.marketcomments));
			} else {
				viewHolder.receive_list_letter_time.setTextColor(context.getResources().getColor(R.color.gray));
			}

			// Tapping the sender's avatar opens the messaging screen for that letter's home and
			// person.
			viewHolder.receive_list_letter_icon.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					gotoSMS(temp);
				}
			});

		} else {
			// 消息来自自己
			viewHolder.receive_letter.setVisibility(View.GONE);
			// Mirror of the received branch for the user's own letters, plus a send-status
			// indicator.
			viewHolder.send_letter.setVisibility(View.VISIBLE);
			HomeCloudFile cFile = ImService.getPersonHeaderPhoto(temp.getHomeAcctFrom(), temp.getFrom());
			if (cFile != null) {
				viewHolder.send_list_letter_icon.setImageUrl(cFile, CloudImageManager.getSmallImageLoader());
				viewHolder.send_list_letter_icon.setScaleType(ScaleType.FIT_XY);
			} else {
				viewHolder.send_list_letter_icon.setImageUrl(null, CloudImageManager.getSmallImageLoader());
				viewHolder.send_list_letter_icon.setScaleType(ScaleType.CENTER_INSIDE);
				viewHolder.send_list_letter_icon.setDefaultImageResId(R.drawable.home_receive);
			}
			viewHolder.send_list_letter_user_to.setText(temp.getNickNameTo());
			viewHolder.send_list_letter_tag.setText(temp.getDirTag());
			viewHolder.send_list_letter_username.setText(temp.getNickname());
			viewHolder.send_list_letter_time.setText(temp.getEntryDatetime().trim());
			if(temp.getMsgType()==null){
				viewHolder.send_list_letter_message.setVisibility(View.VISIBLE);
				viewHolder.sendImageMessage.setVisibility(View.GONE);
				viewHolder.send_list_letter_message.setText(temp.getMessage());
			}else{
				viewHolder.send_list_letter_message.setVisibility(View.GONE);
				viewHolder.sendImageMessage.setVisibility(View.VISIBLE);
				viewHolder.sendImageMessage.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						if(temp.getMessage()!=null){
							gotoPlayVoice(temp.getMessage());
						}
					}
					
				});
			}
			if (isHighlight) {
				viewHolder.send_list_letter_time.setTextColor(context.getResources().getColor(R.color.marketcomments));
			} else {
				viewHolder.send_list_letter_time.setTextColor(context.getResources().getColor(R.color.gray));
			}

			// "sending" shows the progress bar, "sent" shows nothing, and any other value, null
			// included, shows the failure text.
			if ("sending".equals(temp.getSendstatus())) {
				viewHolder.send_list_letter_sendstaus.setVisibility(View.VISIBLE);
				viewHolder.send_list_text_sendstaus.setVisibility(View.GONE);
			} else if ("sent".equals(temp.getSendstatus())) {
				viewHolder.send_list_letter_sendstaus.setVisibility(View.GONE);
				viewHolder.send_list_text_sendstaus.setVisibility(View.GONE);
			} else {
				viewHolder.send_list_text_sendstaus.setText("失败");
				viewHolder.send_list_text_sendstaus.setVisibility(View.VISIBLE);
				viewHolder.send_list_letter_sendstaus.setVisibility(View.GONE);
			}

			viewHolder.send_list_letter_icon.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					gotoSMS(temp);
				}
			});

		}

		return convertView;
	}

	/**
	 * Expects a message of the form account/fileNo, for example "12/34" giving account 12 and file
	 * 34; extra segments are ignored and fewer than two parts do nothing.
	 */
	private void gotoPlayVoice(String voiceMsg) {
		if(voiceMsg==null){
			return;
		}
		String[]filename = voiceMsg.split("/");
		if(filename==null||filename.length<2){
			return;
		}
		// Both parts must parse as integers; a non-numeric part throws NumberFormatException from
		// the click handler.
		int acct = Integer.valueOf(filename[0]);
		int fileNo = Integer.valueOf(filename[1]);
	
		// The popup is given the hosting activity and its dm field, so this only works inside
		// PrivateLettersDetailActivity.
		new VoicePlayPop((PrivateLettersDetailActivity)context, ((PrivateLettersDetailActivity)context).dm, acct, fileNo).showWindow();
		
	}

	/**
	 * Starts PrivateSmsMessaging with the letter's home account, sender and nickname as extras; a
	 * null letter does nothing.
	 */
	private void gotoSMS(PrivateLetterEntity temp) {

		if (temp == null) {
			return;
		}

		Intent intentPerson = new Intent((PrivateLettersDetailActivity) context, PrivateSmsMessaging.class);
		intentPerson.putExtra("curHomeAcct", temp.getHomeAcctFrom());
		intentPerson.putExtra("curHomePerson", temp.getFrom());
		intentPerson.putExtra("nickName", temp.getNickname());
		context.startActivity(intentPerson);
	}

	/**
	 * Holds every view of both bubble halves so a recycled row can be rebound without lookups.
	 */
	static class ViewHolder {
		View receive_letter;
		CloudImageView receive_list_letter_icon;
		TextView receive_list_letter_tag;
		TextView receive_list_letter_username;
		TextView receive_list_letter_user_to;
		TextView receive_list_letter_time;
		TextView receive_list_letter_message;
		View send_letter;
		CloudImageView send_list_letter_icon;
		TextView send_list_letter_tag;
		TextView send_list_letter_username;
		TextView send_list_letter_user_to;
		TextView send_list_letter_time;
		TextView send_list_letter_message;
		ProgressBar send_list_letter_sendstaus;
		TextView send_list_text_sendstaus;
		ImageView receiveImageMessage;
		ImageView sendImageMessage;
	}

}
