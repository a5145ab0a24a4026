/*
 * Holds the signed-in user's state for the cloud client: device and OS, the real and an optional
 * mock-up user, a cached currentJwtJitsi value, the card of the user's own home, cards of other
 * families and of account 999, time-bucketed card lists, and family header and detail rows.
 * initCurrentUserRoleMatrix resolves the current user's role in the own home and caches one row
 * from each FamilyModel role table. The naming methods read those cached rows to turn another
 * person's role into a display label. Most lookups go through getHomePicCardByAcct or scan
 * familyDetailsList by home account and user id. Many methods dereference myHomePicCard, so it
 * must be set first; isSessionReady reports whether it is.
 */
package com.teltazo.cloud;

import android.util.Log;

import com.teltazo.android.service.cache.PicCache;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.account.FcpUserInfo;
import com.teltazo.cloud.vo.family.FamilyDetail;
import com.teltazo.cloud.vo.family.FamilyHeader;
import com.teltazo.cloud.vo.family.FamilyModel;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudSession implements Serializable 
{
	/**
	 * Tag for the Log.d calls in the friend branch of getUserNickRoleInFamily.
	 */
	private static final String TAG = "CloudSession";
	private static final long serialVersionUID = 8378962978346001507L;

	private String deviceID;
	private String os;
	private FcpUserInfo fcpUserInfo;
	/**
	 * When non-null, this user replaces fcpUserInfo wherever the code goes through
	 * getCurrentUserInfo.
	 */
	private FcpUserInfo mockupUserInfo;
	/**
	 * Cleared by setMockupUserInfo, so a value stored for one identity is not returned after the
	 * identity changes.
	 */
	private String currentJwtJitsi;

	private HomePicCard myHomePicCard;
	/**
	 * Returned by getHomePicCardByAcct for account number 999.
	 */
	private HomePicCard helpDeskHomePicCard;
	private List<HomePicCard> familyHomePicCards;
	private List<HomePicCard> todayHomePicCards;
	private List<HomePicCard> weekHomePicCards;
	private List<HomePicCard> monthHomePicCards;
	private Date todayFlag;
	private Date monthFlag;
	
	private List<FamilyHeader> familyHeadersList;
	private List<FamilyDetail> familyDetailsList;
	
	/**
	 * Index of the current user's role in FamilyModel.HOME_ROLE_INDEX, or 0 when no role matched;
	 * it selects the row taken from every role table.
	 */
	private int currentUserRoleIdx;
	/**
	 * Person number of the current user in the own home, passed to VoFormat.getNickNameByPersonNo
	 * when nicknames are formatted.
	 */
	private int currentPersonNo;
	/**
	 * Lazy cache. Null means getCurrentUserRole will rerun initCurrentUserRoleMatrix.
	 */
	private String currentUserRole;
	/**
	 * Row of HOME_ROLE_MATRIX for the current role. Entry i is a comma-separated string whose
	 * first part is the label for a person whose role equals HOME_ROLE_INDEX[i].
	 */
	private String[] currentHomeRoleMatrix;
	/**
	 * This field and the four Ext rows are taken the same way from their FamilyModel tables, and
	 * stay null when the table has too few rows for currentUserRoleIdx.
	 */
	private String[] currentFamilyRoleMatrix;
	private String[] currentFamilyRoleMatrixExt;
	private String[] currentFamilyRoleMatrixExt2;
	private String[] currentFamilyRoleMatrixExt3;
	private String[] currentFamilyRoleMatrixExt4;
	/**
	 * Row of FRIEND_ROLE_MATRIX, set only for role indices 0 to 3 and null otherwise.
	 */
	private String[] currentFriendRoleMatrix;
	private boolean isSecurityAlert = false;
	private boolean isPwdChanged = false;
	
	//friend ship ext
	private int currentFamilyTypeExt;
	
	/**
	 * True from construction until setLogining(false) is called.
	 */
	private boolean isLogining = false;
	
	
	public CloudSession() 
	{
		super();
		isLogining = true;
	}
	
	
	/**
	 * The mock-up user wins over the logged-in user. getFcpUserInfo always returns the real one.
	 */
	public FcpUserInfo getCurrentUserInfo() 
	{
		if (mockupUserInfo != null) {
			return mockupUserInfo;
		} else {
			return fcpUserInfo;
		}
	}
	
	/**
	 * Clears only the role label. The matrices, index and person number keep their old values
	 * until the next initCurrentUserRoleMatrix, which getCurrentUserRole triggers.
	 */
	public void resetCurrentUserRole() {
		currentUserRole = null;
	}
	
	/**
	 * Does not recompute. It returns whatever the last initCurrentUserRoleMatrix set, or 0 before
	 * any run.
	 */
	public int getCurrentUserRoleIdx() {
		return this.currentUserRoleIdx;
	}
	
	public int getCurrentUserPersonNo() {
		return this.currentPersonNo;
	}
	
	/**
	 * Computes the role on first use, or after resetCurrentUserRole, from the current user and
	 * myHomePicCard.
	 */
	public String getCurrentUserRole() 
	{
		if (currentUserRole != null) {
			return currentUserRole;
		}
		
		initCurrentUserRoleMatrix();
		return currentUserRole;
	}
	
	public FcpUserInfo getFcpUserInfo() {
		return fcpUserInfo;
	}
	public void setFcpUserInfo(FcpUserInfo fcpUserInfo) {
		this.fcpUserInfo = fcpUserInfo;
	}

	public boolean isMockuping() {
		if (mockupUserInfo != null) {
			return true;
		} else {
			return false;
		}
	}
		
	public FcpUserInfo getMockupUserInfo() {
		return mockupUserInfo;
	}
	/**
	 * Role fields are not cleared here, so getCurrentUserRole keeps returning the previous
	 * identity's role until resetCurrentUserRole or initCurrentUserRoleMatrix runs.
	 */
	public void setMockupUserInfo(FcpUserInfo mockupUserInfo) {
		this.mockupUserInfo = mockupUserInfo;
		this.currentJwtJitsi =null;
	}

	public String getCurrentJwtJitsi() {
		return currentJwtJitsi;
	}
	public void setCurrentJwtJitsi(String currentJwtJitsi) {
		this.currentJwtJitsi = currentJwtJitsi;
	}

	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}

	public HomePicCard getMyHomePicCard() {
		return myHomePicCard;
	}
	public void setMyHomePicCard(HomePicCard myHomePicCard) {
		this.myHomePicCard = myHomePicCard;
	}

	public List<HomePicCard> getFamilyHomePicCards() {
		return familyHomePicCards;
	}
	public void setFamilyHomePicCards(List<HomePicCard> familyHomePicCards) {
		this.familyHomePicCards = familyHomePicCards;
	}

	public List<HomePicCard> getTodayHomePicCards() {
		return todayHomePicCards;
	}
	public void setTodayHomePicCards(List<HomePicCard> todayHomePicCards) {
		this.todayHomePicCards = todayHomePicCards;
	}

	public List<HomePicCard> getWeekHomePicCards() {
		return weekHomePicCards;
	}
	public void setWeekHomePicCards(List<HomePicCard> weekHomePicCards) {
		this.weekHomePicCards = weekHomePicCards;
	}

	public List<HomePicCard> getMonthHomePicCards() {
		return monthHomePicCards;
	}
	public void setMonthHomePicCards(List<HomePicCard> monthHomePicCards) {
		this.monthHomePicCards = monthHomePicCards;
	}

	
	/**
	 * Lookup order is the own home, then account 999, then a linear scan of familyHomePicCards;
	 * the first match wins. Requires myHomePicCard and its account to be set, and returns null
	 * when nothing matches.
	 */
	public HomePicCard getHomePicCardByAcct(long homeAcctNo) {
		
		if (homeAcctNo == this.myHomePicCard.getHomeAccount().getHomeAcctNo()) {
			return this.myHomePicCard;
		}
		
		// Checked after the own home, so if the own home were numbered 999 its card would still be
		// returned.
		if (homeAcctNo == 999) {
			return this.helpDeskHomePicCard;
		}
		
		if (this.familyHomePicCards == null) {
			return null;
		}

		for (HomePicCard card : this.familyHomePicCards) {
			
			if (homeAcctNo == card.getHomeAccount().getHomeAcctNo()) {
				return card;
			}
		}
		
		return null;
	}

	
	public List<FamilyHeader> getFamilyHeadersList() {
		return familyHeadersList;
	}
	public void setFamilyHeadersList(List<FamilyHeader> familyHeadersList) {
		this.familyHeadersList = familyHeadersList;
	}

	public List<FamilyDetail> getFamilyDetailsList() {
		return familyDetailsList;
	}
	public void setFamilyDetailsList(List<FamilyDetail> familyDetailsList) {
		this.familyDetailsList = familyDetailsList;
	}
	
	
	/**
	 * Recomputes every role field from scratch. It finds the current user in the own home's person
	 * list, maps the trimmed role name to an index, and takes that row from each table. Example: a
	 * role equal to HOME_ROLE_INDEX[2] gives index 2, row 2 of each table that has at least three
	 * rows, family type ext -300, and friend row 2.
	 */
	public void initCurrentUserRoleMatrix() 
	{
		currentUserRole = null;
		currentUserRoleIdx = 0;
		currentPersonNo = 0;
		currentHomeRoleMatrix = null;
		currentFamilyRoleMatrix = null;
				
		currentFamilyRoleMatrixExt = null;
		currentFamilyRoleMatrixExt2 = null;
		currentFamilyRoleMatrixExt3 = null;
		currentFamilyRoleMatrixExt4 = null;
				
		currentFriendRoleMatrix = null;

		
		// Used when there is no own home card or the user is not listed in it. Unless it equals a
		// HOME_ROLE_INDEX entry, the index stays 0.
		String roleTxt = "NA";

		// Must be non-null, because its user id is unboxed inside the loop.
		FcpUserInfo curUser = this.getCurrentUserInfo();

		if (myHomePicCard != null) {
			List<HomePerson> homePersonList = myHomePicCard.getHomePersonList();
			for (HomePerson person : homePersonList) {
				if (person.getUserId().longValue() == curUser.getUserId().longValue()) {
					roleTxt = person.getRoleName();
					currentPersonNo = person.getPersonNo();					
					break;
				}
			}
		}
		
		roleTxt = roleTxt.trim();
		
		currentUserRole = roleTxt;
		currentUserRoleIdx = 0;
		// The loop does not break, so when several entries match, the last matching index wins.
		for (int idx = 0; idx < FamilyModel.HOME_ROLE_INDEX.length; idx++) {
			if (currentUserRole.equals(FamilyModel.HOME_ROLE_INDEX[idx].trim())) {
				currentUserRoleIdx = idx;
			}
		}		
		
		// Each bounds check leaves a row null instead of throwing when a table is shorter than the
		// index.
		if (currentUserRoleIdx < FamilyModel.HOME_ROLE_MATRIX.length) {
			currentHomeRoleMatrix = FamilyModel.HOME_ROLE_MATRIX[currentUserRoleIdx];
		}
		
		if (currentUserRoleIdx < FamilyModel.FAMILY_ROLE_MATRIX.length) {
			currentFamilyRoleMatrix = FamilyModel.FAMILY_ROLE_MATRIX[currentUserRoleIdx];
		}
		
		if (currentUserRoleIdx < FamilyModel.EXT_FAMILY_ROLE_MATRIX.length) {
			currentFamilyRoleMatrixExt = FamilyModel.EXT_FAMILY_ROLE_MATRIX[currentUserRoleIdx];
		}
		
		if (currentUserRoleIdx < FamilyModel.EXT2_FAMILY_ROLE_MATRIX.length) {
			currentFamilyRoleMatrixExt2 = FamilyModel.EXT2_FAMILY_ROLE_MATRIX[currentUserRoleIdx];
		}
		
		if (currentUserRoleIdx < FamilyModel.EXT3_FAMILY_ROLE_MATRIX.length) {
			currentFamilyRoleMatrixExt3 = FamilyModel.EXT3_FAMILY_ROLE_MATRIX[currentUserRoleIdx];
		}
		
		if (currentUserRoleIdx < FamilyModel.EXT4_FAMILY_ROLE_MATRIX.length) {
			currentFamilyRoleMatrixExt4 = FamilyModel.EXT4_FAMILY_ROLE_MATRIX[currentUserRoleIdx];
		}
		
		if (currentUserRoleIdx == 0) {
			this.setCurrentFamilyTypeExt(300);
		} else if (currentUserRoleIdx == 1) {
			this.setCurrentFamilyTypeExt(400);
		} else {
			this.setCurrentFamilyTypeExt(-300);
		}
		
		// No length check here, so FRIEND_ROLE_MATRIX needs at least four rows for indices 0 to 3.
		if (currentUserRoleIdx <= 3) {
			currentFriendRoleMatrix = FamilyModel.FRIEND_ROLE_MATRIX[currentUserRoleIdx];
		}
	}
	
	
	/**
	 * Defaults to the long form, so an unknown user gives "xNA".
	 */
	public String getUserNickRoleInHome(long userId) {
		return this.getUserNickRoleInHome(userId, false);
	}
	
	/**
	 * 取得個人在所屬家庭的：暱稱 或 角色名稱
	 * @param userId
	 * @return a nick name or a role name in current Home Circle
	 */
	public String getUserNickRoleInHome(long userId, boolean asShortNick) {
		
		//預設取得：目前使用者登入的個人資訊。
		if (userId == this.getCurrentUserInfo().getUserId().longValue()) {
			// The current user, mock-up included, always gets this fixed literal, whatever
			// nickname or role they hold.
			return "自己";
		}

		// Resolution order: a nickname beats a role label, and a role label beats the raw role
		// with "(?)" appended.
		String targetRole = null;		
		String targetNick = null;
		String nickRole = null;
		
		// Reads only the own home's persons and requires myHomePicCard to be set.
		List<HomePerson> homePersonList = myHomePicCard.getHomePersonList();
		if (homePersonList != null) {

			for (HomePerson p : homePersonList) {
				if (p.getUserId().longValue() == userId) {
					targetRole = p.getRoleName();
					String targetNickStr = p.getNickName();
					// The nickname is formatted against currentPersonNo from the last role
					// computation. Any non-null result skips the role mapping below.
					targetNick = VoFormat.getNickNameByPersonNo(targetNickStr, currentPersonNo);
					break;
				}
			}
		}
		
		// The user is not in the own home: "x" for the short form, "xNA" for the long form.
		if (targetRole == null) {
			if (asShortNick) {
				return "x";
			} else {
				return "xNA";
			}
		}
		
		if (targetNick != null) {
			return targetNick;
		}

		
		targetRole = targetRole.trim();
		String targetRoleMatrix = null;
		
		// Finds the target role's position in HOME_ROLE_INDEX, then reads the current user's row
		// at that position. Example: the role equals HOME_ROLE_INDEX[3] and row entry 3 is "A,B",
		// so the label is "A".
		for (int idx = 0; idx < FamilyModel.HOME_ROLE_INDEX.length; idx++) {

			if (targetRole.equals(FamilyModel.HOME_ROLE_INDEX[idx].trim())) {
				if (currentHomeRoleMatrix != null && idx < currentHomeRoleMatrix.length) {
					targetRoleMatrix = currentHomeRoleMatrix[idx].trim();
				}
				break;
			}
		}
		
		
		if (targetRoleMatrix != null) {
			String[] mtrix = targetRoleMatrix.split(",");

			if (mtrix != null && mtrix.length > 1) {
				FamilyModel.isRoleLevelUpper(mtrix[1].trim());
			}

			if (mtrix != null) {
				nickRole = mtrix[0].trim();
			}
		}


		// No label was found or the label is blank: role "R" becomes "R(?)".
		if (nickRole == null || nickRole.isEmpty()) {
			nickRole = targetRole + "(?)";
		}

		return nickRole;
	}

	/**
	 * Defaults to the short form, the opposite of getUserNickRoleInHome.
	 */
	public String getUserNickRoleInFamily(long homeAcct, long userId) {
		return this.getUserNickRoleInFamily(homeAcct, userId, true);
	}

	/**
	 * 取得個人在指定家庭的：暱稱 或 角色名稱
	 * @param homeAcct
	 * @param userId
	 * @return a nick name or a role name
	 */
	public String getUserNickRoleInFamily(long homeAcct, long userId, boolean asShortNick) {
		
		// For the own home the answer comes from the home's person list, not from family detail
		// rows.
		if (homeAcct == this.myHomePicCard.getHomeAccount().getHomeAcctNo()) {
			return getUserNickRoleInHome(userId, asShortNick);
		}
		
		// Unknown accounts give the same "x" or "xNA" as an unknown person in the own home.
		HomePicCard anotherFamilyCard = getHomePicCardByAcct(homeAcct);
		if (anotherFamilyCard == null) {
			if (asShortNick) {
				return "x";
			} else {
				return "xNA";
			}
		}
				
		String targetNick = null;
		String targetRole = null;		
		int targetFamilyType = 0;
		String nickRole = null;
		
		
		// Rows are matched on the own home's account number and the target user, not on homeAcct.
		// The first matching row supplies the family type, role and nickname.
		if (familyDetailsList != null) {

			for (FamilyDetail d : familyDetailsList) {
				
				if (d.getHomeAcctNo().longValue() == this.myHomePicCard.getHomeAccount().getHomeAcctNo()
						&& d.getUserId().longValue() == userId) {
					
					targetFamilyType = d.getFamilyTypeTo();
					targetRole = d.getRoleName();
					String targetNickStr = d.getNickName();
					targetNick = VoFormat.getNickNameByPersonNo(targetNickStr, currentPersonNo);
					break;
				}
			}
		}
		
		// No detail row exists for this user: ".." for the short form, "...." for the long form.
		if (targetRole == null) {
			if (asShortNick) {
				return "..";
			} else {
				return "....";
			}
		}
	
		if (targetNick != null) {
			return targetNick;
		}

		
		targetRole = targetRole.trim();
		String targetRoleMatrix = null;
		
		// Friend-type relations read the friend row, then shape the label with the friend type's
		// description.
		if (FamilyModel.isFriendType(targetFamilyType)) {
			String familyTypeName = FamilyModel.getFriendTypeDesc(targetFamilyType);
			
			for (int idx = 0; idx < FamilyModel.FRIEND_ROLE_INDEX.length; idx++) {

				if (targetRole.equals(FamilyModel.FRIEND_ROLE_INDEX[idx].trim())) {
					if (currentFriendRoleMatrix != null && idx < currentFriendRoleMatrix.length) {
						targetRoleMatrix = currentFriendRoleMatrix[idx].trim();
					}
					break;
				}
			}
			
			Log.d(TAG, "isFriendType"+ targetRoleMatrix);
			
			if (targetRoleMatrix != null) {
				String[] mtrix = targetRoleMatrix.split(",");

				// Unlike the other branches, a cell needs at least two comma parts here. A
				// single-part cell such as "A" leaves nickRole null, giving the role with "(?f-)"
				// appended.
				if (mtrix != null && mtrix.length > 1) {
					FamilyModel.isRoleLevelUpper(mtrix[1].trim());
					nickRole = mtrix[0].trim();
				}
			}
			Log.d(TAG, "isFriendType"+ nickRole);

			String nickRole4F;
			// A one-character label is replaced by the type description. A label ending in "的"
			// gets the description appended, so "AB的" with description "T" gives "AB的T". A label
			// starting with "的" yields the description followed by the raw role, not the label.
			if (nickRole != null) {
				if (nickRole.length() == 1) {
					nickRole4F = familyTypeName;
				} else if (nickRole.endsWith("的")) {
					nickRole4F = nickRole + familyTypeName;
				} else if (nickRole.startsWith("的")) {
					nickRole4F = familyTypeName + targetRole;
				} else {
					nickRole4F = nickRole;
				}
			} else {
				nickRole4F = targetRole + "(?f-)";
			}
			
			Log.d(TAG, "isFriendType role end..."+ nickRole4F);
			return nickRole4F;
			
		} else {

			// Tables are tried in order: home, family, Ext, Ext2, Ext3, Ext4. A later table is
			// searched only while nothing was found. A role that matches an index whose row is
			// null or too short also falls through to the next table.
			for (int idx = 0; idx < FamilyModel.HOME_ROLE_INDEX.length; idx++) {

				if (targetRole.equals(FamilyModel.HOME_ROLE_INDEX[idx].trim())) {
					if (currentHomeRoleMatrix != null && idx < currentHomeRoleMatrix.length) {
							targetRoleMatrix = currentHomeRoleMatrix[idx].trim();
					}
					break;
				}
			}
			
			if (targetRoleMatrix == null) {
				
				for (int idx = 0; idx < FamilyModel.FAMILY_ROLE_INDEX.length; idx++) {
					if (targetRole.equals(FamilyModel.FAMILY_ROLE_INDEX[idx].trim())) {
						if (currentFamilyRoleMatrix != null && idx < currentFamilyRoleMatrix.length) {
							targetRoleMatrix = currentFamilyRoleMatrix[idx].trim();
						}
						break;
					}
				}
			}
			
			if (targetRoleMatrix == null) {
				
				for (int idx = 0; idx < FamilyModel.EXT_FAMILY_ROLE_INDEX.length; idx++) {
					if (targetRole.equals(FamilyModel.EXT_FAMILY_ROLE_INDEX[idx].trim())) {
						if (currentFamilyRoleMatrixExt != null && idx < currentFamilyRoleMatrixExt.length) {
							targetRoleMatrix = currentFamilyRoleMatrixExt[idx].trim();
						}
						break;
					}
				}
			}
			
			if (targetRoleMatrix == null) {
				
				for (int idx = 0; idx < FamilyModel.EXT2_FAMILY_ROLE_INDEX.length; idx++) {
					if (targetRole.equals(FamilyModel.EXT2_FAMILY_ROLE_INDEX[idx].trim())) {
						if (currentFamilyRoleMatrixExt2 != null && idx < currentFamilyRoleMatrixExt2.length) {
							targetRoleMatrix = currentFamilyRoleMatrixExt2[idx].trim();
						}
						break;
					}
				}
			}
			
			if (targetRoleMatrix == null) {
				
				for (int idx = 0; idx < FamilyModel.EXT3_FAMILY_ROLE_INDEX.length; idx++) {
					if (targetRole.equals(FamilyModel.EXT3_FAMILY_ROLE_INDEX[idx].trim())) {
						if (currentFamilyRoleMatrixExt3 != null && idx < currentFamilyRoleMatrixExt3.length) {
							targetRoleMatrix = currentFamilyRoleMatrixExt3[idx].trim();
						}
						break;
					}
				}
			}
			
			if (targetRoleMatrix == null) {
				
				for (int idx = 0; idx < FamilyModel.EXT4_FAMILY_ROLE_INDEX.length; idx++) {
					if (targetRole.equals(FamilyModel.EXT4_FAMILY_ROLE_INDEX[idx].trim())) {
						if (currentFamilyRoleMatrixExt4 != null && idx < currentFamilyRoleMatrixExt4.length) {
							targetRoleMatrix = currentFamilyRoleMatrixExt4[idx].trim();
						}
						break;
					}
				}
			}
	
			if (targetRoleMatrix != null) {
				String[] mtrix = targetRoleMatrix.split(",");

				if (mtrix != null && mtrix.length > 1) {
					FamilyModel.isRoleLevelUpper(mtrix[1].trim());
				}

				if (mtrix != null) {
					nickRole = mtrix[0].trim();
				}
			}

			// Same fallback as the own-home case: role "R" becomes "R(?)".
			if (nickRole == null || nickRole.isEmpty()) {
				nickRole = targetRole + "(?)";
			}
					
			return nickRole;
		}
		
	}
	
	/**
	 * targetHomeCard must be non-null. It returns "x" when the card has no account and a fixed
	 * literal for the own home. Otherwise it returns the family name from the first detail row for
	 * that account and user, or an empty string, or a fixed literal for account 999 when no row
	 * exists.
	 */
	public String getFamilyName(long userId, HomePicCard targetHomeCard) {
		
		if(targetHomeCard.getHomeAccount()==null) {
			return "x";
		}
		
		long targetFamilyId = targetHomeCard.getHomeAccount().getHomeAcctNo();	
		if (targetFamilyId == this.myHomePicCard.getHomeAccount().getHomeAcctNo()) {
			return "我家";
		}
		
		String familyName = null;
		if (familyDetailsList != null) {

			for (FamilyDetail d : familyDetailsList) {

				if (d.getHomeAcctNo().longValue() == targetFamilyId
						&& d.getUserId().longValue() == userId) {

					familyName = d.getFamilyName();
					break;
				}
			}
		}
		
		if (familyName == null) {
			familyName = "";
			if (targetFamilyId == 999) {
				familyName = "小管家";
			}
		}
		
		return familyName;
	}

	/**
	 * Uses the current user, mock-up included, and the card found by getHomePicCardByAcct.
	 */
	public String getFamilyName(long homeAcctNo) {
		long userId = this.getCurrentUserInfo().getUserId();
		HomePicCard targetHomeCard = this.getHomePicCardByAcct(homeAcctNo);

		return getFamilyName(userId, targetHomeCard);
	}

	
	/**
	 * Returns -1 when the card has no account. Otherwise it returns familyTypeTo of the first
	 * detail row for the current user in that home, or 0 when none exists.
	 */
	public Integer getFamilyType(HomePicCard targetHomeCard) {
		
		if(targetHomeCard.getHomeAccount()==null) {
			return -1;
		}
		
		long userId = this.getCurrentUserInfo().getUserId();
		long targetFamilyId = targetHomeCard.getHomeAccount().getHomeAcctNo();	
		
		if (familyDetailsList != null) {

			for (FamilyDetail d : familyDetailsList) {

				if (d.getHomeAcctNo().longValue() == targetFamilyId
						&& d.getUserId().longValue() == userId) {

					return d.getFamilyTypeTo();
				}
			}
		}
		
		return 0;
	}


	/**
	 * For the own home it returns the live person list. For another home it keeps only people who
	 * also have a detail row under the own home's account. It returns null both for an unknown
	 * home and when nobody qualifies, never an empty list.
	 */
	public List<HomePerson> getCreditableHomePersons(long homeAcctNo) {

		long myHomeAccNo = this.myHomePicCard.getHomeAccount().getHomeAcctNo();

		if (myHomeAccNo == homeAcctNo) {
			return myHomePicCard.getHomePersonList();
		}

		HomePicCard h = this.getHomePicCardByAcct(homeAcctNo);
		if (h != null && h.getHomePersonList() != null) {
			List<HomePerson> personList = new ArrayList<>();
			
			for (HomePerson p : h.getHomePersonList()) {
				long userId = p.getUserId();
				
				for (FamilyDetail d : familyDetailsList) {
					
					if (d.getHomeAcctNo().longValue() == myHomeAccNo 
							&& d.getUserId().longValue() == userId) {

						personList.add(p);
						break;
					}
				}
			}
			
			if (personList.isEmpty()) {
				personList = null;
			}
			return personList;
			
		} else {
			return null;
		}
	}


	/**
	 * Largest familyMember over all detail rows of the account, whatever the user. It is 0 when
	 * the list is null or no row matches.
	 */
	public int getMaxFamilyMember(long homeAccNo) {
		int maxMember = 0;
				
		if (familyDetailsList != null) {

			for (FamilyDetail d : familyDetailsList) {
								
				if (d.getHomeAcctNo().longValue() == homeAccNo) {
					
					int m = d.getFamilyMember();
					if (maxMember < m) {
						maxMember = m;
					}
				}
			}
		}

		return maxMember;
	}

	
	/**
	 * Ready means a current user exists and the own home card carries an account. Methods that
	 * dereference myHomePicCard rely on this.
	 */
	public boolean isSessionReady() {
		if (this.getCurrentUserInfo() == null) {
			return false;
		}

		return (this.getMyHomePicCard() != null 
				&& this.getMyHomePicCard().getHomeAccount() != null);		
	}


	public boolean isLogining() {
		return isLogining;
	}
	public void setLogining(boolean isLogining) {
		this.isLogining = isLogining;
	}


	/**
	 * A friend is any matching row whose absolute familyTypeTo lies in [200, 300). For example,
	 * -250 counts, while 300 and 199 do not. Non-friend rows for the same home do not stop the
	 * search.
	 */
	public boolean isFriendShip(Long targetHomeAcct) {
		boolean isFriend = false;
		if (targetHomeAcct == null) {
			return false;
		}
		
		if (familyDetailsList != null) {

			for (FamilyDetail d : familyDetailsList) {

				if (d.getHomeAcctNo().longValue() == targetHomeAcct.longValue()
						&& d.getUserId().longValue() == this.getCurrentUserInfo().getUserId().longValue()) {

					int ft = Math.abs(d.getFamilyTypeTo());
					isFriend = (ft >= 200 && ft < 300);
					if (isFriend) {
						break;
					}
				}
			}
		}
		
		return isFriend;
		
	}


	/**
	 * Requires myHomePicCard and its account to be set.
	 */
	public boolean isMyHome(Long targetHomeAcct) {
		if (targetHomeAcct == null) {
			return false;
		}
		
		long myHomeAcct = this.getMyHomePicCard().getHomeAccount().getHomeAcctNo();
		
		boolean isMine = (targetHomeAcct.longValue() == myHomeAcct);
		
		return isMine;
	}


	/**
	 * Returns the first comma part of each entry in the current role's row of
	 * FAMILY_CONNECTION_1_MATRIX. For example, "A,B" gives "A", and an entry without a comma is
	 * kept whole. It uses the last computed index without recomputing, and returns null when the
	 * index is out of range or the row is null.
	 */
	public String[] getFamilyType1Matrix() {
		
		if (FamilyModel.FAMILY_CONNECTION_1_MATRIX.length <= currentUserRoleIdx) {
			return null;
		}
		
		String[] typeMatrix = FamilyModel.FAMILY_CONNECTION_1_MATRIX[currentUserRoleIdx];
		if (typeMatrix == null) {
			return null;
		}
		
		String[] type = new String[typeMatrix.length];
		for (int idx = 0; idx < typeMatrix.length; idx++) {
			String[] m = typeMatrix[idx].split(",");
			type[idx] = m[0];
		}
		
		return type;
	}


	/**
	 * Returns null unless the card exists and has a person list. It fetches through PicCache only
	 * when the home's header file number is positive, passing 1 as the third argument.
	 */
	public HomeCloudFile getHomeHeaderPhoto(long homeAccoutNo) {
		HomePicCard h = this.getHomePicCardByAcct(homeAccoutNo);
		
		if (h != null && h.getHomePersonList() != null) {
			
			HomeCloudFile cfile = null;
			long fileNo = h.getHomeAccount().getHeaderImg();
			
			if (fileNo > 0) {
				cfile = PicCache.getCloudFile(homeAccoutNo, fileNo, 1);
			}
			
			return cfile;

		} else {
			return null;
		}
	}


	/**
	 * The file number stays 0 when the user is not in the list, so the result is then null.
	 */
	public HomeCloudFile getPersonHeaderPhoto(long homeAccoutNo, long targetUserId) {
		HomePicCard h = this.getHomePicCardByAcct(homeAccoutNo);
		
		if (h != null && h.getHomePersonList() != null) {
			
			HomeCloudFile cfile = null;
			long fileNo = 0;
			
			for (HomePerson p : h.getHomePersonList()) {
				if (targetUserId == p.getUserId()) {
					fileNo = p.getHeaderImg();
					break;
				}
			}
			
			if (fileNo > 0) {
				cfile = PicCache.getCloudFile(homeAccoutNo, fileNo, 1);
			}
			
			return cfile;

		} else {
			return null;
		}
	}

	/**
	 * Returns the first person in that home with the given user id, or null.
	 */
	public HomePerson getPerson(long homeAccoutNo, long targetUserId) {
		HomePicCard h = this.getHomePicCardByAcct(homeAccoutNo);
		
		if (h != null && h.getHomePersonList() != null) {
			
			for (HomePerson p : h.getHomePersonList()) {
				if (targetUserId == p.getUserId()) {
					return p;
				}
			}
			
		}
		
		return null;
	}


	public Date getTodayFlag() {
		return todayFlag;
	}
	public void setTodayFlag(Date todayFlag) {
		this.todayFlag = todayFlag;
	}

	public Date getMonthFlag() {
		return monthFlag;
	}
	public void setMonthFlag(Date monthFlag) {
		this.monthFlag = monthFlag;
	}

	
	/**
	 * A new list on each call, with the own card first, even when it is null, followed by the
	 * other family cards.
	 */
	public List<HomePicCard> getFamilyList() {
		List<HomePicCard> fl = new ArrayList<HomePicCard>();
		
		fl.add(this.myHomePicCard);
		if (this.familyHomePicCards != null && !this.familyHomePicCards.isEmpty()) {
			fl.addAll(this.familyHomePicCards);
		}
		
		return fl;
	}
	
	/**
	 * Family cards for which isFamilyAdmin holds for the current user. It returns null when there
	 * are no family cards and an empty list when none qualify.
	 */
	public List<HomePicCard> getFamilyAssistanceList() {
		if (this.familyHomePicCards == null) {
			return null;
		}
		
		List<HomePicCard> assistanceList = new ArrayList<HomePicCard>();
		long userId = this.getCurrentUserInfo().getUserId();
		for (HomePicCard c : this.familyHomePicCards) {

			if (this.isFamilyAdmin(c.getHomeAccount().getHomeAcctNo(), userId)) {
				assistanceList.add(c);
			}
		}
		
		return assistanceList;
	}

	/**
	 * The complement of getFamilyAssistanceList. Together the two split familyHomePicCards.
	 */
	public List<HomePicCard> getFamilyAssistanceList4Adding() {
		if (this.familyHomePicCards == null) {
			return null;
		}
		
		List<HomePicCard> assistanceList = new ArrayList<HomePicCard>();
		long userId = this.getCurrentUserInfo().getUserId();
		for (HomePicCard c : this.familyHomePicCards) {

			if (this.isFamilyAdmin(c.getHomeAccount().getHomeAcctNo(), userId)) {
				continue;
				
			} else {
				assistanceList.add(c);
			}
		}
		
		return assistanceList;
	}

	/**
	 * The current user, mock-up included, checked against the own home.
	 */
	public boolean isHomeAdmin() {
		return this.isHomeAdmin(this.getMyHomePicCard().getHomeAccount().getHomeAcctNo(), this.getCurrentUserInfo().getUserId());
	}
	
	
	/**
	 * A person must match both home account and user id. They count as admin if isAdmin is
	 * positive or FamilyModel.isHomeRoleAdmin accepts their role name.
	 */
	public boolean isHomeAdmin(long accountNo, long userId) {
		boolean b = false;
		
		HomePicCard targetFaminlyCard = this.getHomePicCardByAcct(accountNo);
		if (targetFaminlyCard == null) {
			return b;
		}
		
		List<HomePerson> homePersonList = targetFaminlyCard.getHomePersonList();
		if (homePersonList == null) {
			return b;
		}
		
		HomePerson person = null;
		for (HomePerson p : homePersonList) {
			
			if (p.getHomeAcctNo().longValue() == accountNo && p.getUserId().longValue() == userId) {
				person = p;
				break;
			}
		}
		
		if (person == null) {
			return b;
		}

		b = (person.getIsAdmin().intValue() > 0) || FamilyModel.isHomeRoleAdmin(person.getRoleName());
		
		return b;
	}

	/**
	 * Returns false when there are no detail rows, the card is unknown, or StringUtil.compareSting
	 * returns 0 for "Y" against the card's restricted flag. Otherwise it returns true only if a
	 * detail row for this account and user has restricted equal to "Y".
	 */
	public boolean isFamilyAdmin(long accountNo, long userId) {
		boolean b = false;
		
		if (this.familyDetailsList == null) {
			return b;
		}
		
		HomePicCard home = this.getHomePicCardByAcct(accountNo);
		if (home == null || StringUtil.compareSting("Y", home.getHomeAccount().getRestricted()) == 0) {
			return b;
		}
		
		for (FamilyDetail d : this.familyDetailsList) {
			
			if (d.getRestricted() != null && d.getRestricted().equals("Y") 
					&& d.getHomeAcctNo().longValue() == accountNo && d.getUserId().longValue() == userId) {
				b = true;
				break;
			}
		}
		
		return b;
	}

	/**
	 * True when a row for the account and user has a discontinued flag that is null or exactly
	 * "N". Any other value excludes the row.
	 */
	public boolean isOnFamilyPraiseList(long accountNo, long userId) {
		boolean b = false;
		
		if (this.familyDetailsList == null) {
			return b;
		}
		
		for (FamilyDetail d : this.familyDetailsList) {
			
			if ((d.getDiscontinued() == null || d.getDiscontinued().equals("N")) 
					&& d.getHomeAcctNo().longValue() == accountNo && d.getUserId().longValue() == userId) {
				b = true;
				break;
			}
		}
		
		return b;
	}
	
	public boolean isOnFamilyPraiseList(long accountNo) {
		long userId = this.getCurrentUserInfo().getUserId();
		return isOnFamilyPraiseList(accountNo, userId);
	}


	public String[] getCurrentFriendRoleMatrix() {
		return currentFriendRoleMatrix;
	}
	public void setCurrentFriendRoleMatrix(String[] currentFriendRoleMatrix) {
		this.currentFriendRoleMatrix = currentFriendRoleMatrix;
	}


	public boolean isSecurityAlert() {
		return isSecurityAlert;
	}
	public void setSecurityAlert(boolean isSecurityAlert) {
		this.isSecurityAlert = isSecurityAlert;
	}


	public boolean isPwdChanged() {
		return isPwdChanged;
	}
	public void setPwdChanged(boolean isPwdChanged) {
		this.isPwdChanged = isPwdChanged;
	}


	public int getCurrentFamilyTypeExt() {
		return currentFamilyTypeExt;
	}

	public void setCurrentFamilyTypeExt(int currentFamilyTypeExt) {
		this.currentFamilyTypeExt = currentFamilyTypeExt;
	}


	public HomePicCard getHelpDeskHomePicCard() {
		return helpDeskHomePicCard;
	}
	public void setHelpDeskHomePicCard(HomePicCard helpDeskHomePicCard) {
		this.helpDeskHomePicCard = helpDeskHomePicCard;
	}
	
}
