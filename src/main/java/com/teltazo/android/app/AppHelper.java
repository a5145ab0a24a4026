/*
 * Static helpers shared across the app, built around the single CloudSession held by
 * FamilyApplication. They check whether the session is ready, and they restart the process into
 * the splash screen when an activity finds it is not. They copy user, family and photo-album data
 * from the local SQLite-backed services into the session, and they hand out the download manager
 * and a lazily created local broadcast notifier. The full load, loadHomePhotoCard2CloudSession,
 * builds the family photo cards and their newest carts from scratch. loadPhotoCard2CloudSession
 * refreshes carts and cloud folders on the cards already in the session, so it only has cards to
 * update after a full load. refreshWhenDayShift reruns the full load once the day flag moves on.
 */
package com.teltazo.android.app;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.providers.DownloadManager;
import com.teltazo.android.service.contact.ConnectionManager;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.android.service.sync.BroadcastNotifier;
import com.teltazo.android.service.sync.SyncPingUtils;
import com.teltazo.android.ux.FPLoginActivity;
import com.teltazo.android.ux.SplashActivity;
import com.teltazo.android.ux.contact.HomeAcctCreatorActivity;
import com.teltazo.android.ux.contact.HomeCreateWizardActivity;
import com.teltazo.android.ux.contact.HomePersonCreatorActivity;
import com.teltazo.android.ux.photo.PhotoShowBigActivity;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.account.FcpUserInfo;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;
import com.teltazo.sqlite.service.FamilyService;
import com.teltazo.sqlite.service.PicService;
import com.teltazo.sqlite.service.UserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AppHelper {

	public static boolean isDebugging = false;

	public static boolean hideConnectivityError = false;

	public static boolean isConnected = false;
	public static boolean isWifi = false;
	public static boolean enableMobile = false;
	public static String mobileNetworkName = "";

	/**
	 * Upper bound on every photo gallery built below: a gallery stops after its ninth item of file
	 * type 1.
	 */
	public static final int MAX_PHOTO_NUM = 9;
	public static final int MAX_VIDEO_SIZE = 12;

	/**
	 * Created on the first call to getLocalBroadcastor and reused afterwards.
	 */
	private static BroadcastNotifier localBroadcastor = null;

	public static boolean isTakingPhoto = false;

	/**
	 * Asks the JVM to collect garbage and run pending finalizers; FamilyActivity calls it in every
	 * onCreate. Neither call guarantees that memory is freed.
	 */
	public static void cleanMemory() {
		System.gc();
		System.runFinalization();
	}

	/**
	 * 云端session是否就绪.
	 * 
	 * @return
	 */
	public static boolean isSessionReady() {
		// The session is ready only when it exists, carries FcpUserInfo, and reports itself ready;
		// any missing piece logs an error and returns false.
		if ((getCloudSession() == null) || (getCloudSession().getFcpUserInfo() == null) || (!getCloudSession().isSessionReady())) {
			Log.e("AppHelper", "isSessionReady - false !!!!!!!!!");
			return false;
		}
		return true;
	}

	/**
	 * 是否出错.
	 * 
	 * @param inActivity
	 * @return
	 */
	public static boolean isOnError(Activity inActivity) {
		// A null activity counts as no error.
		if (inActivity != null) {
			// Splash, login and the big photo viewer never trigger a restart. Classes are compared
			// by fully qualified name, so subclasses of these screens do not match.
			if (inActivity.getClass().getName().equals(new SplashActivity().getClass().getName())
					|| inActivity.getClass().getName().equals(new FPLoginActivity().getClass().getName())
					|| (inActivity.getClass().getName().equals(new PhotoShowBigActivity().getClass().getName()))) {
				return false;
			}

			if (inActivity.getClass().getName().equals(new HomeCreateWizardActivity().getClass().getName())
					|| inActivity.getClass().getName().equals(new HomeAcctCreatorActivity().getClass().getName())
					|| inActivity.getClass().getName().equals(new HomePersonCreatorActivity().getClass().getName())) {
				// The home-creation screens count as failed only when
				// FamilyManager.createingHomeAcct is null, whatever the session state.
				return (FamilyManager.createingHomeAcct == null);
			}

			// Every other screen is in error whenever isSessionReady fails.
			if (!isSessionReady()) {
				Log.e("AppHelper", "isOnError - true !!!!!!!!!");
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 错误重启.
	 * 
	 * @param inActivity
	 */
	public static void restartOnError(Activity inActivity) {
		// When isOnError holds, ProcessPhoenix restarts the app process and opens SplashActivity
		// in the new one.
		if (AppHelper.isOnError(inActivity)) {
			Log.e("AppHelper", "restartOnError!!!!!!!!!");
			Intent nextIntent = new Intent(inActivity, SplashActivity.class);
			ProcessPhoenix.triggerRebirth(inActivity, nextIntent);
		}
	}

	/**
	 * Logged in means a session exists and has current user info; unlike isSessionReady, this does
	 * not check the ready flag or FcpUserInfo.
	 */
	public static boolean isUserLogin() {
		CloudSession cs = FamilyApplication.getInstance().getCloudSession();
		if (cs == null) {
			return false;
		}
		return (cs.getCurrentUserInfo() != null);
	}

	public static CloudSession getCloudSession() {
		return FamilyApplication.getInstance().getCloudSession();
	}

	public static void setCloudSession(CloudSession cs) {
		FamilyApplication.getInstance().setCloudSession(cs);
	}

	/**
	 * 云端客户session初始化：基本信息。
	 * 
	 * @throws Exception
	 */
	public static void initCloudSession(long userId) throws Exception {
		// Reads the user from the local store and expects a session to be set already, since the
		// result is written into it. If no user matches the id, the session is left unchanged and
		// its logining flag is not cleared.
		UserService userService = new UserService(FamilyApplication.getInstance());
		FcpUserInfo user = userService.getUserInfoByUserId(userId);
		if (user != null) {
			CloudSession cloudSession = AppHelper.getCloudSession();
			cloudSession.setFcpUserInfo(user);
			cloudSession.setLogining(false);
		}
	}

	/**
	 * 扮演指定用户.
	 * 
	 * @param mockupUserInfo
	 */
	public static void mockupGo(FcpUserInfo mockupUserInfo) {
		// A null user is ignored, which leaves any current mock-up in place.
		if (mockupUserInfo == null) {
			return;
		}
		getCloudSession().setMockupUserInfo(mockupUserInfo);
		// Ping timing is initialised for the mocked user's id after the session switches to that
		// user.
		SyncPingUtils.InitUserPingTime(mockupUserInfo.getUserId());
	}

	/**
	 * 结束扮演.
	 */
	public static void mockupBack() {
		// Only the mock-up user is reset to null; ping times set by mockupGo are left as they are.
		getCloudSession().setMockupUserInfo(null);
	}

	/**
	 * 客户端保存用户信息.
	 * 
	 * @param userInfo
	 */
	public static void clientSaveUserInfo(FcpUserInfo userInfo) {
		// Null is ignored; otherwise UserService saves the info locally.
		if (userInfo == null) {
			return;
		}
		UserService userService = new UserService(FamilyApplication.getInstance());
		userService.saveUserInfo(userInfo);
	}

	/**
	 * 从本地加载照片墙+即时消息所需数据到session.
	 * 
	 */
	public static void loadHomePhotoIm2CloudSession() {
		// Photo cards are loaded before the instant-message sessions.
		loadHomePhotoCard2CloudSession();
		ImService.loadImSessions();
	}

	/**
	 * 从本地加载照片墙数据到session.
	 * 
	 */
	private static void loadHomePhotoCard2CloudSession() {
		// Full rebuild of album state for the current user: the own home card, the family cards
		// split by when their newest cart changed, family headers and details, the role matrix,
		// connection info and the help-desk card. It returns quietly when there is no session or
		// no current user.
		CloudSession cloudSession = getCloudSession();
		if (cloudSession == null) {
			return;
		}
		FcpUserInfo currentUserInfo = cloudSession.getCurrentUserInfo();
		if (currentUserInfo == null) {
			return;
		}
		// 查询当前用户家庭帐户No
		FamilyService familyService = new FamilyService(FamilyApplication.getInstance());
		List<Long> homeAcctNos = familyService.getHomeAcctNoByUserId(currentUserInfo.getUserId());
		// Only the first home account is used. 0 stands for none and stops the load, so for a user
		// without a home account nothing after this point is refreshed, including family cards,
		// day flags and the help-desk card.
		long homeAcctNo = 0;
		if (!homeAcctNos.isEmpty()) {
			homeAcctNo = homeAcctNos.get(0);
		}
		if (homeAcctNo == 0) {
			return;
		}
		PicService picService = new PicService(FamilyApplication.getInstance());
		HomePicCard myPhotoCard = picService.getHomePicCard(homeAcctNo);
		cloudSession.setMyHomePicCard(myPhotoCard);
		List<PicCartHeader> myHomePicCarts = picService.getPicCartNewest4MyHome(currentUserInfo.getUserId());
		// The own card gets just its newest cart and a gallery of that cart's items with file type
		// 1, capped at MAX_PHOTO_NUM. For example, a cart with 12 such items shows the first 9;
		// items of other file types are skipped and do not count toward the cap.
		if ((myPhotoCard != null) && (myHomePicCarts != null) && !myHomePicCarts.isEmpty() && (myHomePicCarts.get(0).getCartDetails() != null)) {
			List<PicCartHeader> tPicCarts = new ArrayList<PicCartHeader>();
			tPicCarts.add(myHomePicCarts.get(0));
			cloudSession.getMyHomePicCard().setPicCarts(tPicCarts);
			List<PicCartDetail> galleryList = new ArrayList<PicCartDetail>();
			for (PicCartDetail cartItem : tPicCarts.get(0).getCartDetails()) {
				if (cartItem.getFileType() == 1) {
					galleryList.add(cartItem);
					// 只显示9张图.
					if (galleryList.size() >= AppHelper.MAX_PHOTO_NUM) {
						break;
					}
				}
			}
			cloudSession.getMyHomePicCard().setPhotoGallery(galleryList);
		}

		/*--------------------------------------------------------------------------
		 * 查询当前用户各家庭帐户最新cart信息
		 *--------------------------------------------------------------------------
		 */
		List<HomePicCard> familyPhotoCards = null;
		// 获得家庭帐户
		List<Long> familyAccts = familyService.getFamilyAcctByUserId(currentUserInfo.getUserId());
		List<PicCartHeader> newestPicCartList = null;

		// With no family accounts, the family cards are cleared, familyPhotoCards stays null and
		// no newest carts are queried.
		if ((familyAccts == null) || familyAccts.isEmpty()) {
			cloudSession.setFamilyHomePicCards(null);
		} else {
			familyPhotoCards = picService.getFamilyPicCardList(familyAccts);
			cloudSession.setFamilyHomePicCards(familyPhotoCards);
		}

		if (familyPhotoCards != null) {
			newestPicCartList = picService.getPicCartNewestByUserId(currentUserInfo.getUserId());
		}

		/*--------------------------------------------------------------------------
		 * 分段列表
		 *--------------------------------------------------------------------------
		 */
		if (familyPhotoCards == null) {
			// These nulls last only until the split below; with no family cards its else branch
			// sets the same values again.
			cloudSession.setTodayHomePicCards(null);
			cloudSession.setMonthHomePicCards(null);
		}

		// Both flags are stored so that refreshWhenDayShift can later tell the day has changed.
		Date todayFlag = VoFormat.getTodayFlag();
		cloudSession.setTodayFlag(todayFlag);
		Date monthFlag = VoFormat.getMonthFlag();
		cloudSession.setMonthFlag(monthFlag);

		if ((newestPicCartList != null) && !newestPicCartList.isEmpty()) {
			List<HomePicCard> todayPhotoCards = new ArrayList<HomePicCard>();
			List<HomePicCard> olderPhotoCards = new ArrayList<HomePicCard>();

			// Each newest cart is matched to the family card with the same home account number. A
			// cart updated strictly after todayFlag puts its card in the today list; one updated
			// at or before it puts the card in the month list. A card matched by several carts is
			// added once per match and ends up holding the last match's cart.
			for (PicCartHeader picCartHeader : newestPicCartList) {
				// 针对各家庭帐户最新cart，分别设置到HomePicCard相应元素中
				if ((familyPhotoCards == null) || familyPhotoCards.isEmpty()) {
					continue;
				}
				for (HomePicCard homePicCard : familyPhotoCards) {
					if (homePicCard.getHomeAccount() == null) {
						continue;
					}
					if (homePicCard.getHomeAccount().getHomeAcctNo().longValue() == picCartHeader.getHomeAcctNo().longValue()) {
						if (picCartHeader.getUpdateDate().after(todayFlag)) {
							// 今天最新相册
							todayPhotoCards.add(homePicCard);
						} else {
							olderPhotoCards.add(homePicCard);
						}
						// 设置newestCart
						List<PicCartHeader> newestPicCarts = new ArrayList<PicCartHeader>();
						newestPicCarts.add(picCartHeader);
						// The card's carts are replaced by this single newest cart. Its gallery is
						// rebuilt only when the cart has details; otherwise the previous gallery
						// stays.
						homePicCard.setPicCarts(newestPicCarts);

						// 下面为照片墙
						if (newestPicCarts.get(0).getCartDetails() != null) {
							List<PicCartDetail> galleryList = new ArrayList<PicCartDetail>();
							for (PicCartDetail cartItem : newestPicCarts.get(0).getCartDetails()) {
								if (cartItem.getFileType() == 1) {
									galleryList.add(cartItem);
									// 只显示9张图.
									if (galleryList.size() >= AppHelper.MAX_PHOTO_NUM) {
										break;
									}
								}
							}
							homePicCard.setPhotoGallery(galleryList);
						}
					}
				}
			}
			cloudSession.setTodayHomePicCards(todayPhotoCards);
			cloudSession.setMonthHomePicCards(olderPhotoCards);
		} else {
			// Without newest carts, the today list is null and all family cards, or null, go into
			// the month list.
			cloudSession.setTodayHomePicCards(null);
			cloudSession.setMonthHomePicCards(familyPhotoCards);
		}

		/*--------------------------------------------------------------------------
		 * 查询家庭信息放到session备用
		 *--------------------------------------------------------------------------
		 */
		Map<String, Object> familyInfo = familyService.getFamilyInfoByUserId(currentUserInfo.getUserId());
		if (familyInfo != null) {
			// The FamilyService map is read under the keys familyHeadersList and
			// familyDetailsList; a missing key stores null.
			cloudSession.setFamilyHeadersList((List) familyInfo.get("familyHeadersList"));
			cloudSession.setFamilyDetailsList((List) familyInfo.get("familyDetailsList"));
		} else {
			cloudSession.setFamilyHeadersList(null);
			cloudSession.setFamilyDetailsList(null);
		}

		cloudSession.initCurrentUserRoleMatrix();

		// 更新连接信息
		ConnectionManager.getInstance().updateConnectionInfo();

		// 援助台.
		cloudSession.setHelpDeskHomePicCard(loadPhotoCard4HelpDesk());
	}

	/**
	 * 从本地加载照片墙数据到session.
	 * 
	 */
	public static void loadPhotoCard2CloudSession() {
		// Lighter refresh than the full load. It reuses the family cards already in the session,
		// always queries newest carts, and attaches cloud folders. Without my home card, its newest
		// cart and folder are skipped.
		CloudSession cloudSession = getCloudSession();
		if (cloudSession == null) {
			return;
		}
		FcpUserInfo currentUserInfo = cloudSession.getCurrentUserInfo();
		if (currentUserInfo == null) {
			return;
		}
		PicService picService = new PicService(FamilyApplication.getInstance());

		List<PicCartHeader> myHomePicCarts = picService.getPicCartNewest4MyHome(currentUserInfo.getUserId());
		// The check uses the card already in the session rather than a freshly read one, because
		// this path does not reload the own card.
		if ((cloudSession.getMyHomePicCard() != null) && (myHomePicCarts != null) && !myHomePicCarts.isEmpty() && (myHomePicCarts.get(0).getCartDetails() != null)) {
			List<PicCartHeader> tPicCarts = new ArrayList<PicCartHeader>();
			tPicCarts.add(myHomePicCarts.get(0));

			cloudSession.getMyHomePicCard().setPicCarts(tPicCarts);

			List<PicCartDetail> galleryList = new ArrayList<PicCartDetail>();
			for (PicCartDetail cartItem : tPicCarts.get(0).getCartDetails()) {
				if (cartItem.getFileType() == 1) {
					galleryList.add(cartItem);
					// 只显示9张图.
					if (galleryList.size() >= AppHelper.MAX_PHOTO_NUM) {
						break;
					}
				}
			}
			cloudSession.getMyHomePicCard().setPhotoGallery(galleryList);
		}
		/*--------------------------------------------------------------------------
		 * 查询当前用户各家庭帐户最新cart信息
		 *--------------------------------------------------------------------------
		 */
		List<HomePicCard> familyPhotoCards = cloudSession.getFamilyHomePicCards();
		/*--------------------------------------------------------------------------
		 * 分段列表
		 *--------------------------------------------------------------------------
		 */
		List<HomePicCard> todayPhotoCards = new ArrayList<HomePicCard>();
		List<HomePicCard> olderPhotoCards = new ArrayList<HomePicCard>();

		// The day flags are refreshed here too, so this path also moves the day that
		// refreshWhenDayShift compares against.
		Date todayFlag = VoFormat.getTodayFlag();
		cloudSession.setTodayFlag(todayFlag);
		Date monthFlag = VoFormat.getMonthFlag();
		cloudSession.setMonthFlag(monthFlag);
		// Newest carts are always queried here, even when there are no family cards to match them
		// to.
		List<PicCartHeader> newestPicCartList = picService.getPicCartNewestByUserId(currentUserInfo.getUserId());

		if ((newestPicCartList != null) && !newestPicCartList.isEmpty()) {
			for (PicCartHeader picCartHeader : newestPicCartList) {
				// 针对各家庭帐户最新cart，分别设置到HomePicCard相应元素中
				if ((familyPhotoCards == null) || familyPhotoCards.isEmpty()) {
					continue;
				}
				for (HomePicCard homePicCard : familyPhotoCards) {
					if (homePicCard.getHomeAccount() == null) {
						continue;
					}
					// Same matching and today/month split as the full load, applied to the cards
					// already held by the session.
					if (homePicCard.getHomeAccount().getHomeAcctNo().longValue() == picCartHeader.getHomeAcctNo().longValue()) {
						if (picCartHeader.getUpdateDate().after(todayFlag)) {
							// 今天最新相册
							todayPhotoCards.add(homePicCard);
						} else {
							// 最近1个月相册
							olderPhotoCards.add(homePicCard);
						}

						List<PicCartHeader> newestPicCarts = new ArrayList<PicCartHeader>();
						newestPicCarts.add(picCartHeader);
						homePicCard.setPicCarts(newestPicCarts);
						// 下面为照片墙
						List<PicCartDetail> galleryList = new ArrayList<PicCartDetail>();
						// Here the gallery is replaced even when the cart has no details, leaving
						// an empty list, whereas the full load keeps the old gallery in that case.
						if (newestPicCarts.get(0).getCartDetails() != null) {
							for (PicCartDetail cartItem : newestPicCarts.get(0).getCartDetails()) {
								if (cartItem.getFileType() == 1) {
									galleryList.add(cartItem);
									// 只显示9张图.
									if (galleryList.size() >= AppHelper.MAX_PHOTO_NUM) {
										break;
									}
								}
							}
						}
						homePicCard.setPhotoGallery(galleryList);
					}
				}
			}
			cloudSession.setTodayHomePicCards(todayPhotoCards);
			cloudSession.setMonthHomePicCards(olderPhotoCards);
		} else {
			cloudSession.setTodayHomePicCards(null);
			cloudSession.setMonthHomePicCards(familyPhotoCards);
		}

		/*--------------------------------------------------------------------------
		 * 查询当前用户各家庭帐户云端目录
		 *--------------------------------------------------------------------------
		 */
		Map<String, List<HomeCloudFolder>> tCloudFolderMap = picService.getCloudFoldersByUserId(currentUserInfo.getUserId());
		// A null folder map ends the refresh here, so the help-desk card at the end is not
		// reloaded.
		if (tCloudFolderMap == null) {
			return;
		}
		String homeAcctNo;
		if (cloudSession.getMyHomePicCard() != null) {
			// Folders are keyed by the home account number as a string; for example, account 42
			// looks up the key "42". A card whose account has no entry gets a null folder.
			homeAcctNo = "" + cloudSession.getMyHomePicCard().getHomeAccount().getHomeAcctNo();
			cloudSession.getMyHomePicCard().setCloudFolder(tCloudFolderMap.get(homeAcctNo));
		}

		// Without family cards the method also returns before reloading the help-desk card.
		if ((familyPhotoCards == null) || familyPhotoCards.isEmpty()) {
			return;
		}
		for (HomePicCard homePicCard : familyPhotoCards) {
			if (homePicCard.getHomeAccount() == null) {
				continue;
			}
			homeAcctNo = "" + homePicCard.getHomeAccount().getHomeAcctNo();
			homePicCard.setCloudFolder(tCloudFolderMap.get(homeAcctNo));
		}

		// 摆弄相册数据到helpDesk
		cloudSession.setHelpDeskHomePicCard(loadPhotoCard4HelpDesk());
	}

	/**
	 * 摆弄“我的云存相册”相册数据到helpDesk.
	 */
	protected static HomePicCard loadPhotoCard4HelpDesk() {
		// Builds the card for the fixed account number 999 from the local store, returning null
		// when there is no session, user or stored card. When the newest cart has details, the
		// card gets that single cart and a gallery capped at MAX_PHOTO_NUM; otherwise it is
		// returned as stored.
		CloudSession cloudSession = getCloudSession();
		if (cloudSession == null) {
			return null;
		}
		FcpUserInfo currentUserInfo = cloudSession.getCurrentUserInfo();
		if (currentUserInfo == null) {
			return null;
		}
		PicService picService = new PicService(FamilyApplication.getInstance());
		final long homeAcctNo4HelpDesk = 999;
		HomePicCard helpDeskPhotoCard = picService.getHomePicCard(homeAcctNo4HelpDesk);
		if (helpDeskPhotoCard == null) {
			return null;
		}
		List<PicCartHeader> picCartHeaders = picService.getPicCartNewest4Home(homeAcctNo4HelpDesk);
		if ((picCartHeaders != null) && !picCartHeaders.isEmpty() && (picCartHeaders.get(0).getCartDetails() != null)) {
			List<PicCartHeader> tPicCarts = new ArrayList<PicCartHeader>();
			tPicCarts.add(picCartHeaders.get(0));
			helpDeskPhotoCard.setPicCarts(tPicCarts);

			List<PicCartDetail> galleryList = new ArrayList<PicCartDetail>();
			for (PicCartDetail cartItem : tPicCarts.get(0).getCartDetails()) {
				if (cartItem.getFileType() == 1) {
					galleryList.add(cartItem);
					// 只显示9张图.
					if (galleryList.size() >= AppHelper.MAX_PHOTO_NUM) {
						break;
					}
				}
			}
			helpDeskPhotoCard.setPhotoGallery(galleryList);
		}
		return helpDeskPhotoCard;
	}

	/**
	 * 清除客户端相关联系人信息. 存储级别：sqlite.
	 */
	public static void cleanClientContactInfo() {
		// Removes the current user's contact info from the local database; does nothing without a
		// session or a user.
		CloudSession cloudSession = getCloudSession();
		if (cloudSession == null) {
			return;
		}
		FcpUserInfo currentUserInfo = cloudSession.getCurrentUserInfo();
		if (currentUserInfo == null) {
			return;
		}
		FamilyService familyService = new FamilyService(FamilyApplication.getInstance());
		familyService.cleanContactInfoByUserId(currentUserInfo.getUserId());
	}

	/************************************************************************
	 * 本地广播
	 ***********************************************************************
	 */
	public static BroadcastNotifier getLocalBroadcastor() {
		// Created lazily with the application context, so it outlives any single activity.
		if (localBroadcastor == null) {
			localBroadcastor = new BroadcastNotifier(FamilyApplication.getInstance());
		}
		return localBroadcastor;
	}

	/************************************************************************
	 * 下载管理
	 ***********************************************************************
	 */

	/**
	 * 获得下载manager.
	 * 
	 * @return
	 */
	public static DownloadManager getDownloadManager() {
		// The instance is owned by FamilyApplication; this method only forwards to it.
		return FamilyApplication.getInstance().getDownloadManager();
	}

	public static String cvtDownloadTitle(String inTitle) {
		// Null or empty titles are returned as they are.
		if (inTitle == null || inTitle.isEmpty()) {
			return inTitle;
		}

		String outTitle = inTitle;
		// A numeric title is read as a home account number and replaced by that family's name; for
		// example, "123" becomes the name of account 123. Any failure, such as a non-numeric title
		// or a missing session, is swallowed and the title is kept.
		try {
			outTitle = AppHelper.getCloudSession().getFamilyName(Long.parseLong(inTitle));
		} catch (Exception ex) {
		}
		return outTitle;
	}

    /**
     * 日期变更时重新加载家庭照片并发送本地广播.
     */
    public static boolean refreshWhenDayShift() {
        // Returns false until some load has stored a today flag.
        CloudSession cloudSession = getCloudSession();
        if ((cloudSession == null) ||(cloudSession.getTodayFlag() == null)) {
            return false;
        }

        Date todayFlag = VoFormat.getTodayFlag();
        // When the current flag is after the stored one, the full load runs and state 11 is
        // broadcast locally. If the load gets far enough to store the new flag, later calls return
        // false until the day changes again.
        if (todayFlag.after(cloudSession.getTodayFlag())) {
            AppHelper.loadHomePhotoIm2CloudSession();
            getLocalBroadcastor().broadcastIntentWithState(11);
            return true;
        }
        return false;
    }

}
