/*
 * Caches this home's family connection requests and a short summary text with a highlight flag,
 * for a home admin's view. Cloud responses are parsed through JSONParse and Gson into
 * ConnectionRequest lists, which are kept in two static lists and written to local storage through
 * FamilyService; getConnectionListFromLocal reloads those lists from storage. getApproveInfo looks
 * up the matching request in the approve list to build the header and detail JSON for an approval,
 * so that list must be loaded before it is called. The singleton only holds the summary text and
 * flag; the static lists are shared by all callers.
 */
package com.teltazo.android.service.contact;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.service.sync.CloudPullHome;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.family.ConnectionRequest;
import com.teltazo.cloud.vo.family.FamilyDetail;
import com.teltazo.cloud.vo.family.FamilyHeader;
import com.teltazo.cloud.vo.family.FamilyModel;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.sqlite.service.FamilyService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 缓存家庭连接信息；
 */
public class ConnectionManager {

    public static final String TAG = "ConnectionManager";

    /**
     * Created eagerly in the static block, so getInstance never returns null.
     */
    private static ConnectionManager sInstance = null;
    
    /**
     * Both lists stay null until loaded from local storage or from the cloud. A cloud load
     * replaces a list with a new one, but an empty cloud answer clears the existing list in place.
     */
    public static List<ConnectionRequest> connectionAddList = null;		// 申请加入家庭列表；
    public static List<ConnectionRequest> connectionApproveList = null;	// 审批加入家庭列表；
        
    /**
     * Both values are set by updateConnectionInfo and read through the getters; connectionDesc
     * stays null until the first update.
     */
    private boolean isConnectionHighlight = false;	// 高亮显示标记；
    private String connectionDesc;	// 显示描述信息；

    private ConnectionManager() {}

    static {
    	sInstance = new ConnectionManager();
    }

    public static ConnectionManager getInstance() {
        return sInstance;
    }
    
    /**
     * Rebuilds the summary from the session's family headers, but only for a home admin; otherwise
     * the text shows as unavailable and the highlight is off.
     */
    public void updateConnectionInfo() {
    	if(AppHelper.getCloudSession() == null ||
    			 AppHelper.getCloudSession().getFamilyHeadersList() == null ||
    			 !AppHelper.getCloudSession().isHomeAdmin()) {
    		connectionDesc = "不可用 !";
    		isConnectionHighlight = false;
    		return;
    	}
    	
    	int add = 0;
    	int approve = 0;
    	// The session and header list are checked above, but the home card and its account are
    	// assumed to be present.
    	long myHomeAcct = AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getHomeAcctNo();
    	
    	List<FamilyHeader> familyHeadersList = AppHelper.getCloudSession().getFamilyHeadersList();
    	for(FamilyHeader h : familyHeadersList) {
    		// Accepted ("A") headers are skipped. Other non-null statuses still reach the checks
    		// below and are not counted, because only null (pending) statuses are counted.
    		// Example: headers [null from my home, null from another home, "A", "R"] give add=1,
    		// approve=1.
    		if(h.getStatus() != null && h.getStatus().equals("A")) continue;
    		
    		if(h.getHomeAcctFrom() == myHomeAcct) {
    			if(h.getStatus() == null) add++;
    		}
    		else {
    			if(h.getStatus() == null) approve++;
    		}
    	}
    	
    	updateConnectionInfo(add, approve);    	
    }

    /**
     * Returns false when the target account already appears at either end of a header whose status
     * is null or "A"; headers with any other status are ignored. A non-numeric argument makes
     * parseLong throw NumberFormatException.
     */
    public boolean checkHomeAcctTo(String homeAcctTo) {
    	long acctTo = Long.parseLong(homeAcctTo);
    	boolean b = true;
    	
    	List<FamilyHeader> familyHeadersList = AppHelper.getCloudSession().getFamilyHeadersList();
    	for(FamilyHeader h : familyHeadersList) {
    		if(h.getStatus() != null &&
    				!h.getStatus().equals("A")) continue;
    		
    		if(acctTo == (h.getHomeAcctTo())||
    				acctTo == (h.getHomeAcctFrom())) { 
    			b = false;
    			break;
    		}
    	}
    	return b;
    }
    
    // 更新提示信息；
    public void updateConnectionInfo(int add, int approve) {
    	// The text lists approve first, then add. Example: add=2, approve=0 gives approve 0 and
    	// add 2, with the highlight on.
    	isConnectionHighlight = ((add + approve) > 0);
    	connectionDesc = "邀请  " + approve + " , 新加  " + add;
    }
    
