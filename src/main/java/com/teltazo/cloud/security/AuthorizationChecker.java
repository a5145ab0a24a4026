/*
 * Answers permission questions against the session returned by AppHelper.getCloudSession():
 * editing a home's folders, browsing a folder or picture cart, and deleting a private letter on
 * the server. Each check grants access when the session reports the user as family admin or home
 * admin of the home account. The browse checks also grant it for a home the session reports as its
 * own, and for folders whose level-1 value is null or "0". The variants without a user id read the
 * current user's id from the session and delegate to the member variants. A missing session yields
 * false, except for carts of home account 999, which are accepted before the session is read.
 */
package com.teltazo.cloud.security;

import com.teltazo.android.app.AppHelper;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.im.PrivateLetterEntity;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.pic.PicCartHeader;

public class AuthorizationChecker {
	/**
	 * Same admin test as the overload below, but for any member id rather than the signed-in user.
	 */
	public static boolean isFolderEditable(long homeAcct, long toUserId) {
		CloudSession cloudSession = AppHelper.getCloudSession();
		if (cloudSession == null) return false;
		
		boolean isfamily = cloudSession.isFamilyAdmin(homeAcct, toUserId);
		return (isfamily || cloudSession.isHomeAdmin(homeAcct, toUserId));
	}
	public static boolean isFolderEditable(long homeAcct) {
		CloudSession cloudSession = AppHelper.getCloudSession();
		if (cloudSession == null) return false;
		long toUserId = cloudSession.getCurrentUserInfo().getUserId();
		boolean isfamily = cloudSession.isFamilyAdmin(homeAcct, toUserId);
		return (isfamily || cloudSession.isHomeAdmin(homeAcct, toUserId));
	}
	public static boolean isFolderBrowseable(HomeCloudFolder cloudFolder) {
		CloudSession cloudSession = AppHelper.getCloudSession();
		if (cloudSession == null) return false;
		long toUserId = cloudSession.getCurrentUserInfo().getUserId();
		return isFolderBrowseable2Member(cloudFolder, toUserId);
	}
	public static boolean isFolderBrowseable2Member(HomeCloudFolder cloudFolder, long toUserId) {
		if (cloudFolder == null) return false;
		long homeAcct = cloudFolder.getHomeAcctNo();
		CloudSession cloudSession = AppHelper.getCloudSession();
		if (cloudSession == null) return false;
		
		// Folders in a home for which the session's isMyHome is true pass for any member id, so
		// the admin checks are skipped.
		if (cloudSession.isMyHome(homeAcct)) return true;
		
		boolean isfamily = cloudSession.isFamilyAdmin(homeAcct, toUserId);
		boolean browseable = isfamily || cloudSession.isHomeAdmin(homeAcct, toUserId);
		if (!browseable) {
			// check folder property
			browseable = ((cloudFolder.getFolderLevel1() == null) || (cloudFolder.getFolderLevel1().equals("0")));
		}
		
		return browseable;
	}
	public static boolean isCartBrowseable(PicCartHeader cloudCart) {
		CloudSession cloudSession = AppHelper.getCloudSession();
		// Without a session the member id is never read; only the special-account test applies.
		long toUserId = (cloudSession == null) ? 0L : cloudSession.getCurrentUserInfo().getUserId();
		return isCartBrowseable2Member(cloudCart, toUserId);
	}
	public static boolean isCartBrowseable2Member(PicCartHeader cloudCart, long toUserId) {
		if (cloudCart == null) return false;
		long homeAcct = cloudCart.getHomeAcctNo();
		if (homeAcct == 999) return true; // 特例: 999 账户总是可浏览
		CloudSession cloudSession = AppHelper.getCloudSession();
		if (cloudSession == null) return false;
		
		if (cloudSession.isMyHome(homeAcct)) return true;
		
		boolean isfamily = cloudSession.isFamilyAdmin(homeAcct, toUserId);
		boolean ishome = isfamily || cloudSession.isHomeAdmin(homeAcct, toUserId);
		// Non-admins fall back to the folder the cart belongs to, found through the home's picture
		// card by the cart's level-0 key; if the card or the folder is missing, the result stays
		// false.
		if (!ishome) {
			// check folder property
			HomePicCard picCard = cloudSession.getHomePicCardByAcct(homeAcct);
			if (picCard != null) {
				HomeCloudFolder cloudFolder = picCard.getCloudFolderByLevel0(cloudCart.getFolderLevel0());
				if (cloudFolder != null) {
					ishome = ((cloudFolder.getFolderLevel1() == null) || (cloudFolder.getFolderLevel1().equals("0")));
				}
			}
		}
		
		return ishome;
	}
	public static boolean canDeleteMessageOnsever(PrivateLetterEntity deleteEntity) {
		if (deleteEntity == null) return false;
		CloudSession cloudSession = AppHelper.getCloudSession();
		if (cloudSession == null) return false;
		// The sender's home account arrives as a string; Long.parseLong throws
		// NumberFormatException if it is null or not a plain decimal number.
		long homeAcct = Long.parseLong(deleteEntity.getHomeAcctFrom());
		long toUserId = cloudSession.getCurrentUserInfo().getUserId();
		boolean isfamily = cloudSession.isFamilyAdmin(homeAcct, toUserId);
		return (isfamily || cloudSession.isHomeAdmin(homeAcct, toUserId));
	}
}
