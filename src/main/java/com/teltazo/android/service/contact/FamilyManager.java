/*
 * Keeps one in-progress home account and its members in static fields, validates it, saves it to
 * and restores it from private SharedPreferences as JSON, and sends it to the server through an
 * HTTP POST. A draft comes from createBlankHomeAcct or getCreatingHomeFromLocalJSON; both also set
 * up listHeaderPhotos, which the photo helpers and submitCreatingHomeToCloud iterate. Submitting
 * reads the saved JSON, not the live draft, so saveCreatingHomeLocalAsJSON and a positive saved
 * status must come first. Each successful response is split into arrays that are inserted into the
 * local family, user and picture services. Family relation header and detail JSON link the session
 * user's own home to the new home, or a newly added person to the homes it is related to.
 */
package com.teltazo.android.service.contact;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.FamilyDetail;
import com.teltazo.cloud.vo.family.FamilyHeader;
import com.teltazo.cloud.vo.family.FamilyModel;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomeCloudFolderDetail;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.pic.PicCartHeader;
import com.teltazo.cloud.vo.user.FcpUser;
import com.teltazo.cloud.vo.user.FcpUserLogin;
import com.teltazo.sqlite.service.FamilyService;
import com.teltazo.sqlite.service.PicService;
import com.teltazo.sqlite.service.UserService;
import com.teltazo.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although a singleton instance exists, every member shown is static, so all draft state here is
 * shared by the whole process and by every caller.
 */
public class FamilyManager {
	public static	final	String TAG		= "FamilyManager";
 	
	public	static	final	String createingTag = "Creating";
	
	/**
	 * Name of the private preferences file; the four keys below are entries inside that one file.
	 */
	public	static	final	String	HOME_CREATOR_LOCAL_PRE					= "homeCreatorLocalPre";
	public	static	final	String	HOME_CREATOR_LOCAL_PRE_STATUS			= "homeCreatorLocalPreStatus";		//开户流程状态
	public	static	final	String	HOME_CREATOR_LOCAL_PRE_ACCT				= "homeCreatorLocalPreAcct";		//开户流程:户主帐号信息
	public	static	final	String	HOME_CREATOR_LOCAL_PRE_PERSONS			= "homeCreatorLocalPrePersons";		//开户流程:成员信息
	public	static	final	String	HOME_CREATOR_LOCAL_PRE_PHOTOS			= "homeCreatorLocalPrePhotos";		//开户流程:成员头像
	
	/**
	 * 初始化 默认实例 FamilyManager sInstance
	 */
	private	static	FamilyManager	sInstance 					= null;
	/**
	 * Returns the instance built in the static initializer, so it is never null once the class has
	 * loaded.
	 */
	public	static	FamilyManager 	getInstance() {
		return sInstance;
	}
	static	{
		sInstance							= new FamilyManager();
	}
	
	private	FamilyManager() {
	}
	
	/**
	 * The draft being built: set by createBlankHomeAcct or getCreatingHomeFromLocalJSON and
	 * cleared by cleanCreatingHomeInfo.
	 */
	public	static	HomePicCard		createingHomeAcct;
	/**
	 * Zero or less means a plain home; 100, 200, 300 and 400 pick the title table, and a positive
	 * value plus the position gives the family type used for relations. It is saved inside the
	 * account as serviceTerr.
	 */
	public	static	int				createingHomeType;
	/**
	 * Index into the title table chosen by the home type; it is saved inside the account as
	 * primaryContact.
	 */
	public	static	int				createingHomePosition;
	/**
	 * Each entry is a map with the keys isLoading, personNo, cartPath and photoBitmap. The list
	 * stays null until a blank draft is built or a saved draft is restored.
	 */
	public	static	List<Map<String, Object>> listHeaderPhotos;
	/**
	 * 返回
	 */
	public static	HomeAccount		createdHomeAcct;
	public static	List<HomePerson> createdPersonList;
	
	/**
	 * Returns null when the draft passes every check, otherwise the prompt for the first check
	 * that fails. The first two checks compare login state with the home type; the rest run in
	 * order: draft and account present, location name and password both non-empty, at least one
	 * member. Example: logged out, type 0, location name empty gives the location-and-code prompt.
	 */
	public static	String	checkCreatingAcct() {
		String	s							= null;	

		// A logged-in user with a type of zero or less, or a logged-out user with a positive type,
		// gets a prompt naming another page before any draft field is looked at.
		if( AppHelper.isUserLogin() && createingHomeType<=0 ) {
			s							= "请在 登录页面 注册！";
			return	s;
		}
		if( !AppHelper.isUserLogin() && createingHomeType>0 ) {
			s							= "请在 小管家页面 注册！";
			return	s;
		}
		
		if( createingHomeAcct==null || createingHomeAcct.getHomeAccount()==null ) {
			s							= "请填写资料！";
		} else if( StringUtil.isEmpty(createingHomeAcct.getHomeAccount().getLocName())
				|| StringUtil.isEmpty(createingHomeAcct.getHomeAccount().getPassword()) ) {
			s							= "请填写地区及验证码！";
		} else if( createingHomeAcct.getHomePersonList()==null || createingHomeAcct.getHomePersonList().isEmpty() ) {
			s							= "请填写成员资料！";
		}
		
		return	s;
	}
	
	/**
	 * Inserts or updates the photo entry for a member. A match keeps its place in the list and has
	 * its values overwritten; otherwise a new map is appended. isLoading is always set to false
	 * here. listHeaderPhotos must already have been created.
	 */
	public static	void	addToListHeaderPhotos(int personNo, String cartPath, Bitmap photoBitmap) {
		Map<String, Object>		item	= null;
		for( int i=0; i<listHeaderPhotos.size(); i++) {
			item					= listHeaderPhotos.get(i);
			// The stored Integer is unboxed for the compare; item is reset after each miss so it
			// is null when the loop ends without a match.
			if( personNo==(Integer)item.get("personNo") )
				break;
			item					= null;
		}//for
		
		if( item!=null ) {
			item.put("isLoading", false);
			item.put("personNo", personNo);
			item.put("cartPath", cartPath);
			item.put("photoBitmap", photoBitmap);
		} else {
			item					= new HashMap<String, Object>();
			item.put("isLoading", false);
			item.put("personNo", personNo);
			item.put("cartPath", cartPath);
			item.put("photoBitmap", photoBitmap);
			
			listHeaderPhotos.add(item);
		}
	}
	
