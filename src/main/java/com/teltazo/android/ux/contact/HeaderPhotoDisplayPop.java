/*
 * Shows the header photos of one home account in an enlarged photo pop-up, opening it at a chosen
 * person. showWindow looks up the account's picture card in the cloud session. It builds an
 * ordered list: the account's own header image comes first, then the header image of each person
 * on the card. It passes that list, a start index and a size worked out from the screen metrics to
 * BigPicturePopWindow.
 */
package com.teltazo.android.ux.contact;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.service.photo.PhotoHolder;
import com.teltazo.android.ux.widget.BigPicturePopWindow;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;

import java.util.ArrayList;
import java.util.List;

public class HeaderPhotoDisplayPop {

	private Activity inActivity;
	private DisplayMetrics dm;
	
	private long homeAcctNo = 0;
	private int personNo = 0;
	
	public HeaderPhotoDisplayPop(Activity inActivity,DisplayMetrics dm, long homeAcctNo,int personNo){
		this.inActivity = inActivity;
		this.dm = dm;
		this.personNo = personNo;
		this.homeAcctNo = homeAcctNo;
	}
	
	public void showWindow(View inView) {
				
		CloudSession cs = AppHelper.getCloudSession();
		HomePicCard card = cs.getHomePicCardByAcct(homeAcctNo);
		// With no card for the account, only a short toast is shown and no pop-up opens.
		if(card==null){
			Toast.makeText(inActivity, "没有图片", Toast.LENGTH_SHORT).show();			
			return;
		}		
		
		List<PhotoHolder> photoHolderList = new ArrayList<PhotoHolder>();
		// index is the list position to open at, and i counts persons. Both start at 0, so with no
		// matching person the pop-up opens on the account's own header image.
		int index=0;
		int i=0;
		
		// The account image takes list position 0, which shifts every person's image up by one.
		long fileNo = card.getHomeAccount().getHeaderImg();
		
		HomeCloudFile cf = new HomeCloudFile();
		
		cf.setHomeAcctNo(homeAcctNo);
		cf.setFileNo(fileNo);
		cf.setFileType(1);
		PhotoHolder ph = new PhotoHolder();
		ph.setcFile(cf);
		photoHolderList.add(ph);		
		
		for(HomePerson p : card.getHomePersonList()){
			long fileNo1 = p.getHeaderImg();
			HomeCloudFile cf1 = new HomeCloudFile();
			cf1.setHomeAcctNo(homeAcctNo);
			cf1.setFileNo(fileNo1);
			cf1.setFileType(1);
			PhotoHolder ph1 = new PhotoHolder();
			ph1.setcFile(cf1);
			photoHolderList.add(ph1);
			i ++;			
			// i is incremented before this check, so it equals the person's list position. For
			// example, a match on the third person gives i = 3, which is slot 3 after the account
			// image. If several persons match, the last one wins.
			if(personNo == p.getPersonNo()){
				index = i;	
			}
		}	
		
		// The pop-up takes 85% of screen width and 60% of height, truncated to int. For example,
		// 1080x1920 gives 918x1152.
		BigPicturePopWindow popupWindowNew = new BigPicturePopWindow(inActivity, (int)(dm.widthPixels * 0.85),
				(int)(dm.heightPixels * 0.6),index,photoHolderList);
		popupWindowNew.showPop(inView);				
		
	}
}
