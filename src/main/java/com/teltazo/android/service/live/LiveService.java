/*
 * An instance facade with no state of its own. Nickname and avatar lookups go to ImService, and
 * the current user's data and room status pushes go to LivePlusService.
 */
package com.teltazo.android.service.live;

import android.net.Uri;

import com.teltazo.android.cloud.im.ImService;

import java.util.HashMap;

public class LiveService {

    public String getUserNickName(String homeAcctNo,String userId){
        return ImService.getUserNickName(homeAcctNo,userId);
    }

    public String getUserAvatarUrl(String homeAcctNo,String userId){
        return ImService.getUserAvatarUrl(homeAcctNo,userId);
    }

    public Uri getUserAvatarUri(String homeAcctNo,String userId){
        return ImService.getUserAvatarUri(homeAcctNo,userId);
    }

    public HashMap<String,String> getCurrentUserData(){
        return LivePlusService.getCurrentUserData();
    }

    public void pushLiveRoomInfo(String roomId,int status){
        LivePlusService.pushLiveRoomInfo(roomId,status);
    }
}