	/**
	 * Joins the person numbers of the photo entries with commas, in list order, skipping entries
	 * without a number. Entries for persons 1 and 3 give "1,3"; an empty list gives null, which
	 * makes the submit leave out the photo parameter.
	 */
	public static	String	getHeaderPhotos() {
		String	ret						= null;
		
		for( int i=0; i<listHeaderPhotos.size(); i++) {
			Integer		personNo			= (Integer)listHeaderPhotos.get(i).get("personNo");
			if( personNo==null )
				continue;
			if( ret==null )
				ret						= "" + personNo;
			else	
				ret						= ret + "," + personNo;
		}//for
		
		return ret;
	}
	/**
	 * Returns the live map, not a copy, so changes made by the caller show up in the list; null
	 * when the list is null, empty or has no such number.
	 */
	public static	Map<String, Object>	getPhotoByNo(int personNo) {
		Map<String, Object>	item		= null;
		if( listHeaderPhotos==null || listHeaderPhotos.isEmpty() )
			return	item;
		
		for( int i=0; i<listHeaderPhotos.size(); i++) {
			item					= listHeaderPhotos.get(i);
			if( personNo==(Integer)item.get("personNo") )
				break;
			item					= null;
		}//for

		return item;
	}
	/**
	 * Same branches as getHomeTitle, applied to the draft's type and position. Any type other than
	 * 0, 100, 200, 300 or 400 yields null.
	 */
	public static	String	getCreatingHomeTitle() {
		String title				= null;
		if( createingHomeType==0 ) {
			title					= FamilyModel.FAMILY_CATEGORY[0];
		} else {
			if( createingHomeType==100 ) {
				// For type 100 the session's matrix takes priority and the static table is used
				// only when the session has none; a cloud session must exist at this point.
				String[] types		= AppHelper.getCloudSession().getFamilyType1Matrix();
				if( types!=null )
					title			= types[createingHomePosition]; 
				else
					title			= FamilyModel.FAMILY_TYPE_1[createingHomePosition];
			} else if( createingHomeType==200 ) {
				// Only the last decimal digit of the position is used for type 200, so position 13
				// reads index 3.
				title				= FamilyModel.FAMILY_TYPE_2[createingHomePosition%10];
			} else if( createingHomeType==300 ) {
				title				= FamilyModel.FAMILY_TYPE_3[createingHomePosition];
			} else if( createingHomeType==400 ) {
				title				= FamilyModel.FAMILY_TYPE_3[createingHomePosition];
			}
		}
		return	title;
	}
	
	/**
	 * Mirrors getCreatingHomeTitle for any given type and position, with the same table choice,
	 * session lookup and modulo for type 200.
	 */
	public static String	getHomeTitle(int type, int postion) {
		String title				= null;
		if( type==0 ) {
			title					= FamilyModel.FAMILY_CATEGORY[0];
		} else {
			if( type==100 ) {
				String[] types		= AppHelper.getCloudSession().getFamilyType1Matrix();
				if( types!=null )
					title			= types[postion]; 
				else
					title			= FamilyModel.FAMILY_TYPE_1[postion];
			} else if( type==200 ) {
				title				= FamilyModel.FAMILY_TYPE_2[postion%10];
			} else if( type==300 ) {
				title				= FamilyModel.FAMILY_TYPE_3[postion];
			} else if( type==400 ) {
				title				= FamilyModel.FAMILY_TYPE_3[postion];
			}
		}
		return	title;		
	}
	/**
	 * Linear search of the draft members by person number. Returns null with no draft, an empty
	 * member list or no match; a draft is assumed to carry a non-null list.
	 */
	public static	HomePerson	getPersonByNo(int personNo) {
		HomePerson	homePerson		= null;
		HomePicCard	hhh				= FamilyManager.createingHomeAcct;
		if( hhh==null || hhh.getHomePersonList().isEmpty() )
			return	null;
		
		for( HomePerson person : hhh.getHomePersonList() ) {
			if( person.getPersonNo().intValue()==personNo ) {
				homePerson			= person;
				break;
			}
		}
		
		return homePerson;
	}
	/**
	 * Removes the member from the draft and also removes that member's photo entry, deleting its
	 * file from disk. Remaining members keep their person numbers, so the numbers can have gaps
	 * afterwards.
	 */
	public static	void		removePersonByNo(int personNo) {
		HomePerson	homePerson		= null;
		HomePicCard	hhh				= FamilyManager.createingHomeAcct;
		if( hhh==null || hhh.getHomePersonList().isEmpty() )
			return;
		
		for( HomePerson person : hhh.getHomePersonList() ) {
			if( person.getPersonNo().intValue()==personNo ) {
				homePerson			= person;
				break;
			}
		}
		// The removal happens after the for-each loop ends, because removing from the list inside
		// that loop would throw ConcurrentModificationException.
		if( homePerson!=null )
			hhh.getHomePersonList().remove(homePerson);
		
		Map<String, Object>	item	= null;
		for( int i=0; i<listHeaderPhotos.size(); i++) {
			item					= listHeaderPhotos.get(i);
			if( personNo==(Integer)item.get("personNo") )
				break;
			item					= null;
		}//for
		// The photo search runs even when no member matched, so a stray photo entry for that
		// number is still cleaned up.
		if( item!=null ) {
			delFile((String)item.get("cartPath"));
			listHeaderPhotos.remove(item);
		}
	}
	
