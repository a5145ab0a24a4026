/*
 * Picks a date window for a home's photo folders, loads the folders from the local database or
 * from cloud JSON, and keeps the browseable ones in folderList. The constructor turns the newest
 * album date into folderSearch, a type code from 0 to 3 with explicit month bounds for type 3.
 * getBeginEndDate turns that map into date strings. searchFolder and parsePhotoInfo each replace
 * folderList and reset the sort flag, and sortFolder reverses the list in place afterwards.
 */
package com.teltazo.android.service.photo;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.service.sync.CloudPullPhoto;
import com.teltazo.android.service.sync.SaveCloudPhotoTask;
import com.teltazo.android.ux.photo.folder.FolderListFragment;
import com.teltazo.cloud.security.AuthorizationChecker;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;
import com.teltazo.sqlite.service.PicService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoSearcher {

	Long homeAcctNo;
	PicService picService;

	private List<PicCartHeader> picCarts;
	FolderListFragment folderListFragment;


	private boolean sortDescend = false;
	
	/**
	 * Null means type 0. Otherwise it holds "type" and, for type 3, also "selectDateBegin" and
	 * "selectDateEnd".
	 */
	private Map<String, String> folderSearch = null;
	private List<PicCartHeader> folderList = null;
	
	public PhotoSearcher(FolderListFragment folderListFragment, Long homeAcctNo){
		this.folderListFragment = folderListFragment;
		this.homeAcctNo = homeAcctNo;
		this.picService = new PicService(folderListFragment.getActivity());

        // 按最新相册的更新时间确定查询区间：今天、本月、上月、更早
		
		HomePicCard curHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(this.homeAcctNo);
		Date newest = null;
		int type = 0;
		// The first cart's update date is taken as the newest. An empty cart list, or a null date
		// on that cart, leaves newest null, which sends the code to the local-database fallback
		// below.
		if(curHomePicCard.getPicCarts()==null || curHomePicCard.getPicCarts().isEmpty()){

		}else{
            newest = curHomePicCard.getPicCarts().get(0).getUpdateDate();
            if(newest!=null) {
                if (newest.before(VoFormat.getMonthFlag(-1))) {
                    // 上月之前
                    type = 3;
                } else if (newest.before(VoFormat.getMonthFlag())) {
                    // 上月
                    type = 2;
                } else if (newest.before(VoFormat.getTodayFlag())) {
                    // 本月今天之前
                    type = 1;
                }
            }

            // Types 1 and 2 store only the code, because getBeginEndDate derives their bounds from
            // it. Type 0 leaves folderSearch null.
            if(type == 1 || type ==2){
                folderSearch = new HashMap<String,String>();
                folderSearch.put("type", "" + type);
            }
        }
		if(type == 3 ||   // 跨月
				newest == null /* 家庭没有相册数据 */){
			// The local database is asked only when the cloud session gave no date. If it has none
			// either, folderSearch stays null and the window is today.
			if(newest == null){
				newest = picService.getPicCartNewestDate(homeAcctNo);
			}
			if(newest!=null) {
				folderSearch = new HashMap<String,String>();
				folderSearch.put("type", "" + 3);
				// The window runs from the newest date's month flag to one month later.
				Date flag = VoFormat.getMonthFlag(newest);
				String selectDateBegin = VoFormat.cvtDateTimeStr(flag);
				Calendar month = Calendar.getInstance();
				month.clear();
				month.setTime(flag);
				month.add(Calendar.MONTH, 1);
				String selectDateEnd = VoFormat.cvtDateTimeStr(month.getTime());
				folderSearch.put("selectDateBegin", selectDateBegin);
				folderSearch.put("selectDateEnd", selectDateEnd);
			}
		}
	}
	
	
	/**
	 * Reverses only when the requested order differs from the current one, so repeated calls with
	 * the same argument do nothing. For example, sortFolder(true) turns [a, b, c] into [c, b, a],
	 * and sortFolder(false) restores it. On a null or empty list the flag is left unchanged.
	 */
	public void  sortFolder(boolean isDescend){
		if(sortDescend == isDescend){
			return;
		}
		if(folderList == null || folderList.isEmpty()){
			return;
		}
		Collections.reverse(folderList);
		sortDescend = !sortDescend;
	}
	
	public void searchFolder(){
		sortDescend = false;
		String[] s = getBeginEndDate();
		String beginDate = s[0], endDate = s[1];
		// The list is replaced before the query, so a null or empty result leaves an empty list
		// rather than the previous folders.
		folderList = new ArrayList<>();
		List<PicCartHeader> cartHeadersList = picService.getFamilyPicCart(homeAcctNo, beginDate, endDate);
		if(cartHeadersList == null || cartHeadersList.isEmpty()){
			return;
		}
		for (PicCartHeader h : cartHeadersList) {
			if (!AuthorizationChecker.isCartBrowseable(h)) {
				continue;
			}
			folderList.add(h);
		}
	}
	
	/**
	 * Returns false only when the JSON yields no info map. With no headers it returns true and
	 * keeps the current folderList.
	 */
	public boolean parsePhotoInfo(String jsonInfo) throws Exception{
		sortDescend = false;
		Map<String, Object> info = CloudPullPhoto.parsePhotoInfo(jsonInfo);
		if(info == null){
			return false;
		}
		List<PicCartHeader> cartHeadersList = (List<PicCartHeader>) info.get("syncCartHeadersInfo");
		List<PicCartDetail> cartDetailsList = (List<PicCartDetail>) info.get("syncCartDetailsInfo");
		if(cartHeadersList == null ||  cartHeadersList.isEmpty()){
			return true;
		}
		int clientCnt = 0, detailCnt = 0;
		if(folderList != null && !folderList.isEmpty()){
			clientCnt = folderList.size();
			for(PicCartHeader h: folderList){
				if(h.getCartDetails() == null){
					continue;
				}
				detailCnt += h.getCartDetails().size();
			}
		}
		// When the cloud counts differ from what folderList holds, the parsed info is handed to a
		// SaveCloudPhotoTask. For example, 3 local folders with 10 details against 3 cloud headers
		// with 12 details starts it, while equal counts skip it.
		if(cartHeadersList.size() != clientCnt ||
			(cartDetailsList == null ? 0 : cartDetailsList.size()) != detailCnt	){
			new SaveCloudPhotoTask(){}.execute(info);
		}
        List<PicCartHeader> blankCartsList = new ArrayList<>();  // 存储没有对应相片明细的相册
        folderList = new ArrayList<>();
        for (PicCartHeader h : cartHeadersList) {
            if (!AuthorizationChecker.isCartBrowseable(h)) {
                continue;
            }
            List<PicCartDetail> cartDetails  = new ArrayList<>();
			// Each header gets a fresh detail list, filled with the details that share its cart
			// id. This replaces any list it held before.
			h.setCartDetails(cartDetails);
			if(cartDetailsList == null || cartDetailsList.isEmpty()) {
			}else{
				for (PicCartDetail d : cartDetailsList) {
					if (h.getCartId().longValue() == d.getCartId().longValue()) {   //存储文件夹内相片明细
						cartDetails.add(d);
					}
				}
			}
            if (cartDetails.isEmpty()) {
                blankCartsList.add(h);
            }
            folderList.add(h);
        }
        // Folders left with no details are dropped, so folderList ends with only browseable carts
        // that have at least one detail.
        if (!(blankCartsList.isEmpty())) {
            folderList.removeAll(blankCartsList);
        }
		return true;
	}
	
	public String[] getBeginEndDate(){
		String beginDate, endDate;
        int type = getType();
        if(type == 0){   /* 今天 */
            beginDate = VoFormat.getDayStr(0);
            endDate = VoFormat.getDayStr(1);
        }else
        if(type == 1 || type ==2){  /* 本月或上月 */
            // Type 1 asks getMonthStr for offsets 0 and 1, and type 2 asks for -1 and 0. Each
            // window therefore spans one month, starting at the month the first offset picks.
            beginDate = VoFormat.getMonthStr(1 - type);
            endDate = VoFormat.getMonthStr(2 - type);
        }else{
            // folderSearch is non-null here, because getType returns a nonzero code only when it
            // read one from that map.
            beginDate = folderSearch.get("selectDateBegin");
            endDate = folderSearch.get("selectDateEnd");
        }
		String[] s = {beginDate, endDate};
		return s;
	}

    /**
     * A missing map, a missing key or an unparsable value all give 0.
     */
    public int getType(){
        int type = 0;
        if(folderSearch!=null) {
            String searchType = folderSearch.get("type");
            if (searchType != null) {
                try {
                    type = Integer.parseInt(searchType);
                } catch (Exception e) {
                    /* 默认0 */
                }
            }
        }
        return type;
    }


	public List<PicCartHeader> getPicCarts() {
		return picCarts;
	}


	public void setPicCarts(List<PicCartHeader> picCarts) {
		this.picCarts = picCarts;
	}


	public Map<String, String> getFolderSearch() {
		return folderSearch;
	}


	public void setFolderSearch(Map<String, String> folderSearch) {
		this.folderSearch = folderSearch;
	}


	public List<PicCartHeader> getFolderList() {
		return folderList;
	}


	public void setFolderList(List<PicCartHeader> folderList) {
		this.folderList = folderList;
	}
	
}
