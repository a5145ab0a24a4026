/*
 * Extends the base user record with login, rights, preferences, and lists of locations and
 * contacts. Each of these is held as a plain reference that starts out null and is filled through
 * the setters. The copying constructor seeds the inherited fields from an existing user, and
 * callers then attach the related parts. Identity is by user id alone: equals and hashCode read
 * only getUserId, so two instances with the same id match whatever their attached parts hold.
 */
package com.teltazo.cloud.vo.account;

import com.teltazo.cloud.vo.user.FcpUser;
import com.teltazo.cloud.vo.user.FcpUserContacts;
import com.teltazo.cloud.vo.user.FcpUserLocation;
import com.teltazo.cloud.vo.user.FcpUserLogin;
import com.teltazo.cloud.vo.user.FcpUserPref;
import com.teltazo.cloud.vo.user.FcpUserRight;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * User detail information
 *
 */
public class FcpUserInfo extends FcpUser implements Serializable {

    private static final long serialVersionUID = 1232584254234967822L;
    public static final int ACTIVE_PENDING = -1;
    public static final int ACTIVE_DENIED = 0;
    public static final int ACTIVE_APPROVED = 1;
    
    private FcpUserLogin userLogin = null;
    private FcpUserRight userRight = null;
    private FcpUserPref userPref = null;
    private List<FcpUserLocation> userLocationsList = null;
    private List<FcpUserContacts> userContactsList = null;

    public FcpUserInfo() {
        // intentional blank constructor
    }

    /**
     * A null argument returns early and leaves every field at its default. Otherwise the twelve
     * inherited values are copied across and the five extra parts stay null.
     */
    public FcpUserInfo(FcpUser user) {
        if (user == null) {
            return;
        }
        setUserId(user.getUserId());
        setHversion(user.getHversion());
        setFromType(user.getFromType());
        setLoginId(user.getLoginId());
        setLastName(user.getLastName());
        setFirstName(user.getFirstName());
        setEntryId(user.getEntryId());
        setEntryDate(user.getEntryDate());
        setDeleteId(user.getDeleteId());
        setDeleteDate(user.getDeleteDate());
        setUpdateId(user.getUpdateId());
        setUpdateDate(user.getUpdateDate());
    }

    
    @Override
    public Map<String, Object> toMap() {
        // Returns the parent's map as it is, so none of the five extra parts appear in it.
        Map<String, Object> map = super.toMap();
        return map;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so an instance never equals a plain FcpUser or a
        // subclass, even with the same id. Two instances whose ids are both null compare equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FcpUserInfo other = (FcpUserInfo) obj;
        if (Objects.equals(this.getUserId(), other.getUserId())) {
            return true;
        } 
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds the id into the hash: id 5 gives 73 * 7 + 5 = 516, and a null id gives 511. Ids
        // beyond int range are truncated by the cast.
        hash = 73 * hash + (this.getUserId() == null ? 0 : (int) this.getUserId().longValue());
        return hash;
    }
    public FcpUserLogin getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(FcpUserLogin userLogin) {
        this.userLogin = userLogin;
    }

    public FcpUserRight getUserRight() {
        return userRight;
    }

    public void setUserRight(FcpUserRight userRight) {
        this.userRight = userRight;
    }

    public FcpUserPref getUserPref() {
        return userPref;
    }

    public void setUserPref(FcpUserPref userPref) {
        this.userPref = userPref;
    }

    public List<FcpUserLocation> getUserLocationsList() {
        return userLocationsList;
    }

    public void setUserLocationsList(List<FcpUserLocation> userLocationsList) {
        this.userLocationsList = userLocationsList;
    }

    public List<FcpUserContacts> getUserContactsList() {
        return userContactsList;
    }

    public void setUserContactsList(List<FcpUserContacts> userContactsList) {
        this.userContactsList = userContactsList;
    }


}