	/**
	 * Convenience form that starts the draft at position 0.
	 */
	public static	HomePicCard	createBlankHomeAcct(int homeType, int personCnt, long userId) {
		return createBlankHomeAcct(homeType, 0, personCnt, userId);
	}
	/**
	 * Records type and position, then builds a draft with placeholder account number 1 and
	 * personCnt members numbered 1 to personCnt, each seeded from the model tables at the same
	 * index. personCnt must not exceed those tables. The new card replaces any earlier draft and
	 * its photo list.
	 */
	public static	HomePicCard	createBlankHomeAcct(int homeType, int homePosition, int personCnt, long userId) {
		createingHomeType			= homeType;
		createingHomePosition		= homePosition;

		HomePicCard hhh				= new HomePicCard();
		HomeAccount homeAccount		= new HomeAccount();
		hhh.setHomeAccount(homeAccount);
		// Placeholder number 1 matches the "1" used for account 0 in the file name helpers and the
		// 1L passed when photo paths are rebuilt on restore.
		homeAccount.setHomeAcctNo(1L);
		
		List<HomePerson> personsList	= new ArrayList<HomePerson>();		
		for( int i=0; i<personCnt; i++ ) {
			HomePerson	homePerson		= new HomePerson();
			personsList.add(homePerson);
			homePerson.setHomeAcctNo(1L);
			homePerson.setPersonNo(i+1);
			homePerson.setRoleName(FamilyModel.HOME_MODEL_ROLES[i]);
			// Each nick entry must hold a comma: the part before it becomes the last name and the
			// part after it the first name.
			String[]	nicks			= FamilyModel.HOME_MODEL_NICKS[i].split(",");
			homePerson.setLastName(nicks[0]);
			homePerson.setFirstName(nicks[1]);
			homePerson.setUserId(1L);
			homePerson.setLocNo(1);
			// Only the first three members, person numbers 1 to 3, are made admins.
			if( i<3) {
				homePerson.setIsAdmin(1);
			}
		}
		hhh.setHomePersonList(personsList);
		
		// Picture carts, cloud folders and folder details start as empty lists rather than null.
		List<PicCartHeader> cartHeadersList	=  new ArrayList<PicCartHeader>();
		hhh.setPicCarts(cartHeadersList);
		
		List<HomeCloudFolder> cloudFoldersList	=  new ArrayList<HomeCloudFolder>();
		hhh.setCloudFolder(cloudFoldersList);
		
		List<HomeCloudFolderDetail> cloudFolderDetailsList	=  new ArrayList<HomeCloudFolderDetail>();
		hhh.setCloudFolderDetail(cloudFolderDetailsList);
		
		// A fresh photo list is created here; entries of an earlier list are dropped without
		// deleting their files.
		FamilyManager.listHeaderPhotos	= new ArrayList<Map<String, Object>>();
		
		FamilyManager.createingHomeAcct	= hhh;
		
		return hhh;
	}
	
	/**
	 * Copies the first member's last name into the home name; does nothing when the draft, its
	 * account or its member list is missing or empty.
	 */
	public static	void	updateCreatingHomeName() {
		if( FamilyManager.createingHomeAcct==null || FamilyManager.createingHomeAcct.getHomeAccount()==null )
			return;
		if( FamilyManager.createingHomeAcct.getHomePersonList()==null 
			|| FamilyManager.createingHomeAcct.getHomePersonList().isEmpty() )
			return;
		
		HomePerson		homePerson	= FamilyManager.createingHomeAcct.getHomePersonList().get(0);
		HomeAccount		homeAccount	= FamilyManager.createingHomeAcct.getHomeAccount();
		homeAccount.setHomeName(homePerson.getLastName());
	}

	/**
	 * Builds, but does not create, a PNG path in the account's cart folder, with account 0 mapped
	 * to "1" and a name of the form yyyy-MM-dd_HH-mm-ss.PNG. Two calls in the same second return
	 * the same path.
	 */
	public static	String	getTempPicFileName(long homeAcct) {
		String		picPath			= PicCache.cvt2PathName(homeAcct==0 ? "1" : (""+homeAcct));
	  	File		cartDir			= PicCache.getCartPath(picPath);
	 	Date		date			= new Date();
	  	SimpleDateFormat formatter	= new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", VoFormat.DEFAULT_LOCALE); 
	  	String fileName				= cartDir + "/" +formatter.format(date) + ".PNG";
		return	fileName;
	}
	
	/**
	 * Ignores null names and missing files; the boolean result of delete is not checked.
	 */
	public static	void	delFile(String fileName) {
		if( fileName==null )
			return;
		File file					= new File(fileName);
		if( file.exists() ) {
			file.delete();
		}
	}
	
