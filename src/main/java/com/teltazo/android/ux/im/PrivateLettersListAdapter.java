/*
 * Binds each PrivateLetterSessionEntity, one conversation per row, to a row with the other home's
 * photo, names, newest message, an unread-state dot, a friend badge and a today-coloured name. The
 * constructor captures the screen's DisplayMetrics once, which requires the context to be an
 * Activity. showContactHome later passes these metrics to ContactHomePop when the avatar or
 * description area is tapped. Rows are recycled through ViewHolder, so photo, texts, listeners and
 * colours are set anew on each bind.
 */
package com.teltazo.android.ux.im;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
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
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.CloudImageView;
import com.teltazo.android.ux.contact.ContactHomePop;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.im.PrivateLetterSessionEntity;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.util.Date;
import java.util.List;

/**
 * 私信列表适配器
 * 
 */
public class PrivateLettersListAdapter extends BaseAdapter {

    private Context context;
    /** 私信会话队列 */
    private List<PrivateLetterSessionEntity> listContact;
    /**
     * Filled once in the constructor and reused for every contact popup.
     */
    private DisplayMetrics displayMetrics;

    /**
     * 构建适配器参数
     * @param context
     * @param listContact
     */
    public PrivateLettersListAdapter(Context context, List<PrivateLetterSessionEntity> listContact) {
        this.context = context;
        this.listContact = listContact;
        // The context is cast to Activity here, so any other Context fails with ClassCastException
        // at construction.
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
    }

    public int getCount() {
        // Reads the caller's list directly; sessions added to it show after the list is told its
        // data changed.
        return listContact.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PrivateLetterSessionEntity temp = listContact.get(position);
        ViewHolder viewHolder;
        // The holder is built only for a newly inflated row and kept in the view tag for later
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.private_letters_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.im_family_icon_from = (CloudImageView) convertView.findViewById(R.id.im_family_icon_from);
            viewHolder.is_friend_ship = (TextView) convertView.findViewById(R.id.is_friend_ship);
            viewHolder.im_loc_name_from = (TextView) convertView.findViewById(R.id.im_loc_name_from);
            viewHolder.im_family_name_from = (TextView) convertView.findViewById(R.id.im_family_name_from);
            viewHolder.im_newest_entrydate = (TextView) convertView.findViewById(R.id.im_newest_entrydate);
            viewHolder.im_newest_nickname = (TextView) convertView.findViewById(R.id.im_newest_nickname);
            viewHolder.im_newest_msg = (TextView) convertView.findViewById(R.id.im_newest_msg);
            viewHolder.im_newest_status = (ImageView) convertView.findViewById(R.id.im_newest_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (temp == null) {
            // A null session leaves the row exactly as inflated or recycled, with no fields bound.
            return convertView;
        }
        
        // The photo is looked up by the session's home account; without one, the image is cleared
        // and scaled to stay centred.
        HomeCloudFile cFile = ImService.getHomeHeaderPhoto(temp.getHomeAcctFrom());
        if (cFile != null) {
            viewHolder.im_family_icon_from.setImageUrl(cFile, CloudImageManager.getSmallImageLoader());
            viewHolder.im_family_icon_from.setScaleType(ScaleType.FIT_XY);
        } else {
            viewHolder.im_family_icon_from.setImageUrl(null, CloudImageManager.getSmallImageLoader());
            viewHolder.im_family_icon_from.setScaleType(ScaleType.CENTER_INSIDE);
        }
        // Default and error drawables are set in both cases, so a missing or failed photo shows
        // the same icon.
        viewHolder.im_family_icon_from.setDefaultImageResId(R.drawable.home_send);
        viewHolder.im_family_icon_from.setErrorImageResId(R.drawable.home_send);
        viewHolder.im_family_name_from.setText(temp.getFamilyNameFrom());
        viewHolder.im_loc_name_from.setText(temp.getLocNameFrom());
        viewHolder.im_newest_entrydate.setText(temp.getEntrydate());
        viewHolder.im_newest_nickname.setText(temp.getNickName());
        viewHolder.im_newest_msg.setText(temp.getMsg());
        // Maps the new-message count text to a dot: null gives gray, "0" yellow, "1" red; any
        // other string sets no image, leaving the row's earlier dot.
        if(temp.getNewMsgCount()==null){
        	viewHolder.im_newest_status.setImageResource(R.drawable.ic_status_gray);
        }else if (temp.getNewMsgCount().equals("0")) {
        	viewHolder.im_newest_status.setImageResource(R.drawable.ic_status_yellow);
        }else if (temp.getNewMsgCount().equals("1")) {
        	viewHolder.im_newest_status.setImageResource(R.drawable.ic_status_red);
        }
        
        // This is unboxed when passed to showContactHome(long); an account never set reads as 0.
        final Long acctNo = temp.getHomeAcctNoFrom();

        // 点击头像查看详情
        viewHolder.im_family_icon_from.setOnClickListener(new OnClickListener() {
            // Avatar and description area both open the same contact popup for the session's home
            // account.
            public void onClick(View v) {
                showContactHome(acctNo);
            }
        });
        // 点击描述区查看详情
        View im_family_desc_from = convertView.findViewById(R.id.im_family_desc_from);
        im_family_desc_from.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showContactHome(acctNo);
            }
        });

        // 设置好友标记
        if (AppHelper.getCloudSession().isFriendShip(acctNo)) {
            // The badge shows only when the session's home account is a friend; otherwise it is
            // hidden, which a recycled row needs.
            viewHolder.is_friend_ship.setVisibility(View.VISIBLE);
        } else {
            viewHolder.is_friend_ship.setVisibility(View.GONE);
        }

        Date td = VoFormat.getTodayFlag();
        // A session created strictly after the today flag gets the blue name, others black;
        // getCreateDateTime must be non-null here.
        if (temp.getCreateDateTime().after(td)) {
            // 当天的会话名称显示为蓝色
            viewHolder.im_family_name_from.setTextColor(context.getResources().getColor(R.color.holo_blue));
        } else {
            viewHolder.im_family_name_from.setTextColor(context.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    /** 显示联系人信息 **/
    public void showContactHome(long curHomeAcct) {
        // A new popup is built on each tap with the stored display metrics and the given account.
        ContactHomePop simplePop = new ContactHomePop((Activity) context, this.displayMetrics, curHomeAcct, true);
        simplePop.showWindow();
    }

    /**
     * Caches the row's views so recycled rows skip findViewById, except for the description area.
     */
    static class ViewHolder {
        CloudImageView im_family_icon_from;
        TextView is_friend_ship;
        TextView im_loc_name_from;
        TextView im_family_name_from;
        TextView im_newest_entrydate;
        TextView im_newest_nickname;
        TextView im_newest_msg;
        ImageView im_newest_status;
    }

}