    // 从本地加载申请加入列表和审批列表；
    public static void getConnectionListFromLocal(long homeAcctNo) {
    	// The boolean passed to FamilyService selects the list: true fills the add list and false
    	// fills the approve list.
    	FamilyService familyService = new FamilyService(FamilyApplication.getInstance());
    	
    	connectionAddList = familyService.getConnectionList(homeAcctNo, true);   
    	connectionApproveList = familyService.getConnectionList(homeAcctNo, false);  	
    }

    // 保存连接信息到本地；
    public static void saveConnectionListToLocal(List<ConnectionRequest> crl) {
    	// Null or empty input returns without touching storage. Each request adds its header and
    	// its account to two parallel lists, which are inserted in that order.
    	if(crl == null || crl.isEmpty()) return;
    	
    	List<FamilyHeader> familyHeadersList = new ArrayList<FamilyHeader> ();
    	List<HomeAccount> acctsList = new ArrayList<HomeAccount> ();
    	for(ConnectionRequest cr : crl) {
    		familyHeadersList.add(cr.getFamilyHeader());
    		acctsList.add(cr.getHomeAccount());
    	}
    	
    	FamilyService familyService = new FamilyService(FamilyApplication.getInstance());
    	familyService.insertFamilyHeaders(familyHeadersList);
    	familyService.insertHomeAccounts(acctsList);
    }
    
