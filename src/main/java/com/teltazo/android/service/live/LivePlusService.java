/*
 * Keeps a shared, newest-first list of live sessions built from raw "LivePlus" records, and
 * publishes the current user's own session changes. pushLiveInfo puts an 8-character "LivePlus"
 * tag before each record's JSON, and loadSessions strips it. loadSessions works on a copy of
 * liveSessionList, marks superseded entries, adds "begin" records filled in from the cloud session
 * and IM service, then refills the shared list and broadcasts. pushLiveRoomInfo builds a record
 * from a room id and status code and passes it to pushLiveInfo.
 */
package com.teltazo.android.service.live;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.live.LivePlus;
import com.teltazo.cloud.vo.live.LivePlusSessionEntity;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LivePlusService {

    /**
     * Shared by all callers. loadSessions clears and refills this same list object rather than
     * reassigning it, so any reference held elsewhere sees the new contents.
     */
    public static List<LivePlusSessionEntity> liveSessionList = new ArrayList<LivePlusSessionEntity>();

    public static void sessionsClear(){
        liveSessionList.clear();
    }

    /**
     * Updates liveSessionList with the raw records. The list is replaced only at the end, and
     * state 17 is broadcast on every call, even when no record parses.
     */
    public static void loadSessions(List<String> liveList){
        // ArrayList's copy constructor is shallow, so this list holds the same entity objects. The
        // "delete" flags set below therefore also show through liveSessionList until it is
        // refilled.
        List<LivePlusSessionEntity> liveSessionListNew = new ArrayList<LivePlusSessionEntity>(liveSessionList);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        for(String transDetail:liveList) {
            LivePlus live = null;
            // Records that are null or shorter than the 8-character tag are skipped. A record
            // whose JSON fails to parse prints its stack trace and is skipped too.
            if (transDetail != null && transDetail.length()>=8) {
                try {
                    live = gson.fromJson(transDetail.substring(8), LivePlus.class);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(live == null){
                continue;
            }

            // Any record, whatever its status, marks the same home and user's earlier entries as
            // "delete". Those entries are dropped when the list is replaced below; the others
            // stay live.
            for(LivePlusSessionEntity s:liveSessionListNew){
                if(live.homeAcctFrom.longValue() == s.homeAcctFrom.longValue()
                        && live.userFrom.longValue() == s.userFrom.longValue()){
                    s.statusFlag = "delete";
                }
            }

            // Only "begin" creates an entry. "end", "kill" or any other status just removes the
            // user's old one.
            if (live.statusFlag != null && live.statusFlag.equals("begin")) {
                LivePlusSessionEntity ls = new LivePlusSessionEntity(live);
                CloudSession cs = AppHelper.getCloudSession();
                HomePicCard card = cs.getHomePicCardByAcct(ls.homeAcctFrom);
                ls.familyNameFrom = cs.getFamilyName(cs.getCurrentUserInfo().getUserId(),card);
                ls.homeHeaderPhotoFrom = card.getHomeAccount().getHeaderImg();
                ls.nickName = ImService.getUserNickName(ls.homeAcctFrom + "", ls.userFrom + "");
                ls.createDateTime = ls.updateDatetime;
                liveSessionListNew.add(ls);
            }
        }

        for (Iterator<LivePlusSessionEntity> it = liveSessionListNew.iterator(); it.hasNext();) {
            if ("delete".equals(it.next().statusFlag)) it.remove();
        }
        if(liveSessionListNew!=null) {
            // Negating the comparison puts the newest first, so an entry created at 10:05 sorts
            // before one created at 10:00.
            Collections.sort(liveSessionListNew, new Comparator<LivePlusSessionEntity>() {
                @Override
                public int compare(LivePlusSessionEntity lhs, LivePlusSessionEntity rhs) {
                    Long l1 = lhs.getCreateDateTime().getTime();
                    Long l2 = rhs.getCreateDateTime().getTime();
                    return -1 * l1.compareTo(l2);
                }
            });
            sessionsClear();
            liveSessionList.addAll(liveSessionListNew);
        }
        AppHelper.getLocalBroadcastor().broadcastIntentWithState(17);
    }

    public static void pushLiveInfo(LivePlus livePlus){
        // The JSON body gets the 8-character "LivePlus" prefix that loadSessions removes with
        // substring(8).
        JSONObject jsonTransDetail = new JSONObject(livePlus.toMap());
        String transDetail = "LivePlus"+jsonTransDetail.toString();

        HttpTask httpTask = new HttpTask(URIs.TRANS_SUBMIT, null);
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("homeAcctNo", "" + livePlus.homeAcctFrom));
        param.add(new BasicNameValuePair("transType", "20"));
        param.add(new BasicNameValuePair("transDesc", "LivePlus"));
        param.add(new BasicNameValuePair("transDetail", transDetail));
        param.add(new BasicNameValuePair("createId", "" + livePlus.userFrom));
        // The request runs on a new thread and nothing here waits for it, so no result or error
        // reaches the caller.
        httpTask.putParamList(param);
        (new Thread(httpTask)).start();
    }

    /**
     * Status 0 gives "begin" with beginDatetime set. Status 1 gives "end" and any other value
     * gives "kill", and both of these set endDatetime. All three reuse the one updateDatetime and
     * the current user's home account and user id.
     */
    public static void pushLiveRoomInfo(String roomId,int status){
        LivePlus livePlus = new LivePlus();
        livePlus.homeAcctFrom = AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getHomeAcctNo();
        livePlus.userFrom = AppHelper.getCloudSession().getCurrentUserInfo().getUserId();
        livePlus.sessionId = roomId;
        livePlus.updateDatetime = new Date();
        if(status==0) {
            livePlus.beginDatetime = livePlus.updateDatetime;
            livePlus.statusFlag = "begin";
        }else if(status==1) {
            livePlus.endDatetime = livePlus.updateDatetime;
            livePlus.statusFlag = "end";
        }else{
            livePlus.endDatetime = livePlus.updateDatetime;
            livePlus.statusFlag = "kill";
        }
        pushLiveInfo(livePlus);
    }

    /**
     * Returns the current home account number, user id and a password value as strings under the
     * keys homeAcctNo, userId and pwd.
     */
    public static HashMap<String,String> getCurrentUserData(){
        long homeAcctNo = AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getHomeAcctNo();
        long userId = AppHelper.getCloudSession().getCurrentUserInfo().getUserId();
        String pwd = AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getPassword();
        if(pwd.length()<6) {
            pwd = "123456";
        }
        HashMap<String, String> userData = new HashMap<String, String>();
        userData.put("homeAcctNo", "" + homeAcctNo);
        userData.put("userId", "" + userId);
        userData.put("pwd",pwd);
        return userData;
    }
}