	/**
	 * Builds the per-member photo path in the account's cart folder, with account 0 mapped to "1"
	 * and the file name derived from the person number with type 1. Any IOException from the cart
	 * helper is printed and the method returns null.
	 */
	public static	String	getHeaderPhotoFileName(long homeAcct, int personNo) {
		String		picPath			= PicCache.cvt2PathName(homeAcct==0 ? "1" : (""+homeAcct));
		String		fileName		= PicCache.cvt2FileNameByNoType(personNo, 1);
		
		String		cartPath		= null;
        try {
            File file				= PicCache.createImageFileInCart(picPath, fileName);
            cartPath				= file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cartPath;
	}
	
	/**
	 * Opened in MODE_PRIVATE through the application context, so every call reaches the same file.
	 */
	public static	SharedPreferences getHomeCreatorLocalPre() {
		return FamilyApplication.getInstance().getSharedPreferences(HOME_CREATOR_LOCAL_PRE, Context.MODE_PRIVATE);
	}
	
	/**
	 * Normalises the saved status to 0 or 1: it is 1 only when the stored status is above zero and
	 * the saved members JSON is non-empty. Example: status 2 with an empty members string gives 0.
	 * Restore and submit both use this as their gate.
	 */
	public static	int getHomeCreatorLocalPreStatus() {
		SharedPreferences p			= getHomeCreatorLocalPre();
		int result					= p.getInt(HOME_CREATOR_LOCAL_PRE_STATUS, 0);
		
		String sJsonPersons			= p.getString(HOME_CREATOR_LOCAL_PRE_PERSONS, "");
		if( "".equals(sJsonPersons) || result<=0 )
			result					= 0;
		else
			result					= 1;
		
		return	result;
	}
	/**
	 * Only this method stores a positive status; commit writes synchronously before returning.
	 */
	public static	void saveHomeCreatorLocalPreStatus(int status) {
		SharedPreferences p			= getHomeCreatorLocalPre();
		SharedPreferences.Editor editor	= p.edit();
		editor.putInt(HOME_CREATOR_LOCAL_PRE_STATUS, status);
		editor.commit();
	}
	
	/**
	 * Saves the draft's account, members and the numbers of members that have a photo; bitmaps and
	 * paths are not saved, and the status key is left as it is. Does nothing when there is no
	 * draft.
	 */
	public static	void	saveCreatingHomeLocalAsJSON() {
		if( FamilyManager.createingHomeAcct==null )
			return;
		Log.i(TAG, "creating_photos : " + getHeaderPhotos());
		// The home name is refreshed before serialising so the saved account carries the first
		// member's last name.
		updateCreatingHomeName();
		
		// Type and position are written into the account so restore can rebuild them from
		// serviceTerr and primaryContact.
		FamilyManager.createingHomeAcct.getHomeAccount().setServiceTerr(FamilyManager.createingHomeType);
		FamilyManager.createingHomeAcct.getHomeAccount().setPrimaryContact(FamilyManager.createingHomePosition);
		JSONObject jsonAcct			= new JSONObject(FamilyManager.createingHomeAcct.getHomeAccount().toMap());
		
		List<Map<String, Object>> personsMaps	= new ArrayList<Map<String, Object>>();
		for( HomePerson homePerson : FamilyManager.createingHomeAcct.getHomePersonList() ) {
			personsMaps.add(homePerson.toMap());
		}
		JSONArray jsonPersons					= new JSONArray(personsMaps);
		
		List<Map<String, String>> photoMaps		= new ArrayList<Map<String, String>>();
		// Only entries with a cartPath are saved, each as an object whose personNo is a string,
		// such as "3"; restore reads it back with getInt, which converts numeric strings.
		for( int index=0; index<FamilyManager.listHeaderPhotos.size() 
				&& index<=FamilyManager.createingHomeAcct.getHomePersonList().size(); index++) {
			Map<String, Object>		mapp		= FamilyManager.listHeaderPhotos.get(index);
			if( mapp.get("cartPath")!=null ) {
				Map<String, String> map			= new HashMap<String, String>();
				map.put("personNo", ((Integer)mapp.get("personNo")).toString());
				photoMaps.add(map);
			}
		}
		JSONArray jsonPhotos					= new JSONArray(photoMaps);
		
		SharedPreferences p			= getHomeCreatorLocalPre();
		SharedPreferences.Editor editor	= p.edit();
		editor.putString(HOME_CREATOR_LOCAL_PRE_ACCT,   jsonAcct.toString());
		editor.putString(HOME_CREATOR_LOCAL_PRE_PERSONS, jsonPersons.toString());
		// When no photo is recorded, the photos key is written empty, so an older list does not
		// stay.
		if( jsonPhotos.length()>0 )
			editor.putString(HOME_CREATOR_LOCAL_PRE_PHOTOS, jsonPhotos.toString());
		else
			editor.putString(HOME_CREATOR_LOCAL_PRE_PHOTOS, "");
		// commit writes all three keys synchronously, so a restore started right after sees them.
		editor.commit();
	}
	
	/**
	 * Clears all in-memory draft state first, so on any early return nothing is left in memory. A
	 * saved draft is rebuilt from the account, members and photo keys, with dates parsed in the
	 * yyyy-MM-dd HH:mm:ss pattern.
	 */
	public static	void	getCreatingHomeFromLocalJSON() {
		FamilyManager.cleanCreatingHomeInfo();
		
		// Returns with an empty state unless a positive status and non-empty members JSON were
		// saved.
		if( getHomeCreatorLocalPreStatus()==0 )
			return;
		
		SharedPreferences p			= getHomeCreatorLocalPre();
		String sJsonAcct			= p.getString(HOME_CREATOR_LOCAL_PRE_ACCT, "");
		if( "".equals(sJsonAcct) )
			return;
		
		HomePicCard hhh				= new HomePicCard();
		Gson 		gson			= new GsonBuilder()
						 							.setDateFormat("yyyy-MM-dd HH:mm:ss")
						 							.create();
		HomeAccount homeAcct		= gson.fromJson(sJsonAcct, HomeAccount.class);
		hhh.setHomeAccount(homeAcct);

		String ssJsonPersons		= p.getString(HOME_CREATOR_LOCAL_PRE_PERSONS, "");
		if( !"".equals(ssJsonPersons) ) {
			List<HomePerson> homePersonList = 
								new ArrayList<HomePerson>();
			JSONArray array			= null;
			try {
				array				= new JSONArray(ssJsonPersons);
				for( int index=0; index<array.length(); index++ ) {
					try {
						// Each member is parsed in its own try block, so one bad element is
						// printed and skipped while the rest are kept; a malformed array keeps
						// only the members parsed before the error.
						HomePerson vo		= gson.fromJson(array.getString(index), HomePerson.class);
						homePersonList.add(vo);
					} catch( Throwable t ) {
						t.printStackTrace();
					}
				}//for
			} catch (JSONException e) {
				e.printStackTrace();
			}
			hhh.setHomePersonList(homePersonList);
		}
		FamilyManager.createingHomeAcct	= hhh;
		
		// Type and position come back from the fields saveCreatingHomeLocalAsJSON copied into the
		// account.
		FamilyManager.createingHomeType			= FamilyManager.createingHomeAcct.getHomeAccount().getServiceTerr();
		FamilyManager.createingHomePosition 	= FamilyManager.createingHomeAcct.getHomeAccount().getPrimaryContact();
		
		// Photo entries are rebuilt with isLoading true and no bitmap, and the path is recomputed
		// for account 1, which can create the image file through the cart helper.
		FamilyManager.listHeaderPhotos	= new ArrayList<Map<String, Object>>();
		FamilyManager.listHeaderPhotos.clear();
		String sJsonPhotos			= p.getString(HOME_CREATOR_LOCAL_PRE_PHOTOS, "");
		if( "".equals(sJsonPhotos)==false ) {
			try {
				JSONArray array		= new JSONArray(sJsonPhotos);
				for( int index=0; index<array.length() 
						&& index<=FamilyManager.createingHomeAcct.getHomePersonList().size(); index++) {
					JSONObject jObj	= new JSONObject(array.getString(index));
					int personNo	= jObj.getInt("personNo");
				
					String cartPath	= getHeaderPhotoFileName(1L, personNo);

					Map<String, Object>	vo	= new HashMap<String, Object>();
					vo.put("isLoading", true);
					vo.put("personNo", personNo);
					vo.put("cartPath", cartPath);
					FamilyManager.listHeaderPhotos.add(vo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resets memory only; the saved preferences stay. listHeaderPhotos becomes null, so photo
	 * helpers that loop over it need a new draft or a restore first.
	 */
	public static	void cleanCreatingHomeInfo() {
		FamilyManager.createingHomeAcct			= null;
		FamilyManager.createingHomeType			= 0;
		FamilyManager.createingHomePosition 	= 0;
		FamilyManager.listHeaderPhotos			= null;
		FamilyManager.createdHomeAcct			= null;
		FamilyManager.createdPersonList			= null;
	}
	
	/**
	 * Status 0 alone already makes getHomeCreatorLocalPreStatus return 0; the three JSON keys are
	 * emptied as well.
	 */
	public static	void cleanCreatingHomeLocalPreStatus() {
		SharedPreferences p			= getHomeCreatorLocalPre();
		SharedPreferences.Editor editor	= p.edit();
		editor.putInt(HOME_CREATOR_LOCAL_PRE_STATUS, 0);
		editor.putString(HOME_CREATOR_LOCAL_PRE_ACCT, "");
		editor.putString(HOME_CREATOR_LOCAL_PRE_PERSONS, "");
		editor.putString(HOME_CREATOR_LOCAL_PRE_PHOTOS, "");
		editor.commit();
	}
	
	/**
	 * 开户流程-创建帐户流程 数据网络同步处理 
	 * @throws Exception 
	 */
	public static	Long submitCreatingHomeToCloud() throws Exception {
		// Returns null when no draft was saved. Sends the saved account and members JSON, the
		// photo numbers from memory and, for a related home, the family JSON. A server error is
		// thrown as an Exception with its message before anything is stored; on success each
		// non-empty section is parsed and inserted locally.
		if( getHomeCreatorLocalPreStatus()==0 )
			return null;
		
		SharedPreferences p			= getHomeCreatorLocalPre();
		String sJsonAcct			= p.getString(HOME_CREATOR_LOCAL_PRE_ACCT, "");
		String sJsonPersons			= p.getString(HOME_CREATOR_LOCAL_PRE_PERSONS, "");
		// Photo numbers come from the in-memory list, not preferences, so that list must have been
		// set up by a blank draft or a restore.
		String sPhotos				= getHeaderPhotos();
		
		List<NameValuePair> param	= new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("creating_json_acct", 	sJsonAcct));
		param.add(new BasicNameValuePair("creating_json_persons", sJsonPersons));
		if( sPhotos!=null )
			param.add(new BasicNameValuePair("creating_photos", sPhotos));
		// Family header and detail are added only when appendCreatingFamilyInfo returns an array,
		// which needs a positive type and a role mapping.
		String[] family				= appendCreatingFamilyInfo();
		if( family!=null ) {
			param.add(new BasicNameValuePair("creating_json_family_header", family[0]));
			param.add(new BasicNameValuePair("creating_json_family_detail", family[1]));
		}
		
		String result         		= HTTPService.doPost(URIs.baseUrls
          								+ URIs.REGISTER_CREATING, param);
		
		if( !JSONParse.checkMessage(result) ) {//返回错误信息
			throw new Exception(JSONParse.getErrorMessage(result));
		}
    	String data        			= JSONParse.getDataString(result);
		
        FamilyService familyService = new FamilyService(FamilyApplication.getInstance());
        String createHomeAccountsInfo   
        							= JSONParse.getStringByKey("createHomeAccountsInfo", data);
        // Every section follows the same steps: skip when its string is empty, parse the JSON
        // array, read each element with Gson and insert the list in one call.
        if (!createHomeAccountsInfo.isEmpty()) {
			List<HomeAccount> homeAccountList	
									= new ArrayList<HomeAccount>();
			JSONArray array 		= new JSONArray(createHomeAccountsInfo);
			for( int i=0; i<array.length(); i++) {
				Gson gson       	= new GsonBuilder()
		        							.setDateFormat("yyyy-MM-dd HH:mm:ss")
		        							.create();
				HomeAccount vo    	= gson.fromJson(array.getString(i), HomeAccount.class);
				homeAccountList.add(vo);
				// Overwritten on each element, so the last account in the array wins and is the
				// one whose number is returned.
				createdHomeAcct		= vo;
			}//for
			familyService.insertHomeAccounts(homeAccountList);
        }
        String createHomePersonsInfo= JSONParse.getStringByKey("createHomePersonsInfo", data);
        if (!createHomePersonsInfo.isEmpty()) {
			// createdPersonList is replaced only when this section is present; otherwise it keeps
			// its earlier value.
			createdPersonList		= new ArrayList<HomePerson>();
			JSONArray array 		= new JSONArray(createHomePersonsInfo);
			for( int i=0; i<array.length(); i++) {
				Gson gson       	= new GsonBuilder()
		        							.setDateFormat("yyyy-MM-dd HH:mm:ss")
		        							.create();
				HomePerson vo    	= gson.fromJson(array.getString(i), HomePerson.class);
				createdPersonList.add(vo);
			}//for
			familyService.insertHomePersons(createdPersonList);			
        }
       
        String createFamilyHeadersInfo   
									= JSONParse.getStringByKey("createFamilyHeadersInfo", data);
        if (!createFamilyHeadersInfo.isEmpty()) {
			List<FamilyHeader> FamilyHeaderList	
									= new ArrayList<FamilyHeader>();
			JSONArray array 		= new JSONArray(createFamilyHeadersInfo);
			for( int i=0; i<array.length(); i++) {
				Gson gson       	= new GsonBuilder()
		        							.setDateFormat("yyyy-MM-dd HH:mm:ss")
		        							.create();
				FamilyHeader vo    	= gson.fromJson(array.getString(i), FamilyHeader.class);
				FamilyHeaderList.add(vo);
			}//for
			familyService.insertFamilyHeaders(FamilyHeaderList);
        }
        
        String createFamilyDetailsInfo   
									= JSONParse.getStringByKey("createFamilyDetailsInfo", data);
        if (!createFamilyDetailsInfo.isEmpty()) {
			List<FamilyDetail> FamilyDetailList	
									= new ArrayList<FamilyDetail>();
			JSONArray array 		= new JSONArray(createFamilyDetailsInfo);
			for( int i=0; i<array.length(); i++) {
				Gson gson       	= new GsonBuilder()
		        							.setDateFormat("yyyy-MM-dd HH:mm:ss")
		        							.create();
				FamilyDetail vo   	= gson.fromJson(array.getString(i), FamilyDetail.class);
				FamilyDetailList.add(vo);
			}//for
			familyService.insertFamilyDetails(FamilyDetailList);
        }
        
        UserService userService		= new UserService(FamilyApplication.getInstance());
        String createFcpUsersInfo   = JSONParse.getStringByKey("createFcpUsersInfo", data);
        if (!createFcpUsersInfo.isEmpty()) {
			List<FcpUser> fcpUsersList	
									= new ArrayList<FcpUser>();
			JSONArray array 		= new JSONArray(createFcpUsersInfo);
			for( int i=0; i<array.length(); i++) {
				Gson gson       	= new GsonBuilder()
		        							.setDateFormat("yyyy-MM-dd HH:mm:ss")
		        							.create();
				FcpUser vo    	= gson.fromJson(array.getString(i), FcpUser.class);
				fcpUsersList.add(vo);
			}//for
			userService.insertFcpUsers(fcpUsersList);			
        }
        String createFcpUserLoginsInfo	= JSONParse.getStringByKey("createFcpUserLoginsInfo", data);
        if (!createFcpUserLoginsInfo.isEmpty()) {
			List<FcpUserLogin> fcpUserLoginsList	
									= new ArrayList<FcpUserLogin>();
			JSONArray array 		= new JSONArray(createFcpUserLoginsInfo);
			for( int i=0; i<array.length(); i++) {
				Gson gson       	= new GsonBuilder()
		        							.setDateFormat("yyyy-MM-dd HH:mm:ss")
		        							.create();
				FcpUserLogin vo    	= gson.fromJson(array.getString(i), FcpUserLogin.class);
				fcpUserLoginsList.add(vo);
			}//for
			userService.insertFcpUserLogins(fcpUserLoginsList);			
        }
        
        String createDefaultFoldersInfo	= JSONParse.getStringByKey("createDefaultFoldersInfo", data);
        if (!createDefaultFoldersInfo.isEmpty()) {
			List<HomeCloudFolder> homeCloudFolderList	
									= new ArrayList<HomeCloudFolder>();
			JSONArray array 		= new JSONArray(createDefaultFoldersInfo);
			for( int i=0; i<array.length(); i++) {
				Gson gson       	= new GsonBuilder()
		        							.setDateFormat("yyyy-MM-dd HH:mm:ss")
		        							.create();
				HomeCloudFolder vo  = gson.fromJson(array.getString(i), HomeCloudFolder.class);
				homeCloudFolderList.add(vo);
			}//for
			PicService picService	= new PicService(FamilyApplication.getInstance());
			picService.insertHomeCloudFolders(homeCloudFolderList);
        }
		
		// Returns the account number of createdHomeAcct, which holds the last account of this
		// response when the accounts section was non-empty.
		return createdHomeAcct.getHomeAcctNo();
	}
	
	/**
	 * 
	 * @return String[], [0]-FamilyHeader, [1]-FamilyDetail
	 */
	public static String[]	appendCreatingFamilyInfo() {
		// A plain home, with type zero or less, carries no relation.
		if( FamilyManager.createingHomeType<=0 )
			return	null;
		
		// Example: type 200 at position 3 gives family type 203, stored as the header's target and
		// approved type.
		int	familyType					= FamilyManager.createingHomeType + FamilyManager.createingHomePosition;
		
		String[] family					= new String[2];

		CloudSession cs					= AppHelper.getCloudSession();
		HomePicCard hhh					= cs.getMyHomePicCard();
		// The header uses the current user's role; without a mapping for it no family JSON is
		// sent.
		String[]	familyTypes			= FamilyModel.getRoleFamilyTypes(cs.getCurrentUserRole(), familyType);
		if( familyTypes==null )
			return	null;
		
		FamilyHeader h					= new FamilyHeader();
		h.setHomeAcctFrom(hhh.getHomeAccount().getHomeAcctNo());
		// The target is the draft's account number, which is the placeholder 1 for a blank draft.
		h.setHomeAcctTo(FamilyManager.createingHomeAcct.getHomeAccount().getHomeAcctNo());
		h.setHversion(0);
		h.setHomeRoleFrom(familyTypes[1]);
		h.setFamilyTypeTo(familyType);
		h.setFamilyTypeApprove(familyType);
		h.setHomeRoleApprove(familyTypes[3]);
		
		JSONObject jsonHeader 			= new JSONObject(h.toMap());
		String header					= jsonHeader.toString();

		FamilyDetail		d			= null;
		List<FamilyDetail>	detailList	= new ArrayList<FamilyDetail>();
		
		//create current home family
		int familyMember				= 0;
		// Forward side: one detail on the draft home for each member of the user's own home,
		// skipped when the lookup has fewer than four entries, the role is empty or the draft
		// already has a member with that role.
		for( HomePerson p : hhh.getHomePersonList() ) {
			String	role				= p.getRoleName();
			familyTypes					= FamilyModel.getRoleFamilyTypes(role, familyType);
			if( familyTypes==null || familyTypes.length<4 )
				continue;
			String	familyRole			= familyTypes[1];
			if( familyRole==null || familyRole.isEmpty() )
				continue;
			if( ConnectionManager.roleInHome(familyRole, FamilyManager.createingHomeAcct.getHomePersonList()) )
				continue;
			
			d							= new FamilyDetail();
			d.setHomeAcctNo(FamilyManager.createingHomeAcct.getHomeAccount().getHomeAcctNo());
			// Member numbers count only added details, so they run 1, 2, 3 without gaps even when
			// members are skipped.
			familyMember++;
			d.setFamilyMember(familyMember);
			d.setFamilyName(familyTypes[0]);
			d.setRoleName(familyTypes[1]);
			d.setUserId(p.getUserId());
			d.setFamilyTypeTo(familyType);
			// The detail built for the signed-in user is marked restricted with "Y".
			if( p.getUserId().longValue()==cs.getCurrentUserInfo().getUserId().longValue() )
				d.setRestricted("Y");
			detailList.add(d);
		}
		
		//add family
		int	familyMemberOther			= 0;
		// Reverse side: one detail on the user's own home for each draft member, using entries [2]
		// and [3], skipped under the same conditions against the own home's members.
		for( HomePerson p : FamilyManager.createingHomeAcct.getHomePersonList() ) {
			String	role				= p.getRoleName();
			familyTypes					= FamilyModel.getRoleFamilyTypes(role, familyType);
			if( familyTypes==null || familyTypes.length<4 )
				continue;
			String	familyRole			= familyTypes[3];
			if( familyRole==null || familyRole.isEmpty() )
				continue;
			if( ConnectionManager.roleInHome(familyRole, hhh.getHomePersonList()) )
				continue;
			
			d							= new FamilyDetail();
			d.setHomeAcctNo(hhh.getHomeAccount().getHomeAcctNo());
			familyMemberOther++;
			d.setFamilyMember(familyMemberOther);
			d.setFamilyName(familyTypes[2]);
			d.setRoleName(familyTypes[3]);
			// The user id carries the draft person number, so person 2 gives 2.
			d.setUserId(p.getPersonNo().intValue() + 0L);
			// The negated type, such as -203, marks the reverse direction;
			// appendAddingPersonFamilyInfo chooses the entry pair by this sign.
			d.setFamilyTypeTo(-familyType);
			detailList.add(d);
		}

		List<Map<String, Object>> detailMaps		= new ArrayList<Map<String, Object>>();
		for( FamilyDetail familyDetail : detailList ) {
			detailMaps.add(familyDetail.toMap());
		}
		JSONArray jsonDetails			= new JSONArray(detailMaps);
		String detail					= jsonDetails.toString();
		
		family[0]						= header;
		family[1]						= detail;
		
		return	family;
	}
	
	/**
	 * Reads the syncHomePersonsInfo array under the response data and parses each element as a
	 * member. Returns null for null input, an empty section or no parsed members, never an empty
	 * list; a JSON error keeps the members parsed before it.
	 */
	public static	List<HomePerson>	getHomePersonInfo(String json) {
		if( json==null )
			return null;
		
    	String data        				= JSONParse.getDataString(json);
        String createHomePersonsInfo   	= JSONParse.getStringByKey("syncHomePersonsInfo", data);
		List<HomePerson> homePersonList	= new ArrayList<HomePerson>();
		
        if (!createHomePersonsInfo.isEmpty()) {
			try {
				JSONArray array 		= new JSONArray(createHomePersonsInfo);
				
				for( int i=0; i<array.length(); i++) {
					Gson gson       	= new GsonBuilder()
			        							.setDateFormat("yyyy-MM-dd HH:mm:ss")
			        							.create();
					HomePerson vo    	= gson.fromJson(array.getString(i), HomePerson.class);
					homePersonList.add(vo);
				}//for
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
		
		if( homePersonList.isEmpty() )
			return null;
		else
			return homePersonList;
	}
	
	/**
	 * 开户流程-添加成员流程 数据网络同步处理 
	 * @throws Exception 
	 */
	public static	void	submitAddPersonToCloud(HomePerson addingPerson, String pwd, boolean headerPhotoCreated) throws Exception {
		// Sends one new member with its password, a "Y" photo flag when a header photo was made,
		// and relation details when any apply. A server error is thrown as an Exception before
		// anything is stored; otherwise persons, details, users and logins are inserted locally.
		List<Map<String, Object>> personsMaps	= new ArrayList<Map<String, Object>>();
		personsMaps.add(addingPerson.toMap());
		JSONArray jsonPersons					= new JSONArray(personsMaps);
		String sJsonPersons						= jsonPersons.toString();
		
		
		List<NameValuePair> param	= new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("creating_json_persons",sJsonPersons));
		param.add(new BasicNameValuePair("creating_json_persons_pwd",pwd));
		if( headerPhotoCreated )
			param.add(new BasicNameValuePair("creating_photos", "Y"));
		// Only the detail entry is sent; the header entry of this array is always an empty string.
		String[] family							= appendAddingPersonFamilyInfo(addingPerson);
		if( family!=null ) {
			param.add(new BasicNameValuePair("creating_json_family_detail", family[1]));
		}
		
		String result         		= HTTPService.doPost(URIs.baseUrls
											+ URIs.REGISTER_ADD_PERSON, param);
		
		if( !JSONParse.checkMessage(result) ) {//返回错误信息
			throw new Exception(JSONParse.getErrorMessage(result));
		}
    	String data        			= JSONParse.getDataString(result);
    	
        FamilyService familyService	= new FamilyService(FamilyApplication.getInstance());
    	 String createHomePersonsInfo= JSONParse.getStringByKey("createHomePersonsInfo", data);
        if( !createHomePersonsInfo.isEmpty() ) {
			createdPersonList		= new ArrayList<HomePerson>();
    		JSONArray	array 		= new JSONArray(createHomePersonsInfo);
    		for( int i=0; i<array.length(); i++) {
    			Gson gson       	= new GsonBuilder()
		        							.setDateFormat("yyyy-MM-dd HH:mm:ss")
		        							.create();
    			HomePerson vo       = gson.fromJson(array.getString(i), HomePerson.class);
    			createdPersonList.add(vo);
    		}
    		familyService.insertHomePersons(createdPersonList);
    		
    		// The server's user id for the first returned member is written back into the passed
    		// object, so callers see the id assigned by the server.
    		addingPerson.setUserId(createdPersonList.get(0).getUserId());
        }
        String createFamilyDetailsInfo   
									= JSONParse.getStringByKey("createFamilyDetailsInfo", data);
        if (!createFamilyDetailsInfo.isEmpty()) {
			List<FamilyDetail> FamilyDetailList	
									= new ArrayList<FamilyDetail>();
			JSONArray array 		= new JSONArray(createFamilyDetailsInfo);
			for( int i=0; i<array.length(); i++) {
				GsonBuilder		gsonb   = new GsonBuilder();
				Gson gson_    	= gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				FamilyDetail vo   	= gson_.fromJson(array.getString(i), FamilyDetail.class);
				FamilyDetailList.add(vo);
			}//for
			familyService.insertFamilyDetails(FamilyDetailList);
        }
        
        
        UserService userService		= new UserService(FamilyApplication.getInstance());
        String createFcpUsersInfo   = JSONParse.getStringByKey("createFcpUsersInfo", data);
        if (!createFcpUsersInfo.isEmpty()) {
			List<FcpUser> fcpUsersList	
									= new ArrayList<FcpUser>();
			JSONArray array 		= new JSONArray(createFcpUsersInfo);
			for( int i=0; i<array.length(); i++) {
				Gson gson       	= new GsonBuilder()
		        							.setDateFormat("yyyy-MM-dd HH:mm:ss")
		        							.create();
				FcpUser vo    	= gson.fromJson(array.getString(i), FcpUser.class);
				fcpUsersList.add(vo);
			}//for
			userService.insertFcpUsers(fcpUsersList);			
        }
        String createFcpUserLoginsInfo	= JSONParse.getStringByKey("createFcpUserLoginsInfo", data);
        if (!createFcpUserLoginsInfo.isEmpty()) {
			List<FcpUserLogin> fcpUserLoginsList	
									= new ArrayList<FcpUserLogin>();
			JSONArray array 		= new JSONArray(createFcpUserLoginsInfo);
			for( int i=0; i<array.length(); i++) {
				Gson gson       	= new GsonBuilder()
		        							.setDateFormat("yyyy-MM-dd HH:mm:ss")
		        							.create();
				FcpUserLogin vo    	= gson.fromJson(array.getString(i), FcpUserLogin.class);
				fcpUserLoginsList.add(vo);
			}//for
			userService.insertFcpUserLogins(fcpUserLoginsList);			
        }
        
    	Log.i(TAG, "network Pull data " + "submitAddPersonToCloud : " + data);

    	return;
	}
	
	/**
	 * For each relation in the session whose user id equals that of the first member of the new
	 * member's home, builds a detail for the related home. Returns null for a null member or a
	 * session with no relations; otherwise returns an array even when nothing matched, with "[]"
	 * as the detail.
	 */
	public static	String[]	appendAddingPersonFamilyInfo(HomePerson addingPerson) {
		if( addingPerson==null )
			return	null;
		
		CloudSession cs				= AppHelper.getCloudSession();
		if( cs.getFamilyDetailsList()==null || cs.getFamilyDetailsList().isEmpty() )
			return	null;
		
		String		role			= addingPerson.getRoleName();
		// The reference member is the first one of the target home, so the session must already
		// hold a card for that account with at least one member.
		HomePerson	refPerson		= cs.getHomePicCardByAcct(addingPerson.getHomeAcctNo()).getHomePersonList().get(0);
		long		refUserId		= refPerson.getUserId();
		List<FamilyDetail> detailList	= new ArrayList<FamilyDetail>();
		
		Log.d("appendAddingPersonFamilyInfo", "role >  " + role);
		for( FamilyDetail p : cs.getFamilyDetailsList() ) {
			if( p.getUserId().longValue() != refUserId )
				continue;
			
			int familyType			= p.getFamilyTypeTo();
			String[] familyTypes	= FamilyModel.getRoleFamilyTypes(role, familyType);
			Log.d("appendAddingPersonFamilyInfo", "familyTypes >  " + familyTypes);
			if( familyTypes==null || familyTypes.length<4 )
				continue;
			
			FamilyDetail	newDetail	= new FamilyDetail();			
			newDetail.setHomeAcctNo(p.getHomeAcctNo());
			newDetail.setFamilyMember(1);
			
			String	familyRole		= null;
			// The sign of the stored relation type picks the side: 203 uses entries [0] and [1],
			// while -203 uses [2] and [3].
			if( familyType>0 ) {
				newDetail.setFamilyName(familyTypes[0]);
				newDetail.setRoleName(familyTypes[1]);
				familyRole			= familyTypes[1];
			} else {
				newDetail.setFamilyName(familyTypes[2]);
				newDetail.setRoleName(familyTypes[3]);
				familyRole			= familyTypes[3];
			}
			Log.d("appendAddingPersonFamilyInfo", "familyRole >  " + familyRole);
			
			if( familyRole==null || familyRole.isEmpty() )
				continue;
			
			List<HomePerson> homePersonList	
								= cs.getHomePicCardByAcct(p.getHomeAcctNo()).getHomePersonList();
			
			// A relation is skipped when the related home already has a member with the computed
			// role.
			if( ConnectionManager.roleInHome(familyRole, homePersonList) ) {
				Log.d("appendAddingPersonFamilyInfo", "roleInHome >  " + "true" + p.getHomeAcctNo());
				continue;
			}
			// As in the creation flow, the user id carries the new member's person number and the
			// relation type keeps its sign.
			newDetail.setUserId(addingPerson.getPersonNo().intValue() + 0L);
			newDetail.setFamilyTypeTo(familyType);
			detailList.add(newDetail);
		}
			
		String[] family				= new String[2];
		String header				= "";

		List<Map<String, Object>> detailMaps		= new ArrayList<Map<String, Object>>();
		for( FamilyDetail familyDetail : detailList ) {
			detailMaps.add(familyDetail.toMap());
		}
		JSONArray jsonDetails			= new JSONArray(detailMaps);
		String detail					= jsonDetails.toString();
		
		Log.d("appendAddingPersonFamilyInfo", "detail >  " + detail);
		family[0]						= header;
		family[1]						= detail;
		
		return	family;
	}

	/**
	 * Searches the members returned by the last creation or add-member response; null when that
	 * list is missing, empty or has no such number.
	 */
	public static	HomePerson		getCreatedPersonByNo(int personNo) {
		HomePerson	homePerson		= null;
		if( FamilyManager.createdPersonList==null || FamilyManager.createdPersonList.isEmpty() )
			return	null;
		
		for( HomePerson person : FamilyManager.createdPersonList ) {
			if( person.getPersonNo().intValue()==personNo ) {
				homePerson			= person;
				break;
			}
		}
		
		return homePerson;
	}
	
}