    // 通过云端更新加入家庭连接信息；
    public static void getConnectionListFromCloud(String result) {
    	if(result == null) return;
    	 
    	String datas = JSONParse.getDataString(result);
    	// 申请连接列表；
    	String connectionAddInfo = JSONParse.getStringByKey("connectionAddList", datas);
    	// A non-empty value replaces the add list and saves it. An empty value clears the existing
    	// list, so any reference to it held elsewhere also sees it empty.
    	int len = connectionAddInfo.length();
    	if(len > 0) {
    		List<ConnectionRequest> connectionRequestAddList = new ArrayList<ConnectionRequest> ();
    		try {
    			JSONArray array = new JSONArray(connectionAddInfo);
    			for(int index = 0; index < array.length(); index ++ ) {
    				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    	        	// Dates in each element are read with the pattern yyyy-MM-dd HH:mm:ss.
    	        	ConnectionRequest vo = gson.fromJson(array.getString(index), ConnectionRequest.class);
    	        	//保存；
    	        	connectionRequestAddList.add(vo);
    			}
    			// The cached list is swapped and saved only after every element parses. On a
    			// JSONException the previous list is kept and nothing is saved.
    			connectionAddList = connectionRequestAddList;	
    			saveConnectionListToLocal(connectionAddList);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	else {
    		if(connectionAddList != null)
    			connectionAddList.clear();
    	}
    	
    	// 审批连接列表；
    	String connectionApproveInfo = JSONParse.getStringByKey("connectionApproveList", datas);
    	// Same handling as the add list, applied to the approve list.
    	len = connectionApproveInfo.length();
    	if(len > 0) {
    		List<ConnectionRequest> connectionRequestApproveList = new ArrayList<ConnectionRequest> ();
    		try {
    			JSONArray array = new JSONArray(connectionApproveInfo);
    			for(int index = 0; index < array.length(); index ++ ) {
    				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    	        	ConnectionRequest vo = gson.fromJson(array.getString(index), ConnectionRequest.class);
    	        	//保存；
    	        	connectionRequestApproveList.add(vo);
    	        	
    			}  		
    			connectionApproveList = connectionRequestApproveList;	
    			saveConnectionListToLocal(connectionApproveList);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	else {
    		if(connectionApproveList != null)
    			connectionApproveList.clear();
    	}
    }
    
    //解析家庭加入审批信息;
	public static String[] getApproveInfo(String result) {
    	// Returns null when the result is null, when no persons parse, or when no cached approve
    	// request matches. Otherwise element 0 holds the header JSON and element 1 holds the
    	// detail JSON array.
    	if(result == null) return null;
    	String datas = JSONParse.getDataString(result);
    	
    	List<HomePerson> homePersonList = new ArrayList<HomePerson>();
    	String createHomePersonsInfo = JSONParse.getStringByKey("syncHomePersonsInfo", datas);
    	if(!createHomePersonsInfo.isEmpty()) {
        	try {
    			JSONArray array = new JSONArray(createHomePersonsInfo);
    			for(int i = 0; i < array.length(); i ++ ) {
    				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    	        	HomePerson vo = gson.fromJson(array.getString(i), HomePerson.class);
        			homePersonList.add(vo);
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	if(homePersonList.isEmpty()) return null;
    	
    	FamilyHeader familyHeader = null;
    	// 按申请方帐号查找对应的审批请求；
    	long acctNoFrom = homePersonList.get(0).getHomeAcctNo();
    	for(ConnectionRequest cr : connectionApproveList) {
    		if(acctNoFrom == cr.getFamilyHeader().getHomeAcctFrom()) {
    			familyHeader = cr.getFamilyHeader();
    			break;
    		}
    	}
    	// 未找到对应的请求；
    	if(familyHeader == null) return null;  	
    	
    	// The header's familyTypeTo decides which roles createPersonsConnection pairs.
    	int familyType = familyHeader.getFamilyTypeTo();
    	String headerInfo = null;
    	String detailInfo = null;
    	String[] family = new String[2];
    	
    	CloudSession cs = AppHelper.getCloudSession();
    	HomePicCard myHome = cs.getMyHomePicCard();
	    long entryId = cs.getCurrentUserInfo().getUserId();
    	
    	// These setters change the header object held in the cached approve list, not a copy.
    	familyHeader.setApproveId(entryId);	
    	familyHeader.setHomeRoleApprove(cs.getCurrentUserRole());
    	familyHeader.setRequestDate(null);
    	
    	JSONObject jsonHeader = new JSONObject(familyHeader.toMap()); 	
    	headerInfo = jsonHeader.toString();
    	
    	List<FamilyDetail> detailList = createPersonsConnection(familyType, homePersonList, myHome.getHomePersonList(), entryId);
    	// If either person list is empty, no details are built and element 1 becomes an empty JSON
    	// array.
    	if(detailList == null) detailList = new ArrayList<FamilyDetail>();
    	
    	List<Map<String, Object>> detailMaps = new ArrayList<Map<String, Object>>();
    	for(FamilyDetail familyDetail : detailList) {
    		detailMaps.add(familyDetail.toMap());
    	}
    	
    	JSONArray jsonDetails = new JSONArray(detailMaps);
    	detailInfo = jsonDetails.toString();
    	
    	family[0] = headerInfo;
    	family[1] = detailInfo;
    	
    	return family;
    }
    
    // 处理云端家庭关系变更信息：保存到本地，并更新缓存List中对应的成员关系；
    @SuppressWarnings("unchecked")
    public static void getFamilyAdminCancelInfoFromCloud(String result) {
    	// Applies a change to a family relation: it parses and saves the home info, then updates
    	// the session's matching family detail in memory.
    	if(result == null) return;
    	 
    	String datas = JSONParse.getDataString(result);
    	try {
    		Map<String, Object> info = CloudPullHome.parseHomeInfo(datas);
			if(CloudPullHome.homeInfoIsEmpty(info)) { // 没有同步到可修改信息；
				return;
			}
			// 保存到本地；
			CloudPullHome.saveHomeInfo(info);	
			
			// 数据库已经修改，只需通过用户ID和帐号设定CloudSession中相应的值即可；
			boolean updated = false;
			// Only the first synced detail is applied. It is matched by account number and user
			// id, and only the restricted and discontinued values are copied; with no match it is
			// appended.
			FamilyDetail fd = ((List<FamilyDetail>)info.get("syncFamilyDetailsInfo")).get(0);
			List<FamilyDetail> familyDetailList = AppHelper.getCloudSession().getFamilyDetailsList();
			for(FamilyDetail d : familyDetailList) {
				if(d.getHomeAcctNo().longValue() == fd.getHomeAcctNo().longValue() 
						&& d.getUserId().longValue() == fd.getUserId().longValue()) {
					d.setRestricted(fd.getRestricted());
					d.setDiscontinued(fd.getDiscontinued());
					updated = true;
					break;
				}
			}
			if(!updated)
				familyDetailList.add(fd);
		} catch(Exception e) {
			// Any failure, including the unchecked cast or an empty detail list, is only printed.
			// If it happens after saveHomeInfo, local storage is already changed while the session
			// is not.
			e.printStackTrace();
		}
    }
    
    // 点赞通知，处理方式同上；
    public static void getPraiseFamilyInfoFromCloud(String result) {
    	// Praise notices carry the same payload shape, so they share the same handling.
    	getFamilyAdminCancelInfoFromCloud(result);
    }

    /*
     * 功能：对比角色是否存在。
     */
    public static boolean roleInHome(String role, List<HomePerson> homePersonList) {
    	// Searches by exact role name. A null role or an empty or null list gives false.
    	if(role == null || homePersonList == null || homePersonList.isEmpty())
    		return false;
 	   
    	boolean bContain = false;
    	for(HomePerson p : homePersonList) {
 		   if(role.equals(p.getRoleName())) {
 			   bContain = true;
 			   break;
 		   }
 	   }
    	return bContain;
    }
    
    /*
     * 功能：创建家庭成员关系。批量处理
     *    1、对方家庭中尚无该角色时才创建familyDetail；
     *    2、编号从1开始；
     */
    public static List<FamilyDetail> createPersonsConnection(int familyType, List<HomePerson> fromPersons, List<HomePerson> toPersons, long entryId) {
    	// Each familyTypes entry must have at least 4 elements. Elements 0 and 1 name the relation
    	// recorded in the "to" home, and 2 and 3 name the one recorded in the "from" home.
    	if(fromPersons == null || fromPersons.isEmpty() || toPersons == null || toPersons.isEmpty()) return null;
    	
    	// Each side's account number comes from its first person, so each list is assumed to
    	// belong to one home.
    	long acctNoFrom = fromPersons.get(0).getHomeAcctNo();
    	long acctNoTo = toPersons.get(0).getHomeAcctNo();
    	
    	List<FamilyDetail> detailList = new ArrayList<FamilyDetail>();
    	String role = null, familyRole = null;
    	int familyMember = 0;
		String[] familyTypes;
    	FamilyDetail d = null;
  
    	// families
	   	for(HomePerson p : fromPersons) {
	 	   role = p.getRoleName();
	 	   familyTypes = FamilyModel.getRoleFamilyTypes(role, familyType);
	 	   if(familyTypes == null || familyTypes.length < 4) continue;
	 	   
	 	   familyRole = (familyTypes[1]);
	 	   // roleTo
	 	   if(familyRole != null && !familyRole.isEmpty()) {   	   
		 	   // A detail is created only when the other home has no person with that role yet,
		 	   // which avoids duplicate relations.
		 	   if(!roleInHome(familyRole, toPersons)) { 
		 		   d = new FamilyDetail();
		 		   d.setHomeAcctNo(acctNoTo);		// homeAcctNo
		 		   d.setFamilyMember(++familyMember);			// familyMember
		 		   d.setFamilyName((familyTypes[0]));		// familyName
		 		   d.setRoleName((familyTypes[1]));		// familyRole:母子，父子
		 		   d.setUserId(p.getUserId());			// userId
		 		   d.setFamilyTypeTo(familyType);		// familyType
		 		   
		 		   detailList.add(d);
		 	   }
	 	   }
    	}
    	// families
 	   	familyMember = 0;
	   	for(HomePerson p : toPersons) {
	 	   role = p.getRoleName();
	       familyTypes = FamilyModel.getRoleFamilyTypes(role, familyType);
	       if(familyTypes == null || familyTypes.length < 4) continue;
	       
	       familyRole = (familyTypes[3]);
	       // roleTo
	       if(familyRole != null && !familyRole.isEmpty()) {   	   
		 	   if(!roleInHome(familyRole, fromPersons)) { 
		 		   d = new FamilyDetail();
		 		   d.setHomeAcctNo(acctNoFrom);			// homeAcctNo
		 		   d.setFamilyMember(++familyMember);		// familyMember
		 		   d.setFamilyName((familyTypes[2]));		// familyName
		 		   d.setRoleName((familyTypes[3]));		// familyRole:母子，父子
		 		   d.setUserId(p.getUserId());					// userId
		 		   // The reverse direction stores the negated type. Example: type 3 is stored as
		 		   // -3.
		 		   d.setFamilyTypeTo(-familyType);				// familyType取反
		 		   
		 		   detailList.add(d);
		 	   }
	       }
	   	}
	
    	return detailList;
    }
    
	// 删除本地申请加入家庭信息；
    public static void deleteConnectionFromLocal(long homeAcctFrom, long homeAcctTo){
		// 删除信息；
		FamilyService familyService = new FamilyService(FamilyApplication.getInstance());
		// Removes the stored request between the two accounts; the cached lists are not changed
		// here.
		familyService.deleteConnection(homeAcctFrom, homeAcctTo);  	
    }
    
    public static void deleteHomeAccountFromLocal(long homeAcctNo) {
		// 删除信息；
		FamilyService familyService = new FamilyService(FamilyApplication.getInstance());
		// Removes only the stored account; the cached lists and the session are not changed.
		familyService.deleteHomeAccountFromLocal(homeAcctNo);  	
    }
    
	public String getConnectionDesc() {
		return connectionDesc;
	}

	/**
	 * Values set here are overwritten by the next updateConnectionInfo call.
	 */
	public void setConnectionDesc(String connectionDesc) {
		this.connectionDesc = connectionDesc;
	}

	public boolean isConnectionHighlight() {
		return isConnectionHighlight;
	}

	public void setConnectionHighlight(boolean isConnectionHighlight) {
		this.isConnectionHighlight = isConnectionHighlight;
	}
    
}
